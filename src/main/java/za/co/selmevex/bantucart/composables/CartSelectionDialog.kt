/*
 * Shows a dialog listing the given carts as radio rows and keeps the picked cart in remembered
 * state. Confirm passes the picked cart to onConfirm and stays disabled while none is picked.
 * Cancel and an outside tap both call onDismiss, and the create button calls onCreateDefaultCart.
 * The dialog never closes itself; the caller decides when to stop showing it.
 */
package za.co.selmevex.bantucart.composables

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import za.co.selmevex.bantucart.domain.models.Cart

/**
 * Picks the cart a product goes into: one of the open carts given, or a new default cart.
 */
@Composable
fun CartSelectionDialog(
    carts: List<Cart>,
    onDismiss: () -> Unit,
    onCreateDefaultCart: () -> Unit,
    onConfirm: (Cart) -> Unit
) {
    // Starts on the first cart, or on null when the list is empty, which leaves Confirm disabled
    // until a cart is picked.
    var chosen by remember { mutableStateOf(carts.firstOrNull()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Add to cart") },
        text = {
            Column {
                if (carts.isEmpty()) {
                    Text("You have no open cart for this shop yet.")
                }
                // The whole row is the tap target and sets the choice. The radio button has no
                // click handler of its own, so it only shows whether this row's cart equals the
                // choice.
                carts.forEach { cart ->
                    Row(
                        modifier = Modifier.fillMaxWidth().selectable(cart == chosen) { chosen = cart },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = cart == chosen, onClick = null)
                        // The count sums item quantities rather than lines: items with qty 2 and 3
                        // show as "(5 items)".
                        Text("${cart.title} (${cart.items.sumOf { it.qty }} items)")
                    }
                }
                TextButton(onClick = onCreateDefaultCart, content = ComposableSingletonsCartSelectionDialog.createDefaultCartLabel)
            }
        },
        confirmButton = {
            TextButton(
                onClick = { chosen?.let(onConfirm) },
                enabled = chosen != null,
                content = ComposableSingletonsCartSelectionDialog.confirmLabel
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = ComposableSingletonsCartSelectionDialog.cancelLabel)
        }
    )
}
