/*
 * Lazy-list item content function that reads the OverviewCard at an index and passes its four
 * fields to ProgressOverviewCard.
 */
package za.co.selmevex.bantucart.screens.networkmarketer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class OverviewItemContent(private val items: List<OverviewCard>) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or List.get throws.
        val overviewCard: OverviewCard = items[index]
        ProgressOverviewCard(
            title = overviewCard.title,
            value = overviewCard.value,
            icon = overviewCard.icon,
            color = overviewCard.color
        )
    }
}
