/*
 * Renders one product's detail page and routes "Add to Cart" through a cart-picker dialog. The
 * cart list is collected from cartViewModel as Compose state and narrowed to open carts of the
 * product's shop. The choosing flag opens CartSelectionDialog. Each branch of the dialog then runs
 * in a coroutine bound to this composition: it calls addProductToCart, sets a status line under
 * the button and calls onAddToCart.
 */
package za.co.selmevex.bantucart.screens.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import za.co.selmevex.bantucart.composables.CachedImage
import za.co.selmevex.bantucart.composables.CartSelectionDialog
import za.co.selmevex.bantucart.composables.formatPrice
import za.co.selmevex.bantucart.composables.salePrice
import za.co.selmevex.bantucart.domain.enums.ORDER_STATUS
import za.co.selmevex.bantucart.domain.models.Product
import za.co.selmevex.bantucart.viewmodels.CartViewModel

/**
 * One product: its images, name, shop, price and description. "Add to Cart" asks which open cart
 * of the product's shop takes it, or makes a new default cart; onAddToCart runs once it is added.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProductDetailsScreen(
    product: Product,
    onAddToCart: () -> Unit,
    onShare: () -> Unit,
    cartViewModel: CartViewModel
) {
    // Collected as state, so any change to the view model's cart list recomposes the screen and
    // re-runs the openCarts filter.
    val carts by cartViewModel.carts.collectAsState()
    // True only while the cart dialog is shown; remember keeps the flag across recompositions of
    // this screen.
    var choosing by remember { mutableStateOf(false) }
    // Feedback line under the button; null hides it.
    var message by remember { mutableStateOf<String?>(null) }
    // Coroutines launched from the dialog belong to this composition and are cancelled if the
    // screen leaves it.
    val scope = rememberCoroutineScope()
    // Carts the product can go into: open ones of its shop, as the server holds one shop per cart.
    val openCarts = carts.filter {
        // A cart qualifies only if all three tests hold. With no product shop the right side is
        // null, so a cart matches only if its own shop value equals null.
        !it.is_checked_out && it.order_status == ORDER_STATUS.None && it.shop == product.shop?.id
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(product.name, maxLines = 1) },
                actions = {
                    IconButton(onClick = { onShare() }) { Icon(Icons.Default.Share, "Share") }
                }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier.padding(innerPadding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // One full-width image per entry at a 1.5:1 ratio, e.g. 300dp tall in a 450dp-wide
            // column; an empty image list draws no image.
            product.images.forEach {
                CachedImage(it.image, Modifier.fillMaxWidth().aspectRatio(1.5f), description = product.name, borderRadius = 8.dp)
            }
            Text(product.name, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            product.shop?.let { Text("Sold by ${it.name}", style = MaterialTheme.typography.bodyMedium) }
            // The headline price is always salePrice(product), whether or not the product is on
            // sale.
            Text(formatPrice(salePrice(product)), style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.primary)
            // stripTrailingZeros plus toPlainString turns a percentage of 15.00 into "15" and
            // 12.50 into "12.5", and keeps 10.00 as "10" rather than the "1E+1" that stripping
            // alone would print.
            if (product.is_on_sale) {
                Text(
                    "${formatPrice(product.price)}  (${product.sale_percentage.stripTrailingZeros().toPlainString()}% off)",
                    textDecoration = TextDecoration.LineThrough
                )
            }
            Text(product.description, style = MaterialTheme.typography.bodyLarge)
            // Clearing message hides the result of any earlier add while a new choice is made.
            Button(onClick = { choosing = true; message = null }, modifier = Modifier.fillMaxWidth()) {
                Text("Add to Cart")
            }
            message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        }
    }

    // Drawn outside the Scaffold and only while choosing is true. Every callback sets choosing to
    // false before it starts any async work, so the dialog closes at once.
    if (choosing) {
        CartSelectionDialog(
            carts = openCarts,
            onDismiss = { choosing = false },
            onCreateDefaultCart = {
                choosing = false
                scope.launch {
                    // createDefaultCart stores the server's cart in Room, which refuses the main thread.
                    val cart = withContext(Dispatchers.IO) { cartViewModel.createDefaultCart(product) }
                    // A null cart means creation failed: the failure text is shown, nothing is
                    // added and onAddToCart is not called.
                    message = if (cart == null) "Could not create a cart" else "Added to ${cart.title}"
                    cart?.let { addProductToCart(cartViewModel, it.id, product); onAddToCart() }
                }
            },
            onConfirm = { cart ->
                choosing = false
                scope.launch {
                    // This cart came from openCarts, so it already belongs to the product's shop.
                    // The add comes before the message and the callback.
                    addProductToCart(cartViewModel, cart.id, product)
                    message = "Added to ${cart.title}"
                    onAddToCart()
                }
            }
        )
    }
}
