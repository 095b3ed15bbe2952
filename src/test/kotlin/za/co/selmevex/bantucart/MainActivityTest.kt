/*
 * Drives MainActivity under Robolectric against the in-process backend, and checks the screen the
 * app lands on by the text it shows. Users are signed up through BackendRule's view models rather
 * than the screens. They are then either logged out again, so a test can log in from Welcome, or
 * left logged in. Notification tests hand a message straight to the messaging service, take the
 * intent its notification would send and launch the activity with it. Backend state is read back
 * by reflection on the server's private fields.
 */
package za.co.selmevex.bantucart

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.test.core.app.ActivityScenario
import backend.BackendServer
import com.google.firebase.messaging.RemoteMessage
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import za.co.selmevex.bantucart.BackendRule.Companion.accessToken
import za.co.selmevex.bantucart.BackendRule.Companion.awaitAnswer
import za.co.selmevex.bantucart.BackendRule.Companion.awaitText
import za.co.selmevex.bantucart.BackendRule.Companion.logInThroughTheScreens
import za.co.selmevex.bantucart.BackendRule.Companion.runFrames
import za.co.selmevex.bantucart.BackendRule.Companion.waitFor
import za.co.selmevex.bantucart.domain.models.Product
import za.co.selmevex.bantucart.services.BantucartFirebaseMessagingService

/** The start: MainActivity as the manifest launches it, through NavGraph. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Order 0 makes this the outer rule: the backend is set up before the activity launches, and
     * the database is forgotten only after the activity's rule has finished.
     */
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()


    /** Signs a user up in the group through the app, then leaves the device logged out. */
    private fun existingUser(group: String): String {
        // The compose rule has already launched the activity by now, so this sign-up happens
        // behind the Welcome screen.
        val user = backend.signUpAndLogIn(group)
        val auth = backend.authViewModel()
        // signUpAndLogIn leaves a stored login, and clearing it here is what lets the test log in
        // through the screens.
        runBlocking(Dispatchers.IO) { auth.clearAllUserData() }
        return user.username
    }

    @Test
    fun freshStartShowsWelcome() {
        compose.awaitText("Welcome to Bantucart")
    }

    @Test
    fun loggingInAsAUserLandsOnUserHome() {
        val name = existingUser("User")
        compose.awaitText("Welcome to Bantucart")
        compose.logInThroughTheScreens(name)
        compose.awaitText("Orders")
        compose.onNodeWithText("Profile").assertExists()
    }

    @Test
    fun loggingInAsACourierLandsOnCourierHome() {
        val name = existingUser("Courier")
        compose.awaitText("Welcome to Bantucart")
        compose.logInThroughTheScreens(name)
        compose.awaitText(COURIER_HOME_TEXT)
    }

    @Test
    fun logoutFromProfileReturnsToWelcomeAndARestartStaysThere() {
        val name = existingUser("User")
        compose.awaitText("Welcome to Bantucart")
        compose.logInThroughTheScreens(name)
        compose.awaitText("Profile")
        compose.onNode(hasText("Profile") and hasClickAction()).performClick()
        compose.awaitText("Logout")
        // Invokes the click action directly instead of a touch at the node's position.
        compose.onNode(hasText("Logout") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        // Waits with the clock still until the stored token is gone, so the logout's network
        // answer does not land during a frame.
        awaitAnswer { accessToken().isEmpty() }
        compose.awaitText("Welcome to Bantucart")
        assertFalse(runBlocking(Dispatchers.IO) { backend.app.userRepository.isAuthenticated() })
        assertEquals("", accessToken())

        // Recreating the activity checks that the logged-out state holds for a new start, not only
        // for the current screen.
        compose.activityRule.scenario.recreate()
        compose.awaitText("Welcome to Bantucart")
    }

    private fun messagingService() = Robolectric.buildService(BantucartFirebaseMessagingService::class.java).create().get()

    /** Shows the notification of a message with the data, as the service receives it; returns what its tap sends. */
    private fun notificationTap(vararg data: Pair<String, String>): Intent {
        val manager = backend.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Clearing first makes the first notification read below the one from this message.
        manager.cancelAll()
        val message = RemoteMessage.Builder("app").apply { data.forEach { addData(it.first, it.second) } }.build()
        messagingService().onMessageReceived(message)
        waitFor { shadowOf(manager).allNotifications.isNotEmpty() }
        // The saved intent is what tapping the notification would deliver to the app.
        return shadowOf(shadowOf(manager).allNotifications.first().contentIntent).savedIntent
    }

    /** The backend's device tokens with the id of the user each belongs to. */
    private fun serverDeviceTokens(): Map<String, String> {
        // Reads the server's private store and its deviceTokens map, so renaming either field on
        // the server breaks this helper.
        val store = BackendServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(backend.server)
        val tokens = store.javaClass.getDeclaredField("deviceTokens").apply { isAccessible = true }.get(store) as Map<*, *>
        // Copies the entries under the map's lock into token → user id. Each value is a map with a
        // user entry.
        return synchronized(tokens) { tokens.entries.associate { it.key.toString() to (it.value as Map<*, *>)["user"].toString() } }
    }

    @Test
    fun aNewDeviceTokenReachesTheBackendAfterARegisteredOne() {
        val user = backend.signUpAndLogIn("User")
        // After the recreate, the test waits for token_registered in bantucart_prefs, then expects
        // the stored fcm_token to belong to this user on the server.
        compose.activityRule.scenario.recreate()
        val prefs = backend.app.getSharedPreferences("bantucart_prefs", Context.MODE_PRIVATE)
        waitFor { prefs.getBoolean("token_registered", false) }
        assertEquals(user.id.toString(), serverDeviceTokens()[prefs.getString("fcm_token", null)])

        // A rotated token must reach the server for the same user without another login.
        messagingService().onNewToken("rotated-token")
        waitFor { serverDeviceTokens()["rotated-token"] == user.id.toString() }
    }

    @Test
    fun tappingAProductNotificationOpensTheProductWhenTheAppHoldsItElseTheHome() {
        backend.signUpAndLogIn("User")
        var held: List<Product> = emptyList()
        // Retries the local search until a product matching the term is held.
        waitFor { held = runBlocking(Dispatchers.IO) { backend.app.productRepository.searchProductsByTerm("Tomatoes").first() }; held.isNotEmpty() }
        compose.activityRule.scenario.close()

        val promotion = arrayOf("type" to "PROMOTIONAL", "title" to "On sale", "message" to "Fresh today")
        ActivityScenario.launch<MainActivity>(notificationTap(*promotion, "product_id" to held[0].id.toString())).use {
            compose.awaitText("Sold by Mzansi Fresh Market")
        }
        // An id the app does not hold must fall back to the home page. runFrames lets any late
        // navigation happen before the check that no product page is shown.
        ActivityScenario.launch<MainActivity>(notificationTap(*promotion, "product_id" to UUID.randomUUID().toString())).use {
            compose.awaitText("Welcome Back, Thandi")
            compose.runFrames()
            compose.onNodeWithText("Welcome Back, Thandi", substring = true).assertExists()
            compose.onNodeWithText("Sold by", substring = true).assertDoesNotExist()
        }
    }

    @Test
    fun tappingAnOrderNotificationOpensTheAppOnItsRoute() {
        backend.signUpAndLogIn("User")
        val tap = notificationTap(
            "type" to "ORDER_UPDATE", "title" to "Order update", "message" to "Your order is on its way", "order_id" to "42"
        )
        // An order update with order_id 42 becomes the route orders/42 in the notification_action
        // extra.
        assertEquals("orders/42", tap.getStringExtra("notification_action"))

        compose.activityRule.scenario.close()
        ActivityScenario.launch<MainActivity>(tap).use {
            compose.awaitText("Orders")
        }
    }

    private companion object {
        const val COURIER_HOME_TEXT = "Courier Dashboard"
    }
}
