/*
 * Covers marketer registration and the Home tab dashboard. The form test feeds one file through
 * QueuedFilePicker and checks the form's own validation. The dashboard test registers through
 * NetworkMarketerViewModel directly, makes one paid purchase as the same user, and then reads the
 * figures, share link and shop names the screen shows. Screen content loads asynchronously, so
 * await and scrollTo poll, advancing the compose clock one frame per try.
 */
package za.co.selmevex.bantucart.screens.networkmarketer

import android.net.Uri
import backend.PaymentGateway
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import za.co.selmevex.bantucart.BackendRule
import za.co.selmevex.bantucart.QueuedFilePicker
import za.co.selmevex.bantucart.BackendRule.Companion.waitFor
import za.co.selmevex.bantucart.data.local.entities.NetworkMarketer
import za.co.selmevex.bantucart.screens.auth.NetworkMarketerRegistrationScreen
import za.co.selmevex.bantucart.domain.models.Product
import za.co.selmevex.bantucart.domain.network.NetworkService
import za.co.selmevex.bantucart.viewmodels.AddressFormData
import za.co.selmevex.bantucart.viewmodels.AddressViewModel
import za.co.selmevex.bantucart.viewmodels.AuthViewModel
import za.co.selmevex.bantucart.viewmodels.CartViewModel
import za.co.selmevex.bantucart.viewmodels.NetworkMarketerViewModel

/** The marketer registration form's check, and the dashboard a marketer sees on the Home tab. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class NetworkMarketerTest {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    /**
     * Only submittingWithoutAnIdNumberShowsTheFormsError queues a file here.
     */
    private val picker = QueuedFilePicker()

    /** The view model as NavGraph builds it for the registration route. */
    private fun viewModel(auth: AuthViewModel) =
        NetworkMarketerViewModel(networkMarketerRepository = backend.app.networkMarketerRepository, authViewModel = auth)

    /**
     * A temporary .pdf file holding the given text.
     */
    private fun file(name: String, text: String) = File.createTempFile(name, ".pdf").apply { writeText(text) }

    /**
     * Returns once at least one node matches; it never scrolls.
     */
    private fun await(matcher: SemanticsMatcher) = waitFor {
        compose.mainClock.advanceTimeByFrame()
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }

    /** Scrolls the dashboard's list until a node matches, loading data as it goes. */
    private fun scrollTo(matcher: SemanticsMatcher) = waitFor {
        compose.mainClock.advanceTimeByFrame()
        // The first scrollable node is asked to scroll to the match. While the match is not loaded
        // yet, the call throws; runCatching turns that into false, and the loop tries again on the
        // next frame.
        runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(matcher) }.isSuccess
    }

    /**
     * A paid order of a referred shop, made by the signed-in user through the app's address, cart and
     * checkout code: one R 24.99 tomato pack from Mzansi Fresh Market, a 5% commission of R 1.25.
     */
    private fun buyTomatoesFromMzansi() {
        var done: String? = null
        // Creates the buyer's address through the app's view model first; the callbacks set done
        // to "ok" or to the error text.
        AddressViewModel(backend.app.addressRepository).createAddress(
            AddressFormData(suburb = "Marshalltown", postal_code = "2001", country = 1, province = 1, city = 1),
            { done = "ok" }, { done = it })
        waitFor { done != null }
        assertEquals("ok", done)
        var page: String? = null
        // An error sets page to the empty string, so the wait ends either way.
        NetworkService.get("product/?search=tomatoes") { body, _ -> page = body ?: "" }
        waitFor { page != null }
        // The first search result is the product bought.
        val product = NetworkService.parsePaginatedResponse(page!!, Product::class.java)!!.results.first()
        val carts = CartViewModel(backend.app.cartRepository, backend.app.userRepository)
        // The view model loads its user on its own, so this waits until it has one before adding
        // to the cart.
        waitFor { carts.user != null }
        // No cart id is passed; the cart that has items afterwards is the one checked out.
        runBlocking { carts.addToCart(null, product) }
        waitFor { carts.carts.value.any { it.items.isNotEmpty() } }
        val cartId = carts.carts.value.first { it.items.isNotEmpty() }.id
        var reference: String? = null
        carts.initiateCheckout(cartId, { reference = it.reference }, { reference = "error: $it" })
        waitFor { reference != null }
        // From here every payment is accepted, so verification succeeds.
        backend.server.paymentGateway = PaymentGateway { true }
        // Reset so that the wait below sees the verify callback and not the address step's "ok".
        done = null
        carts.verifyCheckoutCallback(cartId, reference!!, { done = "ok" }, { done = it })
        waitFor { done != null }
        assertEquals("ok", done)
    }

    @Test
    fun homeTabShowsTheMarketersFiguresEarningsShopsAndShareLink() {
        val user = backend.signUpAndLogIn()
        val register = viewModel(backend.authViewModel())
        val marketer = NetworkMarketer(
            referralToken = "HUB-DEMO-01", idType = NetworkMarketer.IdType.ID, idNumber = "9001015009087",
            status = NetworkMarketer.Status.application, isActive = true, user = user, approvedBy = ""
        )
        val idDocument = Uri.fromFile(file("id-copy", "ID"))
        // No second document is given; submissionResult is set once the call completes.
        runBlocking { register.registerNetworkMarketer(marketer, idDocument, null, backend.app) }
        waitFor { register.submissionResult.value != null }
        assertTrue(register.submissionResult.value!!.isSuccess)
        buyTomatoesFromMzansi()

        val auth = backend.authViewModel()
        // A new AuthViewModel reads the user again and finds the group that registration set.
        assertEquals("NetworkMarketer", auth.user.value?.group)
        compose.setContent { NetworkMarketerProgressScreen(PaddingValues(), auth, backend.app.networkMarketerRepository) }

        await(hasText("Total Earnings"))
        await(hasText("Shops Referred"))
        // The screen shows the token with the status pending.
        compose.onNodeWithText("Referral token HUB-DEMO-01 · pending").assertExists()
        scrollTo(hasContentDescription("Referral QR code"))
        compose.onNodeWithText("shop/register/?ref=HUB-DEMO-01", substring = true).assertExists()
        // Karoo Kitchenware is further down the list, and scrolling there loads the parts before
        // it.
        scrollTo(hasText("Karoo Kitchenware"))
        // The earnings entry and the referred shop's card both name the shop.
        assertTrue(compose.onAllNodesWithText("Mzansi Fresh Market").fetchSemanticsNodes().size >= 2)
        // 5% of R 24.99 is R 1.2495, shown rounded to R 1.25.
        compose.onAllNodesWithText("R 1.25").onFirst().assertExists()
    }

    @Test
    fun submittingWithoutAnIdNumberShowsTheFormsError() {
        val user = backend.signUpAndLogIn()
        picker.picks.addLast(Uri.fromFile(file("id-copy", "ID")))
        val vm = viewModel(backend.authViewModel())
        compose.setContent {
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker) {
                NetworkMarketerRegistrationScreen(user.id.toString(), vm, {}, {})
            }
        }
        compose.onNodeWithText("Upload ID Document").performScrollTo().performClick()
        // The ID document was picked but the ID number was left empty, so the form shows its error
        // and no marketer is set on a fresh AuthViewModel.
        compose.onNodeWithText("Register").performScrollTo().performClick()
        compose.onNodeWithText("Please enter a valid South African ID (13 digits) or passport number").assertExists()
        assertNull(backend.authViewModel().networkMarketer.value)
    }
}
