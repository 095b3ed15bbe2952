/*
 * Declares Retrofit calls to arbitrary URLs, one method per HTTP verb, with request headers
 * supplied per call as a map. Every method returns the body as a Response of String, so callers
 * check the status and parse the payload themselves. Multipart bodies have separate POST and PUT
 * methods.
 */
package za.co.selmevex.amora.domain.network

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Url

interface DynamicApi {
    @GET
    suspend fun getRequest(@Url url: String, @HeaderMap headers: Map<String, String>): Response<String>

    @POST
    suspend fun postRequest(
        @Url url: String,
        @Body body: RequestBody,
        @HeaderMap headers: Map<String, String>
    ): Response<String>

@POST
suspend fun postMultipartRequest(
    @Url url: String,
    @retrofit2.http.Body body: MultipartBody,
    @retrofit2.http.HeaderMap headers: Map<String, String>
): Response<String>

    @PUT
    suspend fun putMultipartRequest(
        @Url url: String,
        @Body body: MultipartBody,
        @HeaderMap headers: Map<String, String>
    ): Response<String>

    @PUT
    suspend fun putRequest(
        @Url url: String,
        @Body body: RequestBody,
        @HeaderMap headers: Map<String, String>
    ): Response<String>

    @PATCH
    suspend fun patchRequest(
        @Url url: String,
        @Body body: RequestBody,
        @HeaderMap headers: Map<String, String>
    ): Response<String>

    @DELETE
    suspend fun deleteRequest(
        @Url url: String,
        @HeaderMap headers: Map<String, String>
    ): Response<String>
}
