/*
 * Tags every item with its cart's id before passing them to the repository.
 */
package za.co.selmevex.bantucart.viewmodels

import za.co.selmevex.bantucart.domain.models.Cart

internal suspend fun CartViewModel.loadCartItems(cart: Cart){
    val items = cart.items.map { it.copy(cart = cart.id) }
    cartRepository.loadCartItems(items = items)
}
