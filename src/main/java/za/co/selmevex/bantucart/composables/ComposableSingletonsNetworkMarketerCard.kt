/*
 * Holds one refresh icon as a single composable lambda, created once and shared by every caller.
 */
package za.co.selmevex.bantucart.composables

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object ComposableSingletonsNetworkMarketerCard {
  /**
   * The fixed 20.dp size overrides the Icon default of 24.dp, so the icon draws smaller than a
   * standard Material icon.
   */
  internal val refreshIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Refresh, contentDescription = "Refresh", modifier = Modifier.Companion.size(20.dp))}
}
