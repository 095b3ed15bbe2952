package za.co.selmevex.bantucart.viewmodels

/**
 * Touches only isLoadingBanks; isLoading and error are left as they are.
 */
internal fun FinanceViewModel.clearBanksLoading() {
    _financeState.value = _financeState.value.copy(isLoadingBanks = false)
}
