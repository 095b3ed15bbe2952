/*
 * Registers the signed-in user as a courier: the address the courier works from (filled from the
 * user's stored address when there is one) and the two documents, ID and driver's licence, picked
 * with the system picker. The screen builds its CourierViewModel from the repositories it is handed
 * and runs the registration through it; on success the new courier is handed to the AuthViewModel,
 * the user's data is synced again (the server has made the user a courier) and onRegistrationComplete
 * is called.
 */
package za.co.selmevex.bantucart.screens.auth

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.util.UUID
import za.co.selmevex.bantucart.domain.models.Address
import za.co.selmevex.bantucart.domain.repositories.CourierRepository
import za.co.selmevex.bantucart.domain.repositories.UserRepository
import za.co.selmevex.bantucart.viewmodels.AuthViewModel
import za.co.selmevex.bantucart.viewmodels.CourierRegistrationState
import za.co.selmevex.bantucart.viewmodels.CourierViewModel

/**
 * Callers pass repositories rather than a view model, so the CourierViewModel is created here and
 * belongs to this composition; leaving the screen and coming back builds a fresh one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CourierRegistrationScreen(
    authViewModel: AuthViewModel,
    courierRepository: CourierRepository,
    userRepository: UserRepository,
    onNavigateBack: () -> Unit,
    onRegistrationComplete: () -> Unit
) {
    val context = LocalContext.current
    // remember keeps one CourierViewModel across recompositions, and it is given the application
    // context rather than the activity's context.
    val viewModel = remember { CourierViewModel(courierRepository, userRepository, context.applicationContext) }
    // collectAsState turns the view model's flow into Compose state, so each new registration
    // state recomposes the button, the spinner and the error text.
    val registrationState by viewModel.registrationState.collectAsState()

    // The stored address, when there is one, keeps its country, province and city ids.
    var storedAddress by remember { mutableStateOf<Address?>(null) }
    var streetNumber by remember { mutableStateOf("") }
    var street by remember { mutableStateOf("") }
    var suburb by remember { mutableStateOf("") }
    var postalCode by remember { mutableStateOf("") }
    // These stay null until the user picks a file; the picker callbacks also set them back to null
    // when the picker is dismissed without a choice.
    var idDocumentUri by remember { mutableStateOf<Uri?>(null) }
    var licenseUri by remember { mutableStateOf<Uri?>(null) }
    // Holds the local validation message, which is shown in preference to any error the view model
    // reports.
    var formError by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so the address lookup runs once when the screen enters the composition, not
    // on every recomposition; missing fields become empty strings.
    LaunchedEffect(Unit) {
        authViewModel.addressRepository.getUserAddress()?.let { address ->
            storedAddress = address
            streetNumber = address.street_number ?: ""
            street = address.street ?: ""
            suburb = address.suburb ?: ""
            postalCode = address.postal_code ?: ""
        }
    }

    // Each launcher opens the system content picker and writes its result into its own state, so
    // picking one document never touches the other.
    val idDocumentLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        idDocumentUri = uri
    }
    val licenseLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        licenseUri = uri
    }

    // Runs again each time the registration state changes and acts only on Success; Loading and
    // Error are shown by the button and the error text below.
    LaunchedEffect(registrationState) {
        val state = registrationState
        if (state is CourierRegistrationState.Success) {
            // The profile shows the courier at once; the sync (held back within its cooldown)
            // brings the user's new group.
            authViewModel.courier.value = state.courier
            authViewModel.syncUserData()
            // The state is reset before onRegistrationComplete, so when this effect runs again it
            // sees a non-Success state and the completion steps run once per success.
            viewModel.resetRegistrationState()
            onRegistrationComplete()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Courier Registration") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimary
                )
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .padding(16.dp)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
        ) {
            Text("Address", style = MaterialTheme.typography.labelLarge)
            AddressField("Street Number", streetNumber) { streetNumber = it }
            AddressField("Street", street) { street = it }
            AddressField("Suburb *", suburb) { suburb = it }
            AddressField("Postal Code *", postalCode) { postalCode = it }
            Spacer(Modifier.height(16.dp))

            DocumentButton("ID Document *", idDocumentUri) { idDocumentLauncher.launch("*/*") }
            Spacer(Modifier.height(8.dp))
            DocumentButton("Driver's Licence *", licenseUri) { licenseLauncher.launch("*/*") }
            Spacer(Modifier.height(24.dp))

            // This is derived again on every recomposition, so the button stays disabled for the
            // whole request and is enabled again once the state leaves Loading.
            val isLoading = registrationState is CourierRegistrationState.Loading
            Button(
                onClick = {
                    formError = when {
                        // Checks run in order and only the first failure is shown: with the suburb
                        // blank and no documents picked, only the address message appears.
                        suburb.isBlank() || postalCode.isBlank() -> "Please enter your suburb and postal code"
                        idDocumentUri == null || licenseUri == null -> "Please upload your ID document and driver's licence"
                        else -> null
                    }
                    if (formError == null) {
                        // The Uris go onto the view model before registerAsCourier is called,
                        // because that call receives only the address.
                        viewModel.pendingIdDocumentUri = idDocumentUri
                        viewModel.pendingLicenseUri = licenseUri
                        // Copying the stored address keeps its id and its other fields; with none
                        // stored, a new random id is used. Blank optional fields become null,
                        // while suburb and postal code are trimmed, so " 0081 " is sent as "0081".
                        val address = (storedAddress ?: Address(id = UUID.randomUUID())).copy(
                            street_number = streetNumber.ifBlank { null },
                            street = street.ifBlank { null },
                            suburb = suburb.trim(),
                            postal_code = postalCode.trim()
                        )
                        viewModel.registerAsCourier(address)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isLoading
            ) {
                // While Loading, the label is replaced by a 24dp spinner coloured onPrimary so it
                // shows against the button's primary fill.
                if (isLoading) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), color = MaterialTheme.colorScheme.onPrimary)
                } else {
                    Text("Register as Courier")
                }
            }

            // A form error takes precedence; only after the form passes does an Error message from
            // the view model show here.
            val error = formError ?: (registrationState as? CourierRegistrationState.Error)?.message
            if (error != null) {
                Text(
                    text = error,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
        }
    }
}

@Composable
private fun AddressField(label: String, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth().padding(top = 8.dp)
    )
}

/** An upload button that shows a tick and the file's name once a document is picked. */
@Composable
private fun DocumentButton(label: String, uri: Uri?, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        // The icon switches from a paper clip to a tick once uri is non-null, so the user can see
        // which documents are attached.
        Icon(
            imageVector = if (uri != null) Icons.Default.CheckCircle else Icons.Default.AttachFile,
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        Spacer(Modifier.width(8.dp))
        // Before a pick the label reads "Upload ID Document *"; after a pick it reads the label, a
        // colon and the Uri's last path segment, with nothing after the colon when there is no
        // segment.
        Text(if (uri != null) "$label: ${uri.lastPathSegment ?: ""}" else "Upload $label")
    }
}
