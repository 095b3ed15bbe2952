/*
 * Wraps a CartViewModel as a plain (CartItem) callback that passes each item straight to
 * removeCartItem.
 */
package za.co.selmevex.bantucart.screens.user.pages

import za.co.selmevex.bantucart.domain.models.CartItem
import za.co.selmevex.bantucart.viewmodels.CartViewModel

internal class CartItemRemover(
    private val viewModel: CartViewModel
) : (CartItem) -> Unit {
    override fun invoke(item: CartItem) {
        viewModel.removeCartItem(item)
    }
}
