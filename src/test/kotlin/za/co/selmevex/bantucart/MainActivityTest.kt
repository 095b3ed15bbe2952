package za.co.selmevex.bantucart

import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import za.co.selmevex.bantucart.BackendRule.Companion.awaitText
import za.co.selmevex.bantucart.BackendRule.Companion.waitFor
import za.co.selmevex.bantucart.services.BantucartFirebaseMessagingService

/** The start: MainActivity as the manifest launches it, through NavGraph. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()


    /** Signs a user up in the group through the app, then leaves the device logged out. */
    private fun existingUser(group: String): String {
        val user = backend.signUpAndLogIn(group)
        val auth = backend.authViewModel()
        runBlocking(Dispatchers.IO) { auth.clearAllUserData() }
        return user.username
    }

    private fun logInThroughTheScreens(username: String) {
        compose.onNode(hasText("Login") and hasClickAction()).performClick()
        compose.awaitText("Email or Username")
        compose.onNodeWithText("Email or Username").performTextInput(username)
        compose.onNodeWithText("Password").performTextInput("Passw0rd1")
        compose.onNode(hasText("Login") and hasClickAction()).performClick()
    }

    @Test
    fun freshStartShowsWelcome() {
        compose.awaitText("Welcome to Bantucart")
    }

    @Test
    fun loggingInAsAUserLandsOnUserHome() {
        val name = existingUser("User")
        compose.awaitText("Welcome to Bantucart")
        logInThroughTheScreens(name)
        compose.awaitText("Orders")
        compose.onNodeWithText("Profile").assertExists()
    }

    @Test
    fun loggingInAsACourierLandsOnCourierHome() {
        val name = existingUser("Courier")
        compose.awaitText("Welcome to Bantucart")
        logInThroughTheScreens(name)
        compose.awaitText(COURIER_HOME_TEXT)
    }

    @Test
    fun logoutFromProfileReturnsToWelcomeAndARestartStaysThere() {
        val name = existingUser("User")
        compose.awaitText("Welcome to Bantucart")
        logInThroughTheScreens(name)
        compose.awaitText("Profile")
        compose.onNode(hasText("Profile") and hasClickAction()).performClick()
        compose.awaitText("Logout")
        compose.onNode(hasText("Logout") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        compose.awaitText("Welcome to Bantucart")
        assertFalse(runBlocking(Dispatchers.IO) { backend.app.userRepository.isAuthenticated() })
        assertEquals("", runBlocking(Dispatchers.IO) { backend.app.tokenRepository.getAccessToken() })

        compose.activityRule.scenario.recreate()
        compose.awaitText("Welcome to Bantucart")
    }

    @Test
    fun tappingAnOrderNotificationOpensTheAppOnItsRoute() {
        backend.signUpAndLogIn("User")
        val message = RemoteMessage.Builder("app")
            .addData("type", "ORDER_UPDATE")
            .addData("title", "Order update")
            .addData("message", "Your order is on its way")
            .addData("order_id", "42")
            .build()
        Robolectric.buildService(BantucartFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(message)

        val manager = backend.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        waitFor { shadowOf(manager).allNotifications.isNotEmpty() }
        val tap = shadowOf(shadowOf(manager).allNotifications.first().contentIntent).savedIntent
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
