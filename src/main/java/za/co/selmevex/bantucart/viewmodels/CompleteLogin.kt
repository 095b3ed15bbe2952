/*
 * Finishes a login request: it turns the raw response or error into a User, stores the tokens and
 * user through the AuthViewModel's repositories, updates its state and resumes the waiting
 * coroutine. Every failure path sets _loginError and resumes with null, so callers treat null as
 * failure and read the message from _loginError.
 */
package za.co.selmevex.bantucart.viewmodels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import za.co.selmevex.bantucart.domain.models.TokenEntity
import za.co.selmevex.bantucart.domain.models.User
import za.co.selmevex.bantucart.utils.NotificationManager

suspend fun completeLogin(
    model: AuthViewModel,
    error: Exception?,
    response: String?,
    cont: CancellableContinuation<User?>
) {
    try {
        // An error wins over any response body.
        if (error != null) {
            val errorMessage = error.message
                ?: "Login failed. Please check your credentials and try again."
            
            model._loginError.value = errorMessage
            cont.resumeWith(Result.success(null))
            return
        }
        
        if (response == null) {
            model._loginError.value = "Login failed. Please try again."
            cont.resumeWith(Result.success(null))
            return
        }
        
        try {
            // The body must be an object with string fields access and refresh and an object user;
            // a missing key throws into the catch below.
            val json = JSONObject(response)
            val access = json.getString("access")
            val refresh = json.getString("refresh")

            // Tokens are saved before the user is parsed, so a malformed user field still leaves
            // the tokens stored.
            model.tokenRepository.saveTokens(
                TokenEntity(
                    1L,
                    access,
                    refresh
                )
            )

            val userJson = json.getJSONObject("user")
            val user = User.fromJson(userJson)
            model.userRepository.saveUser(user)
            model._user.value = user
            model._loginError.value = null
            
            // Register device token for push notifications after successful login
            model.appContext?.let { context ->
                model.viewModelScope.launch(Dispatchers.IO) {
                    // Runs in the background after the continuation resumes, and a failure here is
                    // only printed without changing the login result.
                    try {
                        NotificationManager.registerDeviceToken(context, force = true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            
            cont.resumeWith(Result.success(user))
            
        } catch (jsonException: Exception) {
            model._loginError.value = "Invalid response from server. Please try again."
            cont.resumeWith(Result.success(null))
        }
        
    } catch (e: Exception) {
        model._loginError.value = "An unexpected error occurred. Please try again."
        cont.resumeWith(Result.success(null))
    }
}
