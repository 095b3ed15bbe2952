/*
 * Parses a shops array and a summary object. Each array element goes to ReferredShop.fromJson, and
 * the summary goes to ShopPerformanceSummary.fromJson.
 */
package za.co.selmevex.bantucart.domain.models

import org.json.JSONObject

data class ShopPerformanceResponse(
    val shops: List<ReferredShop>,
    val summary: ShopPerformanceSummary
) {
    companion object {
        fun fromJson(json: JSONObject): ShopPerformanceResponse {
            val shopsArray = json.getJSONArray("shops")
            val shops = mutableListOf<ReferredShop>()
            // Array order is kept, and an empty array gives an empty list. Any malformed element
            // throws before the summary is read.
            for (i in 0 until shopsArray.length()) {
                val shopJson = shopsArray.getJSONObject(i)
                shops.add(ReferredShop.fromJson(shopJson))
            }

            val summaryJson = json.getJSONObject("summary")

            return ShopPerformanceResponse(
                shops = shops,
                summary = ShopPerformanceSummary.fromJson(summaryJson)
            )
        }
    }
}
