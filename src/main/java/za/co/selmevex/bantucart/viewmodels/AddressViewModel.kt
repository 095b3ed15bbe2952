/*
 * Keeps the address screen's state in one StateFlow and fills it from NetworkService requests for
 * the saved address and for country, province and city lists. Each load method first sets loading
 * flags in viewModelScope, then passes the callback's payload and error, with this view model, to
 * a handler launched on Dispatchers.IO. Creating and updating addresses are handed to separate
 * actions along with the caller's callbacks. Construction starts the address and country loads.
 */
package za.co.selmevex.bantucart.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import za.co.selmevex.bantucart.domain.network.NetworkService
import za.co.selmevex.bantucart.domain.repositories.AddressRepository

class AddressViewModel(internal val addressRepository: AddressRepository) : ViewModel() {

    /**
     * Internal visibility lets same-module handlers, which receive this view model, replace the
     * state.
     */
    internal val _addressState = MutableStateFlow(AddressState())
    val addressState: StateFlow<AddressState> = _addressState.asStateFlow()

    /**
     * Both requests start at once, so first collectors may already see loading flags set.
     */
    init {
        loadAddress()
        loadCountries()
    }

    fun loadAddress() {
        viewModelScope.launch {
            // Clears an earlier error so it is not shown while this request runs.
            _addressState.value = _addressState.value.copy(isLoading = true, error = null)

            NetworkService.get("address/") { payload, error ->
                viewModelScope.launch(Dispatchers.IO) {
                    AddressViewModelLoadAddress(error, this@AddressViewModel, payload).invoke()
                }
            }
        }
    }

    fun createAddress(
        addressData: AddressFormData,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        CreateAddressAction(addressData, this, onError, onSuccess).run()
    }

    fun updateAddress(
        addressData: AddressFormData,
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        updateAddressRequest(addressData, this, onError, onSuccess)
    }

    fun loadCountries() {
        viewModelScope.launch {
            _addressState.value = _addressState.value.copy(isLoadingLocations = true)

            NetworkService.get("address/countries/") { payload, error ->
                viewModelScope.launch(Dispatchers.IO) {
                    ParseCountriesBlock(error, payload, this@AddressViewModel).run()
                }
            }
        }
    }

    fun loadProvinces(countryId: Int) {
        viewModelScope.launch {
            // Provinces and cities are emptied first; picking country 2 requests
            // "address/province/2/" without old lists lingering.
            _addressState.value = _addressState.value.copy(
                provinces = emptyList(),
                cities = emptyList(),
                isLoadingLocations = true
            )

            NetworkService.get("address/province/$countryId/") { payload, error ->
                viewModelScope.launch(Dispatchers.IO) {
                    handleProvincesResponse(error, payload)
                }
            }
        }
    }

    fun loadCities(provinceId: Int) {
        viewModelScope.launch {
            // Only cities reset here, since the chosen province comes from the current province
            // list.
            _addressState.value = _addressState.value.copy(
                cities = emptyList(),
                isLoadingLocations = true
            )

            NetworkService.get("address/city/$provinceId/") { payload, error ->
                viewModelScope.launch(Dispatchers.IO) {
                    ParseCitiesBlock(error, payload, this@AddressViewModel).run()
                }
            }
        }
    }
}
