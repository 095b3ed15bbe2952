package za.co.selmevex.bantucart.viewmodels

/**
 * Touches only isBanksLoading; isLoading and error are left as they are.
 */
internal fun FinanceViewModel.clearBanksLoading() {
    _financeState.value = _financeState.value.copy(isBanksLoading = false)
}
