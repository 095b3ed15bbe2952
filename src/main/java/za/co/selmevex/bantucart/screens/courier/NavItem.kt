package za.co.selmevex.bantucart.screens.courier

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Data class for the navigation items displayed in the bottom navigation bar.
 *
 * @property label Displayed text label.
 * @property icon Vector icon used in the bottom bar.
 */
data class NavItem(
    val label: String,
    val icon: ImageVector
)
