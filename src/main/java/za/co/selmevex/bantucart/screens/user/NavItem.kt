/*
 * Holds a text label and a vector icon together as one immutable value.
 */
package za.co.selmevex.bantucart.screens.user

import androidx.compose.ui.graphics.vector.ImageVector

data class NavItem(
    val label: String,
    val icon: ImageVector,
)
