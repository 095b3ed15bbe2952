/*
 * Replaces provinces and clears isLoadingLocations in one copy of the current state and keeps all
 * other fields.
 */
package za.co.selmevex.bantucart.viewmodels

internal class SetProvincesState(
    private val viewModel: AddressViewModel,
    private val provinces: List<LocationItem>,
) {
    fun run() {
        viewModel._addressState.value = viewModel._addressState.value.copy(
            provinces = provinces,
            isLoadingLocations = false
        )
    }
}
