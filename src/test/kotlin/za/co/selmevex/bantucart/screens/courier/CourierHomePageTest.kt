/*
 * Checks a courier's work on CourierHomePage against orders made the way buyers make them. Each
 * paidOrder call signs up a new buyer, checks out one product and has the payment verified, which
 * leaves an order for couriers. The courier signs up last, so the app's tokens are the courier's
 * when the page is shown. Outcomes are read from the composed nodes and from the server through
 * OrderViewModel, and await polls for them, advancing the compose clock one frame per try.
 */
package za.co.selmevex.bantucart.screens.courier

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.text.TextLayoutResult
import androidx.navigation.compose.rememberNavController
import backend.PaymentGateway
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import za.co.selmevex.bantucart.BackendRule
import za.co.selmevex.bantucart.BackendRule.Companion.accessToken
import za.co.selmevex.bantucart.BackendRule.Companion.waitFor
import za.co.selmevex.bantucart.domain.enums.ORDER_STATUS
import za.co.selmevex.bantucart.domain.models.Address
import za.co.selmevex.bantucart.domain.models.Cart
import za.co.selmevex.bantucart.domain.models.Product
import za.co.selmevex.bantucart.domain.network.NetworkService
import za.co.selmevex.bantucart.domain.utils.Converters
import za.co.selmevex.bantucart.viewmodels.CartViewModel
import za.co.selmevex.bantucart.viewmodels.OrderViewModel

/** The courier's jobs on CourierHomePage, against orders that buyers' paid checkouts produced. */
@RunWith(RobolectricTestRunner::class)
class CourierHomePageTest {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    /**
     * Polls until what returns non-null, advancing the main clock one frame per try so effects and
     * animations move on. Callers turn false into null with takeIf { it }, which makes await wait
     * for a condition.
     */
    private fun <T> await(what: () -> T?): T {
        var value: T? = null
        waitFor { compose.mainClock.advanceTimeByFrame(); value = what(); value != null }
        return value!!
    }

    /**
     * True when at least one node matches; unlike an assertion, it does not throw when none do.
     */
    private fun shown(matcher: SemanticsMatcher) = compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()

    /** A new buyer with an address fills a cart through CartViewModel, checks out and pays. */
    private fun paidOrder(): UUID {
        backend.signUpAndLogIn()
        val cartViewModel = CartViewModel(backend.app.cartRepository, backend.app.userRepository)
        var product: Product? = null
        // The first product on the first page of the product list is the one bought.
        NetworkService.get("product/") { json, _ ->
            product = json?.let { NetworkService.parsePaginatedResponse(it, Product::class.java)?.results?.first() }
        }
        var address: String? = null
        val home = Address(UUID.randomUUID(), suburb = "Rosebank", postal_code = "2196")
        // address takes either the response body or the error's message, so the wait below ends on
        // failure too.
        NetworkService.post("address/", Converters().fromAddress(home)) { json, error -> address = json ?: error!!.message }
        waitFor { product != null && address != null }
        // createDefaultCart must return a cart, and the product is then added to that cart; both
        // calls run on Dispatchers.IO.
        val cart = runBlocking(Dispatchers.IO) { cartViewModel.createDefaultCart(product!!)!!.also { cartViewModel.addToCart(it.id, product!!) } }
        // The view model's carts update on their own, so this waits until the cart shows its item.
        waitFor { cartViewModel.carts.value.any { it.id == cart.id && it.items.isNotEmpty() } }
        var outcome: String? = null
        cartViewModel.initiateCheckout(cart.id, { outcome = it.reference }, { outcome = "error: $it" })
        val reference = await { outcome }
        // From here the gateway accepts every payment, so the verify step below succeeds.
        backend.server.paymentGateway = PaymentGateway { true }
        // Cleared so that await waits for the verify callback and does not return the reference
        // again.
        outcome = null
        cartViewModel.verifyCheckoutCallback(cart.id, reference, { outcome = "paid" }, { outcome = "error: $it" })
        assertEquals("paid", await { outcome })
        return cart.id
    }

    /**
     * A card's title holds the first 8 characters of the order's id.
     */
    private fun card(id: UUID) = hasText("Order #${id.toString().take(8)}", substring = true)

    /**
     * Picks the list that sits inside another scrollable container, which is the orders list, and
     * scrolls it until the card is composed.
     */
    private fun showCard(id: UUID) =
        compose.onNode(hasScrollToIndexAction() and hasAnyAncestor(hasScrollToIndexAction())).performScrollToNode(card(id))

    private fun serverOrder(id: UUID): Cart {
        var order: Cart? = null
        // The callback's second argument is ignored, so a failed lookup leaves order null and
        // await keeps polling.
        OrderViewModel(backend.app.cartRepository).getOrderById(id) { cart, _ -> order = cart }
        return await { order }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun courierAcceptsAndUpdatesOneOrderAndRejectsAnother() {
        // Two orders from two buyers: one to accept and one to reject.
        val taken = paidOrder()
        val turnedDown = paidOrder()
        backend.signUpAndLogIn(group = "Courier")
        val auth = backend.authViewModel()
        compose.setContent {
            CourierHomePage(auth, rememberNavController(), CartViewModel(backend.app.cartRepository, backend.app.userRepository), {})
        }
        compose.onNodeWithText("View Available Orders").performScrollTo().performClick()
        // Waits until the nested orders list is on screen.
        await { shown(hasScrollToIndexAction() and hasAnyAncestor(hasScrollToIndexAction())).takeIf { it } }

        showCard(turnedDown)
        compose.onNode(hasText("Reject") and hasAnyAncestor(card(turnedDown))).performClick()
        // The rejected card leaves the list.
        await { (!shown(card(turnedDown))).takeIf { it } }

        showCard(taken)
        // On a 360dp screen the offered order's buttons fit, each label on one line.
        listOf("View Details", "Reject", "Accept").forEach { label ->
            val layout = mutableListOf<TextLayoutResult>()
            compose.onNode(hasText(label) and hasAnyAncestor(card(taken))).fetchSemanticsNode()
                .config[SemanticsActions.GetTextLayoutResult].action!!(layout)
            // The label is the assertion's message, so a failure names the button that wrapped.
            assertEquals(label, 1, layout.single().lineCount)
        }
        compose.onNode(hasText("Accept") and hasAnyAncestor(card(taken))).performClick()
        await { (!shown(card(taken))).takeIf { it } }
        // Accepting takes the card off the available list and sets the order to Assigned on the
        // server.
        assertEquals(ORDER_STATUS.Assigned, serverOrder(taken).order_status)

        compose.onNodeWithText("Deliveries").performClick()
        await { shown(card(taken)).takeIf { it } }
        compose.onNode(hasText("Update Status") and hasAnyAncestor(card(taken))).performClick()
        compose.onNodeWithText("Picked Up").performClick()
        compose.onNodeWithText("Update").performClick()
        // The card on the Deliveries tab shows the new status, and the server agrees with it.
        await { shown(card(taken) and hasText("Status: Picked Up", substring = true)).takeIf { it } }
        assertEquals(ORDER_STATUS.PickedUp, serverOrder(taken).order_status)

        // A fresh view model loads the courier's orders from the server, so the rejected order's
        // absence is not just the first screen's state.
        val reloaded = OrderViewModel(backend.app.cartRepository).apply { loadCourierOrders(auth.user.value!!.id.toString()) }
        await { reloaded.courierOrderState.value.takeIf { !it.isLoading } }
        assertTrue(reloaded.courierOrderState.value.availableOrders.none { it.id == turnedDown })
    }

    @Test
    fun courierLogsOutFromTheDashboard() {
        backend.signUpAndLogIn(group = "Courier")
        val auth = backend.authViewModel()
        var loggedOut = false
        compose.setContent {
            CourierHomePage(auth, rememberNavController(),
                CartViewModel(backend.app.cartRepository, backend.app.userRepository)) { loggedOut = true }
        }
        compose.onNodeWithText("Logout").performScrollTo().performClick()
        await { loggedOut.takeIf { it } }
        // The logout callback has fired and the access token is now empty.
        assertEquals("", accessToken())
    }
}
