/*
 * Records an exception thrown while handling a create-account result: it clears the loading flag,
 * stores the exception's message or a fallback in state, and passes a message to the error
 * callback.
 */
package za.co.selmevex.bantucart.viewmodels

internal class CreateBankAccountParseFailure (
    private val model: FinanceViewModel,
    private val e: Exception,
    private val onError: (String) -> Unit
) {

    suspend operator fun invoke() {
        model._financeState.value = model._financeState.value.copy(isLoading = false, error = e.message ?: "Failed to parse response")
        onError(e.message ?: "Failed to create bank account")
    }

}
