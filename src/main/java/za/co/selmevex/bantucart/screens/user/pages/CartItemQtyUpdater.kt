/*
 * Wraps a CartViewModel as a plain (CartItem, Int) callback that forwards each item and new
 * quantity unchanged to updateCartItemQty.
 */
package za.co.selmevex.bantucart.screens.user.pages

import za.co.selmevex.bantucart.domain.models.CartItem
import za.co.selmevex.bantucart.viewmodels.CartViewModel

internal class CartItemQtyUpdater(
    private val viewModel: CartViewModel
) : (CartItem, Int) -> Unit {
    override fun invoke(item: CartItem, newQty: Int) {
        viewModel.updateCartItemQty(item, newQty)
    }
}
