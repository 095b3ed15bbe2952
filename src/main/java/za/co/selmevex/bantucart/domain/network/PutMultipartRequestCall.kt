/*
 * Sends a multipart PUT request through NetworkService's api and reports the result to the
 * callback as either a response body or an exception. invoke copies the caller's headers and adds
 * a bearer token from tokenRepository, refreshing it under the shared refreshMutex when it has
 * expired. It then builds form parts from the text fields and files and sends them. A 401 triggers
 * another refresh under the same mutex and hands the request to sendPutMultipartRequest; other
 * failures become exceptions whose message is taken from the error body. Any exception thrown
 * along the way goes to the callback instead of propagating.
 */
package za.co.selmevex.bantucart.domain.network

import java.io.File
import kotlinx.coroutines.sync.withLock
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONArray
import org.json.JSONObject
import za.co.selmevex.bantucart.domain.network.NetworkService.api
import za.co.selmevex.bantucart.domain.network.NetworkService.isInitialized
import za.co.selmevex.bantucart.domain.network.NetworkService.isTokenExpired
import za.co.selmevex.bantucart.domain.network.NetworkService.refreshAccessToken
import za.co.selmevex.bantucart.domain.network.NetworkService.refreshMutex
import za.co.selmevex.bantucart.domain.network.NetworkService.sendPutMultipartRequest
import za.co.selmevex.bantucart.domain.network.NetworkService.tokenRepository

private class PutMultipartRequestCall(
    private val headers: Map<String, String>?,
    private val excludeAuth: Boolean,
    private val fields: Map<String, String>,
    private val files: Map<String, File>,
    private val url: String,
    private val callback: (String?, Exception?) -> Unit
) {
    suspend operator fun invoke() {
        try {
            // Works on a copy, so the caller's map is left as it is; this Accept value replaces
            // any Accept header the caller supplied.
            val requestHeaders = headers?.toMutableMap() ?: mutableMapOf()
            requestHeaders["Accept"] = "*/*" // accept all response types

            // With excludeAuth set, or before NetworkService is initialized, the request goes out
            // without an Authorization header.
            if (!excludeAuth && isInitialized) {
                var token = tokenRepository.getAccessToken()
                if (isTokenExpired(token)) {
                    refreshMutex.withLock {
                        // Re-check under the lock: another request may already have refreshed the token
                        token = tokenRepository.getAccessToken()
                        if (isTokenExpired(token)) {
                            val (newToken, success) = refreshAccessToken()
                            if (success) token = newToken
                        }
                    }
                }
                // If the repository returns null and no refresh replaced it, the header is left
                // out; when a refresh fails, the expired token is still sent.
                token?.let { requestHeaders["Authorization"] = "Bearer $it" }
            }

            val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)

            fields.forEach { (key, value) ->
                multipartBuilder.addFormDataPart(key, value)
            }

            files.forEach { (key, file) ->
                val requestBody = file.asRequestBody("application/octet-stream".toMediaTypeOrNull())
                multipartBuilder.addFormDataPart(key, file.name, requestBody)
            }

            val multipartBody = multipartBuilder.build()
            val response = api.putMultipartRequest(url, multipartBody, requestHeaders)

            // This refresh runs without checking the token's expiry. When excludeAuth is set, a
            // 401 instead falls through to the error mapping below as "Unauthorized: ...".
            if (response.code() == 401 && !excludeAuth) {
                // Refresh the token once and resend the request if the refresh worked
                var retrySuccess = false
                refreshMutex.withLock {
                    val (_, refreshed) = refreshAccessToken()
                    if (refreshed) {
                        retrySuccess = true
                        sendPutMultipartRequest(url, fields, files, requestHeaders, false, callback)
                    }
                }
                // Reached only when the refresh fails; the server's error text is not passed on in
                // this case.
                if (!retrySuccess) {
                    callback(null, Exception("Unauthorized"))
                }
            } else {
                if (response.isSuccessful) {
                    callback(response.body(), null)
                } else {
                    // Falls back to the HTTP status message when there is no error body.
                    val rawError = response.errorBody()?.string() ?: response.message()
                    var parsedMessage = rawError

                    try {
                        val json = JSONObject(rawError)
                        // "detail" wins over "message". Otherwise every key is listed: for
                        // example, {"email":["required"]} yields "email: required", which a 400
                        // turns into "Bad Request: email: required".
                        parsedMessage = when {
                            json.has("detail") -> json.getString("detail")
                            json.has("message") -> json.getString("message")
                            else -> {
                                val messages = mutableListOf<String>()
                                for (key in json.keys()) {
                                    val value = json.get(key)
                                    if (value is JSONArray) {
                                        for (i in 0 until value.length()) {
                                            messages.add("$key: ${value.getString(i)}")
                                        }
                                    } else {
                                        messages.add("$key: $value")
                                    }
                                }
                                if (messages.isNotEmpty()) messages.joinToString(", ") else rawError
                            }
                        }
                    } catch (_: Exception) {
                        // Not JSON, use raw error
                    }

                    val userFriendlyException = when (response.code()) {
                        400 -> Exception("Bad Request: $parsedMessage")
                        401 -> Exception("Unauthorized: $parsedMessage")
                        403 -> Exception("Forbidden: $parsedMessage")
                        404 -> Exception("Not Found: $parsedMessage")
                        500 -> Exception("Server Error: $parsedMessage")
                        else -> Exception("Error ${response.code()}: $parsedMessage")
                    }

                    callback(null, userFriendlyException)
                }
            }
        } catch (e: Exception) {
            callback(null, e)
        }
    }
}
