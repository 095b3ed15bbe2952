/*
 * Holds one page of results, with a total count and optional next and previous links.
 */
package za.co.selmevex.bantucart.domain.network

data class PaginatedResponse<T>(
    val count: Int,
    val next: String?,
    val previous: String?,
    val results: List<T>
)
