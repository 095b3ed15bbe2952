/*
 * Reports the exception's message, or a fallback when it has none.
 */
package za.co.selmevex.bantucart.viewmodels

internal fun showUpdateError(onError: (String) -> Unit, error: Exception) {
    onError(error.message ?: "Failed to update address")
}
