/*
 * Adapts an EarningsHistory list into a lazy-list item content function that draws one
 * EarningsCard for each index.
 */
package za.co.selmevex.bantucart.screens.networkmarketer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import za.co.selmevex.bantucart.domain.models.EarningsHistory

class EarningItemContent(private val items: List<EarningsHistory>) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or List.get throws.
        EarningsCard(items[index])
    }
}
