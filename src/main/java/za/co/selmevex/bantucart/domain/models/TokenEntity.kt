/*
 * Pairs a numeric id with two strings, access and refresh, as one immutable value.
 */
package za.co.selmevex.bantucart.domain.models

data class TokenEntity(
    val id: Long,
    val access: String,
    val refresh: String
)
