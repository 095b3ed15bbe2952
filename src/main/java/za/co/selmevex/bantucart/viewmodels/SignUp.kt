/*
 * Posts signup data to an endpoint chosen by group and passes the raw response body, or an "Error:
 * " message, to onResult on the main thread.
 */
package za.co.selmevex.bantucart.viewmodels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import za.co.selmevex.bantucart.domain.network.NetworkService

fun signUp(
    group: String,
    json: JSONObject,
    model: AuthViewModel,
    onResult: (String) -> Unit
) {
    // excludeAuth is set because no tokens exist yet during signup.
    NetworkService.post(
        "auth/signup/$group/",
        json.toString(),
        excludeAuth = true
    ) { response, error ->
        model.viewModelScope.launch(Dispatchers.Main) {
            // If both response and error are null, onResult is never called.
            if (error != null) {
                onResult("Error: ${error.message}")
            } else if (response != null) {
                onResult(response)
            }
        }
    }
}
