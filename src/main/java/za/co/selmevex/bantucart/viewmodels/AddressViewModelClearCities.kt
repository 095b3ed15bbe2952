package za.co.selmevex.bantucart.viewmodels

internal class AddressViewModelClearCities(
    private val viewModel: AddressViewModel,
) {
    /**
     * Only stops the loading flag. Despite the name, the cities list is left as is.
     */
    fun invoke() {
        viewModel._addressState.value = viewModel._addressState.value.copy(
            isLoadingLocations = false
        )
    }
}
