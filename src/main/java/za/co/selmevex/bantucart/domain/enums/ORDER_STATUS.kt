package za.co.selmevex.bantucart.domain.enums

/**
 * Constant names are the strings fromString accepts, so renaming one changes which inputs parse.
 */
enum class ORDER_STATUS {
    None,
    Pending,
    Confirmed,
    ReadyForPickup,
    Assigned,
    PickedUp,
    InTransit,
    Delivered,
    Canceled,
    Refunded,
    Rejected,
    Shipped;

    // Companion object for custom methods
    companion object {
        // Convert a string to an ORDER_STATUS enum, returns null if invalid
        fun fromString(value: String): ORDER_STATUS? {
            // Only exact names match: "in_transit" or "in transit" return null rather than
            // InTransit.
            return values().find { it.name.equals(value.uppercase(), ignoreCase = true) }
        }

        // Get a list of statuses that a courier can update
        val courierUpdatableStatuses: List<ORDER_STATUS>
            get() = listOf(Assigned, PickedUp, InTransit, Delivered, Rejected)

        // Get a list of statuses that a courier can accept
        val courierAcceptableStatuses: List<ORDER_STATUS>
            get() = listOf(ReadyForPickup, Assigned)

        // Get a display name for the status
        fun getDisplayName(status: ORDER_STATUS): String {
            // The when is exhaustive, so a new constant will not compile until it gets a display
            // name here.
            return when (status) {
                None -> "No Status"
                Pending -> "Pending"
                Confirmed -> "Confirmed"
                ReadyForPickup -> "Ready for Pickup"
                Assigned -> "Assigned"
                PickedUp -> "Picked Up"
                InTransit -> "In Transit"
                Delivered -> "Delivered"
                Canceled -> "Canceled"
                Refunded -> "Refunded"
                Shipped -> "Shipped"
                Rejected -> "Rejected"
            }
        }
    }
}
