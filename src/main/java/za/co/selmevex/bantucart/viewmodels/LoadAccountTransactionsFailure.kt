package za.co.selmevex.bantucart.viewmodels

internal class LoadAccountTransactionsFailure (
    private val model: FinanceViewModel,
    private val error: Exception
) {

    /**
     * Resets isLoadingTransactions rather than isLoading, since loading transactions is a read.
     */
    suspend operator fun invoke() {
        model._financeState.value = model._financeState.value.copy(isLoadingTransactions = false, error = error.message ?: "Failed to load transactions")
    }

}
