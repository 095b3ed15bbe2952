package za.co.selmevex.bantucart.composables

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddShoppingCart
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale
import za.co.selmevex.bantucart.domain.models.Product
import za.co.selmevex.bantucart.viewmodels.CartViewModel

/**
 * A product in a grid: its first image, name, shop and price (the sale price, with the full price
 * struck through, while on sale). Tapping the card calls onClick; the cart button adds one to an
 * open cart of the product's shop, or to a new default cart.
 */
@Composable
fun ProductCard(
    product: Product,
    modifier: Modifier = Modifier,
    cartViewModel: CartViewModel,
    onClick: () -> Unit
) {
    Card(onClick = onClick, modifier = modifier) {
        product.images.firstOrNull()?.let {
            CachedImage(it.image, Modifier.fillMaxWidth().aspectRatio(1f), description = product.name)
        }
        Column(modifier = Modifier.padding(8.dp)) {
            Text(product.name, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            product.shop?.let {
                Text(it.name, style = MaterialTheme.typography.bodySmall, maxLines = 1)
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(formatPrice(salePrice(product)), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                    if (product.is_on_sale) {
                        Text(formatPrice(product.price), style = MaterialTheme.typography.bodySmall, textDecoration = TextDecoration.LineThrough)
                    }
                }
                IconButton(onClick = { cartViewModel.addProductToCart(product = product) }) {
                    Icon(Icons.Default.AddShoppingCart, contentDescription = "Add ${product.name} to cart")
                }
            }
        }
    }
}

/** The price less the sale percentage while the product is on sale. */
fun salePrice(product: Product): BigDecimal =
    if (!product.is_on_sale) product.price
    else product.price.multiply(BigDecimal(100).subtract(product.sale_percentage))
        .divide(BigDecimal(100), 2, RoundingMode.HALF_UP)

/** Money in Rand, the app's currency, whatever the device's locale: R 1,234.50. */
fun formatPrice(amount: BigDecimal): String = String.format(Locale.US, "R %,.2f", amount)
