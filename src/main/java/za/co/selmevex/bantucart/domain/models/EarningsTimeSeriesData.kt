/*
 * Represents one period of an earnings time series; fromJson builds it from a JSON object and
 * throws JSONException if any of the five keys is missing or of the wrong type.
 */
package za.co.selmevex.bantucart.domain.models

import java.math.BigDecimal

import org.json.JSONException
import org.json.JSONObject

data class EarningsTimeSeriesData(
    val period: String,
    val periodKey: String,
    val totalEarnings: BigDecimal,
    val transactionCount: Int,
    val orderCount: Int
) {
    companion object {
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): EarningsTimeSeriesData {
            return EarningsTimeSeriesData(
                period = json.getString("period"),
                periodKey = json.getString("period_key"),
                totalEarnings = BigDecimal(json.getString("total_earnings")),
                transactionCount = json.getInt("transaction_count"),
                orderCount = json.getInt("order_count")
            )
        }
    }
}
