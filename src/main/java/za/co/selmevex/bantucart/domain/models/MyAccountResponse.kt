/*
 * Turns an account payload into a summary plus a list of bank accounts, handing each nested object
 * to that type's own fromJson.
 */
package za.co.selmevex.bantucart.domain.models

import org.json.JSONArray
import org.json.JSONObject

data class MyAccountResponse(
    val summary: AccountSummary,
    val accounts: List<BankAccount>
) {
    companion object {
        fun fromJson(json: JSONObject): MyAccountResponse {
            // The summary is required: getJSONObject throws JSONException when it is absent.
            val summaryObj = json.getJSONObject("summary")
            // A missing accounts array gives an empty list instead of failing.
            val accountsArray = json.optJSONArray("accounts") ?: JSONArray()
            val accounts = (0 until accountsArray.length()).map { i ->
                BankAccount.fromJson(accountsArray.getJSONObject(i))
            }
            return MyAccountResponse(
                summary = AccountSummary.fromJson(summaryObj),
                accounts = accounts
            )
        }
    }
}
