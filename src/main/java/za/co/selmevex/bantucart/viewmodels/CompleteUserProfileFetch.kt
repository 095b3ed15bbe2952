package za.co.selmevex.bantucart.viewmodels

import kotlinx.coroutines.CancellableContinuation
import org.json.JSONObject

/**
 * Always resumes with null, so callers get no profile and must handle a null result.
 */
fun completeUserProfileFetch(
    cont: CancellableContinuation<JSONObject?>
) {
    cont.resumeWith(Result.success(null))
}
