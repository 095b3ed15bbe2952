package za.co.selmevex.bantucart.viewmodels

private suspend fun CartViewModel.refreshSelectedCartAfterRemove() {
    // Re-reads the selected cart so its state shows the removal.
    refreshSelectedCart()
}
