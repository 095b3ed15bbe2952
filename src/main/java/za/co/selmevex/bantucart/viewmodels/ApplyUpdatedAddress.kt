/*
 * Replaces the address in the view model's state, then runs the success callback.
 */
package za.co.selmevex.bantucart.viewmodels

import za.co.selmevex.bantucart.domain.models.Address

internal fun AddressViewModel.applyUpdatedAddress(address: Address, onSuccess: () -> Unit) {
    _addressState.value = _addressState.value.copy(address = address)
    onSuccess()
}
