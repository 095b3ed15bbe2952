/*
 * Carries a delivery quote's distance, customer price, courier earnings and success flag, parsed
 * from JSON by fromJson.
 */
package za.co.selmevex.bantucart.domain.models

import com.google.gson.JsonObject
import java.math.BigDecimal
import org.json.JSONObject

data class DeliveryDetails(
    val distance_km: Double,
    val customer_pays: BigDecimal,
    val courier_earns: BigDecimal,
    val breakdown: JsonObject?,
    val success: Boolean
) {
    companion object {
        /**
         * Absent keys fall back to defaults, so an empty object gives 0.0 km, zero amounts and
         * success false. Breakdown is always set to null here.
         */
        fun fromJson(json: JSONObject): DeliveryDetails {
            return DeliveryDetails(
                distance_km = json.optDouble("distance_km", 0.0),
                customer_pays = BigDecimal(json.optString("customer_pays", "0")),
                courier_earns = BigDecimal(json.optString("courier_earns", "0")),
                breakdown = null,
                success = json.optBoolean("success", false)
            )
        }
    }
}
