/*
 * After a successful delete, clears loading and error, reloads the bank accounts, and then
 * notifies the caller.
 */
package za.co.selmevex.bantucart.viewmodels

internal class DeleteAccountSuccess(
    private val model: FinanceViewModel,
    private val onSuccess: () -> Unit
) {

    suspend operator fun invoke() {
        model._financeState.value = model._financeState.value.copy(isLoading = false, error = null)
        model.loadBankAccounts()
        onSuccess()
    }

}
