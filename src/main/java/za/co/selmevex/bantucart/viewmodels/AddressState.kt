/*
 * Immutable address state: an optional address, error text, and separate loading flags for it and
 * for the country, province and city lists.
 */
package za.co.selmevex.bantucart.viewmodels

import za.co.selmevex.bantucart.domain.models.Address

data class AddressState(
    val address: Address? = null,
    val isLoading: Boolean = false,
    val error: String? = null,
    val countries: List<LocationItem> = emptyList(),
    val provinces: List<LocationItem> = emptyList(),
    val cities: List<LocationItem> = emptyList(),
    val isLoadingLocations: Boolean = false
)
