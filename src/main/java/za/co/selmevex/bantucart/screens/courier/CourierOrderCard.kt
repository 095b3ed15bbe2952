/*
 * Draws one courier order as a card whose buttons depend on the order's status. The card reads
 * only the Cart it is given. Its single local state, showItems, toggles an inline item list. Every
 * action goes out through a callback, so the caller decides what accept, reject, update and
 * details do.
 */
package za.co.selmevex.bantucart.screens.courier

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import za.co.selmevex.bantucart.composables.formatPrice
import za.co.selmevex.bantucart.domain.enums.ORDER_STATUS
import za.co.selmevex.bantucart.domain.models.Cart

/**
 * One order offered to or carried by the courier. An order that waits for a courier offers Accept
 * and Reject; one the courier carries, until delivered, offers Update Status. View Details shows
 * the order's items in the card.
 */
@Composable
fun CourierOrderCard(
    item: Cart,
    onNavigateToDetails: () -> Unit,
    onAcceptOrder: () -> Unit,
    onRejectOrder: () -> Unit,
    onUpdateStatus: () -> Unit
) {
    // Local to this card; remember keeps the value across recompositions only while the card stays
    // composed.
    var showItems by remember { mutableStateOf(false) }
    // One semantics node per card, its texts read together; the buttons stay their own nodes.
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).semantics(mergeDescendants = true) {}) {
        Column(modifier = Modifier.padding(16.dp)) {
            // Shows at most the first eight characters of the id, so an id whose text is
            // 123456789012 shows as #12345678 and a shorter id shows in full.
            Text("Order #${item.id.toString().take(8)}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text(item.title, style = MaterialTheme.typography.bodyMedium)
            Text(
                "Status: ${ORDER_STATUS.getDisplayName(item.order_status)}",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.primary
            )
            // Drawn only when metadata exists, holds courier_payment and that entry is a JSON
            // primitive. takeIf drops objects, arrays and JSON null before asBigDecimal reads the
            // value.
            item.checkout_metadata?.get("courier_payment")?.takeIf { it.isJsonPrimitive }?.let {
                Text("Delivery pay: ${formatPrice(it.asBigDecimal)}", style = MaterialTheme.typography.bodySmall)
            }
            if (showItems) {
                Spacer(Modifier.height(8.dp))
                // Each line reads quantity × product name, e.g. "2 × Bread"; an order with no
                // items adds only the spacer.
                item.items.forEach { cartItem ->
                    Text("${cartItem.qty} × ${cartItem.product.name}", style = MaterialTheme.typography.bodySmall)
                }
            }
            Spacer(Modifier.height(8.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One tap both flips the inline list and calls onNavigateToDetails, so a second
                // tap hides the items and calls the callback again.
                TextButton(onClick = { showItems = !showItems; onNavigateToDetails() }, content = viewDetailsLabel)
                when {
                    // Branch order matters: ReadyForPickup is tested first, so it gets Reject and
                    // Accept even if it is also listed in courierUpdatableStatuses.
                    item.order_status == ORDER_STATUS.ReadyForPickup -> {
                        // Narrower padding than the default 24dp, so the three buttons fit a 360dp screen.
                        OutlinedButton(
                            onClick = onRejectOrder,
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
                            contentPadding = PaddingValues(horizontal = 12.dp),
                            content = rejectLabel
                        )
                        // Uses the same narrow padding as Reject, so both buttons fit beside View
                        // Details.
                        Button(onClick = onAcceptOrder, contentPadding = PaddingValues(horizontal = 12.dp), content = acceptLabel)
                    }
                    // Delivered is excluded, so a delivered order, like any status that matches
                    // neither branch, shows only View Details.
                    item.order_status in ORDER_STATUS.courierUpdatableStatuses && item.order_status != ORDER_STATUS.Delivered ->
                        Button(onClick = onUpdateStatus, content = updateStatusLabel)
                }
            }
        }
    }
}
