package za.co.selmevex.bantucart.viewmodels

import kotlinx.coroutines.CancellableContinuation
import org.json.JSONObject

/**
 * Resumes with the fetched profile, or with null when the request failed or its body is not a JSON
 * object.
 */
fun completeUserProfileFetch(
    response: String?,
    cont: CancellableContinuation<JSONObject?>
) {
    cont.resumeWith(Result.success(response?.let { runCatching { JSONObject(it) }.getOrNull() }))
}
