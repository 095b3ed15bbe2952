package za.co.selmevex.bantucart.viewmodels

internal class CreateBankAccountSuccess(
    private val model: FinanceViewModel,
    private val onSuccess: () -> Unit
) {

    /**
     * Clears the loading flag before reloading so the list refresh is not blocked by a stale flag.
     */
    suspend operator fun invoke() {
        model._financeState.value = model._financeState.value.copy(isLoading = false, error = null)
        model.loadBankAccounts()
        onSuccess()
    }

}
