/*
 * Builds the network marketer dashboard from one JSON object: the referred_shops and
 * recent_earnings arrays are each converted element by element through their own fromJson, then
 * the marketer and summary objects are parsed and combined with the two lists. A missing key or
 * wrongly typed value anywhere makes the call throw JSONException, so no partial dashboard is
 * returned.
 */
package za.co.selmevex.bantucart.domain.models

import org.json.JSONException
import org.json.JSONObject

data class NetworkMarketerDashboard(
    val marketer: NetworkMarketerInfo,
    val summary: DashboardSummary,
    val referredShops: List<ReferredShop>,
    val recentEarnings: List<EarningsHistory>
) {
    companion object {
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): NetworkMarketerDashboard {
            val referredShopsArray = json.getJSONArray("referred_shops")
            val referredShopsList = mutableListOf<ReferredShop>()
            for (i in 0 until referredShopsArray.length()) {
                val shopItem = referredShopsArray.getJSONObject(i)
                referredShopsList.add(ReferredShop.fromJson(shopItem))
            }
            
            val recentEarningsArray = json.getJSONArray("recent_earnings")
            val recentEarningsList = mutableListOf<EarningsHistory>()
            for (i in 0 until recentEarningsArray.length()) {
                val earningItem = recentEarningsArray.getJSONObject(i)
                recentEarningsList.add(EarningsHistory.fromJson(earningItem))
            }
            
            // Both lists are built before this point, so a bad array entry fails before the
            // marketer or summary objects are read.
            return NetworkMarketerDashboard(
                marketer = NetworkMarketerInfo.fromJson(json.getJSONObject("marketer")),
                summary = DashboardSummary.fromJson(json.getJSONObject("summary")),
                referredShops = referredShopsList,
                recentEarnings = recentEarningsList
            )
        }
    }
}
