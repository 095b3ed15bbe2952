package za.co.selmevex.bantucart.viewmodels

internal class AddressViewModelClearCitiesFallback(
    private val viewModel: AddressViewModel,
) {
    /**
     * Same effect as AddressViewModelClearCities: the cities are left untouched.
     */
    fun invoke() {
        viewModel._addressState.value = viewModel._addressState.value.copy(
            isLoadingLocations = false
        )
    }
}
