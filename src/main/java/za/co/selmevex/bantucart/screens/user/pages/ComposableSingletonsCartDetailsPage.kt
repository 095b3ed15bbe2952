/*
 * Supplies fixed composable pieces for the cart details screen: a delete icon for removing an
 * item, and labels for browsing products and for checkout. Each val is created once with the
 * object, so callers reuse one lambda instance.
 */
package za.co.selmevex.bantucart.screens.user.pages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** Shared composable lambdas used by the cart details page. */
internal object ComposableSingletonsCartDetailsPage {
  /**
   * The tint comes from the theme's error colour, read when composed.
   */
  internal val removeItemIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Delete,
      contentDescription = "Remove item",
      tint = MaterialTheme.colorScheme.error
    )
  }

  internal val browseProductsLabel: @Composable RowScope.() -> Unit =
      {
    Text("Browse Products")
  }

  /**
   * The RowScope receiver limits use to row-scoped slots such as button content.
   */
  internal val checkoutLabel: @Composable RowScope.() -> Unit =
      {
    Text(
      text = "Checkout",
      fontWeight = FontWeight.Bold
    )
  }
}
