/*
 * Picks which role stats a flat JSON object holds by the keys it has, and each chosen role parses
 * that same object.
 */
package za.co.selmevex.bantucart.domain.models

import org.json.JSONObject

data class AccountSummaryStats(
    val courierStats: CourierStats? = null,
    val networkMarketerStats: NetworkMarketerStats? = null,
    val shopOwnerStats: ShopOwnerStats? = null,
) {
    companion object {
        /**
         * Roles can overlap: total_orders plus referred_shops and shop_count gives both
         * networkMarketerStats and shopOwnerStats, while courierStats needs completed_orders and
         * total_orders with neither of those keys.
         */
        fun fromJson(json: JSONObject): AccountSummaryStats = AccountSummaryStats(
            courierStats = if (json.has("completed_orders") &&
                json.has("total_orders") &&
                !json.has("referred_shops") &&
                !json.has("shop_count")
            ) {
                CourierStats.fromJson(json)
            } else {
                null
            },
            networkMarketerStats = if (json.has("referred_shops") && json.has("total_orders")) {
                NetworkMarketerStats.fromJson(json)
            } else {
                null
            },
            shopOwnerStats = if (json.has("shop_count")) {
                ShopOwnerStats.fromJson(json)
            } else {
                null
            },
        )
    }
}
