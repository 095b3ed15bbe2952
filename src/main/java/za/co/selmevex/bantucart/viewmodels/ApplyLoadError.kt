/*
 * Records a load failure in the view model's state while still showing the list's first address,
 * and ends loading.
 */
package za.co.selmevex.bantucart.viewmodels

import za.co.selmevex.bantucart.domain.models.Address

class ApplyLoadError(
    private val viewModel: AddressViewModel,
    private val addressList: List<Address>,
    private val e: Exception
) {
    fun run() {
        // An empty list leaves the address null, and an exception without a message gets the fixed
        // fallback text.
        viewModel._addressState.value = viewModel._addressState.value.copy(
            address = addressList.firstOrNull(),
            isLoading = false,
            error = e.message ?: "Failed to load address"
        )
    }

}
