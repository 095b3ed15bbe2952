/*
 * Immutable dashboard screen state: the dashboard data (null until loaded), a loading flag and an
 * optional error.
 */
package za.co.selmevex.bantucart.viewmodels

import za.co.selmevex.bantucart.domain.models.NetworkMarketerDashboard

data class DashboardState(
    val dashboard: NetworkMarketerDashboard? = null,
    val isLoading: Boolean = false,
    val error: String? = null
)
