package za.co.selmevex.bantucart.viewmodels

/**
 * Clears isLoading, not isLoadingBanks; existing accounts are kept.
 */
internal fun FinanceViewModel.setBankAccountsError(error: Exception) {
    _financeState.value = _financeState.value.copy(
        isLoading = false,
        error = error.message ?: "Failed to load bank accounts"
    )
}
