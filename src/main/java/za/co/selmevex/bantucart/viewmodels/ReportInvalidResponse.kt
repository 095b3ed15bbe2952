/*
 * Passes the callback one fixed message for a missing server reply.
 */
package za.co.selmevex.bantucart.viewmodels

internal fun reportInvalidResponse(onError: (String) -> Unit) {
    onError("Invalid response from server")
}
