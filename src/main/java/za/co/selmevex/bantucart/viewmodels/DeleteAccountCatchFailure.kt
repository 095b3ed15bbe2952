/*
 * Handles an exception caught while processing a delete result: it clears loading, then sends the
 * same message or fallback to both state and callback.
 */
package za.co.selmevex.bantucart.viewmodels

internal class DeleteAccountCatchFailure (
    private val model: FinanceViewModel,
    private val e: Exception,
    private val onError: (String) -> Unit
) {

    suspend operator fun invoke() {
        model._financeState.value = model._financeState.value.copy(isLoading = false, error = e.message ?: "Failed to delete account")
        onError(e.message ?: "Failed to delete account")
    }

}
