package za.co.selmevex.bantucart

import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import java.util.UUID
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import za.co.selmevex.bantucart.domain.database.AppDatabase
import za.co.selmevex.bantucart.domain.database.DatabaseProvider
import za.co.selmevex.bantucart.domain.models.User
import za.co.selmevex.bantucart.viewmodels.AuthViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Test support. The backend's replacement (stubs/server) runs in-process, once per test JVM, and
 * the app is pointed at it (bantucart.baseUrl) before anything reaches NetworkService. After each
 * test the database that DatabaseProvider holds is forgotten (not closed: work the app left running
 * may still finish on it), so the next test's Bantucart.onCreate opens its own.
 */
class BackendRule : ExternalResource() {
    val server: BackendServer get() = shared

    val app: Bantucart get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        shared.paymentGateway = backend.PaymentGateway.NEVER_PAID
        shared.pageSize = 20
    }

    override fun after() {
        val field = DatabaseProvider::class.java.declaredFields
            .first { it.type == AppDatabase::class.java }
        field.isAccessible = true
        field.set(DatabaseProvider, null)
    }

    /** AuthViewModel as NavGraph builds it. */
    fun authViewModel(): AuthViewModel = AuthViewModel(
        app.authPermissionRepository,
        app.userRepository,
        app.addressRepository,
        app.tokenRepository,
        app.cartRepository
    ).apply {
        setApplicationContext(app.applicationContext)
        waitFor { !isSyncing }
    }

    /** Signs a new user up in the group and logs in through the app, as the auth screens do. */
    fun signUpAndLogIn(group: String = "User", password: String = "Passw0rd1"): User {
        val auth = authViewModel()
        val name = "user_" + UUID.randomUUID().toString().take(8)
        auth.updateUsername(name)
        auth.updateFirstname("Thandi")
        auth.updateLastname("Nkosi")
        auth.updateEmail("$name@example.com")
        auth.updatePassword(password)
        auth.updatePasswordConfirm(password)
        var result: String? = null
        auth.register(group) { result = it }
        waitFor { result != null }
        check(!result!!.startsWith("Error")) { result!! }
        val user = runBlocking(Dispatchers.IO) { auth.login(name, password) }
        waitFor { !auth.isSyncing }
        return checkNotNull(user) { auth.loginError.value ?: "login failed" }
    }

    companion object {
        val shared: BackendServer by lazy {
            BackendServer().start(0).also { System.setProperty("bantucart.baseUrl", it.baseUrl()) }
        }

        init {
            shared
        }

        /** Waits with the compose clock running, so the effects of the last input take place. */
        fun ComposeTestRule.settle(condition: () -> Boolean) = waitFor {
            mainClock.advanceTimeByFrame()
            condition()
        }

        /** Lets the app run for some frames and real time: for work that shows nothing new when it is done. */
        fun ComposeTestRule.runFrames(frames: Int = 30) {
            repeat(frames) { mainClock.advanceTimeByFrame(); Thread.sleep(10) }
            waitForIdle()
        }

        /**
         * Waits until one node that can be tapped shows the text (a page may still be leaving), taps
         * it and lets what it starts (a tab's scroll, a route's transition) finish.
         */
        fun ComposeTestRule.tap(text: String) {
            settle { onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().size == 1 }
            onNode(hasText(text) and hasClickAction()).performClick()
            waitForIdle()
        }

        /** From the Welcome screen: Login, then the user's name and the password signUpAndLogIn gives. */
        fun ComposeTestRule.logInThroughTheScreens(username: String) {
            onNode(hasText("Login") and hasClickAction()).performClick()
            awaitText("Email or Username")
            onNode(hasText("Email or Username")).performTextInput(username)
            onNode(hasText("Password")).performTextInput("Passw0rd1")
            onNode(hasText("Login") and hasClickAction()).performClick()
            awaitAnswer { accessToken().isNotEmpty() }
        }

        fun accessToken(): String = runBlocking(Dispatchers.IO) {
            ApplicationProvider.getApplicationContext<Bantucart>().tokenRepository.getAccessToken()
        }

        /**
         * Waits with the compose clock still until the condition holds, then a moment more. A
         * screen's network answer resumes it on a worker thread; a frame that the clock runs at
         * that moment can pass to that thread, off the main one, so the two are kept apart.
         */
        fun awaitAnswer(condition: () -> Boolean) {
            waitFor(condition = condition)
            Thread.sleep(300)
        }

        fun ComposeTestRule.awaitText(text: String) =
            settle { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

        /** Runs the main looper until the condition holds (callbacks arrive on other threads). */
        fun waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMs
            while (!condition()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
        }
    }
}
