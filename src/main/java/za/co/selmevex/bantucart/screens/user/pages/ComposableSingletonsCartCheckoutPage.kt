/*
 * Holds fixed composable pieces for the checkout screen: a bold title, a back-arrow icon and a "Go
 * Back" label. Each val is built once with the object, so the same lambda instance is reused
 * wherever it is passed.
 */
package za.co.selmevex.bantucart.screens.user.pages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** Shared composable lambdas used by the cart checkout page. */
internal object ComposableSingletonsCartCheckoutPage {
  /**
   * The colour is read from MaterialTheme when composed, so it follows the caller's theme.
   */
  internal val checkoutTitle: @Composable () -> Unit =
      {
    Text(
      text = "Checkout",
      color = MaterialTheme.colorScheme.onSurface,
      fontWeight = FontWeight.Bold
    )
  }

  internal val backIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.ArrowBack,
      contentDescription = "Back",
      tint = MaterialTheme.colorScheme.onSurface
    )
  }

  /**
   * The RowScope receiver means this lambda can only run inside a row-scoped slot, such as a
   * Material3 button's content.
   */
  internal val goBackLabel: @Composable RowScope.() -> Unit =
      {
    Text("Go Back")
  }
}
