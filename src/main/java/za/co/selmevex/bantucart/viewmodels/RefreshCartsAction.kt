/*
 * Hands a full cart refresh to the given CartViewModel.
 */
package za.co.selmevex.bantucart.viewmodels

internal fun refreshCartsAction(model: CartViewModel) {
    model.refreshCarts()
}
