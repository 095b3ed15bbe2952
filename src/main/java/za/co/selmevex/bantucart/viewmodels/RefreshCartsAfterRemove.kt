package za.co.selmevex.bantucart.viewmodels

private suspend fun CartViewModel.refreshCartsAfterRemove() {
    // Re-reads the cart list so it shows the removal.
    refreshCarts()
}
