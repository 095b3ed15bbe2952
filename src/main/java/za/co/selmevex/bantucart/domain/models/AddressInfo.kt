/*
 * Holds one postal address read from JSON. Only the id is required: a missing id or a malformed
 * UUID makes fromJson throw, while each missing text field becomes an empty string.
 */
package za.co.selmevex.bantucart.domain.models

import java.util.UUID

import org.json.JSONObject

data class AddressInfo(
    val id: UUID,
    val street: String,
    val city: String,
    val province: String,
    val country: String,
    val postal_code: String
) {
    companion object {
        fun fromJson(json: JSONObject): AddressInfo {
            return AddressInfo(
                id = UUID.fromString(json.getString("id")),
                street = json.optString("street", ""),
                city = json.optString("city", ""),
                province = json.optString("province", ""),
                country = json.optString("country", ""),
                postal_code = json.optString("postal_code", "")
            )
        }
    }
}
