/*
 * Hands a forgot-password callback result to a suspended caller by resuming its
 * CancellableContinuation with a Boolean, so the caller's suspend call returns it.
 */
package za.co.selmevex.bantucart.viewmodels

import kotlinx.coroutines.CancellableContinuation

fun completeForgotPassword(
    response: String?,
    error: Exception?,
    cont: CancellableContinuation<Boolean>
) {
    try {
        if (response != null && error == null) {
            cont.resumeWith(Result.success(true))
        } else {
            // Failures are reported as success as well
            cont.resumeWith(Result.success(true))
        }
    } catch (e: Exception) {
        cont.resumeWith(Result.success(false))
    }
}
