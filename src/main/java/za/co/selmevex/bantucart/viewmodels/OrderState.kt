/*
 * Holds orders, a loading flag and an optional error message, all defaulting to empty.
 */
package za.co.selmevex.bantucart.viewmodels

import za.co.selmevex.bantucart.domain.models.Cart

data class OrderState(
    val orders: List<Cart> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null
)
