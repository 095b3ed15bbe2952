package za.co.selmevex.bantucart.state.courier

import za.co.selmevex.bantucart.domain.models.Vehicle

/**
 * Represents the different states of a vehicle request.
 * This sealed class allows us to model the UI state as a finite set of states,
 * making it easier to handle different UI scenarios in a type-safe way.
 */
sealed class VehicleState {
    /**
     * Initial state before any request has been made.
     */
    object Idle : VehicleState()
    
    /**
     * State while the request is in progress.
     * Useful for showing loading indicators.
     */
    object Loading : VehicleState()
    
    /**
     * State when the request is successful.
     * @param vehicle The resulting vehicle.
     */
    data class Success(val vehicle: Vehicle) : VehicleState()
    
    /**
     * State when an error occurs during the request.
     * @param message Human-readable error message.
     */
    data class Error(val message: String) : VehicleState()
}
