/*
 * Turns a transactions result into state. A caller's error goes to setTransactionsError. A
 * response is parsed with TransactionResponse.fromJson and stored through setTransactions. Any
 * exception thrown on the way goes to setTransactionsParseError. Each of these calls runs on
 * Dispatchers.Main.
 */
package za.co.selmevex.bantucart.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import za.co.selmevex.bantucart.domain.models.TransactionResponse

internal suspend fun FinanceViewModel.loadAccountTransactions(
    error: Exception?,
    response: String?,
    page: Int
) {
    try {
        if (error == null) {
            // When error and response are both null, nothing is written, so isLoadingTransactions
            // keeps its value.
            response?.let { res ->
                val json = JSONObject(res)
                val transactionResponse = TransactionResponse.fromJson(json)
                // The first page replaces the list, later pages are appended to it
                val all =
                    if (page == 1) transactionResponse.results
                    else _financeState.value.transactions + transactionResponse.results
                withContext(Dispatchers.Main) {
                    setTransactions(all)
                }
            }
        } else {
            withContext(Dispatchers.Main) {
                setTransactionsError(error)
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            setTransactionsParseError(e)
        }
    }
}
