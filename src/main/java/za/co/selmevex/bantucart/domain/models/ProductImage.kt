/*
 * Holds one product image's id, image string and upload date.
 */
package za.co.selmevex.bantucart.domain.models

import java.time.LocalDate
import java.util.UUID

data class ProductImage(
    val id: UUID,
    val image: String,
    val upload_date: LocalDate
)
