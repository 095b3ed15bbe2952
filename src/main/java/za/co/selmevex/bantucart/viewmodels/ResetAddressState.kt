/*
 * Clears the view model's address state: no address, not loading and no error.
 */
package za.co.selmevex.bantucart.viewmodels

class ResetAddressState(private val viewModel: AddressViewModel) {
    fun run() {
        viewModel._addressState.value = viewModel._addressState.value.copy(
            address = null,
            isLoading = false,
            error = null
        )
    }

}
