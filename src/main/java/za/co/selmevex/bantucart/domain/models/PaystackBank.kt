/*
 * Converts one Paystack bank JSON entry into a PaystackBank. Name, slug and code are required and
 * throw JSONException if absent, while every other field falls back to a default.
 */
package za.co.selmevex.bantucart.domain.models

import org.json.JSONObject

/**
 * Local mirror of a Paystack bank entry.
 */
data class PaystackBank(
    val name: String,
    val slug: String,
    val code: String,
    val longcode: String?,
    val gateway: String?,
    val payWithBank: Boolean,
    val active: Boolean,
    val isDeleted: Boolean,
    val country: String,
    val currency: String,
    val type: String,
) {
    companion object {
        fun fromJson(json: JSONObject): PaystackBank {
            return PaystackBank(
                name         = json.getString("name"),
                slug         = json.getString("slug"),
                code         = json.getString("code"),
                longcode     = if (json.isNull("longcode")) null else json.optString("longcode"),
                gateway      = if (json.isNull("gateway"))  null else json.optString("gateway"),
                payWithBank  = json.optBoolean("pay_with_bank", false),
                active       = json.optBoolean("active", true),
                isDeleted    = json.optBoolean("is_deleted", false),
                country      = json.optString("country", ""),
                currency     = json.optString("currency", "ZAR"),
                type         = json.optString("type", "nuban"),
            )
        }
    }
}
