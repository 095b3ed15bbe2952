/*
 * Keeps the finance screen's data in one StateFlow of FinanceState and fills it from network calls
 * for the user's bank accounts, the Paystack bank list and paged account transactions. The loaders
 * launch in viewModelScope, raise a loading flag and call NetworkService with a callback. That
 * callback starts a coroutine on Dispatchers.IO which parses the JSON reply and copies the results
 * into the state. Creating, deleting or making an account primary ends by calling loadBankAccounts
 * to refresh the list, then runs the caller's onSuccess or onError on the main thread.
 */
package za.co.selmevex.bantucart.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import za.co.selmevex.bantucart.domain.models.PaystackBank
import za.co.selmevex.bantucart.domain.network.NetworkService

class FinanceViewModel : ViewModel() {
    /**
     * The writable backing flow. It is internal, so code elsewhere in the module can also write
     * it. Every write here replaces the whole FinanceState through copy, so fields that are not
     * named keep their current values.
     */
    internal val _financeState = MutableStateFlow(FinanceState())
    /**
     * Read-only view for observers; they see each new FinanceState that the methods below publish.
     */
    val financeState: StateFlow<FinanceState> = _financeState.asStateFlow()

    // ==================== Bank Accounts ====================

    fun loadBankAccounts() {
        viewModelScope.launch {
            // Clears any old error before the request so the UI shows only the loading flag until
            // the callback answers.
            _financeState.value = _financeState.value.copy(
                isLoading = true,
                error = null
            )

            // Relative API path. The callback receives either a raw response string or an
            // exception, and the exception branch is checked first.
            NetworkService.get(
                path = "finance/account/my-account/"
            ) { result, exception -> viewModelScope.launch(Dispatchers.IO) {
                if (exception != null) {
                    _financeState.value = _financeState.value.copy(
                        isLoading = false,
                        error = exception.message
                    )
                } else if (result != null) {
                    try {
                        val json = JSONObject(result)
                        // Accepts the list under "data" or, failing that, "results"; with neither
                        // the array is empty and accounts becomes an empty list. For example
                        // {"results":[a,b]} yields two candidates.
                        val arr = json.optJSONArray("data")
                            ?: json.optJSONArray("results")
                            ?: JSONArray()

                        // mapNotNull drops any entry that throws while being built, so one bad row
                        // does not discard the rest. An item without "id", or with an id that is
                        // not a UUID, fails in getString or UUID.fromString and is skipped.
                        val accounts = (0 until arr.length()).mapNotNull { i ->
                            try {
                                val obj = arr.getJSONObject(i)
                                // Only id is required. Missing text fields become empty strings
                                // through optString, currency falls back to "ZAR", and the two
                                // flags fall back to false.
                                BankAccount(
                                    id = UUID.fromString(obj.getString("id")),
                                    account_number = obj.optString("account_number"),
                                    account_name = obj.optString("account_name"),
                                    bank_code = obj.optString("bank_code"),
                                    bank_name = obj.optString("bank_name"),
                                    currency = obj.optString("currency", "ZAR"),
                                    is_primary = obj.optBoolean("is_primary"),
                                    is_verified = obj.optBoolean("is_verified"),
                                    created_at = obj.optString("created_at")
                                )
                            } catch (_: Exception) {
                                null
                            }
                        }

                        // Replaces the whole accounts list rather than merging it, so accounts
                        // that are no longer returned disappear.
                        _financeState.update { it.copy(
                            isLoading = false,
                            accounts = accounts,
                            error = null
                        ) }
                    } catch (e: Exception) {
                        // Reached when the response body is not a JSON object at all, so the list
                        // keeps its previous contents.
                        _financeState.value = _financeState.value.copy(
                            isLoading = false,
                            error = "Failed to parse bank accounts"
                        )
                    }
                }
            }}
        }
    }

    /**
     * Posts a new account and reports the outcome through the two callbacks; currency defaults to
     * "ZAR" when the caller omits it.
     */
    fun createBankAccount(
        accountNumber: String,
        bankCode: String,
        accountName: String,
        currency: String = "ZAR",
        onSuccess: () -> Unit,
        onError: (String) -> Unit
    ) {
        viewModelScope.launch {
            _financeState.value = _financeState.value.copy(
                isLoading = true,
                error = null
            )

            // The request body uses the same snake_case keys that loadBankAccounts reads back from
            // the server.
            val body = JSONObject().apply {
                put("account_number", accountNumber)
                put("bank_code", bankCode)
                put("account_name", accountName)
                put("currency", currency)
            }.toString()

            // The response body is ignored; only the presence of an exception decides between
            // failure and success.
            NetworkService.post(
                path = "finance/bank-account/",
                body = body
            ) { result, exception -> viewModelScope.launch(Dispatchers.IO) {
                if (exception != null) {
                    // Moves to the main thread so the state write and the caller's onError run
                    // there, not on the IO thread of the callback.
                    withContext(Dispatchers.Main) {
                        _financeState.value = _financeState.value.copy(
                            isLoading = false,
                            error = exception.message ?: "Failed to create bank account"
                        )
                        // The same fallback text goes both to the state and to the caller when the
                        // exception carries no message.
                        onError(exception.message ?: "Failed to create bank account")
                    }
                } else {
                    _financeState.value = _financeState.value.copy(isLoading = false, error = null)
                    // loadBankAccounts only launches a coroutine and returns at once, so isLoading
                    // goes true again right after being cleared here. onSuccess can also run
                    // before the refreshed list arrives.
                    loadBankAccounts()
                    withContext(Dispatchers.Main) { onSuccess() }
                }
            }}
        }
    }

    /**
     * Sends a PUT with no body to an account-specific path and then refreshes the account list.
     * The server decides which account loses primary status.
     */
    fun setPrimaryAccount(accountId: UUID, onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            _financeState.value = _financeState.value.copy(isLoading = true, error = null)

            NetworkService.put(
                path = "finance/bank-account/$accountId/set-primary/",
                body = null
            ) { result, exception -> viewModelScope.launch(Dispatchers.IO) {
                if (exception != null) {
                    // The state gets the raw message, which may be null. onError always gets text,
                    // using the fallback when the message is null.
                    _financeState.value = _financeState.value.copy(isLoading = false, error = exception.message)
                    withContext(Dispatchers.Main) { onError(exception.message ?: "Failed to set primary") }
                } else {
                    _financeState.value = _financeState.value.copy(isLoading = false)
                    loadBankAccounts()
                    withContext(Dispatchers.Main) { onSuccess() }
                }
            }}
        }
    }

    /**
     * Deletes by id, then refreshes, so the removed account vanishes only once the reloaded list
     * replaces the old one.
     */
    fun deleteAccount(accountId: UUID, onSuccess: () -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch {
            _financeState.value = _financeState.value.copy(isLoading = true, error = null)

            NetworkService.delete(
                path = "finance/bank-account/$accountId/"
            ) { result, exception -> viewModelScope.launch(Dispatchers.IO) {
                if (exception != null) {
                    _financeState.value = _financeState.value.copy(isLoading = false, error = exception.message)
                    withContext(Dispatchers.Main) { onError(exception.message ?: "Failed to delete account") }
                } else {
                    _financeState.value = _financeState.value.copy(isLoading = false)
                    loadBankAccounts()
                    withContext(Dispatchers.Main) { onSuccess() }
                }
            }}
        }
    }

    // ==================== Banks Info ====================

    fun loadBanks(country: String = "south africa") {
        // Uses its own isLoadingBanks flag so the bank picker and the account list can load
        // independently. Unlike the other loaders, it leaves an existing error in place while
        // loading.
        viewModelScope.launch {
            _financeState.value = _financeState.value.copy(
                isLoadingBanks = true
            )

            // Only spaces are escaped. For example "south africa" becomes "south%20africa"; other
            // reserved characters pass through unchanged.
            val encodedCountry = country.replace(" ", "%20")
            // An absolute URL is passed where the other calls pass relative paths, and requireAuth
            // is set to true for it.
            val url = "https://api.paystack.co/bank?country=$encodedCountry"

            // Full external URL instead of an API path
            NetworkService.get(path = url, requireAuth = true) { result, exception -> viewModelScope.launch(Dispatchers.IO) {
                if (exception != null) {
                    _financeState.value = _financeState.value.copy(isLoadingBanks = false, error = exception.message)
                } else if (result != null) {
                    try {
                        val json = JSONObject(result)
                        // Only "data" is read here, not the "results" fallback used for accounts
                        // and transactions.
                        val arr = json.optJSONArray("data") ?: JSONArray()

                        val banks = (0 until arr.length()).mapNotNull { i ->
                            try {
                                val obj = arr.getJSONObject(i)
                                // Any entry for which PaystackBank.fromJson throws is dropped, and
                                // the remaining banks are kept.
                                PaystackBank.fromJson(obj)
                            } catch (_: Exception) {
                                null
                            }
                        }

                        _financeState.update { it.copy(
                            isLoadingBanks = false,
                            banks = banks,
                            error = null
                        ) }
                    } catch (e: Exception) {
                        _financeState.value = _financeState.value.copy(
                            isLoadingBanks = false,
                            error = "Failed to parse banks"
                        )
                    }
                }
            }}
        }
    }

    // ==================== Account Transactions ====================

    fun loadAccountTransactions(accountId: UUID, page: Int = 1, pageSize: Int = 30) {
        // page starts at 1, and pageSize is sent unchanged as page_size.
        viewModelScope.launch {
            _financeState.value = _financeState.value.copy(
                isLoadingTransactions = true,
                error = null
            )

            // The account id goes in the wallet query parameter. For example page 2 with size 30
            // requests page=2&page_size=30&wallet=<id>.
            val url = "finance/account/my-transaction/?page=$page&page_size=$pageSize&wallet=$accountId"

            NetworkService.get(
                path = url
            ) { result, exception -> viewModelScope.launch(Dispatchers.IO) {
                if (exception != null) {
                    _financeState.value = _financeState.value.copy(
                        isLoadingTransactions = false,
                        error = exception.message
                    )
                } else if (result != null) {
                    try {
                        val json = JSONObject(result)
                        val arr = json.optJSONArray("data")
                            ?: json.optJSONArray("results")
                            ?: JSONArray()

                        val transactions = (0 until arr.length()).mapNotNull { i ->
                            try {
                                val obj = arr.getJSONObject(i)
                                // amount comes from optDouble, so a missing or non-numeric amount
                                // becomes NaN rather than dropping the row. Only a bad id drops a
                                // row.
                                Transaction(
                                    id = UUID.fromString(obj.getString("id")),
                                    amount = obj.optDouble("amount"),
                                    description = obj.optString("description"),
                                    transaction_type = obj.optString("transaction_type"),
                                    status = obj.optString("status"),
                                    reference = obj.optString("reference"),
                                    timestamp = obj.optString("timestamp")
                                )
                            } catch (_: Exception) {
                                null
                            }
                        }

                        // Page 1 starts a fresh list and later pages append to the list held when
                        // the response arrives. Loading page 1 and then page 2 at 30 rows each
                        // gives 60 transactions.
                        val currentList = if (page == 1) emptyList() else _financeState.value.transactions
                        _financeState.value = _financeState.value.copy(
                            isLoadingTransactions = false,
                            transactions = currentList + transactions,
                            error = null
                        )
                    } catch (e: Exception) {
                        _financeState.value = _financeState.value.copy(
                            isLoadingTransactions = false,
                            error = "Failed to parse transactions"
                        )
                    }
                }
            }}
        }
    }

    /**
     * Empties the transaction list without touching the loading flag or the error.
     */
    fun clearTransactions() {
        _financeState.value = _financeState.value.copy(transactions = emptyList())
    }

    /**
     * Lets the UI clear a shown error; error is otherwise reset only when a request starts or
     * succeeds.
     */
    fun clearError() {
        _financeState.value = _financeState.value.copy(error = null)
    }
}
