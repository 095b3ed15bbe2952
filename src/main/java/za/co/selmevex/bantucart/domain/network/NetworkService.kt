/*
 * Sends HTTP requests through Retrofit and hands the raw response text, or an exception, to a
 * caller-supplied callback. The get/post/put/delete/patch helpers start a coroutine on the IO
 * dispatcher that runs sendRequestWithRetry. That method attaches a bearer token from the
 * TokenRepository and refreshes it under refreshMutex when its expiry claim has passed. After a
 * 401 it refreshes once more and repeats the request a single time. Non-success responses become
 * exceptions whose message is pulled from the JSON error body. initialize must run first; until
 * then requests go out with no Authorization header.
 */
package za.co.selmevex.bantucart.domain.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.File
import java.time.LocalDateTime
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import kotlin.jvm.internal.Ref
import za.co.selmevex.amora.domain.network.ApiService
import za.co.selmevex.amora.domain.network.DynamicApi
import za.co.selmevex.amora.domain.network.PaginatedResponse
import za.co.selmevex.bantucart.domain.repositories.TokenRepository
import za.co.selmevex.bantucart.domain.utils.LocalDateTimeAdapter

object NetworkService {

    private const val baseUrl = "https://api.storefront.example/"
    /**
     * Set to true only by initialize. The request paths check it before reading tokenRepository,
     * so unauthenticated use works before setup.
     */
    internal var isInitialized = false
    /**
     * Assigned in initialize. Reading it earlier throws UninitializedPropertyAccessException. In
     * refreshAccessToken that exception is caught and the result becomes ("", false).
     */
    internal lateinit var tokenRepository: TokenRepository
    /**
     * Holds the refresh path handed to initialize, with the same default as that parameter.
     */
    internal var refreshEndpoint = "auth/token/refresh/"
    /**
     * Shared by the expiry check and the 401 handling in sendRequestWithRetry, so only one refresh
     * runs at a time. The Mutex is not reentrant, so refreshAccessToken must not take it itself.
     */
    internal val refreshMutex = Mutex()

    // The system property bantucart.baseUrl points the app at another backend, such as the
    // replacement in stubs/ on this machine.
    private val retrofit: Retrofit by lazy {
        // Built lazily on first use of api or apiService, so the system property is read only
        // once, at that moment. Converter order matters: the scalars converter comes first so
        // String responses arrive as raw text, and Gson handles the typed ApiService models.
        Retrofit.Builder()
            .baseUrl(System.getProperty("bantucart.baseUrl") ?: baseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * All string-based and multipart calls in this object go through this dynamic-URL interface.
     * The url arguments are resolved against the base URL.
     */
    internal val api: DynamicApi by lazy {
        retrofit.create(DynamicApi::class.java)
    }

    // Typed API service
    val apiService: ApiService by lazy {
        // Shares the same Retrofit instance, base URL and converters as api.
        retrofit.create(ApiService::class.java)
    }

    // Initialize method
    fun initialize(tokenRepo: TokenRepository, refreshUrl: String = "auth/token/refresh/") {
        // Calling this again replaces the repository and refresh path. Requests already under way
        // keep whatever token they have read.
        tokenRepository = tokenRepo
        refreshEndpoint = refreshUrl
        isInitialized = true
    }

    // Helper method to build request body
    private fun buildRequestBody(json: String?): RequestBody {
        // A null body becomes an empty JSON object, so POST, PUT and PATCH always send a body with
        // a JSON media type, whatever Content-Type header is set.
        val jsonString = json ?: "{}"
        return jsonString.toRequestBody("application/json".toMediaTypeOrNull())
    }

    // Check if token is expired
    internal fun isTokenExpired(token: String?): Boolean {
        // A missing token counts as expired, which sends the caller into a refresh attempt.
        if (token.isNullOrEmpty()) return true

        return try {
            val parts = token.split(".")
            // A token that is not three dot-separated parts (header, payload, signature) is
            // treated as expired rather than sent.
            if (parts.size != 3) return true

            // Only the middle payload segment is decoded, with the URL-safe Base64 alphabet. The
            // signature is not verified. Bad Base64 or bad JSON throws and lands in the catch,
            // which returns true.
            val payload = String(java.util.Base64.getUrlDecoder().decode(parts[1]))
            val json = org.json.JSONObject(payload)
            // The exp claim is in seconds and Date().time is in milliseconds, hence the factor.
            // For example exp = 100 gives 100000, so the token counts as expired from epoch
            // millisecond 100000 on. A missing exp throws and yields true.
            val exp = json.getLong("exp") * 1000
            Date().time >= exp
        } catch (e: Exception) {
            true
        }
    }

    // Refresh the access token using the stored refresh token
    internal fun refreshAccessToken(): Pair<String, Boolean> {
        return try {
            // A failure in the repository, including use before initialize, is caught below and
            // returns ("", false).
            val refreshToken = tokenRepository.getRefreshToken()

            // With no refresh token no request is made, and callers keep the old token or report
            // Unauthorized.
            if (refreshToken.isEmpty()) {
                // No refresh token, user needs to login again
                return "" to false
            }

            // The body is built as the JSON object {"refresh": <token>}.
            val json = JSONObject()
                .put("refresh", refreshToken)
                .toString()

            val requestBody = buildRequestBody(json)
            val headers = mutableMapOf<String, String>()
            headers["Content-Type"] = "application/json"

            var newToken: String? = null
            var shouldRetry = false

            // runBlocking blocks the calling thread, here an IO worker, until the refresh request
            // finishes. Callers hold refreshMutex for that whole time.
            runBlocking {
                try {
                    // shouldRetry becomes true only when the body parsed and contained "access",
                    // which refreshAccessTokenRequest also saves. A missing key throws inside this
                    // try and leaves it false.
                    val token = Ref.ObjectRef<String?>()
                    val success = Ref.BooleanRef()
                    // The Ref holders act as out-parameters that the call fills with the new token
                    // and the success flag. They are read back after it returns.
                    refreshAccessTokenRequest(requestBody, headers, token, success)
                    newToken = token.element
                    shouldRetry = success.element
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            (newToken ?: "") to shouldRetry
        } catch (e: Exception) {
            // Any failure outside the inner block also reports ("", false), so callers never see
            // an exception from this method.
            e.printStackTrace()
            "" to false
        }
    }

    // Main request method with a single retry after a token refresh
    internal suspend fun sendRequestWithRetry(
        method: String,
        url: String,
        body: String? = null,
        headers: Map<String, String>? = null,
        excludeAuth: Boolean = false,
        callback: (String?, Exception?) -> Unit,
        isRetry: Boolean = false
    ) {
        try {
            // Initialize headers
            val mutableHeaders = headers?.toMutableMap() ?: mutableMapOf()

            // Always add Accept header
            mutableHeaders["Accept"] = "*/*"

            // Add authorization header
            if (!excludeAuth && isInitialized) {
                // A null token is only refreshed here. It is never sent, because the let below
                // skips the header.
                var token = tokenRepository.getAccessToken()
                // Re-check under the lock and refresh if still expired
                if (isTokenExpired(token)) {
                    // The token is read again after taking the lock: a caller that waited while
                    // another refreshed sees the newly saved token and skips a second refresh. If
                    // the refresh fails, the expired token is still sent, and a 401 then leads to
                    // the retry path below.
                    refreshMutex.withLock {
                        token = tokenRepository.getAccessToken()
                        if (isTokenExpired(token)) {
                            val (newToken, success) = refreshAccessToken()
                            if (success) token = newToken
                        }
                    }
                }
                // The token is added with a "Bearer " prefix and overwrites any Authorization
                // header the caller passed.
                token?.let { mutableHeaders["Authorization"] = "Bearer $it" }
            }

            // Set default content type if not specified
            if (!mutableHeaders.containsKey("Content-Type")) {
                // A caller-supplied Content-Type is kept. This only sets the header, while the
                // body's own media type stays JSON.
                mutableHeaders["Content-Type"] = "application/json"
            }

            // Build request body
            val requestBody = buildRequestBody(body)

            // Make the call using the appropriate method using Retrofit
            val response = when (method.uppercase()) {
                "GET" -> {
                    // The method is upper-cased first, so "get" works. GET and DELETE send no body
                    // even when one is passed. Other verbs throw IllegalArgumentException, which
                    // the outer catch passes to the callback.
                    api.getRequest(url, mutableHeaders)
                }
                "POST" -> {
                    api.postRequest(url, requestBody, mutableHeaders)
                }
                "PUT" -> {
                    api.putRequest(url, requestBody, mutableHeaders)
                }
                "DELETE" -> {
                    api.deleteRequest(url, mutableHeaders)
                }
                "PATCH" -> {
                    api.patchRequest(url, requestBody, mutableHeaders)
                }
                else -> throw IllegalArgumentException("Unsupported method: $method")
            }

            // Check for unauthorized response
            if (response.code() == 401 && !isRetry && !excludeAuth) {
                // This runs only once per request. The retry passes isRetry = true, so a second
                // 401 falls through to the "Unauthorized" callback instead of refreshing again.
                // Only the success flag is used here. The new access token returned alongside
                // it is ignored. The lock is released before the retry, whose own expiry check
                // may take it again.
                val (_, shouldRetry) = refreshMutex.withLock { refreshAccessToken() }
                // The retry gets the headers built here. Its Authorization is replaced whenever
                // the repository returns a non-null token, and that token is the one the refresh
                // just saved.
                if (shouldRetry) {
                    sendRequestWithRetry(method, url, body, mutableHeaders, excludeAuth, callback, true)
                    return
                }

                // Reached when the refresh fails, for example when there is no refresh token. The
                // caller sees this plain message rather than the server's error body.
                callback(null, Exception("Unauthorized"))
                return
            }

            // Handle response
            if (response.isSuccessful) {
                // The body is the raw string from the scalars converter. It may be null for an
                // empty success response such as 204.
                callback(response.body(), null)
            } else {
                // Extract error message from response body
                val responseBody = response.errorBody()?.string() ?: response.message()
                // When there is no error body, the HTTP reason phrase is used as the message.
                var errorMessage = responseBody

                // Try to parse JSON error response
                try {
                    // A body that is not a JSON object (HTML, plain text, a JSON array) throws
                    // here, and the raw text is kept as the message.
                    val jsonObject = org.json.JSONObject(responseBody)
                    // Check for common error message fields
                    when {
                        // The first key found in the order detail, message, error wins. For
                        // {"message":"x","error":"y"} the message is "x".
                        jsonObject.has("detail") -> errorMessage = jsonObject.getString("detail")
                        jsonObject.has("message") -> errorMessage = jsonObject.getString("message")
                        jsonObject.has("error") -> errorMessage = jsonObject.getString("error")
                        // Check for field-specific validation errors
                        else -> {
                            // Collect all field-specific errors
                            val fieldErrors = mutableListOf<String>()
                            // Validation-style bodies are flattened in key iteration order. For
                            // example {"email":["required","invalid"],"age":5} becomes "email:
                            // required, email: invalid, age: 5".
                            jsonObject.keys().forEach { key ->
                                val value = jsonObject.get(key)
                                when (value) {
                                    is org.json.JSONArray -> {
                                        // Handle arrays of error messages
                                        for (i in 0 until value.length()) {
                                            fieldErrors.add("$key: ${value.getString(i)}")
                                        }
                                    }
                                    else -> {
                                        fieldErrors.add("$key: $value")
                                    }
                                }
                            }
                            // An empty object {} adds nothing, so the message stays the raw text
                            // "{}".
                            if (fieldErrors.isNotEmpty()) {
                                errorMessage = fieldErrors.joinToString(", ")
                            }
                        }
                    }
                } catch (e: Exception) {
                    // If JSON parsing fails, use the raw response body
                }

                // Create a more specific exception based on status code
                val exception = when (response.code()) {
                    // The status code only picks a prefix. The callback always receives a plain
                    // Exception, so callers have to tell cases apart by the message text.
                    400 -> Exception("Bad Request: ${errorMessage}")
                    // A 401 reaches this branch only on the retry itself or when excludeAuth is
                    // set. Other 401s are handled above.
                    401 -> Exception("Unauthorized: ${errorMessage}")
                    403 -> Exception("Forbidden: ${errorMessage}")
                    404 -> Exception("Not Found: ${errorMessage}")
                    500 -> Exception("Server Error: ${errorMessage}")
                    else -> Exception("Error ${response.code()}: ${errorMessage}")
                }

                callback(null, exception)
            }
        } catch (e: Exception) {
            // Network failures, converter errors and the unsupported-method error all end up here.
            // The callback runs on the IO thread, not the main thread.
            callback(null, e)
        }
    }

    // Public API methods
    fun sendRequest(
        method: String,
        url: String,
        body: String? = null,
        headers: Map<String, String>? = null,
        excludeAuth: Boolean = false,
        callback: (String?, Exception?) -> Unit
    ) {
        // A fresh scope is made for each call and is tied to no lifecycle. The method returns at
        // once and the request cannot be cancelled from here.
        CoroutineScope(Dispatchers.IO).launch {
            sendRequestWithRetry(method, url, body, headers, excludeAuth, callback)
        }
    }

    // Convenience methods for specific HTTP methods
    fun get(url: String, headers: Map<String, String>? = null, excludeAuth: Boolean = false,
            callback: (String?, Exception?) -> Unit) {
        // GET and DELETE always pass a null body.
        sendRequest("GET", url, null, headers, excludeAuth, callback)
    }

    fun post(url: String, body: String? = null, headers: Map<String, String>? = null,
             excludeAuth: Boolean = false, callback: (String?, Exception?) -> Unit) {
        sendRequest("POST", url, body, headers, excludeAuth, callback)
    }

    fun put(url: String, body: String? = null, headers: Map<String, String>? = null,
            excludeAuth: Boolean = false, callback: (String?, Exception?) -> Unit) {
        sendRequest("PUT", url, body, headers, excludeAuth, callback)
    }

    fun delete(url: String, headers: Map<String, String>? = null, excludeAuth: Boolean = false,
               callback: (String?, Exception?) -> Unit) {
        sendRequest("DELETE", url, null, headers, excludeAuth, callback)
    }

    fun patch(url: String, body: String? = null, headers: Map<String, String>? = null,
              excludeAuth: Boolean = false, callback: (String?, Exception?) -> Unit) {
        sendRequest("PATCH", url, body, headers, excludeAuth, callback)
    }

    // Logout method
    fun logout() {
        // Clearing runs in the background, so the tokens may still be present right after logout
        // returns. Failures are swallowed, and before initialize nothing is cleared.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                if (isInitialized) {
                    tokenRepository.clearTokens()
                }
            } catch (_: Exception) {
            }
        }
    }

    // Utility method for parsing paginated response
    fun <T> parsePaginatedResponse(json: String, clazz: Class<T>): PaginatedResponse<T>? {
        return try {
            // A new Gson with the LocalDateTime adapter is built on each call. It is separate from
            // the Gson converter used by Retrofit.
            val gson = GsonBuilder()
                .registerTypeAdapter(LocalDateTime::class.java, LocalDateTimeAdapter())
                .create()
            // Builds the full generic type PaginatedResponse<clazz>, so list items come back as
            // clazz rather than as generic maps. A parse failure returns null instead of throwing.
            val type = TypeToken.getParameterized(PaginatedResponse::class.java, clazz).type
            gson.fromJson(json, type)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * A member extension: it can be called only where NetworkService is in scope, for example
     * inside with(NetworkService).
     */
    fun Context.isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, or no capabilities reported for it, the answer is false.
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        // Both flags are required. A network that claims internet access but has not passed the
        // system's validation check, such as one behind a captive portal, counts as unavailable.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    // Multipart request method for file uploads
    fun sendMultipartRequest(
        url: String,
        fields: Map<String, String>,
        files: Map<String, File>,
        headers: Map<String, String>? = null,
        excludeAuth: Boolean = false,
        callback: (String?, Exception?) -> Unit
    ) {
        // Unlike sendRequestWithRetry, this path adds the stored token without an expiry check and
        // does not refresh or retry on a 401.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Initialize headers
                val mutableHeaders = headers?.toMutableMap() ?: mutableMapOf()

                // Always add Accept header
                mutableHeaders["Accept"] = "*/*"

                // Add authorization header
                if (!excludeAuth && isInitialized) {
                    // A null token sends no Authorization header. Any Authorization header the
                    // caller passed is overwritten when a token exists.
                    val token = tokenRepository.getAccessToken()
                    token?.let { mutableHeaders["Authorization"] = "Bearer $it" }
                }

                // Create multipart request body
                val requestBodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)

                // Add text fields
                fields.forEach { (key, value) ->
                    requestBodyBuilder.addFormDataPart(key, value)
                }

                // Add files
                files.forEach { (key, file) ->
                    val mediaType = when {
                        // The type comes only from the file extension, ignoring case. "photo.JPG"
                        // gives image/jpeg, "scan.pdf" gives application/octet-stream.
                        file.name.endsWith(".jpg", ignoreCase = true) || 
                        file.name.endsWith(".jpeg", ignoreCase = true) -> "image/jpeg"
                        file.name.endsWith(".png", ignoreCase = true) -> "image/png"
                        else -> "application/octet-stream"
                    }

                    // Each file part uses the file's own name. The file is read only when the
                    // request body is written, so a missing or unreadable file fails at send time
                    // and reaches the outer catch.
                    requestBodyBuilder.addFormDataPart(
                        key,
                        file.name,
                        file.asRequestBody(mediaType.toMediaTypeOrNull())
                    )
                }

                // Text fields are added before files, and each group follows its map's iteration
                // order.
                val multipartBody = requestBodyBuilder.build()

                // Make the multipart POST request
                val response = api.postMultipartRequest(url, multipartBody, mutableHeaders)

                // Handle response
                if (response.isSuccessful) {
                    // As with the JSON path, the raw response string is delivered, or null for an
                    // empty body.
                    callback(response.body(), null)
                } else {
                    // Extract error message from response body
                    val responseBody = response.errorBody()?.string() ?: response.message()
                    var errorMessage = responseBody

                    // Try to parse JSON error response
                    try {
                        val jsonObject = JSONObject(responseBody)
                        when {
                            jsonObject.has("detail") -> errorMessage = jsonObject.getString("detail")
                            jsonObject.has("message") -> errorMessage = jsonObject.getString("message")
                            jsonObject.has("error") -> errorMessage = jsonObject.getString("error")
                            else -> {
                                val fieldErrors = mutableListOf<String>()
                                jsonObject.keys().forEach { key ->
                                    val value = jsonObject.get(key)
                                    when (value) {
                                        is org.json.JSONArray -> {
                                            for (i in 0 until value.length()) {
                                                fieldErrors.add("$key: ${value.getString(i)}")
                                            }
                                        }
                                        else -> fieldErrors.add("$key: $value")
                                    }
                                }
                                if (fieldErrors.isNotEmpty()) {
                                    errorMessage = fieldErrors.joinToString(", ")
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // If JSON parsing fails, use the raw response body
                    }

                    val exception = when (response.code()) {
                        400 -> Exception("Bad Request: $errorMessage")
                        401 -> Exception("Unauthorized: $errorMessage")
                        403 -> Exception("Forbidden: $errorMessage")
                        404 -> Exception("Not Found: $errorMessage")
                        // The multipart paths add their own message for 413. Otherwise the error
                        // handling matches sendRequestWithRetry.
                        413 -> Exception("File too large: $errorMessage")
                        500 -> Exception("Server Error: $errorMessage")
                        else -> Exception("Error ${response.code()}: $errorMessage")
                    }

                    callback(null, exception)
                }
            } catch (e: Exception) {
                callback(null, e)
            }
        }
    }

    // Multipart PUT request method
    fun sendPutMultipartRequest(
        url: String,
        fields: Map<String, String>,
        files: Map<String, File>,
        headers: Map<String, String>? = null,
        excludeAuth: Boolean = false,
        callback: (String?, Exception?) -> Unit
    ) {
        // Same steps as sendMultipartRequest, but sent with putMultipartRequest. It also reads the
        // stored token as is, with no refresh or retry.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Initialize headers
                val mutableHeaders = headers?.toMutableMap() ?: mutableMapOf()

                // Always add Accept header
                mutableHeaders["Accept"] = "*/*"

                // Add authorization header
                if (!excludeAuth && isInitialized) {
                    // A null token leaves the request without an Authorization header unless the
                    // caller supplied one.
                    val token = tokenRepository.getAccessToken()
                    token?.let { mutableHeaders["Authorization"] = "Bearer $it" }
                }

                // Create multipart request body
                val requestBodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)

                // Add text fields
                fields.forEach { (key, value) ->
                    requestBodyBuilder.addFormDataPart(key, value)
                }

                // Add files
                files.forEach { (key, file) ->
                    val mediaType = when {
                        // The extension check is the same as in the POST variant, so both methods
                        // label the same file the same way.
                        file.name.endsWith(".jpg", ignoreCase = true) || 
                        file.name.endsWith(".jpeg", ignoreCase = true) -> "image/jpeg"
                        file.name.endsWith(".png", ignoreCase = true) -> "image/png"
                        else -> "application/octet-stream"
                    }

                    requestBodyBuilder.addFormDataPart(
                        key,
                        file.name,
                        file.asRequestBody(mediaType.toMediaTypeOrNull())
                    )
                }

                val multipartBody = requestBodyBuilder.build()

                // Make the multipart PUT request
                val response = api.putMultipartRequest(url, multipartBody, mutableHeaders)

                // Handle response
                if (response.isSuccessful) {
                    // The callback runs on the IO thread, so callers must switch threads
                    // themselves before touching UI.
                    callback(response.body(), null)
                } else {
                    // Extract error message from response body
                    val responseBody = response.errorBody()?.string() ?: response.message()
                    var errorMessage = responseBody

                    // Try to parse JSON error response
                    try {
                        val jsonObject = JSONObject(responseBody)
                        when {
                            jsonObject.has("detail") -> errorMessage = jsonObject.getString("detail")
                            jsonObject.has("message") -> errorMessage = jsonObject.getString("message")
                            jsonObject.has("error") -> errorMessage = jsonObject.getString("error")
                            else -> {
                                val fieldErrors = mutableListOf<String>()
                                jsonObject.keys().forEach { key ->
                                    val value = jsonObject.get(key)
                                    when (value) {
                                        is org.json.JSONArray -> {
                                            for (i in 0 until value.length()) {
                                                fieldErrors.add("$key: ${value.getString(i)}")
                                            }
                                        }
                                        else -> fieldErrors.add("$key: $value")
                                    }
                                }
                                if (fieldErrors.isNotEmpty()) {
                                    errorMessage = fieldErrors.joinToString(", ")
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // If JSON parsing fails, use the raw response body
                    }

                    val exception = when (response.code()) {
                        400 -> Exception("Bad Request: $errorMessage")
                        401 -> Exception("Unauthorized: $errorMessage")
                        403 -> Exception("Forbidden: $errorMessage")
                        404 -> Exception("Not Found: $errorMessage")
                        413 -> Exception("File too large: $errorMessage")
                        500 -> Exception("Server Error: $errorMessage")
                        else -> Exception("Error ${response.code()}: $errorMessage")
                    }

                    callback(null, exception)
                }
            } catch (e: Exception) {
                callback(null, e)
            }
        }
    }

}
