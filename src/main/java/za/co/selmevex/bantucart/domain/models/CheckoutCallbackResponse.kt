/*
 * Parses a checkout callback JSON object into a status, a message and two optional ids.
 */
package za.co.selmevex.bantucart.domain.models

import org.json.JSONObject

data class CheckoutCallbackResponse(
    val status: String,
    val message: String,
    val cart_id: String?,
    val transaction_id: String?
){
    companion object {
        /**
         * Throws JSONException if status or message is missing; ids that are absent or blank
         * become null.
         */
        fun fromJson(json: JSONObject): CheckoutCallbackResponse {
            return CheckoutCallbackResponse(
                status = json.getString("status"),
                message = json.getString("message"),
                cart_id = json.optString("cart_id", null)?.takeIf { it.isNotBlank() },
                transaction_id = json.optString("transaction_id", null)?.takeIf { it.isNotBlank() }
            )
        }
    }
}
