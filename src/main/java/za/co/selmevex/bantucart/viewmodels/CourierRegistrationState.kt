package za.co.selmevex.bantucart.viewmodels

import za.co.selmevex.bantucart.domain.models.Courier

/**
 * Same states as the class in the state.courier package; the two are distinct types, so a value of
 * one does not match the other in a when expression.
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
