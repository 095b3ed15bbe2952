/*
 * Sends address form data to the view model's update call, turning success into a dialog flag and
 * failure into a stored message.
 */
package za.co.selmevex.bantucart.screens.user

import androidx.compose.runtime.MutableState
import za.co.selmevex.bantucart.viewmodels.AddressFormData
import za.co.selmevex.bantucart.viewmodels.AddressViewModel

internal fun updateAddressFromForm(
    viewModel: AddressViewModel,
    formData: AddressFormData,
    showSuccessDialog: MutableState<Boolean>,
    errorMessage: MutableState<String?>
) {
    // The error callback's text is stored unchanged, and neither holder is reset first.
    viewModel.updateAddress(
        addressData = formData,
        onSuccess = { showSuccessDialog.value = true },
        onError = { errorMessage.value = it }
    )
}
