package za.co.selmevex.bantucart.screens.user

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import za.co.selmevex.bantucart.BackendRule
import za.co.selmevex.bantucart.BackendRule.Companion.awaitText
import za.co.selmevex.bantucart.BackendRule.Companion.waitFor
import za.co.selmevex.bantucart.domain.network.NetworkService
import za.co.selmevex.bantucart.screens.common.ProfilePage
import za.co.selmevex.bantucart.viewmodels.AuthViewModel
import za.co.selmevex.bantucart.viewmodels.NetworkMarketerViewModel

/** The Profile tab and Edit Profile, with the view models built as NavGraph and UserHomeScreen build them. */
@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()


    private fun marketers(auth: AuthViewModel) = NetworkMarketerViewModel(backend.app.networkMarketerRepository, auth)

    @Test
    fun profilePageShowsTheUsersNamesAndReachesTheRegistrations() {
        val user = backend.signUpAndLogIn()
        val auth = backend.authViewModel()
        val reached = mutableListOf<String>()
        compose.setContent {
            ProfilePage(
                auth, marketers(auth), { reached += "edit" }, { reached += "address" },
                { reached += "courier" }, { reached += "marketer" }, {}
            )
        }
        compose.awaitText("Thandi Nkosi")
        compose.onNodeWithText("@${user.username}").assertIsDisplayed()
        listOf("Edit Profile", "Manage Address", "Register as Courier", "Become a Network Marketer")
            .forEach { compose.onNodeWithText(it).performScrollTo().performClick() }
        assertEquals(listOf("edit", "address", "courier", "marketer"), reached)
    }

    @Test
    fun editingFirstNameAndBioSavesThemOnTheServerAndThePageShowsThem() {
        backend.signUpAndLogIn()
        val auth = backend.authViewModel()
        var editing by mutableStateOf(true)
        compose.setContent {
            if (editing) {
                EditProfileScreen(auth, backend.app.userRepository, onNavigateBack = {}, onSaveComplete = { editing = false })
            } else {
                ProfilePage(auth, marketers(auth), {}, {}, {}, {}, {})
            }
        }
        compose.awaitText("Thandi")
        compose.onNodeWithText("First Name").performTextClearance()
        compose.onNodeWithText("First Name").performTextInput("Zanele")
        compose.onNodeWithText("Bio").performTextInput("Sells spices")
        compose.onNodeWithText("Save Changes").performScrollTo().performClick()
        compose.awaitText("Profile updated successfully")
        compose.onNodeWithText("OK").performClick()

        compose.awaitText("Zanele Nkosi")
        compose.onNodeWithText("Sells spices").assertIsDisplayed()
        var reply: String? = null
        NetworkService.get("user") { body, _ -> reply = body }
        waitFor { reply != null }
        val server = JSONObject(reply!!)
        assertEquals("Zanele" to "Sells spices", server.getString("first_name") to server.getString("bio"))
        assertEquals("Zanele", runBlocking(Dispatchers.IO) { backend.app.userRepository.getUser()?.first_name })
    }

    @Test
    fun logoutFromThePageClearsTheDeviceBeforeLeaving() {
        backend.signUpAndLogIn()
        val auth = backend.authViewModel()
        var loggedOut = false
        compose.setContent { ProfilePage(auth, marketers(auth), {}, {}, {}, {}, onLogout = { loggedOut = true }) }
        compose.onNodeWithText("Logout").performScrollTo().performClick()
        waitFor { compose.mainClock.advanceTimeByFrame(); loggedOut }
        assertFalse(runBlocking(Dispatchers.IO) { backend.app.userRepository.isAuthenticated() })
    }
}
