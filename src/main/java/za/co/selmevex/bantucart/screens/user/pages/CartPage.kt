/*
 * Shows the user's open carts from the carts flow of CartViewModel, hiding checked-out ones, and
 * asks the view model for fresh carts once when the page enters composition. Both taps call
 * cartViewModel.selectCart before their navigation callback, so the screen navigated to can read
 * the chosen cart from the shared view model. The page works out each total itself, from salePrice
 * and quantity in BigDecimal.
 */
package za.co.selmevex.bantucart.screens.user.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.math.BigDecimal
import za.co.selmevex.bantucart.composables.formatPrice
import za.co.selmevex.bantucart.composables.salePrice
import za.co.selmevex.bantucart.viewmodels.CartViewModel
import za.co.selmevex.bantucart.viewmodels.ProductViewModel

/**
 * The Carts tab: the user's open carts with their items and totals. A tapped cart is selected and
 * opened with onViewAllCarts; "Checkout" selects it and calls onCheckout.
 */
@Composable
fun CartPage(
    innerPadding: PaddingValues,
    productViewModel: ProductViewModel,
    cartViewModel: CartViewModel,
    onCheckout: () -> Unit,
    onViewAllCarts: () -> Unit
) {
    // Collected as state, so the list recomposes when refreshCarts replaces the carts.
    val carts by cartViewModel.carts.collectAsState()
    val openCarts = carts.filter { !it.is_checked_out }
    // Keyed on Unit, so it runs once each time the page enters composition, not on every
    // recomposition. Until the refresh lands, whatever carts the flow already holds are shown.
    LaunchedEffect(Unit) { cartViewModel.refreshCarts() }

    if (openCarts.isEmpty()) {
        Column(
            modifier = Modifier.padding(innerPadding).fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("No carts yet", style = MaterialTheme.typography.titleMedium)
            Text("Products you add to a cart show here", style = MaterialTheme.typography.bodyMedium)
        }
        // Returning early leaves the list uncomposed. The empty message also shows when every cart
        // is checked out.
        return
    }
    LazyColumn(
        modifier = Modifier.padding(innerPadding).fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { Text("My Carts", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold) }
        // Keys by cart id so rows keep their identity when a refresh reorders carts. The ids must
        // be unique, since a lazy list rejects duplicate keys.
        items(openCarts, key = { it.id }) { cart ->
            Card(
                onClick = { cartViewModel.selectCart(cart); onViewAllCarts() },
                modifier = Modifier.fillMaxWidth()
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(cart.title, fontWeight = FontWeight.Bold)
                    // The shop line comes from the first item only, so an empty cart, or a first
                    // product with no shop, shows no line.
                    cart.items.firstOrNull()?.product?.shop?.let { Text(it.name, style = MaterialTheme.typography.bodySmall) }
                    cart.items.forEach { Text("${it.product.name} × ${it.qty}") }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // For items with sale prices 10.50 × 2 and 3.00 × 1, the fold gives 21.00
                        // + 3.00 = 24.00. An empty cart gives zero.
                        val total = cart.items.fold(BigDecimal.ZERO) { acc, item -> acc + salePrice(item.product) * BigDecimal(item.qty) }
                        Text("Total ${formatPrice(total)}", modifier = Modifier.weight(1f), fontWeight = FontWeight.Bold)
                        // Checkout stays disabled for a cart with no items.
                        TextButton(
                            onClick = { cartViewModel.selectCart(cart); onCheckout() },
                            enabled = cart.items.isNotEmpty()
                        ) { Text("Checkout") }
                    }
                }
            }
        }
    }
}
