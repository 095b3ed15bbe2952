/*
 * Turns address form data into a JSON body, posts it to the address endpoint, and on a reply
 * parses, stores and applies the returned address. The network callback moves its work onto an IO
 * coroutine in the view model's scope. Every outcome switches back to the main thread before
 * calling out: success goes through applyUpdatedAddress with onSuccess, and failures reach onError
 * as a message.
 */
package za.co.selmevex.bantucart.viewmodels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import za.co.selmevex.bantucart.domain.network.NetworkService
import za.co.selmevex.bantucart.domain.models.Address

class CreateAddressAction(
    private val addressData: AddressFormData,
    private val viewModel: AddressViewModel,
    private val onError: (String) -> Unit,
    private val onSuccess: () -> Unit
) {

    fun run() {
        val jsonObject = JSONObject()
        // Optional text fields are sent only when present and non-blank, so a blank label, for
        // example, is left out of the body.
        addressData.label?.takeIf { it.isNotBlank() }?.let { jsonObject.put("label", it) }
        addressData.building_name?.takeIf { it.isNotBlank() }?.let { jsonObject.put("building_name", it) }
        addressData.complex_name?.takeIf { it.isNotBlank() }?.let { jsonObject.put("complex_name", it) }
        addressData.unit_number?.takeIf { it.isNotBlank() }?.let { jsonObject.put("unit_number", it) }
        addressData.floor?.takeIf { it.isNotBlank() }?.let { jsonObject.put("floor", it) }
        addressData.street_number?.takeIf { it.isNotBlank() }?.let { jsonObject.put("street_number", it) }
        addressData.street?.takeIf { it.isNotBlank() }?.let { jsonObject.put("street", it) }
        // Suburb and postal code are put with no blank check.
        jsonObject.put("suburb", addressData.suburb)
        jsonObject.put("postal_code", addressData.postal_code)
        addressData.landmark?.takeIf { it.isNotBlank() }?.let { jsonObject.put("landmark", it) }
        addressData.directions?.takeIf { it.isNotBlank() }?.let { jsonObject.put("directions", it) }
        addressData.latitude?.takeIf { it.isNotBlank() }?.let { jsonObject.put("latitude", it) }
        addressData.longitude?.takeIf { it.isNotBlank() }?.let { jsonObject.put("longitude", it) }
        // Country, province and city are checked only for null, so an empty string is still sent.
        addressData.country?.let { jsonObject.put("country", it) }
        addressData.province?.let { jsonObject.put("province", it) }
        addressData.city?.let { jsonObject.put("city", it) }

        val jsonString = jsonObject.toString()

        NetworkService.post("address/", jsonString) { response, error ->
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                try {
                    if (error != null) {
                        withContext(Dispatchers.Main) {
                            notifyCreateError(onError, error)
                        }
                        return@launch
                    }

                    if (response == null) {
                        withContext(Dispatchers.Main) {
                            reportInvalidResponse(onError)
                        }
                        return@launch
                    }

                    // Malformed JSON, a failing parse or a failing save throws here and is handled
                    // by the catch below. The address is saved before it is applied.
                    val payload = JSONObject(response)
                    val parsedAddress = Address.fromJson(payload)
                    viewModel.addressRepository.saveAddress(parsedAddress)
                    withContext(Dispatchers.Main) {
                        viewModel.applyUpdatedAddress(parsedAddress, onSuccess)
                    }
                } catch (e: Exception) {
                    // Any exception from the steps above, including from applyUpdatedAddress, ends
                    // up here.
                    withContext(Dispatchers.Main) {
                        notifyCreateError(onError, e)
                    }
                }
            }
        }
    }

}

/**
 * Passes the exception's message to onError, falling back to a fixed text when the message is
 * null.
 */
internal fun notifyCreateError(onError: (String) -> Unit, error: Exception) {
    onError(error.message ?: "Failed to create address")
}
