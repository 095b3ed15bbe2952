package za.co.selmevex.bantucart.screens.user.pages

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.navigation.compose.rememberNavController
import backend.PaymentGateway
import java.math.BigDecimal
import java.util.UUID
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import za.co.selmevex.bantucart.BackendRule
import za.co.selmevex.bantucart.BackendRule.Companion.awaitText
import za.co.selmevex.bantucart.BackendRule.Companion.settle
import za.co.selmevex.bantucart.BackendRule.Companion.waitFor
import za.co.selmevex.bantucart.composables.formatPrice
import za.co.selmevex.bantucart.domain.models.Cart
import za.co.selmevex.bantucart.domain.models.Product
import za.co.selmevex.bantucart.domain.network.NetworkService
import za.co.selmevex.bantucart.screens.common.ProductDetailsScreen
import za.co.selmevex.bantucart.screens.user.UserOrdersScreen
import za.co.selmevex.bantucart.viewmodels.CartViewModel
import za.co.selmevex.bantucart.viewmodels.HomeViewModel
import za.co.selmevex.bantucart.viewmodels.OrderViewModel
import za.co.selmevex.bantucart.viewmodels.ProductViewModel
import za.co.selmevex.bantucart.viewmodels.ShopViewModel

/** The shopping pages, composed with the view models built as NavGraph builds them, for a logged-in user. */
@RunWith(RobolectricTestRunner::class)
class ShoppingScreensTest {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    private val app get() = backend.app
    private val tomatoes = "Organic Tomatoes 1kg"



    private fun gone(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty()

    /** Logs a user in and builds ProductViewModel and CartViewModel as NavGraph does, once the catalogue is loaded. */
    private fun logIn(): Pair<ProductViewModel, CartViewModel> {
        backend.signUpAndLogIn()
        val products = ProductViewModel(app.productRepository)
        waitFor { products.products.value.size == 8 }
        return products to CartViewModel(app.cartRepository, app.userRepository)
    }

    private fun ProductViewModel.named(name: String): Product = products.value.first { it.name == name }

    private fun send(method: String, url: String, body: String? = null): JSONObject {
        var reply: Pair<String?, Exception?>? = null
        NetworkService.sendRequest(method, url, body) { text, error -> reply = text to error }
        waitFor { reply != null }
        reply!!.second?.let { throw it }
        return JSONObject(reply!!.first!!)
    }

    /** A cart holding the product once, opened as the Carts tab opens it; the buyer has an address for checkout. */
    private fun openCart(products: ProductViewModel, carts: CartViewModel): Cart {
        send("POST", "address/", """{"street": "Jorissen St", "suburb": "Braamfontein", "postal_code": "2001", "country": 1, "province": 1, "city": 1}""")
        carts.addProductToCart(product = products.named(tomatoes))
        waitFor { carts.carts.value.singleOrNull()?.items?.size == 1 }
        carts.selectCart(carts.carts.value.single())
        return carts.selectedCart.value!!
    }

    @Test
    fun homePageListsTheSeededProductsAndShops() {
        val (products, carts) = logIn()
        compose.setContent {
            HomePage(PaddingValues(), HomeViewModel(app.userRepository), products, carts, {}, ShopViewModel(app.shopRepository), {})
        }
        listOf("Welcome Back, Thandi", "Mzansi Fresh Market", "Karoo Kitchenware", "Ubuntu Threads").forEach { compose.awaitText(it) }
        compose.settle { products.products.value.size == 8 }
        // The grid lies below the shops; the page's list brings each product in.
        products.products.value.forEach {
            compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(it.name))
        }
    }

    @Test
    fun searchShopAndCategoryNarrowTheProductList() {
        val (products, carts) = logIn()
        compose.setContent { ProductSearch(PaddingValues(), products, carts, {}, ShopViewModel(app.shopRepository)) }
        compose.awaitText("Ubuntu Threads")
        compose.onNodeWithText("Search products").performTextInput("rooibos")
        compose.settle { products.products.value.map { it.name } == listOf("Rooibos Tea 80 bags") }
        compose.awaitText("Rooibos Tea 80 bags")
        assertEquals(true, gone(tomatoes))

        compose.onNodeWithText("Search products").performTextClearance()
        compose.settle { products.products.value.size == 8 }
        compose.onNodeWithText("Home & Kitchen").performClick()
        compose.settle { products.products.value.size == 3 }
        compose.awaitText("Cast Iron Potjie Pot No.3")
        compose.onNodeWithText("Ubuntu Threads").performClick()
        compose.settle { products.products.value.isEmpty() }
        compose.awaitText("No products found")
        compose.onNodeWithText("All").performClick()
        compose.settle { products.products.value.map { it.name }.toSet() == setOf("Shweshwe Print Scarf", "Beaded Phone Lanyard") }
    }

    @Test
    fun searchWithNoMatchShowsTheEmptyState() {
        val (products, carts) = logIn()
        compose.setContent { ProductSearch(PaddingValues(), products, carts, {}, ShopViewModel(app.shopRepository)) }
        compose.awaitText(tomatoes)
        compose.onNodeWithText("Search products").performTextInput("zebra")
        compose.awaitText("No products found")
    }

    @Test
    fun addingAProductCreatesACartThatTheCartsTabShows() {
        val (products, carts) = logIn()
        var onCartsTab by mutableStateOf(false)
        compose.setContent {
            if (onCartsTab) CartPage(PaddingValues(), products, carts, {}, {})
            else ProductDetailsScreen(products.named(tomatoes), {}, {}, carts)
        }
        compose.onNodeWithText("Add to Cart").performScrollTo().performClick()
        compose.onNodeWithText("Create Default Cart").performClick()
        compose.settle { carts.carts.value.singleOrNull()?.items?.singleOrNull()?.qty == 1 }
        // Added again into the cart chosen in the dialog: the quantity goes up.
        compose.onNodeWithText("Add to Cart").performScrollTo().performClick()
        compose.onNodeWithText("Confirm").performClick()
        compose.settle { carts.carts.value.single().items.single().qty == 2 }

        onCartsTab = true
        compose.awaitText("$tomatoes × 2")
        compose.awaitText("Total ${formatPrice(BigDecimal("49.98"))}")
    }

    @Test
    fun aProductOfAnotherShopGoesIntoACartOfItsOwn() {
        val (products, carts) = logIn()
        compose.setContent { ProductSearch(PaddingValues(), products, carts, {}, ShopViewModel(app.shopRepository)) }
        compose.awaitText(tomatoes)
        compose.onNodeWithContentDescription("Add $tomatoes to cart").performClick()
        compose.settle { carts.carts.value.size == 1 && carts.carts.value[0].items.isNotEmpty() }
        compose.onNodeWithText("Search products").performTextInput("scarf")
        compose.awaitText("Shweshwe Print Scarf")
        compose.onNodeWithContentDescription("Add Shweshwe Print Scarf to cart").performClick()
        compose.settle { carts.carts.value.size == 2 && carts.carts.value.all { it.items.size == 1 } }
    }

    @Test
    fun changingTheQuantityAndRemovingTheItemChangeTheServersCart() {
        val (products, carts) = logIn()
        val cart = openCart(products, carts)
        carts.selectCart(null)
        var onDetails by mutableStateOf(false)
        compose.setContent {
            if (onDetails) CartDetailsPage(rememberNavController(), carts, {}, { true })
            else CartPage(PaddingValues(), products, carts, {}, { onDetails = true })
        }
        compose.onNodeWithText("Default").performClick()
        compose.awaitText("Shopping Cart")
        compose.onNodeWithText("+").performClick()
        compose.settle { send("GET", "cart/${cart.id}/").getJSONArray("items").getJSONObject(0).getInt("qty") == 2 }
        compose.awaitText(formatPrice(BigDecimal("49.98")))

        compose.onNodeWithContentDescription("Remove item").performClick()
        compose.settle { send("GET", "cart/${cart.id}/").getJSONArray("items").length() == 0 }
        compose.awaitText("Your cart is empty")
    }

    @Test
    fun checkoutShowsThePaymentAsNotMade() {
        val (products, carts) = logIn()
        val cart = openCart(products, carts)
        compose.setContent { CartCheckoutPage(rememberNavController(), cart, carts, {}, {}, {}) }
        compose.awaitText("Service fee")
        compose.onNodeWithText("I have paid").performScrollTo().performClick()
        compose.awaitText("Payment not made")
        compose.awaitText("Payment has not been completed")
        assertEquals(false, send("GET", "cart/${cart.id}/").getBoolean("is_checked_out"))
    }

    @Test
    fun checkoutWithoutADeliveryAddressSaysSo() {
        val (products, carts) = logIn()
        carts.addProductToCart(product = products.named(tomatoes))
        waitFor { carts.carts.value.singleOrNull()?.items?.size == 1 }
        compose.setContent { CartCheckoutPage(rememberNavController(), carts.carts.value.single(), carts, {}, {}, {}) }
        compose.awaitText("Please add a delivery address before checkout")
        compose.onNodeWithText("Go Back").assertExists()
    }

    @Test
    fun aPaidOrderShowsOnTheOrdersTabAndCancellingItChangesItsStatus() {
        backend.server.paymentGateway = PaymentGateway { true }
        val (products, carts) = logIn()
        val cart = openCart(products, carts)
        val auth = backend.authViewModel()
        val orders = OrderViewModel(app.cartRepository)
        var onOrdersTab by mutableStateOf(false)
        compose.setContent {
            if (onOrdersTab) UserOrdersScreen(PaddingValues(), auth, orders)
            else CartCheckoutPage(rememberNavController(), cart, carts, {}, {}, {})
        }
        compose.awaitText("Service fee")
        compose.onNodeWithText("I have paid").performScrollTo().performClick()
        compose.awaitText("Payment successful")

        onOrdersTab = true
        compose.awaitText("Status: Ready for Pickup")
        compose.awaitText(tomatoes)
        compose.onNodeWithText("Cancel order").performClick()
        compose.awaitText("Status: Canceled")
        assertEquals("Canceled", send("GET", "cart/${cart.id}/").getString("order_status"))
    }
}
