/*
 * Turns a JSON array of provinces into a list of id and name items and stores it in state on the
 * main thread. It resets that state instead when the request failed, returned nothing or could not
 * be parsed.
 */
package za.co.selmevex.bantucart.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONArray

internal suspend fun AddressViewModel.handleProvincesResponse(
    error: Exception?,
    response: String?
) {
    try {
        if (error != null || response == null) {
            withContext(Dispatchers.Main) { ResetProvincesStateNoData(this@handleProvincesResponse).run() }
            return
        }
        val json = JSONArray(response)
        val provinces = mutableListOf<LocationItem>()
        for (i in 0 until json.length()) {
            val obj = json.getJSONObject(i)
            provinces.add(LocationItem(id = obj.getInt("id"), name = obj.getString("name")))
        }
        withContext(Dispatchers.Main) { SetProvincesState(this@handleProvincesResponse, provinces).run() }
    } catch (_: Exception) {
        // A malformed element, such as one with no id, lands here and discards the whole list.
        withContext(Dispatchers.Main) { ResetProvincesStateOnError(this@handleProvincesResponse).run() }
    }
}
