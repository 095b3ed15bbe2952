/*
 * Turns a bank-accounts result into state. An error goes to setBankAccountsError, a parsed
 * response to setBankAccounts, and any exception to setBankAccountsParseError, each on
 * Dispatchers.Main.
 */
package za.co.selmevex.bantucart.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import za.co.selmevex.bantucart.domain.models.MyAccountResponse

internal suspend fun FinanceViewModel.loadBankAccounts(error: Exception?, response: String?) {
    try {
        if (error == null) {
            // A null response with no error writes nothing and leaves isLoading unchanged.
            response?.let { res ->
                val json = JSONObject(res)
                val myAccountResponse = MyAccountResponse.fromJson(json)
                withContext(Dispatchers.Main) {
                    setBankAccounts(myAccountResponse)
                }
            }
        } else {
            withContext(Dispatchers.Main) {
                setBankAccountsError(error)
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            setBankAccountsParseError(e)
        }
    }
}
