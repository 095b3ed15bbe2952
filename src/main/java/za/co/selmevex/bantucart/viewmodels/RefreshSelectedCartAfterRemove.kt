/*
 * After a removal, delegates straight to refreshSelectedCart with no extra work.
 */
package za.co.selmevex.bantucart.viewmodels

internal suspend fun CartViewModel.refreshSelectedCartAfterRemove() {
    refreshSelectedCart()
}
