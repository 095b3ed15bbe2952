/*
 * Immutable category record; not a data class, so equality is by reference.
 */
package za.co.selmevex.bantucart.domain.models

import java.util.UUID

class Category (
    val id: UUID,
    val name: String,
    val slug: String
)
