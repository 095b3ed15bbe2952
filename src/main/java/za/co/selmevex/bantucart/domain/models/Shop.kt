/*
 * Holds a shop's identity and text. The address, images, rank and approval_status default to null.
 */
package za.co.selmevex.bantucart.domain.models

import java.util.UUID

data class Shop(
    val id: UUID,
    val name: String,
    val description: String,
    val about: String,
    val address: Address? = null,
    val image: String? = null,
    val background: String? = null,
    val rank: String? = null,
    val approval_status: String? = null
)
