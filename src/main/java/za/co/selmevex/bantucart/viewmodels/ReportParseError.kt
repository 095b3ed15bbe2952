/*
 * Passes the callback a parse failure message carrying the exception's text.
 */
package za.co.selmevex.bantucart.viewmodels

internal fun reportParseError(onError: (String) -> Unit, e: Exception) {
    onError("Failed to parse response: ${e.message}")
}
