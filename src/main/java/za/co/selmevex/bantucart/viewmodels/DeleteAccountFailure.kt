/*
 * Applies a reported delete error: it clears the loading flag and sends the error's message, or
 * the fallback when that is null, to both state and callback.
 */
package za.co.selmevex.bantucart.viewmodels

internal class DeleteAccountFailure (
    private val model: FinanceViewModel,
    private val error: Exception,
    private val onError: (String) -> Unit
) {

    suspend operator fun invoke() {
        model._financeState.value = model._financeState.value.copy(isLoading = false, error = error.message ?: "Failed to delete account")
        onError(error.message ?: "Failed to delete account")
    }

}
