/*
 * Stores the parsed accounts and summary and clears isLoading and any error; isLoadingBanks and
 * transactions stay as they are.
 */
package za.co.selmevex.bantucart.viewmodels

import za.co.selmevex.bantucart.domain.models.MyAccountResponse

internal fun FinanceViewModel.setBankAccounts(myAccountResponse: MyAccountResponse) {
    _financeState.value = _financeState.value.copy(
        accounts = myAccountResponse.accounts,
        summary = myAccountResponse.summary,
        isLoading = false,
        error = null
    )
}
