/*
 * Holds the dashboard's aggregated earnings totals and its shop and order counts, built from a
 * JSON object by fromJson. Amounts arrive as strings and become BigDecimal, so "12.50" keeps its
 * scale of 2.
 */
package za.co.selmevex.bantucart.domain.models

import java.math.BigDecimal
import org.json.JSONObject

/**
 * Dashboard summary with aggregated earnings and shop stats
 */
data class DashboardSummary(
    val totalEarnings: BigDecimal,
    val pendingEarnings: BigDecimal,
    val paidEarnings: BigDecimal,
    val totalShops: Int,
    val activeShops: Int,
    val totalOrders: Int,
    val thisMonthEarnings: BigDecimal,
    val cachedAt: String?
) {
    companion object {
        /**
         * Every key except cached_at is required. A missing key throws JSONException, and an
         * amount string that is not a decimal number throws NumberFormatException.
         */
        fun fromJson(json: JSONObject): DashboardSummary {
            return DashboardSummary(
                totalEarnings = BigDecimal(json.getString("total_earnings")),
                pendingEarnings = BigDecimal(json.getString("pending_earnings")),
                paidEarnings = BigDecimal(json.getString("paid_earnings")),
                totalShops = json.getInt("total_shops"),
                activeShops = json.getInt("active_shops"),
                totalOrders = json.getInt("total_orders"),
                thisMonthEarnings = BigDecimal(json.getString("this_month_earnings")),
                cachedAt = if (json.has("cached_at") && !json.isNull("cached_at"))
                    json.getString("cached_at") else null
            )
        }
    }
}
