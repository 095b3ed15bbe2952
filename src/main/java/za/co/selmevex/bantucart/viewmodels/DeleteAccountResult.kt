/*
 * Sends a delete outcome to the main dispatcher. A null error counts as success, and any non-null
 * error goes to the failure handler.
 */
package za.co.selmevex.bantucart.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DeleteAccountResult(
    private val error: Exception?,
    private val model: FinanceViewModel,
    private val onError: (String) -> Unit,
    private val onSuccess: () -> Unit
) {

    suspend operator fun invoke() {
        try {
            if (error == null) {
                withContext(Dispatchers.Main) { DeleteAccountSuccess(model, onSuccess).invoke() }
            } else {
                withContext(Dispatchers.Main) { DeleteAccountFailure(model, error, onError).invoke() }
            }
        } catch(e: Exception) {
            // This catches exceptions thrown by either handler, so loading is still cleared and
            // the caller still hears of the error.
            withContext(Dispatchers.Main) { DeleteAccountCatchFailure(model, e, onError).invoke() }
        }
    }

}
