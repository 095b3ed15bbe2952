/*
 * Clears the view model's stored user data and then logs out through NetworkService, resuming the
 * waiting continuation with true on success or false if either step throws.
 */
package za.co.selmevex.bantucart.viewmodels

import kotlinx.coroutines.CancellableContinuation
import za.co.selmevex.bantucart.domain.network.NetworkService
import kotlin.coroutines.resume

internal class LogoutAfterRegistration(

                                       private val cont: CancellableContinuation<Boolean>,
                                       private val model: AuthViewModel
) {
    suspend fun run() {
        try {
            model.clearAllUserData()
            NetworkService.logout()

            cont.resume(true)
        } catch (e: Exception) {
            cont.resume(false)
        }
    }
}
