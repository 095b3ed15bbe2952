package za.co.selmevex.bantucart.viewmodels

/**
 * Data class for marketer progress metrics
 */
data class NetworkMarketerProgressData(
    val salesTarget: Int,
    val leadsGenerated: Int,
    val conversionRate: Int,
    val totalEarnings: java.math.BigDecimal,
    val activeLeads: Int,
    val teamSize: Int
)
