/*
 * Holds an immutable snapshot of finance data (accounts, summary, bank list and transactions),
 * with separate loading flags for banks and transactions besides the general one, plus an optional
 * error message.
 */
package za.co.selmevex.bantucart.viewmodels

import za.co.selmevex.bantucart.domain.models.AccountSummary
import za.co.selmevex.bantucart.domain.models.BankAccount
import za.co.selmevex.bantucart.domain.models.PaystackBank
import za.co.selmevex.bantucart.domain.models.Transaction

/**
 * Defaults give an empty, non-loading state with no error.
 */
data class FinanceState(
    val accounts: List<BankAccount> = emptyList(),
    val summary: AccountSummary? = null,
    val banks: List<PaystackBank> = emptyList(),
    val transactions: List<Transaction> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingBanks: Boolean = false,
    val isLoadingTransactions: Boolean = false,
    val error: String? = null
)
