/*
 * Immutable value holding the title, display value, icon and colour for one overview card.
 */
package za.co.selmevex.bantucart.screens.networkmarketer

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class OverviewCard(
    val title: String,
    val value: String,
    val icon: ImageVector,
    val color: Color
)
