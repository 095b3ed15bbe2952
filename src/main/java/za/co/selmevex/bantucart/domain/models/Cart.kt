/*
 * Holds a user's cart for one shop, with its items and order state; checkout_metadata keeps raw
 * Gson JSON values by key and may be null.
 */
package za.co.selmevex.bantucart.domain.models

import com.google.gson.JsonElement

import java.util.UUID

import za.co.selmevex.bantucart.domain.enums.ORDER_STATUS

data class Cart(
    var id: UUID,
    val title: String,
    var date_created: String?,
    var last_modified: String?,
    var user: UUID,
    val items: List<CartItem> = listOf(),
    var is_checked_out: Boolean = false,
    var order_status: ORDER_STATUS,
    var shop: UUID,
    var checkout_metadata: Map<String, JsonElement>? = null,
)
