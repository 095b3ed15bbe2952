/*
 * Drives AddressManagementScreen under Robolectric with a real AddressViewModel over the app's
 * address repository, against the backend that BackendRule provides, and checks each result by
 * reading the address back from the server. Each test calls openScreen first: it logs a new user
 * in, plants a stale local address, composes the screen, then waits for loading to end and for the
 * country list to fill. pick and pickPlace choose dropdown entries one level at a time, waiting
 * for each next list before picking from it. save submits the form and dismisses the success
 * dialog.
 */
package za.co.selmevex.bantucart.screens.user

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import za.co.selmevex.bantucart.BackendRule
import za.co.selmevex.bantucart.BackendRule.Companion.awaitText
import za.co.selmevex.bantucart.BackendRule.Companion.settle
import za.co.selmevex.bantucart.BackendRule.Companion.waitFor
import za.co.selmevex.bantucart.domain.models.Address
import za.co.selmevex.bantucart.domain.network.NetworkService
import za.co.selmevex.bantucart.viewmodels.AddressState
import za.co.selmevex.bantucart.viewmodels.AddressViewModel

/** Address management through the screen and AddressViewModel as NavGraph builds them. */
@RunWith(RobolectricTestRunner::class)
class AddressManagementScreenTest {
    /**
     * Order 0 makes this the outer rule, so the backend is up before the compose rule starts and
     * is torn down after it.
     */
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()



    /**
     * A list counts as ready only when it is non-empty and no location load is running, so a list
     * from a load still in flight is not taken as final.
     */
    private fun settleLists(viewModel: AddressViewModel, list: (AddressState) -> List<*>) =
        compose.settle { viewModel.addressState.value.let { list(it).isNotEmpty() && !it.isLoadingLocations } }

    /** The signed-in user's address as the server holds it, or null (404). */
    private fun serverAddress(): JSONObject? {
        // Stays null until the callback runs, and the wait below is on that.
        var reply: Pair<String?, Exception?>? = null
        NetworkService.get("address/") { body, error -> reply = body to error }
        waitFor { reply != null }
        // Only the body is read: a null body gives null, whatever the error half holds.
        return reply!!.first?.let { JSONObject(it) }
    }

    private fun openScreen(): AddressViewModel {
        backend.signUpAndLogIn()
        // An address left on the device by an earlier session must not stand for this user's.
        runBlocking(Dispatchers.IO) { backend.app.addressRepository.saveAddress(Address(UUID.randomUUID(), suburb = "Old", postal_code = "1")) }
        val viewModel = AddressViewModel(backend.app.addressRepository)
        compose.setContent { AddressManagementScreen(addressViewModel = viewModel, onNavigateBack = {}) }
        // The address load must end first, then the country list must fill, since a country has to
        // be pickable before pickPlace runs.
        compose.settle { !viewModel.addressState.value.isLoading }
        settleLists(viewModel) { it.countries }
        return viewModel
    }

    private fun pick(field: String, item: String) {
        compose.onNodeWithText(field).performScrollTo().performClick()
        // Leaving out nodes with editable text keeps the dropdown's own text field, which can show
        // the same text, from matching, so only the menu entry is clicked.
        val menuItem = hasText(item) and SemanticsMatcher.keyNotDefined(SemanticsProperties.EditableText)
        compose.settle { compose.onAllNodes(menuItem).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(menuItem).performClick()
    }

    private fun pickPlace(viewModel: AddressViewModel, country: String, province: String, city: String) {
        pick("Country", country)
        // Provinces are awaited after a country is picked and cities after a province, since each
        // list follows the choice above it.
        settleLists(viewModel) { it.provinces }
        pick("Province", province)
        settleLists(viewModel) { it.cities }
        pick("City", city)
    }

    private fun save() {
        compose.onNodeWithText("Save Address").performScrollTo().performClick()
        // Blocks on the success text, then clicks OK so the dialog does not cover the form for the
        // next step.
        compose.awaitText("Address saved successfully")
        compose.onNodeWithText("OK").performClick()
    }

    /**
     * Creates a first address and then edits it on the same screen; the second save must update
     * the same server record, not add another.
     */
    @Test
    fun firstAddressIsCreatedFromTheServersListsThenEditedFromItsSavedPlace() {
        val viewModel = openScreen()
        compose.onNodeWithText("Add Address").assertIsDisplayed()
        compose.onNodeWithText("Suburb *").performTextInput("Braamfontein")
        compose.onNodeWithText("Postal Code *").performTextInput("2001")
        pickPlace(viewModel, "South Africa", "Gauteng", "Johannesburg")
        save()
        val created = serverAddress()!!
        assertEquals("Braamfontein", created.getString("suburb"))
        // These are the server's ids for the picked country, province and city; Pretoria later
        // gives city 2 under the same country and province.
        assertEquals(listOf(1, 1, 1), listOf("country", "province", "city").map { created.getInt(it) })

        // After the save, the screen switches from Add to Edit mode.
        compose.awaitText("Edit Address")
        // The server sends the fields left empty as JSON null; no field shows them as text.
        assertTrue(compose.onAllNodes(hasText("null")).fetchSemanticsNodes().isEmpty())
        // The form fills in the saved country and province; only the city is picked anew.
        compose.awaitText("Gauteng")
        // The field is cleared first so the new text replaces the old one instead of being
        // appended to it.
        compose.onNodeWithText("Suburb *").performTextClearance()
        compose.onNodeWithText("Suburb *").performTextInput("Hatfield")
        // The city list for the saved province must be loaded before a city can be picked.
        settleLists(viewModel) { it.cities }
        pick("City", "Pretoria")
        save()
        val updated = serverAddress()!!
        // The id is unchanged, so the save updated the existing address.
        assertEquals(created.getString("id"), updated.getString("id"))
        assertEquals("Hatfield", updated.getString("suburb"))
        assertEquals(listOf(1, 1, 2), listOf("country", "province", "city").map { updated.getInt(it) })
        // Label and street were never entered, so the server keeps them as null.
        assertTrue(updated.isNull("label") && updated.isNull("street"))
    }

    /**
     * Client-side validation must stop the save before any request is sent.
     */
    @Test
    fun savingWithoutTheSuburbShowsTheErrorAndSendsNothing() {
        val viewModel = openScreen()
        compose.onNodeWithText("Postal Code *").performTextInput("2001")
        compose.onNodeWithText("Save Address").performScrollTo().performClick()
        compose.onNodeWithText("Suburb is required").performScrollTo().assertIsDisplayed()
        // Null from the server means no address was created.
        assertNull(serverAddress())
        assertNull(viewModel.addressState.value.address)
        assertTrue(compose.onAllNodes(hasText("Address saved successfully")).fetchSemanticsNodes().isEmpty())
    }
}
