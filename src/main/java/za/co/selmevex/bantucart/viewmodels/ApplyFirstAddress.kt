/*
 * Shows the first address of a list in the view model's state, ending loading and clearing any
 * error.
 */
package za.co.selmevex.bantucart.viewmodels

import za.co.selmevex.bantucart.domain.models.Address

class ApplyFirstAddress(
    private val viewModel: AddressViewModel,
    private val addressList: List<Address>
) {
    fun run() {
        // An empty list sets the address to null.
        viewModel._addressState.value = viewModel._addressState.value.copy(
            address = addressList.firstOrNull(),
            isLoading = false,
            error = null
        )
    }

}
