/*
 * Re-reads a cart and its items from the repository, then publishes both to view model state on
 * the main dispatcher.
 */
package za.co.selmevex.bantucart.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import za.co.selmevex.bantucart.domain.models.Cart

internal suspend fun CartViewModel.loadCurrentCart(currentCart: Cart) {
    val reloaded = cartRepository.findCartById(currentCart.id)
    val items = reloaded?.let {
        cartRepository.getCartItems(it.id)
    }
    withContext(Dispatchers.Main) {
        // A missing cart leaves existing state untouched.
        reloaded?.let {
            _selectedCart.value = it
            _cartItems.value = items.orEmpty()
        }
    }
}
