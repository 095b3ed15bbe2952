package za.co.selmevex.bantucart.state.courier

import za.co.selmevex.bantucart.domain.models.Courier

/**
 * Represents the different states of the courier registration process.
 * This sealed class allows us to model the UI state as a finite set of states,
 * making it easier to handle different UI scenarios in a type-safe way.
 */
sealed class CourierRegistrationState {
    /**
     * Initial state before any registration attempt has been made.
     */
    object Idle : CourierRegistrationState()
    
    /**
     * State while the registration request is in progress.
     * Useful for showing loading indicators.
     */
    object Loading : CourierRegistrationState()
    
    /**
     * State when registration is successful.
     * @param courier The newly registered courier.
     */
    data class Success(val courier: Courier) : CourierRegistrationState()
    
    /**
     * State when an error occurs during registration.
     * @param message Human-readable error message.
     */
    data class Error(val message: String) : CourierRegistrationState()
}
