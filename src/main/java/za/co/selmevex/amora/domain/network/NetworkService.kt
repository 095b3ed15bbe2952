/*
 * Wraps one Retrofit client for a JSON API and runs requests on IO coroutines, passing either the
 * raw response string or an Exception to a callback. Every request method funnels into a shared
 * path that sets Accept and a default Content-Type, and attaches a Bearer token from the token
 * repository, refreshing it first when its JWT exp claim has passed. On a first 401 the token is
 * refreshed again and the request is resent once. Non-2xx bodies become exception messages built
 * from detail, message or per-field errors. initialize must run first, or requests carry no
 * Authorization header.
 */
package za.co.selmevex.amora.domain.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.io.File
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import za.co.selmevex.bantucart.domain.repositories.TokenRepository
import za.co.selmevex.bantucart.domain.utils.LocalDateTimeAdapter

object NetworkService {

    /**
     * Set only by initialize; every read of it sits behind isInitialized or inside a try, except
     * in logout, which therefore needs initialize to have run.
     */
    private lateinit var tokenRepository: TokenRepository
    /**
     * Path relative to baseUrl that refreshAccessToken posts the refresh token to; initialize may
     * replace it.
     */
    private var refreshEndpoint: String = "auth/token/refresh/"
    /**
     * Gates token handling in both request paths, so calls made before initialize go out
     * unauthenticated instead of touching the unset repository.
     */
    private var isInitialized = false
    private const val baseUrl = "https://api.storefront.example/"

    /**
     * Scalars is registered before Gson, so endpoints declared as Response<String> get the raw
     * body text and any other types fall through to Gson.
     */
    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    internal val api: DynamicApi by lazy { retrofit.create(DynamicApi::class.java) }

    val apiService: ApiService by lazy { retrofit.create(ApiService::class.java) }

    fun initialize(tokenRepo: TokenRepository, refreshUrl: String = "auth/token/refresh/") {
        tokenRepository = tokenRepo
        refreshEndpoint = refreshUrl
        isInitialized = true
    }

    /**
     * A null body becomes the literal "{}", so POST, PUT and PATCH always send a JSON object; GET
     * and DELETE build this body but never pass it.
     */
    private fun buildRequestBody(json: String?): RequestBody =
        (json ?: "{}").toRequestBody("application/json".toMediaTypeOrNull())

    // Reads the "exp" claim from the JWT payload; any malformed token counts as expired
    private fun isTokenExpired(token: String?): Boolean {
        // Null or empty counts as expired, which makes the caller try a refresh before sending.
        if (token.isNullOrEmpty()) return true
        return try {
            val parts = token.split(".")
            // A JWT is header.payload.signature, so anything without exactly three dot-separated
            // parts is treated as expired.
            if (parts.size != 3) return true

            val payload = String(Base64.getUrlDecoder().decode(parts[1]), Charsets.UTF_8)
            val json = JSONObject(payload)
            // The exp claim is in seconds and is scaled to milliseconds to compare with the clock;
            // exp 100 becomes 100000, so the token counts as expired from 100000 ms onward. A
            // missing exp throws and lands in the catch.
            val exp = json.getLong("exp") * 1000
            System.currentTimeMillis() >= exp
        } catch (e: Exception) {
            true
        }
    }

    /**
     * Returns the new access token and whether the refresh worked; every failure path returns ("",
     * false), so callers must check the flag rather than the string.
     */
    private fun refreshAccessToken(): Pair<String, Boolean> {
        return try {
            val refreshToken = tokenRepository.getRefreshToken()
            // Without a stored refresh token no network call is made.
            if (refreshToken.isEmpty()) return "" to false

            val requestBody = JSONObject().put("refresh", refreshToken).toString()
            val body = buildRequestBody(requestBody)
            val headers = mapOf("Content-Type" to "application/json")

            var newAccessToken: String? = null
            var success = false

            // Blocks the calling thread until the refresh response arrives; both request paths
            // call this from an IO coroutine, so the outgoing request waits for the new token.
            runBlocking {
                val response = api.postRequest(refreshEndpoint, body, headers)
                if (response.isSuccessful) {
                    response.body()?.let { json ->
                        val access = JSONObject(json).getString("access")
                        // Stores the token before returning, so later calls read the fresh value
                        // from the repository.
                        tokenRepository.updateAccessToken(access)
                        newAccessToken = access
                        success = true
                    }
                }
            }

            (newAccessToken ?: "") to success
        } catch (e: Exception) {
            e.printStackTrace()
            "" to false
        }
    }

    private suspend fun sendRequestWithRetry(
        method: String,
        url: String,
        body: String? = null,
        headers: Map<String, String>? = null,
        excludeAuth: Boolean = false,
        callback: (response: String?, error: Exception?) -> Unit,
        isRetry: Boolean = false
    ) {
        try {
            // Copies the caller's map so their headers are never mutated; Accept is always
            // overwritten, even if the caller set it.
            val updatedHeaders = (headers?.toMutableMap() ?: mutableMapOf()).apply {
                this["Accept"] = "*/*"
            }

            if (!excludeAuth && isInitialized) {
                var accessToken = tokenRepository.getAccessToken()
                // Refresh happens before sending, so an expired token costs one refresh call
                // rather than a guaranteed 401.
                if (isTokenExpired(accessToken)) {
                    val (newToken, refreshed) = refreshAccessToken()
                    // When the refresh fails, the old (possibly expired) token is still sent and
                    // the server's 401 drives the retry branch below.
                    if (refreshed) accessToken = newToken
                }
                accessToken?.let { updatedHeaders["Authorization"] = "Bearer $accessToken" }
            }

            // A caller-supplied Content-Type is kept; otherwise JSON is assumed.
            if (!updatedHeaders.containsKey("Content-Type")) {
                updatedHeaders["Content-Type"] = "application/json"
            }

            val requestBody = buildRequestBody(body)
            // The method is upper-cased, so "get" and "GET" behave the same; an unknown verb
            // throws and reaches the caller through the outer catch.
            val response: Response<String> = when (method.uppercase()) {
                "GET" -> api.getRequest(url, updatedHeaders)
                "POST" -> api.postRequest(url, requestBody, updatedHeaders)
                "PUT" -> api.putRequest(url, requestBody, updatedHeaders)
                "PATCH" -> api.patchRequest(url, requestBody, updatedHeaders)
                "DELETE" -> api.deleteRequest(url, updatedHeaders)
                else -> throw IllegalArgumentException("Unsupported method: $method")
            }

            // On the first 401, refresh the token once and repeat the request
            if (response.code() == 401 && !isRetry && !excludeAuth) {
                val (_, refreshed) = refreshAccessToken()
                // The resend passes updatedHeaders, but its Authorization is overwritten with the
                // refreshed token, because refreshed can only be true once initialize has set the
                // repository.
                if (refreshed) return sendRequestWithRetry(method, url, body, updatedHeaders, excludeAuth, callback, isRetry = true)
                return callback(null, Exception("Unauthorized"))
            }

            if (response.isSuccessful) {
                callback(response.body(), null)
            } else {
                // Falls back to the HTTP status message when there is no error body.
                val errorBody = response.errorBody()?.string() ?: response.message()
                val parsedMessage = try {
                    val jsonObject = JSONObject(errorBody)
                    when {
                        // Keys are checked in order, so a body holding both detail and message
                        // reports only detail.
                        jsonObject.has("detail") -> jsonObject.getString("detail")
                        jsonObject.has("message") -> jsonObject.getString("message")
                        jsonObject.has("error") -> jsonObject.getString("error")
                        else -> {
                            // Otherwise every key is listed, with arrays expanded one entry each:
                            // {"email":["required","invalid"],"age":3} yields "email: required,
                            // email: invalid, age: 3", in the order keys() returns them.
                            val fieldErrors = mutableListOf<String>()
                            val keys = jsonObject.keys()
                            while (keys.hasNext()) {
                                val key = keys.next()
                                val value = jsonObject.get(key)
                                if (value is JSONArray) {
                                    for (i in 0 until value.length()) fieldErrors.add("$key: ${value.getString(i)}")
                                } else fieldErrors.add("$key: $value")
                            }
                            // An empty object such as {} has no fields, so the raw body text is
                            // used.
                            if (fieldErrors.isNotEmpty()) fieldErrors.joinToString(", ") else errorBody
                        }
                    }
                } catch (_: Exception) { errorBody }

                // Known codes get a readable prefix; any other code keeps its number, for example
                // 422 gives "Error 422: email: required".
                val errorException = when (response.code()) {
                    400 -> Exception("Bad Request: $parsedMessage")
                    401 -> Exception("Unauthorized: $parsedMessage")
                    403 -> Exception("Forbidden: $parsedMessage")
                    404 -> Exception("Not Found: $parsedMessage")
                    500 -> Exception("Server Error: $parsedMessage")
                    else -> Exception("Error ${response.code()}: $parsedMessage")
                }
                callback(null, errorException)
            }
        } catch (e: Exception) {
            callback(null, e)
        }
    }

    fun sendRequest(
        method: String,
        url: String,
        body: String? = null,
        headers: Map<String, String>? = null,
        excludeAuth: Boolean = false,
        callback: (response: String?, error: Exception?) -> Unit
    ) {
        // Each call launches its own coroutine on Dispatchers.IO, so the callback runs on a
        // background thread and must switch threads itself to touch UI.
        CoroutineScope(Dispatchers.IO).launch {
            sendRequestWithRetry(method, url, body, headers, excludeAuth, callback)
        }
    }

    // Convenience methods
    fun get(url: String, headers: Map<String, String>? = null, excludeAuth: Boolean = false, callback: (String?, Exception?) -> Unit) =
        sendRequest("GET", url, null, headers, excludeAuth, callback)

    fun post(url: String, body: String? = null, headers: Map<String, String>? = null, excludeAuth: Boolean = false, callback: (String?, Exception?) -> Unit) =
        sendRequest("POST", url, body, headers, excludeAuth, callback)

    fun put(url: String, body: String? = null, headers: Map<String, String>? = null, excludeAuth: Boolean = false, callback: (String?, Exception?) -> Unit) =
        sendRequest("PUT", url, body, headers, excludeAuth, callback)

    fun delete(url: String, headers: Map<String, String>? = null, excludeAuth: Boolean = false, callback: (String?, Exception?) -> Unit) =
        sendRequest("DELETE", url, null, headers, excludeAuth, callback)

    fun patch(url: String, body: String? = null, headers: Map<String, String>? = null, excludeAuth: Boolean = false, callback: (String?, Exception?) -> Unit) =
        sendRequest("PATCH", url, body, headers, excludeAuth, callback)

    fun logout() {
        // Clears tokens off the caller's thread; the next authenticated request finds no token,
        // and the refresh then fails for lack of a refresh token.
        CoroutineScope(Dispatchers.IO).launch {
            tokenRepository.clearTokens()
        }
    }

    fun <T> parsePaginatedResponse(json: String, clazz: Class<T>): PaginatedResponse<T>? {
        return try {
            // A new Gson is built on each call, with an adapter registered so LocalDateTime fields
            // can be read.
            val gson = com.google.gson.GsonBuilder()
                .registerTypeAdapter(java.time.LocalDateTime::class.java, LocalDateTimeAdapter())
                .create()
            // Builds the runtime type PaginatedResponse<clazz>, so Gson knows the element type
            // that erasure would otherwise hide.
            val type = com.google.gson.reflect.TypeToken.getParameterized(PaginatedResponse::class.java, clazz).type
            gson.fromJson<PaginatedResponse<T>>(json, type)
        } catch (e: Exception) {
            e.printStackTrace()
            // Malformed JSON or an adapter failure yields null instead of an exception.
            null
        }
    }

    /**
     * Declared inside the object, so it is callable only where NetworkService is in scope, for
     * example within with(NetworkService).
     */
    fun Context.isNetworkAvailable(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetwork ?: return false
        val capabilities = cm.getNetworkCapabilities(network) ?: return false
        // VALIDATED means the system confirmed that the network actually reaches the internet, not
        // merely that it is connected.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    /**
     * Unlike sendRequest, this path never sets Content-Type: OkHttp takes it from the multipart
     * body, including its boundary.
     */
    fun sendMultipartRequest(
        url: String,
        fields: Map<String, String>,
        files: Map<String, File>,
        headers: Map<String, String>? = null,
        excludeAuth: Boolean = false,
        isRetry: Boolean = false,
        callback: (response: String?, error: Exception?) -> Unit
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val updatedHeaders = (headers?.toMutableMap() ?: mutableMapOf()).apply { this["Accept"] = "*/*" }

                // Same pre-send refresh as sendRequestWithRetry, so an expired token is renewed
                // before the upload starts.
                if (!excludeAuth && isInitialized) {
                    var accessToken = tokenRepository.getAccessToken()
                    if (isTokenExpired(accessToken)) {
                        val (newToken, refreshed) = refreshAccessToken()
                        if (refreshed) accessToken = newToken
                    }
                    accessToken?.let { updatedHeaders["Authorization"] = "Bearer $accessToken" }
                }

                val multipartBuilder = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)

                // Text fields are added before files, so each appears as a plain form part under
                // its key.
                fields.forEach { (key, value) -> multipartBuilder.addFormDataPart(key, value) }
                files.forEach { (key, file) ->
                    val mediaType = "application/octet-stream".toMediaTypeOrNull()
                    // Each file is streamed as octet-stream under its map key, with the file's own
                    // name as the part filename.
                    multipartBuilder.addFormDataPart(key, file.name, file.asRequestBody(mediaType))
                }

                val requestBody = multipartBuilder.build()
                val response = api.postMultipartRequest(url, requestBody, updatedHeaders)

                // The first 401 here triggers a refresh and one resend of the whole multipart
                // request; the resend's isRetry sends a second 401 to the error branch below.
                if (response.code() == 401 && !isRetry && !excludeAuth) {
                    val (_, refreshed) = refreshAccessToken()
                    // The resend is a fresh sendMultipartRequest call, which launches a new
                    // coroutine and rebuilds the body by reading each file again.
                    if (refreshed) return@launch sendMultipartRequest(url, fields, files, updatedHeaders, excludeAuth, true, callback)
                    return@launch callback(null, Exception("Unauthorized"))
                }

                if (response.isSuccessful) {
                    callback(response.body(), null)
                } else {
                    val errorBody = response.errorBody()?.string() ?: response.message()
                    val parsedMessage = try {
                        val jsonObject = JSONObject(errorBody)
                        // This parser checks only detail and message, so a body like {"error":"x"}
                        // falls into the field listing and reads "error: x".
                        when {
                            jsonObject.has("detail") -> jsonObject.getString("detail")
                            jsonObject.has("message") -> jsonObject.getString("message")
                            else -> {
                                val fieldErrors = mutableListOf<String>()
                                val keys = jsonObject.keys()
                                while (keys.hasNext()) {
                                    val key = keys.next()
                                    val value = jsonObject.get(key)
                                    if (value is JSONArray) for (i in 0 until value.length()) fieldErrors.add("$key: ${value.getString(i)}")
                                    else fieldErrors.add("$key: $value")
                                }
                                if (fieldErrors.isNotEmpty()) fieldErrors.joinToString(", ") else errorBody
                            }
                        }
                    } catch (_: Exception) { errorBody }

                    val errorException = when (response.code()) {
                        400 -> Exception("Bad Request: $parsedMessage")
                        401 -> Exception("Unauthorized: $parsedMessage")
                        403 -> Exception("Forbidden: $parsedMessage")
                        404 -> Exception("Not Found: $parsedMessage")
                        500 -> Exception("Server Error: $parsedMessage")
                        else -> Exception("Error ${response.code()}: $parsedMessage")
                    }
                    callback(null, errorException)
                }
            } catch (e: Exception) { callback(null, e) }
        }
    }
}
