/*
 * Represents exactly one state of a vehicle operation; only Success carries a Vehicle and only
 * Error a message.
 */
package za.co.selmevex.bantucart.viewmodels

import za.co.selmevex.bantucart.domain.models.Vehicle

/**
 * Sealed class for vehicle handling states.
 */
sealed class VehicleState {
    object Idle : VehicleState()
    object Loading : VehicleState()
    data class Success(val vehicle: Vehicle) : VehicleState()
    data class Error(val message: String) : VehicleState()
}
