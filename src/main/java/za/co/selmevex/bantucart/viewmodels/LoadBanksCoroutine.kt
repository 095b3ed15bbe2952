/*
 * Turns a bank-list response into the finance state's bank list, keeping only entries that are
 * active and not deleted. Each state write switches to the main dispatcher, and every failure path
 * clears isLoadingBanks while leaving banks as they were.
 */
package za.co.selmevex.bantucart.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import za.co.selmevex.bantucart.domain.models.PaystackBank

private suspend fun FinanceViewModel.loadBanksCoroutine(error: Exception?, response: String?) {
        try {
            if (error != null) {
                withContext(Dispatchers.Main) {
                    _financeState.value = _financeState.value.copy(isLoadingBanks = false)
                }
                return
            }

            // A null response with no error returns here without touching the state.
            if (response == null) return

            val root = JSONObject(response)
            // A missing or non-boolean status counts as false.
            if (!root.optBoolean("status", false)) {
                withContext(Dispatchers.Main) {
                    _financeState.value = _financeState.value.copy(isLoadingBanks = false)
                }
                return
            }

            val dataArray = root.getJSONArray("data")
            val list = mutableListOf<PaystackBank>()
            for (i in 0 until dataArray.length()) {
                val obj = dataArray.getJSONObject(i)
                // A missing "active" counts as true and a missing "is_deleted" as false, so an
                // entry with neither key is kept.
                if (obj.optBoolean("active", true) && !obj.optBoolean("is_deleted", false)) {
                    list.add(PaystackBank.fromJson(obj))
                }
            }

            // The filtered list replaces banks outright, so an empty data array gives an empty
            // list.
            withContext(Dispatchers.Main) {
                _financeState.value = _financeState.value.copy(
                    banks = list,
                    isLoadingBanks = false
                )
            }
        } catch (e: Exception) {
            // Parse failures, such as a missing "data" array, end here.
            withContext(Dispatchers.Main) {
                _financeState.value = _financeState.value.copy(isLoadingBanks = false)
            }
        }
}
