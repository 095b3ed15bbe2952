/*
 * Clears isLoading and stores the exception message, or a fixed fallback when it is null.
 */
package za.co.selmevex.bantucart.viewmodels

internal fun FinanceViewModel.setBankAccountsParseError(e: Exception) {
    _financeState.value = _financeState.value.copy(
        isLoading = false,
        error = e.message ?: "Failed to parse bank accounts"
    )
}
