/*
 * Sends a new item for a cart to the server. On success, the returned item is stored locally and
 * the selected cart is refreshed.
 */
package za.co.selmevex.bantucart.viewmodels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import za.co.selmevex.bantucart.domain.network.NetworkService
import za.co.selmevex.bantucart.domain.models.Cart
import za.co.selmevex.bantucart.domain.models.data_models.CartItemData
import za.co.selmevex.bantucart.domain.utils.Converters

private fun CartViewModel.postCartItem(cart: Cart, cartItem: CartItemData){
    val url = "cart/${cart.id}/item/"
    val cartItemJson = Converters().fromCartItemData(cartItem)
    NetworkService.post(
        url,
        cartItemJson,
        callback = { response, error ->
            if (error != null) {
                // On error, this returns without changing local state or notifying anyone.
                return@post
            }

            // Handle success response
            val addedItem = Converters().toCartItem(response.toString())
            viewModelScope.launch {
                cartRepository.addCartItem(item = addedItem)
                // The refresh runs after the insert, so it sees the new item.
                refreshSelectedCart()
            }
        }
    )
}
