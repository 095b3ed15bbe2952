/*
 * Clears isLoadingTransactions and stores the message or a fallback; existing transactions stay.
 */
package za.co.selmevex.bantucart.viewmodels

internal fun FinanceViewModel.setTransactionsParseError(e: Exception) {
    _financeState.value = _financeState.value.copy(
        isLoadingTransactions = false,
        error = e.message ?: "Failed to parse transactions"
    )
}
