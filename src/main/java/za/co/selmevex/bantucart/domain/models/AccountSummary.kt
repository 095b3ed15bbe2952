/*
 * Parses an account summary from JSON, with amounts as BigDecimal from strings and counts as ints,
 * and passes the nested stats object to AccountSummaryStats.
 */
package za.co.selmevex.bantucart.domain.models

import java.math.BigDecimal
import org.json.JSONObject

data class AccountSummary(
    val totalBalance: BigDecimal,
    val totalLifetimeEarnings: BigDecimal,
    val totalTransactions: Int,
    val pendingEarnings: BigDecimal,
    val accountCount: Int,
    val stats: AccountSummaryStats,
) {
    companion object {
        /**
         * Missing keys default to 0.00 or 0; if stats is absent or not an object, an
         * AccountSummaryStats with every role null is used.
         */
        fun fromJson(json: JSONObject): AccountSummary = AccountSummary(
            totalBalance = BigDecimal(json.optString("total_balance", "0.00")),
            totalLifetimeEarnings = BigDecimal(json.optString("total_lifetime_earnings", "0.00")),
            totalTransactions = json.optInt("total_transactions", 0),
            pendingEarnings = BigDecimal(json.optString("pending_earnings", "0.00")),
            accountCount = json.optInt("account_count", 0),
            stats = json.optJSONObject("stats")?.let { AccountSummaryStats.fromJson(it) }
                ?: AccountSummaryStats(),
        )
    }
}
