/*
 * Builds one page of transactions from a JSON object. Each element of the results array goes to
 * Transaction.fromJson, so one bad entry fails the whole page.
 */
package za.co.selmevex.bantucart.domain.models

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

data class TransactionResponse(
    val count: Int,
    val next: String?,
    val previous: String?,
    val results: List<Transaction>
) {
    companion object {
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): TransactionResponse {
            // A missing or non-array results field gives an empty list, not an error.
            val resultsArray = json.optJSONArray("results") ?: JSONArray()
            val results = mutableListOf<Transaction>()
            for (i in 0 until resultsArray.length()) {
                results.add(Transaction.fromJson(resultsArray.getJSONObject(i)))
            }
            // A missing count becomes 0, and a missing or null next or previous becomes null.
            return TransactionResponse(
                count = json.optInt("count", 0),
                next = if (json.isNull("next")) null else json.optString("next"),
                previous = if (json.isNull("previous")) null else json.optString("previous"),
                results = results
            )
        }
    }
}
