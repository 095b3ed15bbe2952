/*
 * Holds totals across referred shops, parsed by fromJson from required snake_case keys.
 * total_commission_earned is read as a string and converted to BigDecimal, which keeps its exact
 * decimal digits.
 */
package za.co.selmevex.bantucart.domain.models

import java.math.BigDecimal
import org.json.JSONObject

data class ShopPerformanceSummary(
    val totalShops: Int,
    val activeShops: Int,
    val totalCommissionEarned: BigDecimal,
    val totalOrdersGenerated: Int
) {
    companion object {
        fun fromJson(json: JSONObject): ShopPerformanceSummary {
            return ShopPerformanceSummary(
                totalShops = json.getInt("total_shops"),
                activeShops = json.getInt("active_shops"),
                totalCommissionEarned = BigDecimal(json.getString("total_commission_earned")),
                totalOrdersGenerated = json.getInt("total_orders_generated")
            )
        }
    }
}
