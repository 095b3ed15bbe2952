/*
 * Applies a profile-update response to the current user and hands the parsed JSON back to a
 * suspended caller. Fields missing from the response keep the current user's values, and the
 * merged user is saved and republished. The continuation is resumed with the JSON, or with null
 * after an error, absent data or unparseable text.
 */
package za.co.selmevex.bantucart.viewmodels

import kotlinx.coroutines.CancellableContinuation
import org.json.JSONObject
import za.co.selmevex.bantucart.domain.models.User
import kotlin.coroutines.resume

internal class UserProfileUpdate(

                                 private val responseData: String?,
                                 private val error: Exception?,
                                 private val cont: CancellableContinuation<JSONObject?>,
                                 private val model: AuthViewModel
) {
    suspend fun run() {
        // A transport error yields null without touching the stored or published user.
        if (error != null) {
            cont.resume(null)
            return
        }

        // The trailing elvis only fires when responseData is null, because otherwise this block
        // returns the Unit from resume, which is not null.
        responseData?.let { data ->
            try {
                val jsonResponse = JSONObject(data)

                // Get current user and update with new values
                val currentUser = model._user.value
                // With no current user nothing is saved, yet the parsed response is still returned
                // to the caller.
                currentUser?.let { user ->

                    val updatedUser = User(
                        id = user.id,
                        username = jsonResponse.optString("username", user.username),
                        first_name = jsonResponse.optString("first_name", user.first_name),
                        last_name = jsonResponse.optString("last_name", user.last_name),
                        email = jsonResponse.optString("email", user.email),
                        group = user.group,
                        // An explicit JSON null reads as empty text, not as the word "null".
                        profile_img = if (jsonResponse.opt("profile_img") == JSONObject.NULL) "" else jsonResponse.optString("profile_img", user.profile_img),
                        bio = if (jsonResponse.opt("bio") == JSONObject.NULL) "" else jsonResponse.optString("bio", user.bio)
                    )

                    // Save the updated user
                    model.userRepository.saveUser(updatedUser)

                    // Publish the updated user
                    model._user.value = updatedUser

                }
                cont.resume(jsonResponse)

            } catch (e: Exception) {
                e.printStackTrace()
                // Malformed JSON or a throwing saveUser both end here, so the caller gets null.
                cont.resume(null)
            }
        } ?: cont.resume(null)
    }
}
