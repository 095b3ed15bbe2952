package za.co.selmevex.bantucart.screens.user

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import za.co.selmevex.bantucart.domain.models.User
import za.co.selmevex.bantucart.domain.repositories.UserRepository
import za.co.selmevex.bantucart.viewmodels.AuthViewModel

/**
 * Edits the signed-in user's names, username, email, bio and profile picture URL. The form starts
 * from the user stored on the device; Save sends each changed field through its update function
 * (UpdateFirstName.kt and the others), stopping at the first failure.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditProfileScreen(
    authViewModel: AuthViewModel,
    userRepository: UserRepository,
    onNavigateBack: () -> Unit,
    onSaveComplete: () -> Unit
) {
    val stored = remember { mutableStateOf<User?>(null) }
    val firstName = remember { mutableStateOf("") }
    val lastName = remember { mutableStateOf("") }
    val username = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val bio = remember { mutableStateOf("") }
    val profileImageUrl = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val showSuccessDialog = remember { mutableStateOf(false) }
    val saving = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()

    LaunchedEffect(Unit) {
        val user = withContext(Dispatchers.IO) { userRepository.getUser() } ?: return@LaunchedEffect
        stored.value = user
        firstName.value = user.first_name
        lastName.value = user.last_name
        username.value = user.username
        email.value = user.email
        bio.value = user.bio
        profileImageUrl.value = user.profile_img
    }

    val user = stored.value
    // The update function of each field that differs from the stored user.
    val updates = buildList<suspend () -> Unit> {
        if (firstName.value != user?.first_name) add { updateFirstName(authViewModel, firstName, isLoading, showSuccessDialog, errorMessage) }
        if (lastName.value != user?.last_name) add { updateLastName(authViewModel, lastName, isLoading, showSuccessDialog, errorMessage) }
        if (username.value != user?.username) add { updateUsername(authViewModel, username, isLoading, showSuccessDialog, errorMessage) }
        if (email.value != user?.email) add { updateEmail(authViewModel, email, isLoading, showSuccessDialog, errorMessage) }
        if (bio.value != user?.bio) add { updateBio(authViewModel, bio, isLoading, showSuccessDialog, errorMessage) }
        if (profileImageUrl.value != user?.profile_img) {
            add { updateProfilePicture(authViewModel, profileImageUrl, isLoading, showSuccessDialog, errorMessage) }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Edit Profile") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, "Back")
                    }
                }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            ProfileField("First Name", firstName)
            ProfileField("Last Name", lastName)
            ProfileField("Username", username)
            ProfileField("Email", email)
            ProfileField("Bio", bio, singleLine = false)
            ProfileField("Profile Picture URL", profileImageUrl)

            if (errorMessage.value.isNotEmpty()) {
                Text(text = errorMessage.value, color = MaterialTheme.colorScheme.error)
            }

            Button(
                onClick = {
                    errorMessage.value = ""
                    isLoading.value = true
                    saving.value = true
                    scope.launch {
                        for (update in updates) {
                            if (errorMessage.value.isNotEmpty()) break
                            // A sync started before (each update starts one) must land before this
                            // update's answer, or it puts the older user back on the device.
                            while (authViewModel.isSyncing) delay(20)
                            update()
                        }
                        isLoading.value = false
                        saving.value = false
                    }
                },
                enabled = user != null && updates.isNotEmpty() && !isLoading.value,
                modifier = Modifier.fillMaxWidth()
            ) {
                if (isLoading.value) {
                    CircularProgressIndicator(modifier = Modifier.padding(2.dp))
                } else {
                    Text("Save Changes")
                }
            }
        }
    }

    // Shown once every field is sent: its OK leaves the screen, which would cancel the rest.
    if (showSuccessDialog.value && !saving.value) {
        AlertDialog(
            onDismissRequest = { showSuccessDialog.value = false },
            title = { Text("Success") },
            text = { Text("Profile updated successfully") },
            confirmButton = {
                TextButton(onClick = {
                    showSuccessDialog.value = false
                    onSaveComplete()
                }) {
                    Text("OK")
                }
            }
        )
    }
}

@Composable
private fun ProfileField(label: String, value: MutableState<String>, singleLine: Boolean = true) {
    OutlinedTextField(
        value = value.value,
        onValueChange = { value.value = it },
        label = { Text(label) },
        singleLine = singleLine,
        minLines = if (singleLine) 1 else 3,
        modifier = Modifier.fillMaxWidth()
    )
}
