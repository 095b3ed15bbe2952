/*
 * Builds an account's order counts and pending earnings from a JSON object.
 */
package za.co.selmevex.bantucart.domain.models

import java.math.BigDecimal
import org.json.JSONObject

data class AccountStats(
    val completedOrders: Int,
    val totalOrders: Int,
    val pendingEarnings: BigDecimal,
) {
    companion object {
        /**
         * Absent keys become zero; pending_earnings is read as a string, and text BigDecimal
         * cannot parse throws.
         */
        fun fromJson(json: JSONObject): AccountStats = AccountStats(
            completedOrders = json.optInt("completed_orders", 0),
            totalOrders = json.optInt("total_orders", 0),
            pendingEarnings = BigDecimal(json.optString("pending_earnings", "0.00")),
        )
    }
}
