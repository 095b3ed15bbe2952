/*
 * Handles an address update reply, with every callback run on the main thread. A request error or
 * a missing body goes to the error callback. Otherwise the JSON is parsed into an Address, saved
 * to the repository and put in state.
 */
package za.co.selmevex.bantucart.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

import za.co.selmevex.bantucart.domain.models.Address

internal suspend fun AddressViewModel.updateAddressResult(
    error: Exception?,
    response: String?,
    onError: (String) -> Unit,
    onSuccess: () -> Unit
) {
    try {
        if (error != null) {
            withContext(Dispatchers.Main) { showUpdateError(onError, error) }
            return
        }
        if (response == null) {
            withContext(Dispatchers.Main) { reportInvalidResponse(onError) }
            return
        }
        val json = JSONObject(response)
        val address = Address.fromJson(json)
        addressRepository.saveAddress(address)
        withContext(Dispatchers.Main) { applyUpdatedAddress(address, onSuccess) }
    } catch (e: Exception) {
        // Parsing and saving failures both end here, before the state changes.
        withContext(Dispatchers.Main) { reportParseError(onError, e) }
    }
}
