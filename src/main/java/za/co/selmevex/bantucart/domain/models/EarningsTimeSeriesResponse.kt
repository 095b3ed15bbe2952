/*
 * Parses an earnings time-series payload: fromJson converts each element of the required data
 * array through EarningsTimeSeriesData.fromJson, then reads the period, totals and optional date
 * range from the top-level object.
 */
package za.co.selmevex.bantucart.domain.models

import java.math.BigDecimal

import org.json.JSONException
import org.json.JSONObject

data class EarningsTimeSeriesResponse(
    val period: String,
    val startDate: String?,
    val endDate: String?,
    val data: List<EarningsTimeSeriesData>,
    val totalPeriods: Int,
    val totalEarnings: BigDecimal
) {
    companion object {
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): EarningsTimeSeriesResponse {
            val dataArray = json.getJSONArray("data")
            val dataList = mutableListOf<EarningsTimeSeriesData>()

            // Elements keep their array order, an empty array gives an empty list, and one bad
            // element aborts the whole parse with JSONException.
            for (i in 0 until dataArray.length()) {
                val dataItem = dataArray.getJSONObject(i)
                dataList.add(EarningsTimeSeriesData.fromJson(dataItem))
            }

            return EarningsTimeSeriesResponse(
                period = json.getString("period"),
                startDate = if (json.has("start_date") && !json.isNull("start_date")) json.getString("start_date") else null,
                endDate = if (json.has("end_date") && !json.isNull("end_date")) json.getString("end_date") else null,
                data = dataList,
                totalPeriods = json.getInt("total_periods"),
                totalEarnings = BigDecimal(json.getString("total_earnings"))
            )
        }
    }
}
