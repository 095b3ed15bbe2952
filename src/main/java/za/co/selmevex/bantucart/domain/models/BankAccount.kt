/*
 * Turns one bank-account JSON object into an immutable BankAccount whose owner links (courier,
 * network marketer, shop) are optional UUIDs. All parsing happens in the companion fromJson, which
 * fills in defaults for missing fields and throws on a malformed id or amount.
 */
package za.co.selmevex.bantucart.domain.models

import java.math.BigDecimal
import java.util.UUID
import org.json.JSONObject

data class BankAccount(
    val id: UUID,
    val createdAt: String,
    val currency: String,
    val status: String,
    val paystackStatus: String?,
    val paystackRecipientCode: String?,
    val paystackRecipientType: String?,
    val balance: BigDecimal,
    val lifetimeEarnings: BigDecimal,
    val isPrimary: Boolean,
    val courier: UUID?,
    val networkMarketer: UUID?,
    val shop: UUID?
) {
    companion object {
        /**
         * A missing id makes getString throw JSONException. Each nullable text field becomes null
         * when isNull reports the key absent or JSON null, and otherwise holds its string. Amounts
         * are parsed from their string form, so "12.50" keeps scale 2, an absent balance becomes
         * 0.00, and non-numeric text throws NumberFormatException. An owner UUID that is present
         * but not UUID-shaped throws IllegalArgumentException.
         */
        fun fromJson(json: JSONObject) = BankAccount(
            id = UUID.fromString(json.getString("id")),
            createdAt = json.optString("created_at", ""),
            currency = json.optString("currency", "ZAR"),
            status = json.optString("status", "pending_verification"),
            paystackStatus = json.optString("paystack_status").let { if (json.isNull("paystack_status")) null else it },
            paystackRecipientCode = json.optString("paystack_recipient_code").let { if (json.isNull("paystack_recipient_code")) null else it },
            paystackRecipientType = json.optString("paystack_recipient_type").let { if (json.isNull("paystack_recipient_type")) null else it },
            balance = BigDecimal(json.optString("balance", "0.00")),
            lifetimeEarnings = BigDecimal(json.optString("lifetime_earnings", "0.00")),
            isPrimary = json.optBoolean("is_primary", false),
            courier = json.optString("courier").let { if (json.isNull("courier")) null else UUID.fromString(it) },
            networkMarketer = json.optString("network_marketer").let { if (json.isNull("network_marketer")) null else UUID.fromString(it) },
            shop = json.optString("shop").let { if (json.isNull("shop")) null else UUID.fromString(it) }
        )
    }
}
