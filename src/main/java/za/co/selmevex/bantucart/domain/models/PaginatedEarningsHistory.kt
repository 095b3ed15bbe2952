/*
 * Models one page of earnings history from a paginated JSON response, pairing the total count and
 * paging fields with the parsed entries.
 */
package za.co.selmevex.bantucart.domain.models

import org.json.JSONObject

data class PaginatedEarningsHistory(
    val count: Int,
    val page: Int,
    val pageSize: Int,
    val totalPages: Int,
    val results: List<EarningsHistory>
) {
    companion object {
        fun fromJson(json: JSONObject): PaginatedEarningsHistory {
            // getJSONArray throws if "results" is missing or is not an array, while an empty array
            // gives an empty list.
            val resultsArray = json.getJSONArray("results")
            val results = mutableListOf<EarningsHistory>()

            for (i in 0 until resultsArray.length()) {
                // Entries are parsed in array order, so the list keeps the response's order.
                val earning = EarningsHistory.fromJson(resultsArray.getJSONObject(i))
                results.add(earning)
            }

            return PaginatedEarningsHistory(
                count = json.getInt("count"),
                page = json.getInt("page"),
                pageSize = json.getInt("page_size"),
                totalPages = json.getInt("total_pages"),
                results = results
            )
        }
    }
}
