/*
 * Builds a CourierAccount from JSON using the same fields and defaults as BankAccount.fromJson,
 * except for three things. The courier link is required, isPrimary defaults to true, and a nested
 * stats object is parsed into AccountStats.
 */
package za.co.selmevex.bantucart.domain.models

import java.math.BigDecimal
import java.util.UUID
import org.json.JSONObject

data class CourierAccount(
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
    val courier: UUID,
    val stats: AccountStats
) {
    companion object {
        fun fromJson(json: JSONObject): CourierAccount {
            // optJSONObject returns null when stats is missing or is not an object. In that case a
            // zeroed AccountStats(0, 0, BigDecimal.ZERO) is used instead of failing.
            val statsJson = json.optJSONObject("stats")
            // Unlike the nullable owner links in BankAccount, courier is read with getString. A
            // missing courier key therefore throws JSONException, and a value that is not a UUID
            // throws IllegalArgumentException.
            return CourierAccount(
                id = UUID.fromString(json.getString("id")),
                createdAt = json.optString("created_at", ""),
                currency = json.optString("currency", "ZAR"),
                status = json.optString("status", "pending_verification"),
                paystackStatus = json.optString("paystack_status").let { if (json.isNull("paystack_status")) null else it },
                paystackRecipientCode = json.optString("paystack_recipient_code").let { if (json.isNull("paystack_recipient_code")) null else it },
                paystackRecipientType = json.optString("paystack_recipient_type").let { if (json.isNull("paystack_recipient_type")) null else it },
                balance = BigDecimal(json.optString("balance", "0.00")),
                lifetimeEarnings = BigDecimal(json.optString("lifetime_earnings", "0.00")),
                isPrimary = json.optBoolean("is_primary", true),
                courier = UUID.fromString(json.getString("courier")),
                stats = statsJson?.let { AccountStats.fromJson(it) } ?: AccountStats(0, 0, BigDecimal.ZERO)
            )
        }
    }
}
