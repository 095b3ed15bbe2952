/*
 * Holds three fixed button labels as single composable lambdas, created once so every caller
 * passes the same instance.
 */
package za.co.selmevex.bantucart.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsCartSelectionDialog {
  /**
   * RowScope receiver matches Material 3 button content slots.
   */
  internal val createDefaultCartLabel: @Composable RowScope.() -> Unit = {
    Text("Create Default Cart")}
  
  
  internal val cancelLabel: @Composable RowScope.() -> Unit = {
    Text("Cancel")}
  
  
  internal val confirmLabel: @Composable RowScope.() -> Unit = {
    Text("Confirm")}
}
