/*
 * Parses a JSON array body into LocationItem countries, then publishes them through
 * SetCountriesState on the main dispatcher. A reported error or a missing body goes through
 * ResetCountriesStateNoData instead. The list is built off the main thread, and only the final
 * state write is moved onto it.
 */
package za.co.selmevex.bantucart.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

internal class ParseCountriesBlock(
    private val error: Exception?,
    private val response: String?,
    private val viewModel: AddressViewModel,
) {
    /**
     * A parse error or missing field goes to the catch, so no partial list is published; any
     * failure ends with isLoadingLocations set to false.
     */
    suspend fun run() {
        try {
            // A reported error takes priority, so a body that arrives alongside it is never
            // parsed.
            if (error == null && response != null) {
                val jsonArray = JSONArray(response)
                val locations = mutableListOf<LocationItem>()
                
                // Each element needs an integer id and a string name, so [{"id":3,"name":"X"}]
                // gives LocationItem(3, "X"), and an empty array publishes an empty countries
                // list.
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val id = jsonObject.getInt("id")
                    val name = jsonObject.getString("name")
                    locations.add(LocationItem(id, name))
                }
                
                withContext(Dispatchers.Main) {
                    SetCountriesState(viewModel, locations).run()
                }
            } else {
                withContext(Dispatchers.Main) {
                    ResetCountriesStateNoData(viewModel).run()
                }
            }
        } catch (e: Exception) {
            // Exceptions from SetCountriesState inside withContext are also caught here.
            withContext(Dispatchers.Main) {
                ResetCountriesStateOnError(viewModel).run()
            }
        }
    }
}
