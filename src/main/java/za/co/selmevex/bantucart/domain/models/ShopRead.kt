/*
 * Holds a shop's id, name and an optional rank that defaults to null.
 */
package za.co.selmevex.bantucart.domain.models

import java.util.UUID

data class ShopRead(
    val id: UUID,
    val name: String,
    val rank: String? =null
)
