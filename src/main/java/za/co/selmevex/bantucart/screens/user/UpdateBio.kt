/*
 * Sends the bio through the view model's profile update and reports the result through the
 * caller's Compose states: a success dialog and data sync, or an error message.
 */
package za.co.selmevex.bantucart.screens.user

import androidx.compose.runtime.MutableState
import za.co.selmevex.bantucart.viewmodels.AuthViewModel

suspend fun updateBio(
    authViewModel: AuthViewModel,
    bio: MutableState<String>,
    isLoading: MutableState<Boolean>,
    showSuccessDialog: MutableState<Boolean>,
    errorMessage: MutableState<String>,
) {
    val response = authViewModel.updateUserProfile(
        bio = bio.value.takeIf { it.isNotBlank() }
    )
    isLoading.value = false
    if (response != null) {
        showSuccessDialog.value = true
        authViewModel.syncUserData()
    } else {
        errorMessage.value = "Failed to update bio"
    }
}
