/*
 * Sends the last name through the view model's profile update and reports the outcome through the
 * caller's Compose states for loading, the success dialog and the error text.
 */
package za.co.selmevex.bantucart.screens.user

import androidx.compose.runtime.MutableState
import za.co.selmevex.bantucart.viewmodels.AuthViewModel

suspend fun updateLastName(
    authViewModel: AuthViewModel,
    lastName: MutableState<String>,
    isLoading: MutableState<Boolean>,
    showSuccessDialog: MutableState<Boolean>,
    errorMessage: MutableState<String>,
) {
    val response = authViewModel.updateUserProfile(
        lastName = lastName.value
    )
    isLoading.value = false
    // A null response counts as failure, and any non-null value counts as success.
    if (response != null) {
        showSuccessDialog.value = true
        authViewModel.syncUserData()
    } else {
        errorMessage.value = "Failed to update last name"
    }
}
