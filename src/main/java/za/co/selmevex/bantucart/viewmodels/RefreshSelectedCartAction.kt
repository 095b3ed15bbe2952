/*
 * Hands a refresh of only the selected cart to the given CartViewModel.
 */
package za.co.selmevex.bantucart.viewmodels

internal fun refreshSelectedCartAction(model: CartViewModel) {
    model.refreshSelectedCart()
}
