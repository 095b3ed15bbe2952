package za.co.selmevex.bantucart.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

import za.co.selmevex.bantucart.domain.network.NetworkService
import za.co.selmevex.bantucart.domain.models.Address
import za.co.selmevex.bantucart.domain.models.City
import za.co.selmevex.bantucart.domain.models.Country
import za.co.selmevex.bantucart.domain.models.Province
import za.co.selmevex.bantucart.domain.repositories.AddressRepository

class AddressViewModel(private val addressRepository: AddressRepository) : ViewModel() {

    private val _addressState = MutableStateFlow(AddressState())
    val addressState: StateFlow<AddressState> = _addressState.asStateFlow()

    init {
        loadAddress()
        loadCountries()
    }

    fun loadAddress() {
        viewModelScope.launch {
            _addressState.value = _addressState.value.copy(isLoading = true, error = null)

            // The callback is not assumed to run inside a coroutine, so results are published from
            // a new coroutine on viewModelScope; if the ViewModel is cleared first, that coroutine
            // is cancelled and the state is left as it was.
            NetworkService.get("address/") { payload, error ->
                viewModelScope.launch(Dispatchers.IO) {
                    if (error != null) {
                        _addressState.value = _addressState.value.copy(
                            isLoading = false,
                            error = error.message ?: "Failed to load address"
                        )
                        return@launch
                    }

                    try {
                        if (payload != null) {
                            val json = JSONObject(payload)
                            // The read-then-copy is not atomic: loadAddress and loadCountries
                            // start together from init and both write from IO threads, so one
                            // update can overwrite a flag set by the other.
                            _addressState.value = _addressState.value.copy(
                                address = Address.fromJson(json),
                                isLoading = false,
                                error = null
                            )
                        } else {
                            // A null payload with no error is treated as "no address yet": loading
                            // stops, no error is shown, and any earlier address is kept.
                            _addressState.value = _addressState.value.copy(
                                isLoading = false,
                                error = null
                            )
                        }
                    } catch (e: Exception) {
                        _addressState.value = _addressState.value.copy(
                            isLoading = false,
                            error = e.message ?: "Failed to load address"
                        )
                    }
                }
            }
        }
    }

    fun createAddress(
        addressData: AddressFormData,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            addressRepository.createAddress(addressData) { payload, error ->
                viewModelScope.launch(Dispatchers.IO) {
                    // Callers are notified on the main thread
                    if (error != null) {
                        // Failure messages fall back to fixed text when the exception has no
                        // message, so onError always gets a non-null string.
                        withContext(Dispatchers.Main) {
                            onError(error.message ?: "Failed to create address")
                        }
                        return@launch
                    }

                    try {
                        // Only a non-null payload that parses to an Address counts as success; a
                        // null payload is reported as an invalid response, not as an empty
                        // address.
                        val address = payload?.let { Address.fromJson(JSONObject(it)) }
                        if (address != null) {
                            withContext(Dispatchers.Main) {
                                // The state is updated before onSuccess runs, so a caller that
                                // reads addressState inside onSuccess already sees the new
                                // address.
                                _addressState.value = _addressState.value.copy(address = address)
                                onSuccess()
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                onError("Invalid response from server")
                            }
                        }
                    } catch (e: Exception) {
                        withContext(Dispatchers.Main) {
                            onError("Failed to parse response: ${e.message}")
                        }
                    }
                }
            }
        }
    }

    fun updateAddress(
        addressData: AddressFormData,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            // Unlike createAddress, this call suspends and returns a Result, so both outcomes run
            // on the launching coroutine's dispatcher with no thread switch.
            addressRepository.updateAddress(addressData).fold(
                onSuccess = { address ->
                    _addressState.value = _addressState.value.copy(address = address)
                    onSuccess()
                },
                onFailure = { error ->
                    onError(error.message ?: "Failed to update address")
                }
            )
        }
    }

    fun loadCountries() {
        viewModelScope.launch {
            _addressState.value = _addressState.value.copy(isLoadingLocations = true)

            NetworkService.get("address/countries/") { payload, error ->
                viewModelScope.launch(Dispatchers.IO) {
                    // Failures of location lookups are swallowed: the lists keep their previous
                    // contents and only the loading flag is cleared, with no error surfaced.
                    if (error != null) {
                        _addressState.value = _addressState.value.copy(isLoadingLocations = false)
                        return@launch
                    }

                    try {
                        // JSONArray rejects a null payload by throwing, which the catch below
                        // turns into the same silent "stop loading" outcome.
                        val json = JSONArray(payload)
                        val list = mutableListOf<Country>()
                        // One malformed element aborts the whole loop, so the list is never partly
                        // applied.
                        for (i in 0 until json.length()) {
                            list.add(Country.fromJson(json.getJSONObject(i)))
                        }
                        _addressState.value = _addressState.value.copy(
                            countries = list,
                            isLoadingLocations = false
                        )
                    } catch (e: Exception) {
                        _addressState.value = _addressState.value.copy(isLoadingLocations = false)
                    }
                }
            }
        }
    }

    fun loadProvinces(countryId: Int) {
        viewModelScope.launch {
            // Dependent lists are cleared first so cities from the previous country's province
            // cannot be shown under a new country while the request is in flight.
            _addressState.value = _addressState.value.copy(
                provinces = emptyList(),
                cities = emptyList(),
                isLoadingLocations = true
            )

            // Responses are not matched to countryId; if the selection changes quickly, whichever
            // request finishes last sets the provinces.
            NetworkService.get("address/province/$countryId/") { payload, error ->
                viewModelScope.launch(Dispatchers.IO) {
                    if (error != null) {
                        _addressState.value = _addressState.value.copy(isLoadingLocations = false)
                        return@launch
                    }

                    try {
                        val json = JSONArray(payload)
                        val list = mutableListOf<Province>()
                        for (i in 0 until json.length()) {
                            list.add(Province.fromJson(json.getJSONObject(i)))
                        }
                        _addressState.value = _addressState.value.copy(
                            provinces = list,
                            isLoadingLocations = false
                        )
                    } catch (e: Exception) {
                        _addressState.value = _addressState.value.copy(isLoadingLocations = false)
                    }
                }
            }
        }
    }

    fun loadCities(provinceId: Int) {
        viewModelScope.launch {
            // Provinces are kept because the chosen province is still valid; only its cities
            // depend on provinceId.
            _addressState.value = _addressState.value.copy(
                cities = emptyList(),
                isLoadingLocations = true
            )

            NetworkService.get("address/city/$provinceId/") { payload, error ->
                viewModelScope.launch(Dispatchers.IO) {
                    if (error != null) {
                        _addressState.value = _addressState.value.copy(isLoadingLocations = false)
                        return@launch
                    }

                    try {
                        val json = JSONArray(payload)
                        val list = mutableListOf<City>()
                        for (i in 0 until json.length()) {
                            list.add(City.fromJson(json.getJSONObject(i)))
                        }
                        _addressState.value = _addressState.value.copy(
                            cities = list,
                            isLoadingLocations = false
                        )
                    } catch (e: Exception) {
                        _addressState.value = _addressState.value.copy(isLoadingLocations = false)
                    }
                }
            }
        }
    }
}
