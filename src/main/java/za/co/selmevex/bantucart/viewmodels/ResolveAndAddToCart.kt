/*
 * Picks the cart for the given id, else the default cart, else a newly created default cart. It
 * then adds the product to that cart if one results and refreshes the carts.
 */
package za.co.selmevex.bantucart.viewmodels

import java.util.UUID
import za.co.selmevex.bantucart.domain.models.Cart
import za.co.selmevex.bantucart.domain.models.Product

private suspend fun CartViewModel.resolveAndAddToCart(cartId: UUID?, product: Product) {
    var cart = cartId?.let { cartRepository.findCartById(it) }

    if (cart == null) {
        cart = cartRepository.findDefaultCart() ?: createDefaultCart(product)
    }

    cart?.let {
        addCartItemToCart(it, product)
    }

   refreshCarts()
}
