/*
 * Draws one shop as a clickable card, with an optional round image above its centred name; a tap
 * anywhere on the card calls onClick.
 */
package za.co.selmevex.bantucart.composables

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import za.co.selmevex.bantucart.domain.models.Shop

/** A shop in the home page's row: its round image over its name. */
@Composable
fun FeaturedShopCard(
    shop: Shop,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The caller's modifier sizes and places the card itself. The inner column starts from a fresh
    // Modifier, so only the 6 dp padding applies inside.
    Card(
        onClick = onClick,
        modifier = modifier,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(
            modifier = Modifier.padding(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // With no image the card shows just the name, so cards in one row can differ in height
            // unless the caller fixes their size.
            shop.image?.let {
                CachedImage(it, Modifier.size(64.dp).clip(CircleShape), description = shop.name)
            }
            // Long names wrap to at most two lines and end in an ellipsis.
            Text(
                shop.name,
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
