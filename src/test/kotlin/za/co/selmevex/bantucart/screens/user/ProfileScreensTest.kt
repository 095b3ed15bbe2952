/*
 * Runs MainActivity under Robolectric against BackendRule's server to exercise the Profile tab,
 * profile editing and marketer registration, then checks each outcome both on the device and on
 * the server. startOnTheProfileTab signs a user up, recreates the activity so the app starts with
 * that login, and opens Profile. For the registration uploads, DocumentsProvider answers
 * display-name queries for the authority "documents". pick then completes the file picker's
 * pending result with a Uri under that authority, and that Uri's stream is registered on the
 * shadow content resolver. The app therefore gets both a name and bytes for each file, as it would
 * from a documents app.
 */
package za.co.selmevex.bantucart.screens.user

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import za.co.selmevex.bantucart.BackendRule
import za.co.selmevex.bantucart.BackendRule.Companion.accessToken
import za.co.selmevex.bantucart.BackendRule.Companion.awaitAnswer
import za.co.selmevex.bantucart.BackendRule.Companion.awaitText
import za.co.selmevex.bantucart.BackendRule.Companion.logInThroughTheScreens
import za.co.selmevex.bantucart.BackendRule.Companion.runFrames
import za.co.selmevex.bantucart.BackendRule.Companion.settle
import za.co.selmevex.bantucart.BackendRule.Companion.tap
import za.co.selmevex.bantucart.BackendRule.Companion.waitFor
import za.co.selmevex.bantucart.MainActivity
import za.co.selmevex.bantucart.domain.network.NetworkService

/** The Profile tab, Edit Profile and the marketer registration, from MainActivity as a user reaches them. */
@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest {
    /**
     * Outer rule: the backend is running before the activity starts and stays up after it ends.
     */
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val becomeAMarketer = "Become a Network Marketer"

    /**
     * Matches on a substring, so text inside a longer label also counts.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /** The signed-up user's app starts again, logged in, and opens the Profile tab. */
    private fun startOnTheProfileTab(): String {
        val user = backend.signUpAndLogIn()
        // Recreating the activity makes the app start again with the stored login, not on the
        // screens it opened with.
        compose.activityRule.scenario.recreate()
        compose.tap("Profile")
        // The username shown after @ marks the Profile tab as loaded for this user.
        compose.awaitText("@${user.username}")
        return user.username
    }

    /** Answers the system file picker that the last tap opened with the file, as a documents app's content Uri. */
    private fun pick(file: File) {
        val activity = shadowOf(compose.activity)
        // Takes the intent that the last tap started for a result, which is the picker.
        val started = activity.nextStartedActivityForResult
        // The Uri path is the file's own path, which DocumentsProvider.query turns back into the
        // file name.
        val uri = Uri.parse("content://documents${file.path}")
        shadowOf(compose.activity.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        // Delivers RESULT_OK with the Uri as data to the picker's request, as the system picker
        // would.
        activity.receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** A documents app's provider: each file under its own display name (the streams are registered by pick). */
    class DocumentsProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Returns one row holding only DISPLAY_NAME, taken from the last segment of the Uri path;
         * projection, selection and sort order are not used.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(File(uri.path!!).name)) }
        /**
         * The remaining operations do nothing, because only names are served here and the streams
         * come from pick.
         */
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
    }

    /**
     * All three fields are saved in one go, and each must end up in the local user record, on the
     * page and on the server.
     */
    @Test
    fun savingFirstNameBioAndPictureTogetherLeavesAllThreeOnTheDeviceAndThePage() {
        startOnTheProfileTab()
        // A URL on the test server, so the picture points at something that server holds.
        val picture = backend.server.baseUrl() + "media/placeholder.png"
        compose.tap("Edit Profile")
        compose.awaitText("Profile Picture URL")
        compose.onNodeWithText("First Name").performTextClearance()
        compose.onNodeWithText("First Name").performTextInput("Zanele")
        compose.onNodeWithText("Bio").performTextInput("Sells spices")
        compose.onNodeWithText("Profile Picture URL").performScrollTo().performTextInput(picture)
        // Past the sync cooldown since the start, so the first field's update starts a sync.
        Thread.sleep(5_000)
        compose.onNodeWithText("Save Changes").performScrollTo().performClick()
        compose.awaitText("Profile updated successfully")
        compose.tap("OK")

        // After the dialog closes, the profile page must show the new name and bio.
        compose.awaitText("Zanele Nkosi")
        compose.awaitText("Sells spices")
        // The stored user is read on the IO dispatcher, away from the main thread.
        val device = runBlocking(Dispatchers.IO) { backend.app.userRepository.getUser()!! }
        assertEquals(listOf("Zanele", "Sells spices", picture), listOf(device.first_name, device.bio, device.profile_img))
        var reply: String? = null
        // The callback's error is not used; the test waits only for a body.
        NetworkService.get("user") { body, _ -> reply = body }
        waitFor { reply != null }
        val server = JSONObject(reply!!)
        assertEquals(listOf("Zanele", "Sells spices", picture), listOf("first_name", "bio", "profile_img").map(server::getString))
    }

    /**
     * Registers as a marketer with two uploads and checks the role change both at once and on the
     * server. It then logs out and back in to check that the entry stays hidden.
     */
    @Test
    fun aMarketerRegistrationTakesEffectAtOnceAndTheEntryStaysHiddenAfterALogin() {
        val username = startOnTheProfileTab()
        // Both documents carry the same display name; each must still reach the server.
        Robolectric.setupContentProvider(DocumentsProvider::class.java, "documents")
        // Each file gets its own temporary directory, so both can be named scan.pdf.
        val files = List(2) { File(kotlin.io.path.createTempDirectory().toFile(), "scan.pdf") }
        // Different contents tell the two uploads apart on the server.
        files.forEachIndexed { i, file -> file.writeText("document $i") }
        compose.onNodeWithText(becomeAMarketer).performScrollTo().performClick()
        compose.awaitText("Upload ID Document")
        compose.onNodeWithText("ID Number").performTextInput("9001015009087")
        compose.onNodeWithText("Upload ID Document").performScrollTo().performClick()
        pick(files[0])
        compose.onNodeWithText("Upload Proof of Residence").performScrollTo().performClick()
        pick(files[1])
        compose.onNodeWithText("Register").performScrollTo().performClick()

        compose.awaitText("Network marketer")
        // The entry must disappear as soon as registration is done, without a restart.
        compose.settle { !shown(becomeAMarketer) }
        compose.tap("Home")
        compose.awaitText("Total Earnings")
        // The server holds both files, as the synced marketer names them.
        val marketer = backend.authViewModel().networkMarketer.value!!
        val token = accessToken()
        // Fetches each stored document URL with the user's bearer token.
        val held = listOf(marketer.idDocument!!, marketer.proofResidence!!).map { url ->
            OkHttpClient().newCall(Request.Builder().url(url).header("Authorization", "Bearer $token").build())
                .execute().use { it.body!!.string() }
        }
        // Order matters: the ID document must hold the first file and the proof of residence the
        // second, so neither upload replaced the other despite the shared name.
        assertEquals(files.map { it.readText() }, held)

        compose.tap("Profile")
        compose.onNodeWithText("Logout").performScrollTo().performClick()
        // Logout counts as done once the stored access token is empty.
        awaitAnswer { accessToken().isEmpty() }
        compose.awaitText("Welcome to Bantucart")
        compose.logInThroughTheScreens(username)
        compose.awaitText("Total Earnings")
        compose.tap("Profile")
        compose.awaitText("@$username")
        // Runs pending frames so that a late recomposition would have brought the entry back
        // before the check.
        compose.runFrames()
        assertEquals(false, shown(becomeAMarketer))
    }
}
