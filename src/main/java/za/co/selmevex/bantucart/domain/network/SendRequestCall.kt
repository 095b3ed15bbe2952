/*
 * Holds a request's parameters so that invoking the object from a coroutine hands them all
 * straight to NetworkService.sendRequestWithRetry, which reports through the callback.
 */
package za.co.selmevex.bantucart.domain.network

import za.co.selmevex.bantucart.domain.network.NetworkService.sendRequestWithRetry

private class SendRequestCall(
    private val method: String,
    private val url: String,
    private val body: String,
    private val headers: Map<String, String>,
    private val excludeAuth: Boolean,
    private val callback: (String?, Exception?) -> Unit
) {
    suspend operator fun invoke() {
        sendRequestWithRetry(method, url, body, headers, excludeAuth, callback)
    }
}
