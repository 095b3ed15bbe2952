/*
 * Exercises the shopping flow from start to finish: MainActivity runs under Robolectric against
 * BackendRule's server, the test taps through the screens, and results are checked against the
 * carts the server returns. send wraps NetworkService.sendRequest in a blocking call that rethrows
 * any error and parses the body, and serverCarts uses it to read the cart list. startLoggedIn
 * signs up, optionally posts an address, and recreates the activity so the app starts logged in.
 * openACartOfTomatoes builds the one-item cart that most tests start from. Two tests change the
 * server's page size or payment gateway before acting.
 */
package za.co.selmevex.bantucart.screens.user.pages

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import backend.PaymentGateway
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import za.co.selmevex.bantucart.BackendRule
import za.co.selmevex.bantucart.BackendRule.Companion.awaitText
import za.co.selmevex.bantucart.BackendRule.Companion.runFrames
import za.co.selmevex.bantucart.BackendRule.Companion.settle
import za.co.selmevex.bantucart.BackendRule.Companion.tap
import za.co.selmevex.bantucart.BackendRule.Companion.waitFor
import za.co.selmevex.bantucart.MainActivity
import za.co.selmevex.bantucart.domain.network.NetworkService

/** Shopping as a logged-in user does it: from MainActivity, through NavGraph's routes and taps. */
@RunWith(RobolectricTestRunner::class)
class ShoppingScreensTest {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The product name is used both as card text and inside content descriptions.
     */
    private val tomatoes = "Organic Tomatoes 1kg"

    /**
     * Counts nodes whose text matches in full, so zero means the product card is gone.
     */
    private fun count(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().size

    private fun send(method: String, url: String, body: String? = null): JSONObject {
        var reply: Pair<String?, Exception?>? = null
        // The callback fills reply once, and the wait below blocks until it has.
        NetworkService.sendRequest(method, url, body) { text, error -> reply = text to error }
        waitFor { reply != null }
        // A transport error is rethrown so the test fails with it; a null body throws before any
        // parsing.
        reply!!.second?.let { throw it }
        return JSONObject(reply!!.first!!)
    }

    /**
     * Sends the press through the activity's back dispatcher on the UI thread, as a system back
     * press would.
     */
    private fun pressBack() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    /** The user's carts as the server holds them. */
    private fun serverCarts(): JSONArray = send("GET", "cart/").getJSONArray("results")

    /** A user signed up and logged in; the app starts again and opens on the user's home. */
    private fun startLoggedIn(withAddress: Boolean = true) {
        backend.signUpAndLogIn()
        if (withAddress) {
            // Country, province and city 1 are ids from the server's location lists. The address
            // is posted before the app restarts, so the app's first load sees it.
            send("POST", "address/", """{"street": "Jorissen St", "suburb": "Braamfontein", "postal_code": "2001", "country": 1, "province": 1, "city": 1}""")
        }
        // Restarting the activity picks up the login that was made outside the screens.
        compose.activityRule.scenario.recreate()
        compose.awaitText("Welcome Back, Thandi")
    }

    /** The cart button of the tomatoes card on the Products tab, then the Carts tab and (with details) its cart. */
    private fun openACartOfTomatoes(details: Boolean = true) {
        compose.tap("Products")
        // Exactly one matching button is required, so the click lands only on the tomatoes card.
        compose.settle { compose.onAllNodes(hasContentDescription("Add $tomatoes to cart")).fetchSemanticsNodes().size == 1 }
        compose.onNode(hasContentDescription("Add $tomatoes to cart")).performScrollTo().performClick()
        // Waits on the server rather than the screen, until there is one cart holding one item.
        compose.settle { serverCarts().length() == 1 && serverCarts().getJSONObject(0).getJSONArray("items").length() == 1 }
        compose.tap("Carts")
        if (!details) return
        // The first cart is named Default, and tapping it opens its details.
        compose.tap("Default")
        compose.awaitText("Shopping Cart")
    }

    /**
     * Reaches the product both from the home list and from the Products tab. The first add creates
     * a cart and the second adds to that same cart.
     */
    @Test
    fun productDetailsOpenFromHomeAndFromTheProductsTabAndAddToANewAndToAChosenCart() {
        startLoggedIn()
        listOf("Mzansi Fresh Market", "Karoo Kitchenware").forEach { compose.awaitText(it) }
        // The first scrollable node is the home list; scrolling to the tomatoes card composes it
        // so it can be tapped.
        compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(tomatoes))
        compose.tap(tomatoes)
        compose.awaitText("Sold by Mzansi Fresh Market")
        compose.onNodeWithText("R 24.99").assertExists()
        compose.onNodeWithText("Add to Cart").performScrollTo().performClick()
        // With no cart yet, adding the product offers to create one.
        compose.onNodeWithText("Create Default Cart").performClick()
        compose.awaitText("Added to Default")

        pressBack()
        compose.tap("Products")
        compose.tap(tomatoes)
        compose.awaitText("Sold by Mzansi Fresh Market")
        compose.onNodeWithText("Add to Cart").performScrollTo().performClick()
        // The existing cart is listed with a suffix after its name, so only the prefix is matched.
        compose.onNodeWithText("Default (", substring = true).performClick()
        compose.onNodeWithText("Confirm").performClick()
        // Adding the same product to the chosen cart raises its quantity to 2 instead of adding a
        // second line.
        compose.settle { serverCarts().getJSONObject(0).getJSONArray("items").getJSONObject(0).getInt("qty") == 2 }
        assertEquals(1, serverCarts().length())

        pressBack()
        compose.tap("Carts")
        compose.awaitText("$tomatoes × 2")
        // 2 × R 24.99 = R 49.98.
        compose.awaitText("Total R 49.98")
    }

    /**
     * Search text, shop and category each narrow the list, and the shop filter combines with the
     * chosen category until All clears it.
     */
    @Test
    fun searchShopAndCategoryNarrowTheProductsTab() {
        startLoggedIn()
        compose.tap("Products")
        compose.awaitText(tomatoes)
        compose.onNodeWithText("Search products").performTextInput("rooibos")
        // The tomatoes card disappearing shows that the search has reached the list.
        compose.settle { count(tomatoes) == 0 }
        compose.awaitText("Rooibos Tea 80 bags")
        // Search text goes into the query encoded: the "&" is a word of the search, not a new parameter.
        compose.onNodeWithText("Search products").performTextClearance()
        compose.onNodeWithText("Search products").performTextInput("Home & Kitchen kettle")
        compose.settle { count("Stainless Steel Kettle 1.7L") == 1 && count("Cast Iron Potjie Pot No.3") == 0 && count(tomatoes) == 0 }

        compose.onNodeWithText("Search products").performTextClearance()
        compose.awaitText(tomatoes)
        // Category chip; the tomatoes fall outside this category.
        compose.onNodeWithText("Home & Kitchen").performClick()
        compose.settle { count(tomatoes) == 0 }
        compose.awaitText("Cast Iron Potjie Pot No.3")
        compose.tap("Ubuntu Threads")
        // Ubuntu Threads has nothing in Home & Kitchen, so the two filters together leave no
        // products.
        compose.awaitText("No products found")
        compose.onNodeWithText("All").performClick()
        compose.awaitText("Shweshwe Print Scarf")
        compose.awaitText("Beaded Phone Lanyard")
    }

    /**
     * Products from different shops must never share a cart.
     */
    @Test
    fun aProductOfAnotherShopGoesIntoACartOfItsOwn() {
        startLoggedIn()
        openACartOfTomatoes()
        pressBack()
        compose.tap("Products")
        compose.onNodeWithText("Search products").performTextInput("scarf")
        compose.settle { count(tomatoes) == 0 && count("Shweshwe Print Scarf") == 1 }
        compose.onNode(hasContentDescription("Add Shweshwe Print Scarf to cart")).performScrollTo().performClick()
        // A cart of its own, not the tomatoes' cart: two carts of one item each.
        compose.settle {
            val carts = serverCarts()
            (0 until carts.length()).map { carts.getJSONObject(it).getJSONArray("items").length() } == listOf(1, 1)
        }
    }

    /**
     * A tall screen lets every loaded card be composed, so the counts cover the whole list.
     */
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    fun pagingAShopsListGetsEachOfItsProductsOnce() {
        startLoggedIn()
        compose.tap("Products")
        compose.awaitText(tomatoes)
        // Set after the first load, so only the shop lists opened below are paged in twos.
        backend.server.pageSize = 2
        // A list of two with no next page, then another shop's first page, as long, with a next one.
        compose.onAllNodes(hasText("Ubuntu Threads") and hasClickAction()).onFirst().performClick()
        compose.settle { count(tomatoes) == 0 && count("Beaded Phone Lanyard") == 1 }
        compose.onAllNodes(hasText("Mzansi Fresh Market") and hasClickAction()).onFirst().performClick()
        // Three products at two per page means the third can only come from the next page.
        compose.settle { count("Maize Meal 5kg") == 1 }
        // Running frames first lets any further page load finish, so a duplicate would show up in
        // the counts.
        compose.runFrames()
        listOf(tomatoes, "Rooibos Tea 80 bags", "Maize Meal 5kg").forEach { assertEquals(it, 1, count(it)) }
        // No products from other shops remain, including from the shop shown just before.
        listOf("Beaded Phone Lanyard", "Cast Iron Potjie Pot No.3").forEach { assertEquals(it, 0, count(it)) }
    }

    /**
     * The plus, minus and bin buttons each change the server's cart, and the cart is checked after
     * every step.
     */
    @Test
    fun cartDetailsPlusMinusAndBinChangeTheServersCart() {
        startLoggedIn()
        openACartOfTomatoes()
        fun items() = serverCarts().getJSONObject(0).getJSONArray("items")
        compose.onNodeWithText("+").performClick()
        compose.settle { items().getJSONObject(0).getInt("qty") == 2 }
        // Line total after the plus: 2 × R 24.99.
        compose.awaitText("R 49.98")
        compose.onNodeWithText("-").performClick()
        compose.settle { items().getJSONObject(0).getInt("qty") == 1 }

        compose.onNode(hasContentDescription("Remove item")).performClick()
        compose.settle { items().length() == 0 }
        compose.awaitText("Your cart is empty")
    }

    /**
     * Checks out from the card on the Carts tab without opening the cart. The gateway is left as
     * BackendRule sets it, and the cart must stay unpaid.
     */
    @Test
    fun checkoutFromTheCartsTabsCardShowsTheQuoteAndThePaymentAsNotMade() {
        startLoggedIn()
        openACartOfTomatoes(details = false)
        compose.tap("Checkout")
        compose.awaitText("Service fee")
        compose.onNodeWithText("Deliver to: Jorissen St", substring = true).assertExists()
        compose.onNodeWithText("I have paid").performScrollTo().performClick()
        compose.awaitText("Payment not made")
        compose.awaitText("Payment has not been completed")
        // A payment that was not made leaves the cart not checked out.
        assertEquals(false, serverCarts().getJSONObject(0).getBoolean("is_checked_out"))
    }

    @Test
    fun checkoutWithoutADeliveryAddressSaysSo() {
        // No address is posted, so checkout has nowhere to deliver to.
        startLoggedIn(withAddress = false)
        openACartOfTomatoes()
        compose.tap("Checkout")
        compose.awaitText("Please add a delivery address before checkout")
        compose.onNodeWithText("Go Back").assertExists()
    }

    @Test
    fun aPaidCartShowsOnTheOrdersTabAndCancellingItChangesItsStatus() {
        // A gateway that accepts every payment, set before the app starts.
        backend.server.paymentGateway = PaymentGateway { true }
        startLoggedIn()
        openACartOfTomatoes()
        compose.tap("Checkout")
        compose.awaitText("Service fee")
        compose.onNodeWithText("I have paid").performScrollTo().performClick()
        compose.awaitText("Payment successful")
        compose.tap("Continue Shopping")

        compose.tap("Orders")
        compose.awaitText("Status: Ready for Pickup")
        compose.awaitText(tomatoes)
        compose.tap("Cancel order")
        compose.awaitText("Status: Canceled")
        // The cancellation must reach the server, not just the screen.
        assertEquals("Canceled", serverCarts().getJSONObject(0).getString("order_status"))
    }
}
