/*
 * Builds a courier's completed and total order counts from a JSON object, using 0 for any count
 * that is missing or not numeric.
 */
package za.co.selmevex.bantucart.domain.models

import org.json.JSONObject

data class CourierStats(
    val completedOrders: Int,
    val totalOrders: Int
) {
    companion object {
        fun fromJson(json: JSONObject): CourierStats {
            return CourierStats(
                completedOrders = json.optInt("completed_orders", 0),
                totalOrders = json.optInt("total_orders", 0)
            )
        }
    }
}
