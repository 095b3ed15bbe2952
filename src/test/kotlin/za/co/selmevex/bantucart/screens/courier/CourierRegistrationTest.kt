/*
 * Runs courier registration through CourierRegistrationScreen, with QueuedFilePicker as the
 * activity result registry owner, so each upload button receives the next queued file instead of
 * the system picker. Files are taken in click order, so the queue's order must match the order in
 * which the buttons are pressed. A successful run is then checked in the repository and by
 * downloading the stored documents from the backend.
 */
package za.co.selmevex.bantucart.screens.courier

import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import za.co.selmevex.bantucart.BackendRule
import za.co.selmevex.bantucart.QueuedFilePicker
import za.co.selmevex.bantucart.BackendRule.Companion.accessToken
import za.co.selmevex.bantucart.BackendRule.Companion.waitFor
import za.co.selmevex.bantucart.screens.auth.CourierRegistrationScreen
import za.co.selmevex.bantucart.viewmodels.AuthViewModel

/** Courier registration through its screen; the system file picker answers with the queued files. */
@RunWith(RobolectricTestRunner::class)
class CourierRegistrationTest {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    /**
     * A new queue per test, since JUnit creates one instance of the class per test.
     */
    private val picker = QueuedFilePicker()

    /**
     * The screen gets {} for its first callback and onComplete for the second.
     */
    private fun showScreen(auth: AuthViewModel, onComplete: () -> Unit = {}) = compose.setContent {
        CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker) {
            val app = backend.app
            CourierRegistrationScreen(auth, app.courierRepository, app.userRepository, {}, onComplete)
        }
    }

    /**
     * Fills the address fields marked as required; the others stay empty.
     */
    private fun fillAddress() {
        compose.onNodeWithText("Suburb *").performTextInput("Braamfontein")
        compose.onNodeWithText("Postal Code *").performTextInput("2001")
    }

    @Test
    fun registersWithBothDocumentsAndTheServerKeepsThem() {
        val user = backend.signUpAndLogIn()
        val auth = backend.authViewModel()
        val files = listOf("id-copy" to "ID document bytes", "licence" to "licence bytes").map { (name, text) ->
            File.createTempFile(name, ".pdf").apply { writeText(text) }
        }
        // The ID copy is queued first, matching the first upload click.
        files.forEach { picker.picks.addLast(Uri.fromFile(it)) }
        var completed = false
        showScreen(auth) { completed = true }
        fillAddress()
        compose.onNodeWithText("Upload ID Document *").performScrollTo().performClick()
        compose.onNodeWithText("Upload Driver's Licence *").performScrollTo().performClick()
        compose.onNodeWithText("Register as Courier").performScrollTo().performClick()
        // Advances the compose clock one frame per poll until onComplete runs.
        waitFor { compose.mainClock.advanceTimeByFrame(); completed }

        val courier = runBlocking(Dispatchers.IO) { backend.app.courierRepository.getCourierByUser(user.id.toString()) }!!
        val token = accessToken()
        // Each stored document path is a URL the backend serves when given the access token as a
        // bearer token; the bytes that come back must equal the files' text.
        val held = listOf(courier.idDocumentPath!!, courier.licensePath!!).map { url ->
            OkHttpClient().newCall(Request.Builder().url(url).header("Authorization", "Bearer $token").build())
                .execute().use { it.body!!.string() }
        }
        assertEquals(files.map { it.readText() }, held)
        // The view model also holds the newly stored courier.
        assertEquals(courier.id, auth.courier.value?.id)
    }

    @Test
    fun submittingWithoutTheDocumentsShowsTheFormsError() {
        val user = backend.signUpAndLogIn()
        showScreen(backend.authViewModel())
        fillAddress()
        // No files are queued or picked, so the form refuses before sending, and no courier is
        // stored for the user.
        compose.onNodeWithText("Register as Courier").performScrollTo().performClick()
        compose.onNodeWithText("Please upload your ID document and driver's licence").assertExists()
        assertNull(runBlocking(Dispatchers.IO) { backend.app.courierRepository.getCourierByUser(user.id.toString()) })
    }
}
