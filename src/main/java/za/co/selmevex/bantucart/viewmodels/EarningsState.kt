/*
 * Immutable earnings screen state holding time-series and paginated history results, each null
 * until loaded, plus a loading flag and an optional error message.
 */
package za.co.selmevex.bantucart.viewmodels

import za.co.selmevex.bantucart.domain.models.EarningsTimeSeriesResponse
import za.co.selmevex.bantucart.domain.models.PaginatedEarningsHistory

data class EarningsState(
    val timeSeriesData: EarningsTimeSeriesResponse? = null,
    val historyData: PaginatedEarningsHistory? = null,
    val isLoading: Boolean = false,
    val error: String? = null
)
