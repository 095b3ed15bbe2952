/*
 * Sends the username through the view model's profile update and reports the outcome through the
 * caller's Compose states for loading, the success dialog and the error text.
 */
package za.co.selmevex.bantucart.screens.user

import androidx.compose.runtime.MutableState
import za.co.selmevex.bantucart.viewmodels.AuthViewModel

suspend fun updateUsername(
    authViewModel: AuthViewModel,
    username: MutableState<String>,
    isLoading: MutableState<Boolean>,
    showSuccessDialog: MutableState<Boolean>,
    errorMessage: MutableState<String>,
) {
    val response = authViewModel.updateUserProfile(
        username = username.value,
    )
    isLoading.value = false
    if (response != null) {
        showSuccessDialog.value = true
        authViewModel.syncUserData()
    } else {
        // On failure only the error text is set, and the success dialog flag is left as it was.
        errorMessage.value = "Failed to update username"
    }
}
