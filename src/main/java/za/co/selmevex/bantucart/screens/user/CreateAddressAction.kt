/*
 * Sends address form data to the view model for creation and reports the outcome through two
 * Compose state holders.
 */
package za.co.selmevex.bantucart.screens.user

import androidx.compose.runtime.MutableState
import za.co.selmevex.bantucart.viewmodels.AddressFormData
import za.co.selmevex.bantucart.viewmodels.AddressViewModel

internal fun createAddressFromForm(
    viewModel: AddressViewModel,
    formData: AddressFormData,
    showSuccessDialog: MutableState<Boolean>,
    errorMessage: MutableState<String?>
) {
    // Nothing resets either holder first, so an earlier error message stays set after a later
    // success.
    viewModel.createAddress(
        addressData = formData,
        onSuccess = { showSuccessDialog.value = true },
        onError = { errorMessage.value = it }
    )
}
