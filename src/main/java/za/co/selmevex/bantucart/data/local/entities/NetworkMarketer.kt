package za.co.selmevex.bantucart.data.local.entities

import java.util.UUID
import za.co.selmevex.bantucart.domain.models.User

/**
 * A row of network_marketers. The parameter order is the column order NetworkMarketerDao_Impl
 * binds and reads; the enums are stored by constant name. A marketer built without an id gets a
 * fresh random UUID string.
 */
data class NetworkMarketer(
    val id: String = UUID.randomUUID().toString(),
    val createdAt: String? = null,
    val referralToken: String,
    val idType: IdType?,
    val idNumber: String,
    val idDocument: String? = null,
    val proofResidence: String? = null,
    val status: Status?,
    val isActive: Boolean,
    val user: User,
    val approvedBy: String,
    val qr_code: String? = null
) {
    enum class IdType { ID, Passport }

    enum class Status { application, pending, blocked, inactive, approved }
}
