/*
 * Represents one earnings record tied to a shop, an order and a transaction, parsed from JSON by
 * fromJson. Its metadata is flattened into a map of strings.
 */
package za.co.selmevex.bantucart.domain.models

import java.math.BigDecimal
import org.json.JSONObject

data class EarningsHistory(
    val id: String,
    val date: String,
    val amount: BigDecimal,
    val status: String,
    val shopId: String,
    val shopName: String,
    val orderId: String,
    val transactionId: String,
    val metadata: Map<String, String>
) {
    companion object {
        /**
         * A missing key, or a metadata value that is not an object, throws JSONException before
         * any record is built.
         */
        fun fromJson(json: JSONObject): EarningsHistory {
            // Copy every metadata entry as a string value
            val metadataJson = json.getJSONObject("metadata")
            // mutableMapOf keeps insertion order, so entries follow the order keys() returns them.
            // An empty metadata object gives an empty map.
            val metadata = mutableMapOf<String, String>()
            val iter = metadataJson.keys()
            while (iter.hasNext()) {
                val key = iter.next()
                metadata[key] = metadataJson.getString(key)
            }

            // The amount is parsed from its string form into BigDecimal, so a non-numeric amount
            // throws NumberFormatException.
            return EarningsHistory(
                id = json.getString("id"),
                date = json.getString("date"),
                amount = BigDecimal(json.getString("amount")),
                status = json.getString("status"),
                shopId = json.getString("shop_id"),
                shopName = json.getString("shop_name"),
                orderId = json.getString("order_id"),
                transactionId = json.getString("transaction_id"),
                metadata = metadata
            )
        }
    }
}
