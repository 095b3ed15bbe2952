/*
 * Replaces the selected cart and its item list with a freshly fetched cart.
 */
package za.co.selmevex.bantucart.viewmodels

import za.co.selmevex.bantucart.domain.models.Cart

private fun CartViewModel.applyFreshCart(freshCart: Cart){
    _selectedCart.value = freshCart
    _cartItems.value = freshCart.items
}
