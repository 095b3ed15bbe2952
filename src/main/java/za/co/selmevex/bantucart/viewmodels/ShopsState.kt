/*
 * Holds shop performance data with loading and error flags; the defaults mean nothing is loaded
 * yet.
 */
package za.co.selmevex.bantucart.viewmodels

import za.co.selmevex.bantucart.domain.models.ShopPerformanceResponse

data class ShopsState (
    val shopPerformance: ShopPerformanceResponse? = null,
    val isLoading: Boolean = false,
    val error: String? = null
)
