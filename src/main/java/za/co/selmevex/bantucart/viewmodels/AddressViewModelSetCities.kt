/*
 * Stores a loaded city list in the address state and marks the location load finished, keeping all
 * other fields.
 */
package za.co.selmevex.bantucart.viewmodels

internal class AddressViewModelSetCities(
    private val viewModel: AddressViewModel,
    private val cities: List<LocationItem>,
) {
    fun invoke() {
        viewModel._addressState.value = viewModel._addressState.value.copy(
            cities = cities,
            isLoadingLocations = false
        )
    }
}
