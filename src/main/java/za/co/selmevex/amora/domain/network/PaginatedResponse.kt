/*
 * Holds one page of results with the total count and nullable links to adjacent pages.
 */
package za.co.selmevex.amora.domain.network

data class PaginatedResponse<T>(
    val count: Int,
    val next: String?,
    val previous: String?,
    val results: List<T>
)
