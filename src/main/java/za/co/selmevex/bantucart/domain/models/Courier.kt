/*
 * Courier record; omitting id generates a new random UUID string for each instance.
 */
package za.co.selmevex.bantucart.domain.models

import java.util.UUID

data class Courier(
    val id: String = UUID.randomUUID().toString(),
    val userId: String,
    val isActive: Boolean = true,
    val addressId: String,
    val idDocumentPath: String? = null,
    val licensePath: String? = null
)
