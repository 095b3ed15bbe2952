/*
 * Keeps a close icon and a close label as single composable lambdas, created once and shared by
 * every caller.
 */
package za.co.selmevex.bantucart.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsPrivacyPolicyDialog {
  internal val closeIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Close, contentDescription = "Close")}
  
  
  /**
   * The RowScope receiver lets this label fill Row-based content slots, such as a Material 3
   * button's content lambda.
   */
  internal val closeLabel: @Composable RowScope.() -> Unit = {
    Text("Close")}
}
