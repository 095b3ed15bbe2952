/*
 * Fills the view model's state from the repository's cached user address, then ends loading and
 * clears any error.
 */
package za.co.selmevex.bantucart.viewmodels

class LoadUserAddress(private val viewModel: AddressViewModel) {
    suspend fun run() {
        val cachedUserAddress = viewModel.addressRepository.getUserAddress()
        // With no cached address, the address already in the state is kept rather than set to
        // null.
        if (cachedUserAddress != null) {
            viewModel._addressState.value = viewModel._addressState.value.copy(address = cachedUserAddress)
        }
        viewModel._addressState.value = viewModel._addressState.value.copy(isLoading = false, error = null)
    }

}
