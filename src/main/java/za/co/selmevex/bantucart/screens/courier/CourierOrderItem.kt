package za.co.selmevex.bantucart.screens.courier

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import za.co.selmevex.bantucart.domain.models.Cart
import za.co.selmevex.bantucart.viewmodels.AuthViewModel
import za.co.selmevex.bantucart.viewmodels.OrderViewModel

/**
 * A card for displaying individual delivery order items in the courier dashboard.
 * Includes actions to accept, reject, or update the status of the order.
 *
 * @param items The carts representing the courier's orders.
 * @param authViewModel ViewModel for auth actions.
 * @param orderViewModel ViewModel for order actions.
 * @param showStatusUpdateDialog State holder to activate the status update dialog.
 */
class CourierOrderItem(
    private val items: List<Cart>,
    private val authViewModel: AuthViewModel,
    private val orderViewModel: OrderViewModel,
    private val showStatusUpdateDialog: MutableState<Cart?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Remembered so the same no-op lambda instance is passed on every recomposition.
        val emptyOnNavigateToDetails = remember { { } }
        // Accepting and rejecting only happen when a user is signed in
        val onAcceptOrder = remember(authViewModel, orderViewModel, item) {
            {
                // The user is read when the action fires, not at composition, so a later sign-in
                // or sign-out is seen.
                val userId = authViewModel.user.value?.id
                if (userId != null) {
                    // With no signed-in user the tap does nothing; the id is sent as a string.
                    orderViewModel.acceptOrder(item.id, userId.toString())
                }
            }
        }
        val onRejectOrder = remember(authViewModel, orderViewModel, item) {
            {
                val userId = authViewModel.user.value?.id
                if (userId != null) {
                    orderViewModel.rejectOrder(item.id, userId.toString())
                }
            }
        }

        // Keyed on item only, because the state holder is fixed for this instance.
        val openStatusDialog = remember(item) {
            {
                // A non-null cart opens the status dialog for that order.
                showStatusUpdateDialog.value = item
            }
        }

        CourierOrderCard(
            item = item,
            onNavigateToDetails = emptyOnNavigateToDetails,
            onAcceptOrder = onAcceptOrder,
            onRejectOrder = onRejectOrder,
            onUpdateStatus = openStatusDialog
        )
    }
}
