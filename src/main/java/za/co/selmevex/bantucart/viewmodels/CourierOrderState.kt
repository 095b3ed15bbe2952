/*
 * Immutable snapshot of courier screen state: available and assigned carts, a loading flag and an
 * optional error.
 */
package za.co.selmevex.bantucart.viewmodels

import za.co.selmevex.bantucart.domain.models.Cart

data class CourierOrderState(
    val availableOrders: List<Cart> = emptyList(),
    val assignedOrders: List<Cart> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null
)
