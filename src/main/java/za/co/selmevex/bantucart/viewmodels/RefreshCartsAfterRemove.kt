/*
 * After a removal, delegates straight to refreshCarts with no extra work.
 */
package za.co.selmevex.bantucart.viewmodels

internal suspend fun CartViewModel.refreshCartsAfterRemove() {
    refreshCarts()
}
