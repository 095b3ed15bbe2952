/*
 * Turns one transaction JSON object into an immutable Transaction value. The id, cart and wallet
 * strings become UUIDs, and amount becomes a BigDecimal. Optional text fields fall back to empty
 * strings, and nullable ones stay null.
 */
package za.co.selmevex.bantucart.domain.models

import java.math.BigDecimal
import java.util.UUID

import org.json.JSONException
import org.json.JSONObject

data class Transaction(
    val id: UUID,
    val createdAt: String,
    val paymentTransactionId: String?,
    val cart: UUID?,
    val amount: BigDecimal,
    val itemType: String,
    val status: String,
    val payoutRecipientType: String?,
    val wallet: UUID
) {
    companion object {
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): Transaction {
            // isNull is true both for a missing key and for a JSON null, so either gives null. A
            // missing id or wallet makes getString throw JSONException. A badly formed UUID throws
            // IllegalArgumentException, and an amount that is not a number throws
            // NumberFormatException.
            return Transaction(
                id = UUID.fromString(json.getString("id")),
                createdAt = json.optString("created_at", ""),
                paymentTransactionId = if (json.isNull("payment_transaction_id")) null else json.optString("payment_transaction_id"),
                cart = (if (json.isNull("cart")) null else json.optString("cart"))?.let { UUID.fromString(it) },
                amount = BigDecimal(json.optString("amount", "0.00")),
                itemType = json.optString("item_type", ""),
                status = json.optString("status", ""),
                payoutRecipientType = if (json.isNull("payout_recipient_type")) null else json.optString("payout_recipient_type"),
                wallet = UUID.fromString(json.getString("wallet"))
            )
        }
    }
}
