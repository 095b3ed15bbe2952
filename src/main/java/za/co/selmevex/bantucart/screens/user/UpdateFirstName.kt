/*
 * Sends the first name through the view model's profile update and reports the outcome through the
 * caller's Compose states for loading, the success dialog and the error text.
 */
package za.co.selmevex.bantucart.screens.user

import androidx.compose.runtime.MutableState
import za.co.selmevex.bantucart.viewmodels.AuthViewModel

suspend fun updateFirstName(
    authViewModel: AuthViewModel,
    firstName: MutableState<String>,
    isLoading: MutableState<Boolean>,
    showSuccessDialog: MutableState<Boolean>,
    errorMessage: MutableState<String>,
) {
    val response = authViewModel.updateUserProfile(
        firstName = firstName.value
    )
    isLoading.value = false
    if (response != null) {
        showSuccessDialog.value = true
        // User data is resynced only after a non-null response, once the success dialog flag is
        // already set.
        authViewModel.syncUserData()
    } else {
        errorMessage.value = "Failed to update first name"
    }
}
