package za.co.selmevex.bantucart.viewmodels

internal class ResetCitiesStateNoData(
    private val viewModel: AddressViewModel,
) {
    /**
     * Only clears loading; any cities already held stay in state.
     */
    fun invoke() {
        viewModel._addressState.value = viewModel._addressState.value.copy(
            isLoadingLocations = false
        )
    }
}
