/*
 * Applies the outcome of setting a primary bank account to the finance state on the main
 * dispatcher. On error it stores a message and calls onError. On success it clears isLoading and
 * error, calls loadBankAccounts and then onSuccess.
 */
package za.co.selmevex.bantucart.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun FinanceViewModel.setPrimaryAccountCoroutine(
        error: Exception?,
        onError: (String) -> Unit,
        onSuccess: () -> Unit,
    ) {
        try {
            if (error != null) {
                withContext(Dispatchers.Main) {
                    _financeState.value = _financeState.value.copy(
                        isLoading = false,
                        error = error.message ?: "Failed to set primary account"
                    )
                    // The state and the callback both get the exception message, or the same fixed
                    // text when it has none.
                    onError(error.message ?: "Failed to set primary account")
                }
                return
            }

            withContext(Dispatchers.Main) {
                _financeState.value = _financeState.value.copy(isLoading = false, error = null)
                // Runs after the flags are reset and before onSuccess.
                loadBankAccounts()
                onSuccess()
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) {
                // With no message, the state gets "Failed to update account" but onError gets
                // "Failed to set primary account".
                _financeState.value = _financeState.value.copy(
                    isLoading = false,
                    error = e.message ?: "Failed to update account"
                )
                onError(e.message ?: "Failed to set primary account")
            }
        }
    }
