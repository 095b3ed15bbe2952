/*
 * Checks with the server whether a cart's checkout payment, found by reference, succeeded. A
 * failed request or unparseable reply goes to onError, while a parsed reply with status "success"
 * reloads carts and then calls onSuccess.
 */
package za.co.selmevex.bantucart.viewmodels

import org.json.JSONObject
import za.co.selmevex.bantucart.domain.network.NetworkService
import za.co.selmevex.bantucart.domain.models.CheckoutCallbackResponse
import java.util.UUID

internal fun verifyCheckoutCallbackAction(
    cartId: UUID,
    reference: String,
    model: CartViewModel,
    onSuccess: (CheckoutCallbackResponse) -> Unit,
    onError: (String) -> Unit
) {
    NetworkService.get("cart/checkout/callback/${cartId}/?reference=$reference") { response, exception ->
        if (exception != null) {
            onError(exception.message ?: "Failed to verify payment")
            return@get
        }

        try {
            val callbackResponse = CheckoutCallbackResponse.fromJson(JSONObject(response.toString()))
            // Any other status, such as "pending", passes the server's message to onError instead.
            if (callbackResponse.status == "success") {
                model.refreshCarts()
                onSuccess(callbackResponse)
            } else {
                onError(callbackResponse.message)
            }
        } catch (parseException: Exception) {
            // Also catches exceptions thrown by refreshCarts or onSuccess.
            onError("Failed to parse callback response: ${parseException.message}")
        }
    }
}
