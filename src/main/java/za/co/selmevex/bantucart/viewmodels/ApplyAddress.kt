/*
 * Sets the view model's address state to the given address, ends loading and clears any earlier
 * error.
 */
package za.co.selmevex.bantucart.viewmodels

import za.co.selmevex.bantucart.domain.models.Address

class ApplyAddress(
    private val viewModel: AddressViewModel,
    private val address: Address
) {
    fun run() {
        // copy keeps every other field of the current state unchanged.
        viewModel._addressState.value = viewModel._addressState.value.copy(
            address = address,
            isLoading = false,
            error = null
        )
    }

}
