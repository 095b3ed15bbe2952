/*
 * Applies a failed address load to the view model's state by restoring the repository's saved
 * address when one exists, then clearing loading and recording the exception's message or a
 * default.
 */
package za.co.selmevex.bantucart.viewmodels

internal class AddressViewModelFailure(
    private val viewModel: AddressViewModel,
    private val e: Exception,
) {
    suspend fun invoke() {
        val cachedAddress = viewModel.addressRepository.getUserAddress()
        if (cachedAddress != null) {
            viewModel._addressState.value = viewModel._addressState.value.copy(
                address = cachedAddress
            )
        }
        viewModel._addressState.value = viewModel._addressState.value.copy(
            isLoading = false,
            error = e.message ?: "Failed to load address"
        )
    }
}
