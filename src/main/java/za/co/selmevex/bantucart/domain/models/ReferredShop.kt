/*
 * Builds a ReferredShop from a JSON object whose snake_case keys map onto its fields. Every key
 * except last_order_date must be present, or its getter throws JSONException.
 */
package za.co.selmevex.bantucart.domain.models

import java.math.BigDecimal
import org.json.JSONObject

data class ReferredShop(
    val id: String,
    val name: String,
    val approvalStatus: String,
    val totalOrders: Int,
    val commissionEarned: BigDecimal,
    val lastOrderDate: String?,
    val referredAt: String,
    val isActive: Boolean
) {
    companion object {
        fun fromJson(json: JSONObject): ReferredShop {
            // commission_earned is read as a string and parsed into a BigDecimal, so a non-numeric
            // value throws NumberFormatException.
            return ReferredShop(
                id = json.getString("id"),
                name = json.getString("name"),
                approvalStatus = json.getString("approval_status"),
                totalOrders = json.getInt("total_orders"),
                commissionEarned = BigDecimal(json.getString("commission_earned")),
                lastOrderDate = if (json.has("last_order_date") && !json.isNull("last_order_date")) {
                    json.getString("last_order_date")
                } else {
                    // A missing key and an explicit JSON null both give null here.
                    null
                },
                referredAt = json.getString("referred_at"),
                isActive = json.getBoolean("is_active")
            )
        }
    }
}
