/*
 * Runs the sign-up, login, password reset and logout jobs against the backend replacement, each
 * through its Compose screen with an AuthViewModel from backend.authViewModel. Each screen gets
 * its own navigation controller. Outcomes are observed through the navigation callbacks, the text
 * on screen, and the app's userRepository and tokenRepository.
 */
package za.co.selmevex.bantucart.screens.auth

import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.compose.rememberNavController
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import za.co.selmevex.bantucart.BackendRule
import za.co.selmevex.bantucart.BackendRule.Companion.accessToken
import za.co.selmevex.bantucart.BackendRule.Companion.awaitText
import za.co.selmevex.bantucart.BackendRule.Companion.waitFor

/** The auth jobs, each through its screen and AuthViewModel built as NavGraph builds it. */
@RunWith(RobolectricTestRunner::class)
class AuthScreensTest {
    /**
     * The lower order makes this the outer rule, so the backend is running before the compose rule
     * sets content and stays up until that rule is done.
     */
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()


    @Test
    fun signUpThenLogInWithTheSamePassword() {
        val auth = backend.authViewModel()
        // This is Compose state, so setting it from navigateToLogin recomposes the content from
        // RegisterScreen to LoginScreen.
        var screen by androidx.compose.runtime.mutableStateOf("register")
        var home = false
        compose.setContent {
            val nav = rememberNavController()
            if (screen == "register") {
                RegisterScreen(nav, navigateToLogin = { screen = "login" }, authViewModel = auth)
            } else {
                LoginScreen(nav, navigateToRegister = {}, navigateToHome = { home = true }, authViewModel = auth)
            }
        }
        // A random suffix keeps each run's username and email unused on the backend.
        val name = "new_" + UUID.randomUUID().toString().take(6)
        compose.onNodeWithText("Username").performTextInput(name)
        compose.onNodeWithText("First Name").performTextInput("Lerato")
        compose.onNodeWithText("Last Name").performTextInput("Dube")
        compose.onNodeWithText("Email").performTextInput("$name@example.com")
        // Text matching is exact here, so "Password" does not also match the "Confirm Password"
        // field.
        compose.onNodeWithText("Password").performTextInput("Secret123")
        compose.onNodeWithText("Confirm Password").performTextInput("Secret123")
        compose.onNodeWithText("Register").performScrollTo().performClick()
        waitFor { screen == "login" }

        compose.onNodeWithText("Email or Username").performTextInput(name)
        compose.onNodeWithText("Password").performTextInput("Secret123")
        // The screen also shows "Login" as plain text; requiring a click action picks the button.
        compose.onNode(androidx.compose.ui.test.hasText("Login") and androidx.compose.ui.test.hasClickAction()).performClick()
        waitFor { home }
        // Logging in stores the user locally; this checks the username it kept.
        assertEquals(name, runBlocking(Dispatchers.IO) { backend.app.userRepository.getUser()?.username })
    }

    @Test
    fun wrongPasswordShowsTheServersErrorAndAnEmptyFieldIsRefused() {
        val user = backend.signUpAndLogIn()
        val auth = backend.authViewModel()
        // Drops the local data that signUpAndLogIn left, so the login screen starts signed out.
        runBlocking(Dispatchers.IO) { auth.clearAllUserData() }
        compose.setContent {
            LoginScreen(rememberNavController(), navigateToRegister = {}, navigateToHome = {}, authViewModel = auth)
        }
        val login = androidx.compose.ui.test.hasText("Login") and androidx.compose.ui.test.hasClickAction()
        compose.onNode(login).performClick()
        // With both fields empty, the screen refuses before sending any request.
        compose.onNodeWithText("Please enter your email and password").assertIsDisplayed()

        compose.onNodeWithText("Email or Username").performTextInput(user.username)
        compose.onNodeWithText("Password").performTextInput("WrongPass9")
        compose.onNode(login).performClick()
        // The message is the server's reply, shown when it arrives; no user is stored afterwards.
        compose.awaitText("No active account found")
        assertNull(runBlocking(Dispatchers.IO) { backend.app.userRepository.getUser() })
    }

    @Test
    fun forgotPasswordWithAnEmailShowsTheSuccessCard() {
        val auth = backend.authViewModel()
        compose.setContent { ForgotPasswordScreen(rememberNavController(), auth) }
        compose.onNodeWithText("Email Address").performTextInput("someone@example.com")
        compose.onNodeWithText("Send Reset Link").performClick()
        compose.awaitText("Reset link sent successfully!")
    }

    @Test
    fun logoutLeavesNoTokensAndNoUser() {
        backend.signUpAndLogIn()
        val app = backend.app
        assertTrue(runBlocking(Dispatchers.IO) { app.userRepository.isAuthenticated() })
        val auth = backend.authViewModel()
        // logout suspends, so runBlocking waits for its result.
        val done = runBlocking { auth.logout() }
        assertTrue(done)
        // Polled, because the token store may be cleared after logout returns.
        waitFor { accessToken().isEmpty() }
        assertFalse(runBlocking(Dispatchers.IO) { app.userRepository.isAuthenticated() })
        // The refresh token reads back as an empty string, not null.
        assertEquals("", runBlocking(Dispatchers.IO) { app.tokenRepository.getRefreshToken() })
    }
}
