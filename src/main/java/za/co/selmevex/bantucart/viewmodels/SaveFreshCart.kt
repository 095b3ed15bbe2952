/*
 * Stores a new cart, saves copies of its items pointed at its id, then reads the items back into
 * the selected cart.
 */
package za.co.selmevex.bantucart.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import za.co.selmevex.bantucart.domain.models.Cart

private suspend fun CartViewModel.saveFreshCart(freshCart: Cart) {
    cartRepository.createCart(freshCart)
    val copies = if (freshCart.items.isNotEmpty()) {
        freshCart.items.map { it.copy(cart = freshCart.id) }
    } else {
        emptyList()
    }
    // An empty cart skips the bulk item load entirely.
    if (copies.isNotEmpty()) {
        cartRepository.loadCartItems(copies)
    }
    val items = cartRepository.getCartItems(freshCart.id)
    withContext(Dispatchers.Main) {
        _selectedCart.value = freshCart.copy(items = items)
    }
}
