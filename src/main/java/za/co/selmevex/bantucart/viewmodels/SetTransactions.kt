/*
 * Replaces the transaction list with the given one and clears isLoadingTransactions and any error;
 * isLoading is untouched.
 */
package za.co.selmevex.bantucart.viewmodels

import za.co.selmevex.bantucart.domain.models.Transaction

internal fun FinanceViewModel.setTransactions(updatedTransactions: List<Transaction>) {
    _financeState.value = _financeState.value.copy(
        transactions = updatedTransactions,
        isLoadingTransactions = false,
        error = null
    )
}
