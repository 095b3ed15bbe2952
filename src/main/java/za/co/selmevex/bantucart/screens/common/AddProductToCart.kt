/*
 * Forwards a product and cart id to CartViewModel.addToCart, suspending until that call returns.
 */
package za.co.selmevex.bantucart.screens.common

import java.util.UUID
import za.co.selmevex.bantucart.domain.models.Product
import za.co.selmevex.bantucart.viewmodels.CartViewModel

suspend fun addProductToCart(model: CartViewModel, cartId: UUID, product: Product) {
    model.addToCart(cartId, product)
}
