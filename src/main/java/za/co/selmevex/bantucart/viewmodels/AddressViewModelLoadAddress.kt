/*
 * Turns the outcome of an address request, either an error or a JSON response body, into
 * AddressViewModel state. A "Not Found" error clears the address, other errors fall back to the
 * first cached address, and a response is parsed, saved and shown. Every state write runs on the
 * main dispatcher. Any exception on the success path falls back to the cache, and if that read
 * fails too, AddressViewModelFailure takes over.
 */
package za.co.selmevex.bantucart.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import org.json.JSONObject
import za.co.selmevex.bantucart.domain.models.Address

internal class AddressViewModelLoadAddress(
    private val error: Exception?,
    private val viewModel: AddressViewModel,
    private val response: String?,
) {
    suspend fun invoke() {
        // When both error and response are null, neither branch runs and state, including
        // isLoading, stays as it was.
        try {
            // Handle errors first
            error?.let { exception ->
                // Check if it's a 404 error (address not found), which NetworkService reports as
                // "Not Found: …"
                if (exception.message?.startsWith("Not Found") == true) {
                    withContext(Dispatchers.Main) {
                        viewModel._addressState.value = viewModel._addressState.value.copy(
                            address = null,
                            isLoading = false
                        )
                    }
                    // Returning here keeps the cache fallback below from putting an address back
                    // after the 404.
                    return
                }

                // Try to load from cache on other errors
                try {
                    // first() takes only the flow's current list of addresses, and firstOrNull
                    // gives a null address when that list is empty.
                    viewModel.addressRepository.getAllAddresses().first().let { cachedAddresses ->
                        withContext(Dispatchers.Main) {
                            viewModel._addressState.value = viewModel._addressState.value.copy(
                                address = cachedAddresses.firstOrNull(),
                                isLoading = false,
                                error = null
                            )
                        }
                    }
                } catch (e: Exception) {
                    // If the cache read fails, the original request error is shown, not the cache
                    // failure.
                    withContext(Dispatchers.Main) {
                        viewModel._addressState.value = viewModel._addressState.value.copy(
                            isLoading = false,
                            error = exception.message
                        )
                    }
                }
                return
            }

            // Handle success case
            response?.let { responseData ->
                val addressJson = JSONObject(responseData)
                val address = Address.fromJson(addressJson)
                // Saving comes before the state update, so a failed save goes to the outer catch
                // and the parsed address is never shown.
                viewModel.addressRepository.saveAddress(address)

                withContext(Dispatchers.Main) {
                    viewModel._addressState.value = viewModel._addressState.value.copy(
                        address = address,
                        isLoading = false,
                        error = null
                    )
                }
            }
        } catch (e: Exception) {
            // Fallback logic
            try {
                viewModel.addressRepository.getAllAddresses().first().let { fallbackAddresses ->
                    withContext(Dispatchers.Main) {
                        viewModel._addressState.value = viewModel._addressState.value.copy(
                            address = fallbackAddresses.firstOrNull(),
                            isLoading = false,
                            error = e.message ?: "Failed to update address"
                        )
                    }
                }
            } catch (fallbackError: Exception) {
                withContext(Dispatchers.Main) {
                    // AddressViewModelFailure reads the repository again and reports the outer
                    // exception e, not fallbackError.
                    AddressViewModelFailure(viewModel, e).invoke()
                }
            }
        }
    }
}
