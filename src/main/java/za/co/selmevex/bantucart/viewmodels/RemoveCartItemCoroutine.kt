/*
 * Removes a cart item from the local repository on the IO dispatcher, then sends a DELETE for
 * cart/<cartId>/item/<itemId>/. Because withContext suspends until the local removal returns, the
 * request always starts after it.
 */
package za.co.selmevex.bantucart.viewmodels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import za.co.selmevex.bantucart.domain.network.NetworkService
import za.co.selmevex.bantucart.domain.models.CartItem

internal suspend fun removeCartItemCoroutine(item: CartItem, model: CartViewModel) {
    withContext(Dispatchers.IO) { model.removeCartItemFromRepository(item) }
    NetworkService.delete("cart/${item.cart}/item/${item.id}/") { _, exception ->
        if (exception != null) {
            // On failure only the selected cart is refreshed, and on success all carts are
            // reloaded; both run in viewModelScope, so they are cancelled with the view model.
            model.viewModelScope.launch { model.refreshSelectedCartAfterRemove() }
        } else {
            model.viewModelScope.launch { model.refreshCartsAfterRemove() }
        }
    }
}
