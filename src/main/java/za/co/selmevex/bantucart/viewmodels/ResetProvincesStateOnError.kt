/*
 * Makes the same single change as the no-data reset, so the province list keeps its earlier value.
 */
package za.co.selmevex.bantucart.viewmodels

internal class ResetProvincesStateOnError(private val viewModel: AddressViewModel) {
    fun run() {
        viewModel._addressState.value = viewModel._addressState.value.copy(
            isLoadingLocations = false
        )
    }
}
