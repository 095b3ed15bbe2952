/*
 * Parses a shop owner's total orders, completed orders and shop count from JSON, each defaulting
 * to 0 when missing or not numeric.
 */
package za.co.selmevex.bantucart.domain.models

import org.json.JSONObject

data class ShopOwnerStats(
    val totalOrders: Int,
    val completedOrders: Int,
    val shopCount: Int
) {
    companion object {
        fun fromJson(json: JSONObject): ShopOwnerStats {
            return ShopOwnerStats(
                totalOrders = json.optInt("total_orders", 0),
                completedOrders = json.optInt("completed_orders", 0),
                shopCount = json.optInt("shop_count", 0)
            )
        }
    }
}
