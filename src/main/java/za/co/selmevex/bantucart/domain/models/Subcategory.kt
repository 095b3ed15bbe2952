/*
 * Links a named, slugged subcategory to its Category. Because it is not a data class, equality is
 * by reference.
 */
package za.co.selmevex.bantucart.domain.models

import java.util.UUID

class Subcategory(
    val id: UUID,
    val category: Category,
    val name: String,
    val slug: String
)
