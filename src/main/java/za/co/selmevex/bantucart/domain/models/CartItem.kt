/*
 * Holds one cart line: a product, its quantity and owning cart.
 */
package za.co.selmevex.bantucart.domain.models

import java.util.UUID

data class CartItem(
    val id: UUID,
    var cart: UUID,
    val product: Product,
    var qty: Int
)
