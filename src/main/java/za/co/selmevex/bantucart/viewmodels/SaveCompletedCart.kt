/*
 * Persists a completed cart and reloads the carts before invoking onSuccess.
 */
package za.co.selmevex.bantucart.viewmodels

import za.co.selmevex.bantucart.domain.models.Cart

private suspend fun CartViewModel.saveCompletedCart(completedCart: Cart, onSuccess: () -> Unit) {
    cartRepository.updateCart(cart = completedCart)

    refreshCarts()

    onSuccess()

}
