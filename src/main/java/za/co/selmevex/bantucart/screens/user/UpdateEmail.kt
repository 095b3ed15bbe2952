/*
 * Sends the email through the view model's profile update and reports the outcome through the
 * caller's Compose states for loading, the success dialog and the error text.
 */
package za.co.selmevex.bantucart.screens.user

import androidx.compose.runtime.MutableState
import za.co.selmevex.bantucart.viewmodels.AuthViewModel

suspend fun updateEmail(
    authViewModel: AuthViewModel,
    email: MutableState<String>,
    isLoading: MutableState<Boolean>,
    showSuccessDialog: MutableState<Boolean>,
    errorMessage: MutableState<String>,
) {
    val response = authViewModel.updateUserProfile(
        email = email.value
    )
    // Loading is cleared before branching, so it stops on success and failure alike.
    isLoading.value = false
    if (response != null) {
        showSuccessDialog.value = true
        authViewModel.syncUserData()
    } else {
        errorMessage.value = "Failed to update email"
    }
}
