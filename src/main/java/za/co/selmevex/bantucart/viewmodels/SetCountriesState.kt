/*
 * Replaces countries and clears isLoadingLocations in one assignment, so observers never see the
 * new list while loading is still set.
 */
package za.co.selmevex.bantucart.viewmodels

internal class SetCountriesState(
    private val viewModel: AddressViewModel,
    private val countries: List<LocationItem>,
) {
    fun run() {
        viewModel._addressState.value = viewModel._addressState.value.copy(
            countries = countries,
            isLoadingLocations = false
        )
    }
}
