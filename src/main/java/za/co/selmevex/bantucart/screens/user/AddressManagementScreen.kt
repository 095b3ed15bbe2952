/*
 * Renders a single-address editor. AddressManagementScreen watches the view model's address state
 * and shows a spinner while it loads; otherwise it shows an AddressFormScreen that starts empty
 * for a new address or is seeded from the stored one. The form keeps every field in local Compose
 * state. It asks the view model to load provinces and cities as the country and province choices
 * change, and reads the resulting lists back from the same state flow. Saving turns the fields
 * into AddressFormData and hands it upward, where the screen sends it to a create or update call
 * along with the success-dialog and error-message holders.
 */
package za.co.selmevex.bantucart.screens.user

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import za.co.selmevex.bantucart.domain.models.Address
import za.co.selmevex.bantucart.viewmodels.AddressFormData
import za.co.selmevex.bantucart.viewmodels.AddressViewModel
import za.co.selmevex.bantucart.viewmodels.LocationItem

/**
 * Chooses between create and edit by whether the state holds an address, and owns the passing UI
 * state around saving: the success dialog flag and the error text. Both holders go to the save
 * helpers along with the form data. The screen itself only renders whatever values they hold, and
 * it resets the error before each save.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddressManagementScreen(addressViewModel: AddressViewModel, onNavigateBack: () -> Unit) {
    // collectAsState re-reads the flow's latest value on each emission, so the when below switches
    // branches as loading finishes or an address appears.
    val state = addressViewModel.addressState.collectAsState()
    val showDialog = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Address") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, "Back")
                    }
                }
            )
        }
    ) { paddingValues ->
        when {
            // Loading takes priority: while it is true neither form is shown, even if an address
            // is already present.
            state.value.isLoading -> {
                Box(modifier = Modifier.fillMaxSize().padding(paddingValues), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
            // A null address means nothing is stored yet, so the form opens empty and saving goes
            // through the create path.
            state.value.address == null -> {
                AddressFormScreen(
                    modifier = Modifier.fillMaxSize().padding(paddingValues),
                    viewModel = addressViewModel,
                    onSave = { formData ->
                        errorMessage.value = null
                        createAddressFromForm(addressViewModel, formData, showDialog, errorMessage)
                    }
                )
            }
            else -> {
                // This call site is separate from the one above, so its remembered field values
                // are seeded from the address when this branch first composes. Because the form's
                // remember calls take no key, a later, different non-null address does not reseed
                // fields that are already shown.
                AddressFormScreen(
                    modifier = Modifier.fillMaxSize().padding(paddingValues),
                    viewModel = addressViewModel,
                    address = state.value.address,
                    onSave = { formData ->
                        errorMessage.value = null
                        updateAddressFromForm(addressViewModel, formData, showDialog, errorMessage)
                    }
                )
            }
        }

        // Error banner
        errorMessage.value?.let { message ->
            Card(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.errorContainer
                )
            ) {
                // Shown only while errorMessage is non-null. Because each onSave clears it first,
                // the banner disappears until a new message is set.
                Text(
                    text = message,
                    modifier = Modifier.padding(16.dp),
                    color = MaterialTheme.colorScheme.onErrorContainer
                )
            }
        }
    }

    // Success dialog
    if (showDialog.value) {
        // Tapping outside and pressing OK both clear the flag, and these are the only ways this
        // screen closes the dialog.
        AlertDialog(
            onDismissRequest = { showDialog.value = false },
            title = { Text("Success") },
            text = { Text("Address saved successfully") },
            confirmButton = {
                TextButton(onClick = { showDialog.value = false }) {
                    Text("OK")
                }
            }
        )
    }
}

/**
 * Holds a full address form in local state and produces AddressFormData on save. Its only calls on
 * the view model are the requests for province and city lists. The address argument only seeds the
 * initial field values and chooses the edit title.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddressFormScreen(
    modifier: Modifier = Modifier,
    viewModel: AddressViewModel,
    address: Address? = null,
    onSave: (AddressFormData) -> Unit
) {
    // Read for the location lists that feed the three menus, and for isLoadingLocations, which
    // disables all three selectors while it is true.
    val state = viewModel.addressState.collectAsState()

    // Form state
    val label = remember { mutableStateOf(address?.label ?: "") }
    // Each text field starts from the stored value, or from an empty string when creating; blank
    // strings are turned back into null on save.
    val buildingName = remember { mutableStateOf(address?.building_name ?: "") }
    val complexName = remember { mutableStateOf(address?.complex_name ?: "") }
    val unitNumber = remember { mutableStateOf(address?.unit_number ?: "") }
    val floor = remember { mutableStateOf(address?.floor ?: "") }
    val streetNumber = remember { mutableStateOf(address?.street_number ?: "") }
    val street = remember { mutableStateOf(address?.street ?: "") }
    val suburb = remember { mutableStateOf(address?.suburb ?: "") }
    val postalCode = remember { mutableStateOf(address?.postal_code ?: "") }
    val landmark = remember { mutableStateOf(address?.landmark ?: "") }
    val directions = remember { mutableStateOf(address?.directions ?: "") }
    // Location choices start unset even when editing; the pre-fill effect below fills them once
    // the matching lists contain the stored ids.
    val selectedCountry = remember { mutableStateOf<LocationItem?>(null) }
    val selectedProvince = remember { mutableStateOf<LocationItem?>(null) }
    val selectedCity = remember { mutableStateOf<LocationItem?>(null) }

    // Dropdown menu expanded states
    val countryExpanded = remember { mutableStateOf(false) }
    val provinceExpanded = remember { mutableStateOf(false) }
    val cityExpanded = remember { mutableStateOf(false) }

    // Pre-fill location selectors for edit, each once its list has arrived and while it is unset
    LaunchedEffect(address, state.value.countries, state.value.provinces, state.value.cities) {
        // The effect restarts whenever any of the three lists changes, so its steps chain.
        // Example: an address with country 1, province 5 and city 9. When countries arrive, 1 is
        // found and selected and provinces are requested; the country cascade then clears province
        // and city and requests provinces again. When the province list arrives containing 5, it
        // is selected and cities are requested. Once the city list contains 9, the city is
        // selected.
        if (address != null) {
            // The null check on the selection keeps a country already chosen, by this effect or by
            // the user, from being overwritten when a list updates later.
            address.country?.let { countryId ->
                val country = state.value.countries.find { it.id == countryId }
                if (country != null && selectedCountry.value == null) {
                    selectedCountry.value = country
                    viewModel.loadProvinces(countryId)
                }
            }
            // If the user later changes the country, the cascade clears the province. Should the
            // new province list contain the stored province id, this step selects it again.
            address.province?.let { provinceId ->
                val province = state.value.provinces.find { it.id == provinceId }
                if (province != null && selectedProvince.value == null) {
                    selectedProvince.value = province
                    viewModel.loadCities(provinceId)
                }
            }
            // The city step only sets the selection; nothing further depends on the city.
            address.city?.let { cityId ->
                val city = state.value.cities.find { it.id == cityId }
                if (city != null && selectedCity.value == null) {
                    selectedCity.value = city
                }
            }
        }
    }

    // Cascade dropdowns
    LaunchedEffect(selectedCountry.value) {
        // Runs on first composition and on every country change. Either way province and city are
        // cleared, since an earlier choice may not belong to the new country. The run branch only
        // executes when no country is chosen, because the let block ends in an assignment and
        // yields Unit, not null.
        selectedCountry.value?.let { country ->
            viewModel.loadProvinces(country.id)
            selectedProvince.value = null
            selectedCity.value = null
        } ?: run {
            selectedProvince.value = null
            selectedCity.value = null
        }
    }

    // Same rule one level down: a province change reloads cities and drops the chosen city, and
    // clearing the province just drops the city.
    LaunchedEffect(selectedProvince.value) {
        selectedProvince.value?.let { province ->
            viewModel.loadCities(province.id)
            selectedCity.value = null
        } ?: run {
            selectedCity.value = null
        }
    }

    val scrollState = rememberScrollState()
    // Only suburb and postal code are required, and only by being non-blank, so whitespace alone
    // counts as missing. Their fields show the error state from the very first frame, before
    // anything is typed.
    val isSuburbValid = suburb.value.isNotBlank()
    val isPostalCodeValid = postalCode.value.isNotBlank()
    val canSave = isSuburbValid && isPostalCodeValid

    // Padding and scrolling are applied on top of the caller's modifier, which already carries
    // fillMaxSize and the Scaffold padding.
    Column(
        modifier = modifier
            .padding(16.dp)
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Title
        Text(
            text = if (address != null) "Edit Address" else "Add Address",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )

        // Label field
        OutlinedTextField(
            value = label.value,
            onValueChange = { label.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Label") },
            placeholder = { Text("e.g. Home, Work") },
            singleLine = true
        )

        // Building details
        OutlinedTextField(
            value = buildingName.value,
            onValueChange = { buildingName.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Building Name") },
            placeholder = { Text("Building name") },
            singleLine = true
        )

        // Paired fields each take weight 1f, so they split the row's width evenly after the 8 dp
        // gap.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            OutlinedTextField(
                value = complexName.value,
                onValueChange = { complexName.value = it },
                modifier = Modifier.weight(1f),
                label = { Text("Complex Name") },
                placeholder = { Text("Complex") },
                singleLine = true
            )
            OutlinedTextField(
                value = unitNumber.value,
                onValueChange = { unitNumber.value = it },
                modifier = Modifier.weight(1f),
                label = { Text("Unit Number") },
                placeholder = { Text("Unit") },
                singleLine = true
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            OutlinedTextField(
                value = floor.value,
                onValueChange = { floor.value = it },
                modifier = Modifier.weight(1f),
                label = { Text("Floor") },
                placeholder = { Text("Floor") },
                singleLine = true
            )
            OutlinedTextField(
                value = streetNumber.value,
                onValueChange = { streetNumber.value = it },
                modifier = Modifier.weight(1f),
                label = { Text("Street Number") },
                placeholder = { Text("No.") },
                singleLine = true
            )
        }

        OutlinedTextField(
            value = street.value,
            onValueChange = { street.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Street") },
            placeholder = { Text("Street name") },
            singleLine = true
        )

        // Required fields
        OutlinedTextField(
            value = suburb.value,
            onValueChange = { suburb.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Suburb *") },
            isError = !isSuburbValid,
            supportingText = { if (!isSuburbValid) Text("Suburb is required") },
            singleLine = true
        )

        // The number keyboard is only a hint; any text typed or pasted is accepted and saved as it
        // is.
        OutlinedTextField(
            value = postalCode.value,
            onValueChange = { postalCode.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Postal Code *") },
            isError = !isPostalCodeValid,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            supportingText = { if (!isPostalCodeValid) Text("Postal code is required") },
            singleLine = true
        )

        // Country dropdown
        ExposedDropdownMenuBox(
            expanded = countryExpanded.value,
            onExpandedChange = { countryExpanded.value = !countryExpanded.value }
        ) {
            // Read-only with an empty onValueChange, so this field only displays the chosen name
            // and opens the menu; menuAnchor positions the menu against it.
            OutlinedTextField(
                value = selectedCountry.value?.name ?: "",
                onValueChange = {},
                modifier = Modifier
                    .menuAnchor()
                    .fillMaxWidth(),
                enabled = !state.value.isLoadingLocations,
                readOnly = true,
                label = { Text("Country") },
                trailingIcon = {
                    ExposedDropdownMenuDefaults.TrailingIcon(expanded = countryExpanded.value)
                }
            )
            // onExpandedChange above flips the current flag rather than using the value it is
            // given. Choosing an item selects it and closes the menu, and the new selection then
            // triggers the cascade effect.
            ExposedDropdownMenu(
                expanded = countryExpanded.value,
                onDismissRequest = { countryExpanded.value = false }
            ) {
                // The menu lists whatever countries the state holds at the moment; an empty list
                // gives an empty menu.
                state.value.countries.forEach { country ->
                    DropdownMenuItem(
                        text = { Text(country.name) },
                        onClick = {
                            selectedCountry.value = country
                            countryExpanded.value = false
                        }
                    )
                }
            }
        }

        // Province dropdown
        ExposedDropdownMenuBox(
            expanded = provinceExpanded.value,
            onExpandedChange = { provinceExpanded.value = !provinceExpanded.value }
        ) {
            // Enabled only once a country is chosen and no location list is loading; the menu
            // below shows the provinces most recently put into state.
            OutlinedTextField(
                value = selectedProvince.value?.name ?: "",
                onValueChange = {},
                modifier = Modifier
                    .menuAnchor()
                    .fillMaxWidth(),
                enabled = selectedCountry.value != null && !state.value.isLoadingLocations,
                readOnly = true,
                label = { Text("Province") },
                trailingIcon = {
                    ExposedDropdownMenuDefaults.TrailingIcon(expanded = provinceExpanded.value)
                }
            )
            ExposedDropdownMenu(
                expanded = provinceExpanded.value,
                onDismissRequest = { provinceExpanded.value = false }
            ) {
                state.value.provinces.forEach { province ->
                    DropdownMenuItem(
                        text = { Text(province.name) },
                        onClick = {
                            selectedProvince.value = province
                            provinceExpanded.value = false
                        }
                    )
                }
            }
        }

        // City dropdown
        ExposedDropdownMenuBox(
            expanded = cityExpanded.value,
            onExpandedChange = { cityExpanded.value = !cityExpanded.value }
        ) {
            // Enabled only once a province is chosen, mirroring the province selector one level
            // down.
            OutlinedTextField(
                value = selectedCity.value?.name ?: "",
                onValueChange = {},
                modifier = Modifier
                    .menuAnchor()
                    .fillMaxWidth(),
                enabled = selectedProvince.value != null && !state.value.isLoadingLocations,
                readOnly = true,
                label = { Text("City") },
                trailingIcon = {
                    ExposedDropdownMenuDefaults.TrailingIcon(expanded = cityExpanded.value)
                }
            )
            ExposedDropdownMenu(
                expanded = cityExpanded.value,
                onDismissRequest = { cityExpanded.value = false }
            ) {
                state.value.cities.forEach { city ->
                    DropdownMenuItem(
                        text = { Text(city.name) },
                        onClick = {
                            selectedCity.value = city
                            cityExpanded.value = false
                        }
                    )
                }
            }
        }

        // Additional location fields
        OutlinedTextField(
            value = landmark.value,
            onValueChange = { landmark.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Landmark") },
            placeholder = { Text("Nearby landmark") },
            singleLine = true
        )

        // Directions is the only multi-line field, showing between two and four lines.
        OutlinedTextField(
            value = directions.value,
            onValueChange = { directions.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Directions") },
            placeholder = { Text("Additional directions") },
            singleLine = false,
            maxLines = 4,
            minLines = 2
        )

        // Adds to the column's 16 dp spacing, leaving extra room above the button.
        Spacer(modifier = Modifier.height(16.dp))

        // Save button
        Button(
            onClick = {
                if (canSave) {
                    // Optional fields become null when blank, so the save helpers receive null
                    // rather than empty strings. Suburb and postal code go in untrimmed, and each
                    // location is sent as its id, or null when unchosen. Example: a form with only
                    // suburb and postal code filled yields every other text field and all three
                    // ids as null.
                    val formData = AddressFormData(
                        label = label.value.takeIf { it.isNotBlank() },
                        building_name = buildingName.value.takeIf { it.isNotBlank() },
                        complex_name = complexName.value.takeIf { it.isNotBlank() },
                        unit_number = unitNumber.value.takeIf { it.isNotBlank() },
                        floor = floor.value.takeIf { it.isNotBlank() },
                        street_number = streetNumber.value.takeIf { it.isNotBlank() },
                        street = street.value.takeIf { it.isNotBlank() },
                        suburb = suburb.value,
                        postal_code = postalCode.value,
                        landmark = landmark.value.takeIf { it.isNotBlank() },
                        directions = directions.value.takeIf { it.isNotBlank() },
                        country = selectedCountry.value?.id,
                        province = selectedProvince.value?.id,
                        city = selectedCity.value?.id
                    )
                    // canSave is checked here as well as in enabled, so a click only passes on
                    // data when both required fields are filled.
                    onSave(formData)
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = canSave
        ) {
            Text("Save Address")
        }
    }
}
