/*
 * Routes the outcome of a create-bank-account request to a handler on the main dispatcher. An
 * error goes to the failure handler, and a non-null response goes to the success handler. Any
 * exception thrown along the way goes to the parse-failure handler.
 */
package za.co.selmevex.bantucart.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CreateBankAccountResult(
    private val error: Exception?,
    private val response: String?,
    private val model: FinanceViewModel,
    private val onError: (String) -> Unit,
    private val onSuccess: () -> Unit
) {

    suspend operator fun invoke() {
        try {
            if (error == null) {
                // Without an error and without a response nothing is reported
                if (response != null) {
                    withContext(Dispatchers.Main) { CreateBankAccountSuccess(model, onSuccess).invoke() }
                }
            } else {
                withContext(Dispatchers.Main) { CreateBankAccountFailure(model, error, onError).invoke() }
            }
        } catch(e: Exception) {
            // This also catches exceptions thrown inside the success and failure handlers, so the
            // loading flag is still cleared.
            withContext(Dispatchers.Main) { CreateBankAccountParseFailure(model, e, onError).invoke() }
        }
    }

}
