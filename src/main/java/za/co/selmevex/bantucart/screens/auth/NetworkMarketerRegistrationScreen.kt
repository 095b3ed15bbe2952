/*
 * Collects a network marketer's ID type, ID number and two picked documents in a Compose form,
 * checks them locally, then passes them to the view model for registration. Remembered local state
 * holds the form fields, the picked URIs and the error messages for each field. The view model's
 * isSubmitting and submissionResult flows drive the button spinner, the failure message and
 * navigation. Control runs from the pickers to the Register tap, then through validation and a
 * coroutine call to registerNetworkMarketer. When the result becomes a success, a LaunchedEffect
 * calls onRegistrationComplete.
 */
package za.co.selmevex.bantucart.screens.auth

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import java.util.UUID
import kotlinx.coroutines.launch
import za.co.selmevex.bantucart.data.local.entities.NetworkMarketer
import za.co.selmevex.bantucart.domain.models.User
import za.co.selmevex.bantucart.utils.FormValidation
import za.co.selmevex.bantucart.viewmodels.NetworkMarketerViewModel

/**
 * Draws the registration form for userId and reports success through onRegistrationComplete. userId
 * must be a valid UUID string: once validation passes, the Register handler parses it with
 * UUID.fromString, which throws IllegalArgumentException on malformed input. onNavigateBack
 * defaults to doing nothing, so the back arrow is inert unless a handler is given.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NetworkMarketerRegistrationScreen(
    userId: String,
    viewModel: NetworkMarketerViewModel = hiltViewModel(),
    onRegistrationComplete: () -> Unit,
    onNavigateBack: () -> Unit = {}
) {
    // This scope belongs to the composition, so a registration call launched from it is cancelled
    // if the screen leaves composition. The context is passed to the view model together with the
    // picked URIs.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Starts as ID. Any other IdType changes the number field's label to "Passport Number".
    var idType by remember { mutableStateOf(NetworkMarketer.IdType.ID) }
    var idNumber by remember { mutableStateOf("") }
    // A null value hides the error line. The value is set only when Register is tapped, not on
    // every keystroke, so an error stays visible while the user edits until the next tap.
    var idNumberError by remember { mutableStateOf<String?>(null) }

    var idDocumentUri by remember { mutableStateOf<Uri?>(null) }
    var proofOfResidenceUri by remember { mutableStateOf<Uri?>(null) }
    // The picker callback and the Register handler both write this field, with different messages.
    // Only the ID document is required, so proof of residence has no error state.
    var idDocumentError by remember { mutableStateOf<String?>(null) }

    // collectAsState recomposes the screen each time the view model emits, which keeps the button
    // and the error line in step with the submission.
    val isSubmitting by viewModel.isSubmitting.collectAsState()
    val submissionResult by viewModel.submissionResult.collectAsState()

    // GetContent opens a system picker for the MIME type passed to launch and delivers null if the
    // user cancels. Because the result is assigned directly, cancelling a later pick clears an
    // earlier selection.
    val idDocumentLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        idDocumentUri = uri
        // Shown when the picker is dismissed without a choice. The Register handler replaces it
        // with its own wording.
        idDocumentError = if (uri == null) "Please select ID document" else null
    }

    // Cancelling here also clears an earlier proof selection. No error is raised because the
    // document is optional.
    val proofLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri ->
        proofOfResidenceUri = uri
    }

    // Keyed on submissionResult, so the effect runs again only when a new result object arrives.
    // onRegistrationComplete fires once for each new successful result. Failures do nothing here and are
    // shown under the button.
    LaunchedEffect(submissionResult) {
        if (submissionResult?.isSuccess == true) {
            onRegistrationComplete()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Network Marketer Registration") },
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
                , verticalArrangement = Arrangement.Top
                , horizontalAlignment = Alignment.Start
        ) {
            Text("Select ID Type", style = MaterialTheme.typography.labelLarge)
            Spacer(Modifier.height(4.dp))
            // Remembered at this position in the Column, so the menu's open state survives
            // recomposition but is not shared outside the dropdown.
            var isIdTypeMenuExpanded by remember { mutableStateOf(false) }
            ExposedDropdownMenuBox(
                expanded = isIdTypeMenuExpanded,
                onExpandedChange = { isIdTypeMenuExpanded = !isIdTypeMenuExpanded }
            ) {
                // Shows the enum constant name with underscores replaced by spaces, so a constant
                // A_B appears as "A B". Because the field is disabled and read-only, the user can
                // change the value only through the menu. menuAnchor ties the menu's position to
                // this field.
                TextField(
                    value = idType.name.replace("_", " "),
                    onValueChange = {},
                    modifier = Modifier
                        .menuAnchor()
                        .fillMaxWidth(),
                    enabled = false,
                    readOnly = true,
                    label = { Text("ID Type") },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = isIdTypeMenuExpanded) }
                )
                ExposedDropdownMenu(
                    expanded = isIdTypeMenuExpanded,
                    onDismissRequest = { isIdTypeMenuExpanded = false }
                ) {
                    // entries yields every IdType constant in declaration order. Choosing one
                    // stores it and closes the menu.
                    NetworkMarketer.IdType.entries.forEach { type ->
                        DropdownMenuItem(
                            text = { Text(type.name.replace("_", " ")) },
                            onClick = {
                                idType = type
                                isIdTypeMenuExpanded = false
                            }
                        )
                    }
                }
            }

            Spacer(Modifier.height(16.dp))
            // The typed text is stored as is, without trimming. Validation uses the same
            // "id_or_passport" rule for every IdType.
            OutlinedTextField(
                value = idNumber,
                onValueChange = { idNumber = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(if (idType == NetworkMarketer.IdType.ID) "ID Number" else "Passport Number") },
                isError = idNumberError != null,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Text
                ),
            )
            // The message comes only from FormValidation.getValidationErrorMessage, run in the
            // Register handler.
            if (idNumberError != null) {
                Text(
                    text = idNumberError!!,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            Spacer(Modifier.height(16.dp))

            // ID Document Upload (Required)
            Text("ID Document *", style = MaterialTheme.typography.labelLarge)
            Spacer(Modifier.height(8.dp))

            // A light primaryContainer tint marks the button once a document has been picked.
            val idDocumentContainerColor = if (idDocumentUri != null)
                MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f)
            else MaterialTheme.colorScheme.surface

            OutlinedButton(
                onClick = { idDocumentLauncher.launch("*/*") },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = idDocumentContainerColor
                )
            ) {
                Icon(
                    imageVector = if (idDocumentUri != null) Icons.Default.CheckCircle else Icons.Default.AttachFile,
                    contentDescription = "Upload ID Document",
                    modifier = Modifier.size(20.dp)
                )
                Spacer(Modifier.width(8.dp))
                Text(if (idDocumentUri != null) "ID Document Selected ✓" else "Upload ID Document")
            }

            if (idDocumentError != null) {
                Text(
                    text = idDocumentError!!,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(start = 4.dp, top = 4.dp)
                )
            }

            // The URI's last path segment gives the user a hint of which file is selected. If the
            // URI has no path segment, an empty string is shown.
            if (idDocumentUri != null) {
                Text(
                    text = idDocumentUri?.lastPathSegment ?: "",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(start = 4.dp, top = 4.dp)
                )
            }
            Spacer(Modifier.height(16.dp))

            // Proof of Residence Upload (Optional)
            Text("Proof of Residence (optional)", style = MaterialTheme.typography.labelLarge)
            Spacer(Modifier.height(8.dp))

            val proofContainerColor = if (proofOfResidenceUri != null)
                MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f)
            else MaterialTheme.colorScheme.surface

            OutlinedButton(
                onClick = { proofLauncher.launch("*/*") },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = proofContainerColor
                )
            ) {
                Icon(
                    imageVector = if (proofOfResidenceUri != null) Icons.Default.CheckCircle else Icons.Default.AttachFile,
                    contentDescription = "Upload Proof of Residence",
                    modifier = Modifier.size(20.dp)
                )
                Spacer(Modifier.width(8.dp))
                Text(if (proofOfResidenceUri != null) "Proof of Residence Selected ✓" else "Upload Proof of Residence")
            }

            if (proofOfResidenceUri != null) {
                Text(
                    text = proofOfResidenceUri?.lastPathSegment ?: "",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(start = 4.dp, top = 4.dp)
                )
            }

            Spacer(Modifier.height(32.dp))

            // Both checks run before the early return, so a tap with an invalid number and no
            // document shows both errors together.
            Button(
                onClick = {
                    // Validate ID number
                    idNumberError = FormValidation.getValidationErrorMessage("id_or_passport", idNumber)
                    // Validate ID document
                    idDocumentError = if (idDocumentUri == null) "Please upload your ID document" else null

                    if (idNumberError != null || idDocumentError != null) {
                        // Leaves only the onClick lambda, so no profile is built and the view
                        // model is not called.
                        return@Button
                    }

                    val nmProfile = NetworkMarketer(
                        referralToken = "",
                        user = User(UUID.fromString(userId), "", "", "", "", "", "", ""),
                        idType = idType,
                        idNumber = idNumber,
                        idDocument = null,
                        proofResidence = null,
                        status = NetworkMarketer.Status.application,
                        isActive = true,
                        approvedBy = "",
                        createdAt = "",
                    )

                    scope.launch {
                        // The profile sent has an empty referralToken and createdAt, null document URLs
                        // and isActive set to true. Its user carries the parsed UUID with empty
                        // strings for the other fields. The picked URIs and the context are passed
                        // to the call as separate arguments rather than inside the profile.
                        viewModel.registerNetworkMarketer(
                            marketer = nmProfile,
                            idDocumentUri = idDocumentUri,
                            proofOfResidenceUri = proofOfResidenceUri,
                            context = context
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isSubmitting
            ) {
                // While isSubmitting is true, the button is disabled and shows a spinner, so the
                // user cannot start a second registration until the first one reports back.
                if (isSubmitting) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = MaterialTheme.colorScheme.onPrimary
                    )
                } else {
                    Text("Register")
                }
            }

            // A failed result shows the exception's localizedMessage, or "Unknown error" when
            // there is no exception or it has no message. The line stays until submissionResult
            // changes.
            if (submissionResult?.isFailure == true) {
                val errorMessage = submissionResult?.exceptionOrNull()?.localizedMessage ?: "Unknown error"
                Text(
                    text = "Error: $errorMessage",
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
        }
    }
}
