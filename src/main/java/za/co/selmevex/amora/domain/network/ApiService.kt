/*
 * Declares a Retrofit endpoint that fetches one numbered page of users from the users/ path.
 */
package za.co.selmevex.amora.domain.network

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import za.co.selmevex.bantucart.domain.models.User

interface ApiService {

    @GET("users/")
    suspend fun getUsers(
        @Query("page") page: Int,
    ): Response<PaginatedResponse<User>>

}
