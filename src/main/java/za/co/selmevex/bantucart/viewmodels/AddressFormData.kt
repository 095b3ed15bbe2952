/*
 * Immutable address form fields, all nullable. Suburb and postal_code default to empty strings,
 * the others to null, and country, province and city are integers.
 */
package za.co.selmevex.bantucart.viewmodels

data class AddressFormData(
    val label: String? = null,
    val building_name: String? = null,
    val complex_name: String? = null,
    val unit_number: String? = null,
    val floor: String? = null,
    val street_number: String? = null,
    val street: String? = null,
    val suburb: String? = "",
    val postal_code: String? = "",
    val landmark: String? = null,
    val directions: String? = null,
    val latitude: String? = null,
    val longitude: String? = null,
    val country: Int? = null,
    val province: Int? = null,
    val city: Int? = null
)
