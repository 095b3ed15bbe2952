/*
 * Reads a network marketer's referred shop count and order count from JSON, defaulting each to 0
 * when missing or not numeric.
 */
package za.co.selmevex.bantucart.domain.models

import org.json.JSONObject

data class NetworkMarketerStats(
    val referredShops: Int,
    val totalOrders: Int
) {
    companion object {
        fun fromJson(json: JSONObject): NetworkMarketerStats {
            return NetworkMarketerStats(
                referredShops = json.optInt("referred_shops", 0),
                totalOrders = json.optInt("total_orders", 0)
            )
        }
    }
}
