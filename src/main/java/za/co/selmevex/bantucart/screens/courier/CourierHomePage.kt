/*
 * The courier's start page: a dashboard (counts, shortcuts, edit profile, logout), the orders
 * offered to couriers and the courier's current deliveries, over a pager with a bottom bar. Order
 * actions go through an OrderViewModel built here as NavGraph builds one, from the application's
 * cart repository; each row is a CourierOrderItem, and "Update Status" opens the status dialog.
 */
package za.co.selmevex.bantucart.screens.courier

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kotlinx.coroutines.launch
import za.co.selmevex.bantucart.Bantucart
import za.co.selmevex.bantucart.domain.enums.ORDER_STATUS
import za.co.selmevex.bantucart.domain.models.Cart
import za.co.selmevex.bantucart.nagivation.Screen
import za.co.selmevex.bantucart.viewmodels.AuthViewModel
import za.co.selmevex.bantucart.viewmodels.CartViewModel
import za.co.selmevex.bantucart.viewmodels.OrderViewModel

/**
 * Keeps the pager, the order targeted by the status dialog and the order view model as state of
 * this composition. The dashboard counts, both list pages and the dialog all read the one
 * courierOrderState, so a single load fills all of them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CourierHomePage(
    authViewModel: AuthViewModel,
    navController: NavController,
    cartViewModel: CartViewModel,
    onLogout: () -> Unit
) {
    val context = LocalContext.current
    // remember keeps one OrderViewModel while this page stays composed, and a new one is built if
    // the page re-enters composition. The cast fails if the application object is not a Bantucart.
    val orderViewModel = remember { OrderViewModel((context.applicationContext as Bantucart).cartRepository) }
    val user by authViewModel.user.collectAsState()
    val orderState by orderViewModel.courierOrderState.collectAsState()
    // Holds the order whose status is being changed. A non-null value shows the dialog and null
    // closes it. It is passed down so any row can open the dialog.
    val showStatusUpdateDialog = remember { mutableStateOf<Cart?>(null) }
    val navItems = remember {
        listOf(
            NavItem("Home", Icons.Default.Home),
            NavItem("Available", Icons.AutoMirrored.Filled.List),
            NavItem("Deliveries", Icons.Default.LocalShipping)
        )
    }
    // The page count follows navItems, so pages 0, 1 and 2 line up with Home, Available and
    // Deliveries.
    val pagerState = rememberPagerState(pageCount = { navItems.size })
    val scope = rememberCoroutineScope()
    // Does nothing when there is no user. Both the refresh button and the effect below go through
    // this one lambda, so they load the same way.
    val loadOrders = { user?.let { orderViewModel.loadCourierOrders(it.id.toString()) } }

    // The stored user arrives shortly after the view model starts; the orders load once it is there.
    LaunchedEffect(user?.id) { loadOrders() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Courier Dashboard") },
                actions = { IconButton(onClick = { loadOrders() }) { Icon(Icons.Default.Refresh, "Refresh") } }
            )
        },
        bottomBar = {
            NavigationBar {
                // A tab shows as selected when its index equals the pager's current page, so
                // swiping between pages also moves the selection.
                navItems.forEachIndexed { index, item ->
                    NavigationBarItem(
                        selected = pagerState.currentPage == index,
                        onClick = { scope.launch { scrollToPage(pagerState, index) } },
                        icon = { Icon(item.icon, item.label) },
                        label = { Text(item.label) }
                    )
                }
            }
        }
    ) { innerPadding ->
        HorizontalPager(state = pagerState, modifier = Modifier.padding(innerPadding).fillMaxSize()) { page ->
            when (page) {
                0 -> Column(
                    modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text("Welcome, ${user?.first_name ?: ""}", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                    // Both counts are the sizes of the state's lists, so they change whenever a
                    // new state arrives with different lists.
                    Text("${orderState.availableOrders.size} orders waiting for a courier")
                    Text("${orderState.assignedOrders.size} current deliveries")
                    orderState.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    // The shortcut buttons target the same page indices as the bottom bar: 1 for
                    // available orders, 2 for current deliveries.
                    Button(onClick = { scope.launch { scrollToPage(pagerState, 1) } }, modifier = Modifier.fillMaxWidth(), content = viewAvailableOrdersLabel)
                    Button(onClick = { scope.launch { scrollToPage(pagerState, 2) } }, modifier = Modifier.fillMaxWidth(), content = myCurrentDeliveriesLabel)
                    OutlinedButton(onClick = { navController.navigate(Screen.EditProfile.route) }, modifier = Modifier.fillMaxWidth(), content = editProfileLabel)
                    // logout and onLogout share one coroutine, so navigation away happens only
                    // after logout returns.
                    Button(
                        onClick = { scope.launch { authViewModel.logout(); onLogout() } },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error),
                        content = logoutLabel
                    )
                }
                // Both list pages get the same isLoading and error values, so a failed load shows
                // the same message on each page.
                1 -> OrderList(orderState.availableOrders, orderState.isLoading, orderState.error, "No orders are waiting for a courier",
                    authViewModel, orderViewModel, showStatusUpdateDialog)
                2 -> OrderList(orderState.assignedOrders, orderState.isLoading, orderState.error, "You have no current deliveries",
                    authViewModel, orderViewModel, showStatusUpdateDialog)
            }
        }
    }

    // order.id keys the remembered choice, so opening the dialog for another order starts from
    // that order's own status, not from the last pick.
    showStatusUpdateDialog.value?.let { order ->
        var selected by remember(order.id) { mutableStateOf(order.order_status) }
        AlertDialog(
            onDismissRequest = { showStatusUpdateDialog.value = null },
            title = updateOrderStatusTitle,
            text = {
                Column {
                    // Only the statuses in courierUpdatableStatuses are offered. Each one is a row
                    // that can be tapped anywhere to select it.
                    ORDER_STATUS.courierUpdatableStatuses.forEach { status ->
                        Row(
                            modifier = Modifier.fillMaxWidth().selectable(selected == status) { selected = status },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // onClick is null because the row's selectable modifier handles the
                            // tap; the radio button only shows the state.
                            RadioButton(selected = selected == status, onClick = null)
                            Text(ORDER_STATUS.getDisplayName(status), modifier = Modifier.padding(start = 8.dp))
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    orderViewModel.updateOrderStatus(order.id, selected)
                    showStatusUpdateDialog.value = null
                }, content = updateLabel)
            },
            dismissButton = { TextButton(onClick = { showStatusUpdateDialog.value = null }, content = cancelLabel) }
        )
    }
}

/**
 * Shared body of the Available and Deliveries pages, which differ only in their list and empty
 * text.
 */
@Composable
private fun OrderList(
    orders: List<Cart>,
    isLoading: Boolean,
    error: String?,
    emptyText: String,
    authViewModel: AuthViewModel,
    orderViewModel: OrderViewModel,
    showStatusUpdateDialog: MutableState<Cart?>
) {
    // With no orders, the page shows a spinner while loading, otherwise the error if there is one,
    // otherwise the page's empty text. The return skips building the list.
    if (orders.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            if (isLoading) CircularProgressIndicator() else Text(error ?: emptyText)
        }
        return
    }
    // Rebuilt only when a different orders list arrives. row is later called with the item scope
    // and an index into that same list.
    val row = remember(orders) { CourierOrderItem(orders, authViewModel, orderViewModel, showStatusUpdateDialog) }
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // A header item, so an error still shows above a non-empty list: after a failed refresh
        // the old orders remain visible with the message.
        item {
            error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp)) }
            Spacer(Modifier.height(8.dp))
        }
        // count matches orders.size, so every index that row receives is valid for the list it was
        // built with.
        items(
            count = orders.size,
            key = ItemKey({ it.id }, orders),
            contentType = ItemContentType(NullContentType, orders),
            itemContent = { index -> row(this, index) }
        )
    }
}
