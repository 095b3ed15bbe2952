/*
 * Lazy-list item content function that renders the ReferredShop at each index with
 * ReferredShopCard.
 */
package za.co.selmevex.bantucart.screens.networkmarketer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import za.co.selmevex.bantucart.domain.models.ReferredShop

class ShopItemContent(private val items: List<ReferredShop>) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or List.get throws.
        ReferredShopCard(items[index])
    }
}
