package za.co.selmevex.bantucart.screens.networkmarketer

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class OverviewCard(
    val title: String,
    val value: String,
    val icon: ImageVector,
    val color: Color
) {
    override fun toString(): String {
        return "OverviewCard(title=" + title + ", value=" + value + ", icon=" + icon + ", color=" + color + ")"
    }

    /**
     * Combines the four fields with multiplier 31 in the same order equals compares them, so equal
     * cards hash equally.
     */
    override fun hashCode(): Int {
        return (((title.hashCode() * 31 + value.hashCode()) * 31 + icon.hashCode()) * 31
                + color.hashCode())
    }

    /**
     * Two cards are equal only when title, value, icon and color all match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OverviewCard) return false
        val overviewCard: OverviewCard = other
        return title == overviewCard.title && (value == overviewCard.value) && (icon == overviewCard.icon) &&
            color == overviewCard.color
    }
}
