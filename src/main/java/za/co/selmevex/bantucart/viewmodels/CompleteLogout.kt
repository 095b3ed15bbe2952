/*
 * Logs out by clearing the view model's stored user data and then the network session, resuming
 * with true, or false if either step throws.
 */
package za.co.selmevex.bantucart.viewmodels

import kotlinx.coroutines.CancellableContinuation
import za.co.selmevex.bantucart.domain.network.NetworkService

suspend fun completeLogout(
    model: AuthViewModel,
    cont: CancellableContinuation<Boolean>
) {
    try {
        // Clear local auth state
        model.clearAllUserData()

        NetworkService.logout()

        cont.resumeWith(Result.success(true))
    } catch (e: Exception) {
        cont.resumeWith(Result.success(false))
    }
}
