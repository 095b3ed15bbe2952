/*
 * Defines fixed text labels for the courier home page as top-level composable lambdas, each
 * showing one Text.
 */
package za.co.selmevex.bantucart.screens.courier

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The RowScope receiver matches the content slot of a Material3 Button. Being top-level values,
 * these lambdas are created once rather than on every recomposition.
 */
val viewAvailableOrdersLabel: @Composable RowScope.() -> Unit = { Text("View Available Orders") }
val myCurrentDeliveriesLabel: @Composable RowScope.() -> Unit = { Text("My Current Deliveries") }
val editProfileLabel: @Composable RowScope.() -> Unit = { Text("Edit Profile") }
val logoutLabel: @Composable RowScope.() -> Unit = { Text("Logout") }
val acceptLabel: @Composable RowScope.() -> Unit = { Text("Accept") }
val rejectLabel: @Composable RowScope.() -> Unit = { Text("Reject") }
val updateStatusLabel: @Composable RowScope.() -> Unit = { Text("Update Status") }
val viewDetailsLabel: @Composable RowScope.() -> Unit = { Text("View Details") }
val updateLabel: @Composable RowScope.() -> Unit = { Text("Update") }
val cancelLabel: @Composable RowScope.() -> Unit = { Text("Cancel") }
/**
 * With no RowScope receiver, this fits slots typed as plain composable lambdas, such as a dialog
 * title.
 */
val updateOrderStatusTitle: @Composable () -> Unit = { Text("Update Order Status") }
