/*
 * Adapts a cart item list into a composable lazy-list item lambda: each call takes an index, looks
 * up that item and renders it with CartProductCard, passing along the shared callbacks and theme
 * flag.
 */
package za.co.selmevex.bantucart.screens.user.pages

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import za.co.selmevex.bantucart.domain.models.CartItem

private class CartItemContent(
    private val items: List<CartItem>,
    private val onUpdateQuantity: (CartItem, Int) -> Unit,
    private val onRemoveItem: (CartItem) -> Unit,
    private val isDarkTheme: Boolean
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within the list's bounds, or indexing throws.
        val item = items[index]
        CartProductCard(
            item,
            onUpdateQuantity,
            onRemoveItem,
            isDarkTheme
        )
    }
}
