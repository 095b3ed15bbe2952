/*
 * Builds a multipart form POST from text fields and files, adds a bearer token unless auth is
 * excluded, and sends it through NetworkService.api. An expired token is refreshed beforehand
 * under the shared refresh mutex, and a 401 reply triggers a refresh followed by a full resend
 * through sendMultipartRequest. Results and errors go to the callback instead of being returned,
 * and error bodies are condensed into one readable message.
 */
package za.co.selmevex.bantucart.domain.network

import java.io.File
import kotlinx.coroutines.sync.withLock
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun performMultipartRequest(
	headers: MutableMap<String, String>?,
	excludeAuth: Boolean,
	fields: Map<String, String>,
	files: Map<String, File>,
	url: String,
	callback: (String?, Exception?) -> Unit
) {
	try {
		val finalHeaders: MutableMap<String, String> = (headers?.toMutableMap() ?: mutableMapOf())
			.apply {
				put("Accept", "*/*")
			}

		if (!excludeAuth && NetworkService.isInitialized) {
			var currentToken: String? = NetworkService.tokenRepository.getAccessToken()
			if (NetworkService.isTokenExpired(currentToken)) {
				NetworkService.refreshMutex.withLock {
					// The token is read again after taking the lock, because a coroutine that held
					// the lock may already have refreshed it; this avoids a second refresh call.
					currentToken = NetworkService.tokenRepository.getAccessToken()
					if (NetworkService.isTokenExpired(currentToken)) {
						val (newToken, success) = NetworkService.refreshAccessToken()
						if (success) {
							currentToken = newToken
						}
					}
				}
			}
			// If the refresh failed, the old expired token is still sent, and a 401 reply then
			// leads to the retry path below.
			currentToken?.let { finalHeaders["Authorization"] = "Bearer $it" }
		}

		val multipartBodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)

		// Add text parts
		for ((key, value) in fields) {
			multipartBodyBuilder.addFormDataPart(key, value)
		}

		// Add file parts
		for ((key, file) in files) {
			// Each file is sent as octet-stream and named by its file name.
			val mediaType = "application/octet-stream".toMediaTypeOrNull()
			val requestBody = file.asRequestBody(mediaType)
			multipartBodyBuilder.addFormDataPart(key, file.name, requestBody)
		}

		val multipartBody = multipartBodyBuilder.build()

		val response = NetworkService.api.postMultipartRequest(url, multipartBody, finalHeaders)

		// A 401 when auth is excluded falls through to the generic error branch instead.
		if (response.code() == 401 && !excludeAuth) {
			var shouldRetry = false
			NetworkService.refreshMutex.withLock {
				val (_, success) = NetworkService.refreshAccessToken()
				if (success) {
					shouldRetry = true
					NetworkService.sendMultipartRequest(url, fields, files, finalHeaders, excludeAuth, callback) // Retry
				}
			}
			if (!shouldRetry) callback(null, Exception("Unauthorized"))
		} else if (response.isSuccessful) {
			callback(response.body(), null)
		} else {
			val errorBody = response.errorBody()?.string() ?: response.message()
			var extractedMessage = errorBody

			try {
				val json = JSONObject(errorBody)
				if (json.has("detail")) {
					extractedMessage = json.getString("detail")
				} else if (json.has("message")) {
					extractedMessage = json.getString("message")
				} else {
					// Example: {"email":["required","bad"]} yields "email: required, email: bad".
					val errors = mutableListOf<String>()
					for (key in json.keys()) {
						val value = json.get(key)
						if (value is JSONArray) {
							for (i in 0 until value.length()) {
								errors.add("$key: ${value.getString(i)}")
							}
						} else {
							errors.add("$key: $value")
						}
					}
					if (errors.isNotEmpty()) {
						extractedMessage = errors.joinToString(", ")
					}
				}
			} catch (e: Exception) {
				// Not JSON, use string as is
			}

			// Example: a 404 with body {"detail":"No cart"} becomes "Not Found: No cart".
			val exception = when (response.code()) {
				400 -> Exception("Bad Request: $extractedMessage")
				401 -> Exception("Unauthorized: $extractedMessage")
				403 -> Exception("Forbidden: $extractedMessage")
				404 -> Exception("Not Found: $extractedMessage")
				500 -> Exception("Server Error: $extractedMessage")
				else -> Exception("Error ${response.code()}: $extractedMessage")
			}

			callback(null, exception)
		}

	} catch (e: Exception) {
		// Failures while building the body, refreshing or sending are reported here instead of
		// being thrown.
		callback(null, e)
	}
}
