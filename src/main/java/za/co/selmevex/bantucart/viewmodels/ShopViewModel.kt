/*
 * Fetches shops once at creation and exposes them, with a separately chosen shop, as read-only
 * state flows. The parsed page of results is published to the flow first, then saved through the
 * repository.
 */
package za.co.selmevex.bantucart.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import za.co.selmevex.bantucart.domain.network.NetworkService
import za.co.selmevex.bantucart.domain.models.Shop
import za.co.selmevex.bantucart.domain.repositories.ShopRepository

@HiltViewModel
class ShopViewModel @Inject constructor(private val shopRepository: ShopRepository): ViewModel() {
    private val _shops: MutableStateFlow<List<Shop>> = MutableStateFlow(emptyList())
    val shops: StateFlow<List<Shop>> = _shops
    private val _selectedShop = MutableStateFlow<Shop?>(null)
    /**
     * Null means no shop is selected, and setSelectedShop(null) clears the selection.
     */
    val selectedShop: StateFlow<Shop?> = _selectedShop

    init {
        // Runs in init, so the fetch begins as soon as the ViewModel is constructed.
        loadShops()
    }

    fun setSelectedShop(shop: Shop?) {
        _selectedShop.value = shop
    }

    private fun loadShops() {
        viewModelScope.launch {
            NetworkService.get("shop/") { response, error ->
                viewModelScope.launch {
                    // A missing response or unparsable body leaves shops unchanged, so it stays an
                    // empty list if the first fetch fails.
                    if (response == null) return@launch
                    // The shop list arrives as a paginated response; results are shown and cached locally
                    val paginatedResponse = NetworkService.parsePaginatedResponse(response, Shop::class.java)
                        ?: return@launch
                    _shops.value = paginatedResponse.results
                    shopRepository.insertAllShops(paginatedResponse.results)
                }
            }
        }
    }
}
