/*
 * Holds the parts of an address as nullable fields and builds an Address from a JSONObject.
 * fromJson reads each key in turn. Most text fields go through optText and a blank check, so a
 * missing, JSON-null or blank value ends as null. The three numeric fields use -1 as the marker
 * for absent.
 */
package za.co.selmevex.bantucart.domain.models

import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.util.UUID

import org.json.JSONException
import org.json.JSONObject

data class Address(
    val id: UUID,
    val created_at: LocalDateTime? = null,
    val label: String? = null,
    val building_name: String? = null,
    val complex_name: String? = null,
    val unit_number: String? = null,
    val floor: String? = null,
    val street_number: String? = null,
    val street: String? = null,
    val suburb: String? = null,
    val postal_code: String? = null,
    val landmark: String? = null,
    val directions: String? = null,
    val latitude: String? = null,
    val longitude: String? = null,
    val created_via_referral: Boolean = false,
    val country: Int? = null,
    val province: Int? = null,
    val city: Int? = null
){
    companion object{
        // A JSON null reads as null, where optString would give the text "null".
        private fun JSONObject.optText(key: String): String? = if (isNull(key)) null else optString(key)

        /**
         * Throws JSONException when id, suburb or postal_code is missing. The id must also be UUID
         * text, and created_at, if not blank, must carry an offset for OffsetDateTime.parse.
         */
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): Address {
            // created_at keeps the date and time as written and drops the offset without
            // converting zones. For country, province and city, a missing value, a non-numeric
            // value and a stored -1 all come out as null.
            return Address(
                id = UUID.fromString(json.getString("id")),
                created_at = json.optText("created_at")?.takeIf { it.isNotBlank() }?.let { OffsetDateTime.parse(it).toLocalDateTime() },
                label = json.optText("label")?.takeIf { it.isNotBlank() },
                building_name = json.optText("building_name")?.takeIf { it.isNotBlank() },
                complex_name = json.optText("complex_name")?.takeIf { it.isNotBlank() },
                unit_number = json.optText("unit_number")?.takeIf { it.isNotBlank() },
                floor = json.optText("floor")?.takeIf { it.isNotBlank() },
                street_number = json.optText("street_number")?.takeIf { it.isNotBlank() },
                street = json.optText("street")?.takeIf { it.isNotBlank() },
                suburb = json.getString("suburb"),
                postal_code = json.getString("postal_code"),
                landmark = json.optText("landmark")?.takeIf { it.isNotBlank() },
                directions = json.optText("directions")?.takeIf { it.isNotBlank() },
                latitude = json.optText("latitude")?.takeIf { it.isNotBlank() },
                longitude = json.optText("longitude")?.takeIf { it.isNotBlank() },
                created_via_referral = json.optBoolean("created_via_referral", false),
                country = json.optInt("country", -1).takeIf { it != -1 },
                province = json.optInt("province", -1).takeIf { it != -1 },
                city = json.optInt("city", -1).takeIf { it != -1 },
            )
        }
    }
}
