/*
 * Holds a subscription package's id, name and description.
 */
package za.co.selmevex.bantucart.domain.models

import java.util.UUID

data class ReadSubscriptionPackage (
    val id: UUID,
    val package_name: String,
    val package_description: String
)
