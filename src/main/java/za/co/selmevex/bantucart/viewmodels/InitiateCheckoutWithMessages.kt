/*
 * Requests checkout for one cart over the network and reports the result through callbacks.
 * onError receives a user-facing message and onSuccess receives the parsed CheckoutResponse.
 */
package za.co.selmevex.bantucart.viewmodels

import java.util.UUID
import org.json.JSONObject
import za.co.selmevex.bantucart.domain.network.NetworkService
import za.co.selmevex.bantucart.domain.models.CheckoutResponse

fun CartViewModel.initiateCheckoutWithMessages(
    cartId: UUID,
    onError: (String) -> Unit,
    onSuccess: (CheckoutResponse) -> Unit
) {
    val url = "cart/checkout/$cartId/"
    NetworkService.get(
        url,
        callback = { response, error ->
            if (error != null) {
                // Known server error texts are matched case-insensitively as substrings and the
                // first matching branch wins. Otherwise the raw message is used, or a generic text
                // when it is null.
                val msg = when {
                    error.message?.contains("Buyer address is required", ignoreCase = true) == true  ->
                        "Please add a delivery address before checkout"
                    error.message?.contains("Seller address is required", ignoreCase = true) == true ->
                        "Shop address is missing. Please contact support."
                    error.message?.contains("Cannot checkout a cart with no products", ignoreCase = true) == true ->
                        "Your cart is empty"
                    error.message?.contains("Checked out carts", ignoreCase = true) == true ->
                        "This cart has already been checked out"
                    else -> error.message ?: "Failed to initiate checkout"
                }
                onError(msg)
                // Returns early so a failed request never reaches parsing.
                return@get
            }

            try {
                // A malformed body or a failing fromJson is caught below and reported through
                // onError.
                val json = JSONObject(response.toString())
                val checkoutResponse = CheckoutResponse.fromJson(json)
                // onSuccess runs inside the try, so an exception it throws is also reported
                // through onError.
                onSuccess(checkoutResponse)
            } catch (e: Exception) {
                onError("Failed to parse checkout response: ${e.message}")
            }
        }
    )
}
