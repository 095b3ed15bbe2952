/*
 * Removes one cart item through the repository, with no state update.
 */
package za.co.selmevex.bantucart.viewmodels

import za.co.selmevex.bantucart.domain.models.CartItem

internal suspend fun CartViewModel.removeCartItemFromRepository(item: CartItem) {
    cartRepository.removeCartItem(item)
}
