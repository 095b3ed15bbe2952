/*
 * Links one product to a cart by UUID, with a quantity that can change later, as can the cart.
 */
package za.co.selmevex.bantucart.domain.models.data_models

import java.util.UUID

data class CartItemData(
    val id: UUID,
    var cart: UUID,
    val product: UUID,
    var qty: Int,
)
