/*
 * Shows the checkout of one cart as a Compose screen and drives it with a handful of remembered
 * state values. When the page enters composition it asks the CartViewModel for a quote, and the
 * callbacks fill either quote or error. A single when block then picks what to show: the error, a
 * spinner while no quote exists, the success screen, or the priced quote with its pay and verify
 * buttons. Verification passes the quote's reference to verifyCheckoutCallbackAction, whose
 * callbacks set paid or notPaid and clear verifying. AmountRow lays out each label and price pair.
 */
package za.co.selmevex.bantucart.screens.user.pages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import java.math.BigDecimal
import za.co.selmevex.bantucart.composables.formatPrice
import za.co.selmevex.bantucart.domain.models.Cart
import za.co.selmevex.bantucart.domain.models.CheckoutResponse
import za.co.selmevex.bantucart.nagivation.Screen
import za.co.selmevex.bantucart.viewmodels.CartViewModel
import za.co.selmevex.bantucart.viewmodels.verifyCheckoutCallbackAction
import za.co.selmevex.bantucart.viewmodels.initiateCheckoutWithMessages

/**
 * Checkout of one cart: the server quotes it (items, delivery, service fee, total) under a payment
 * reference; "Pay" opens the payment link, and "I have paid" asks the server whether that payment
 * was made. Only a verified payment turns the cart into an order; otherwise the page says the
 * payment was not made.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CartCheckoutPage(
    navController: NavController,
    cart: Cart,
    cartViewModel: CartViewModel,
    onAddItem: () -> Unit,
    onAddImageItem: () -> Unit,
    onBack: () -> Unit
) {
    var quote by remember { mutableStateOf<CheckoutResponse?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Holds the message from a failed verification; it is cleared before each new attempt, so an
    // old message does not stay on screen while the next check runs.
    var notPaid by remember { mutableStateOf<String?>(null) }
    var paid by remember { mutableStateOf(false) }
    var verifying by remember { mutableStateOf(false) }
    val uriHandler = LocalUriHandler.current

    // Keyed on cart.id, so the quote is requested once when the page appears and again only if the
    // cart's id changes, not on every recomposition.
    LaunchedEffect(cart.id) {
        cartViewModel.initiateCheckoutWithMessages(cart.id, onError = { error = it }, onSuccess = { quote = it })
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsCartCheckoutPage.checkoutTitle,
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletonsCartCheckoutPage.backIcon) }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier.padding(innerPadding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Copied into a local val because a delegated var cannot be smart-cast; the branches
            // below can then use current as non-null.
            val current = quote
            // Branch order matters. If initiation fails, error is set and quote stays null, so
            // checking error first shows the message instead of an endless spinner; paid is
            // reached only once a quote exists.
            when {
                error != null -> {
                    // The !! is needed because error is a delegated property and cannot be
                    // smart-cast, even though the branch guard has just found it non-null.
                    Text(error!!, color = MaterialTheme.colorScheme.error)
                    Button(onClick = onBack, content = ComposableSingletonsCartCheckoutPage.goBackLabel)
                }
                current == null -> CircularProgressIndicator()
                paid -> {
                    Text("Payment successful", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    Text("Your order has been placed. Follow it on the Orders tab.")
                    // inclusive = false pops every screen above the UserHome route but keeps
                    // UserHome itself, so the user lands back on the home screen.
                    Button(onClick = { navController.popBackStack(Screen.UserHome.route, inclusive = false) }) {
                        Text("Continue Shopping")
                    }
                }
                else -> {
                    Text(cart.title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    // Item lines come from the cart passed in, while every amount below comes from
                    // the server's quote.
                    cart.items.forEach { Text("${it.product.name} × ${it.qty}") }
                    HorizontalDivider()
                    AmountRow("Subtotal", current.price)
                    AmountRow("Delivery (${current.delivery_provider})", current.delivery)
                    AmountRow("Service fee", current.service_fee)
                    AmountRow("Total", current.total, bold = true)
                    // Both addresses and buyer may be null; in that case no delivery line is
                    // shown.
                    current.addresses?.buyer?.let {
                        // Blank parts are dropped so they leave no empty gaps. For example, street
                        // "12 Main Rd", city "", province "Gauteng" and postal code "2000" give
                        // "12 Main Rd, Gauteng, 2000".
                        Text("Deliver to: ${listOf(it.street, it.city, it.province, it.postal_code).filter(String::isNotBlank).joinToString(", ")}")
                    }
                    // Opens the payment link through the platform's URI handler. Nothing here
                    // learns whether the payment went through, which is why the separate verify
                    // button exists.
                    Button(onClick = { uriHandler.openUri(current.link) }, modifier = Modifier.fillMaxWidth()) {
                        Text("Pay ${formatPrice(current.total)}")
                    }
                    // Verification uses the reference that came with this quote, so it checks the
                    // payment the Pay button opened.
                    OutlinedButton(
                        onClick = {
                            verifying = true
                            notPaid = null
                            verifyCheckoutCallbackAction(
                                cart.id, current.reference, cartViewModel,
                                onSuccess = { paid = true; verifying = false },
                                onError = { notPaid = it; verifying = false }
                            )
                        },
                        enabled = !verifying,
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("I have paid") }
                    // Shown only after a failed verification, below the buttons, so the user can
                    // pay and try again.
                    notPaid?.let {
                        Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)) {
                            Column(modifier = Modifier.padding(12.dp)) {
                                Text("Payment not made", fontWeight = FontWeight.Bold)
                                Text(it)
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun AmountRow(label: String, amount: BigDecimal, bold: Boolean = false) {
    // The weight is worked out once so the label and the amount always match; only the Total row
    // passes bold = true.
    val weight = if (bold) FontWeight.Bold else FontWeight.Normal
    Row(modifier = Modifier.fillMaxWidth()) {
        // weight(1f) lets the label take all the width left over, which pushes the amount to the
        // right edge of the row.
        Text(label, modifier = Modifier.weight(1f), fontWeight = weight)
        Text(formatPrice(amount), fontWeight = weight)
    }
}
