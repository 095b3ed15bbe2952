package za.co.selmevex.bantucart.viewmodels

/**
 * UI State for NetworkMarketer Progress
 */
data class NetworkMarketerProgressState(
    val salesTarget: Int = 0,
    val leadsGenerated: Int = 0,
    val conversionRate: Int = 0,
    val totalEarnings: java.math.BigDecimal = java.math.BigDecimal.ZERO,
    val activeLeads: Int = 0,
    val teamSize: Int = 0,
    val isLoading: Boolean = false,
    val error: String? = null
)
