/*
 * Builds a JSON body from an address form and sends it as a PUT to the address endpoint. Blank
 * optional text fields are left out, suburb and postal code are always written, and country,
 * province and city go in when not null. The network callback hands the response or error to the
 * view model inside its coroutine scope, which then picks onError or onSuccess.
 */
package za.co.selmevex.bantucart.viewmodels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import za.co.selmevex.bantucart.domain.network.NetworkService

/**
 * Returns at once; the result arrives only through the callbacks, after the network call
 * completes.
 */
fun updateAddressRequest(addressData: AddressFormData, model: AddressViewModel, onError: (String) -> Unit, onSuccess: () -> Unit) {
    val updateAddressParams = JSONObject()
    // Optional text fields are only sent when they are not blank
    addressData.label.let { if (it.isNullOrBlank()) null else it }.let { inputText -> inputText?.let { updateAddressParams.put("label", it) } }
    // For example, a building name of "   " adds no key, while "Block A" adds
    // "building_name":"Block A".
    addressData.building_name.let { if (it.isNullOrBlank()) null else it }.let { inputText -> inputText?.let { updateAddressParams.put("building_name", it) } }
    addressData.complex_name.let { if (it.isNullOrBlank()) null else it }.let { inputText -> inputText?.let { updateAddressParams.put("complex_name", it) } }
    addressData.unit_number.let { if (it.isNullOrBlank()) null else it }.let { inputText -> inputText?.let { updateAddressParams.put("unit_number", it) } }
    addressData.floor.let { if (it.isNullOrBlank()) null else it }.let { inputText -> inputText?.let { updateAddressParams.put("floor", it) } }
    addressData.street_number.let { if (it.isNullOrBlank()) null else it }.let { inputText -> inputText?.let { updateAddressParams.put("street_number", it) } }
    addressData.street.let { if (it.isNullOrBlank()) null else it }.let { inputText -> inputText?.let { updateAddressParams.put("street", it) } }
    updateAddressParams.put("suburb", addressData.suburb)
    updateAddressParams.put("postal_code", addressData.postal_code)
    addressData.landmark.let { if (it.isNullOrBlank()) null else it }.let { inputText -> inputText?.let { updateAddressParams.put("landmark", it) } }
    addressData.directions.let { if (it.isNullOrBlank()) null else it }.let { inputText -> inputText?.let { updateAddressParams.put("directions", it) } }
    // Coordinates are written as the form's strings, not as JSON numbers.
    addressData.latitude.let { if (it.isNullOrBlank()) null else it }.let { inputText -> inputText?.let { updateAddressParams.put("latitude", it) } }
    addressData.longitude.let { if (it.isNullOrBlank()) null else it }.let { inputText -> inputText?.let { updateAddressParams.put("longitude", it) } }
    // These three are only null-checked, so an empty string is still sent.
    addressData.country?.let { updateAddressParams.put("country", it) }
    addressData.province?.let { updateAddressParams.put("province", it) }
    addressData.city?.let { updateAddressParams.put("city", it) }
    NetworkService.put("address/", updateAddressParams.toString()) { response, e ->
        model.viewModelScope.launch(Dispatchers.IO) {
            model.updateAddressResult(e, response, onError, onSuccess)
        }
    }
}
