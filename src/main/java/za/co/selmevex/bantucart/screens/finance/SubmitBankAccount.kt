/*
 * Sends the form's current values to the view model's account creation, fixing currency to ZAR and
 * relaying success or error to the caller's callbacks.
 */
package za.co.selmevex.bantucart.screens.finance

import androidx.compose.runtime.MutableState

import za.co.selmevex.bantucart.domain.models.PaystackBank
import za.co.selmevex.bantucart.viewmodels.FinanceViewModel

internal fun submitBankAccount(
    viewModel: FinanceViewModel,
    onAdded: () -> Unit,
    onError: (String) -> Unit,
    accountNumber: MutableState<String>,
    selectedBank: MutableState<PaystackBank?>,
    accountName: MutableState<String>
) {
    // A bank must be selected before this call, because a null selectedBank throws here.
    viewModel.createBankAccount(
        accountNumber = accountNumber.value,
        bankCode = selectedBank.value!!.code,
        accountName = accountName.value,
        currency = "ZAR",
        onSuccess = { onAdded() },
        onError = { onError(it) }
    )
}
