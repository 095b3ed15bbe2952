/*
 * Holds three separate screen states: a customer's checked-out orders, a courier's available and
 * assigned orders, and a network marketer's progress figures. Each state sits in a private
 * MutableStateFlow and is exposed read-only. The network methods launch in viewModelScope and call
 * NetworkService with a relative path. In the callback they either store the error message or
 * parse the reply and replace the whole state through copy. Courier and cancel actions patch the
 * lists already held instead of reloading them. The customer list is narrowed by a selected status
 * name into filteredUserOrders, while getOrderById and createOrder report only through a callback
 * and leave state alone.
 */
package za.co.selmevex.bantucart.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.math.BigDecimal
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import org.json.JSONObject
import za.co.selmevex.bantucart.domain.network.NetworkService
import za.co.selmevex.bantucart.domain.enums.ORDER_STATUS
import za.co.selmevex.bantucart.domain.models.Cart
import za.co.selmevex.bantucart.domain.repositories.CartRepository
import za.co.selmevex.bantucart.domain.utils.Converters

/**
 * The constructor parameter has no val, so it is not kept as a property and cannot be reached from
 * the methods below.
 */
class OrderViewModel @Inject constructor(
    cartRepository: CartRepository
) : ViewModel() {

    /**
     * Every write replaces the whole OrderState with a copy, so collectors see one consistent
     * value and fields not named in copy keep their previous contents.
     */
    private val _userOrderState = MutableStateFlow(OrderState())
    val userOrderState: StateFlow<OrderState> = _userOrderState.asStateFlow()

    // Filter selection state
    private val _selectedFilter = MutableStateFlow("All")
    /**
     * Starts as "All", which shows every loaded order. Any other string is matched against an
     * order status name in filteredUserOrders.
     */
    val selectedFilter: StateFlow<String> = _selectedFilter.asStateFlow()

    // Filter options
    val filterOptions = listOf(
        "All", 
        "Pending", 
        "Confirmed", 
        "ReadyForPickup", 
        "Assigned", 
        "PickedUp", 
        "InTransit", 
        "Delivered", 
        "Canceled", 
        "Refunded", 
        "Rejected",
        "Shipped"
    )

    // Filtered orders StateFlow
    val filteredUserOrders: StateFlow<List<Cart>> = userOrderState
        .combine(_selectedFilter) { state, filter ->
            if (filter == "All") {
                // "All" passes the list through unchanged, without copying or filtering.
                state.orders
            } else {
                // The match is exact and case-sensitive against the enum constant name, so a
                // string matching no constant gives an empty list. Because of stateIn with
                // WhileSubscribed(5000), this runs only while collected, stops five seconds after
                // the last collector leaves, and reads as an empty list before its first emission.
                state.orders.filter { it.order_status.name == filter }
            }
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )

    // Courier-specific state
    private val _courierOrderState = MutableStateFlow(CourierOrderState())
    /**
     * availableOrders and assignedOrders are both cut from the same fetched list by status, and
     * courier actions then edit them locally.
     */
    val courierOrderState: StateFlow<CourierOrderState> = _courierOrderState.asStateFlow()

    // For network marketers
    private val _networkMarketerState = MutableStateFlow(NetworkMarketerProgressState())
    /**
     * Its figures come from fixed sample values in loadNetworkMarketerProgress, not from the
     * network.
     */
    val networkMarketerState: StateFlow<NetworkMarketerProgressState> = _networkMarketerState.asStateFlow()

    /**
     * Select a filter for orders
     */
    fun selectFilter(filter: String) {
        // Accepts any string without checking it against filterOptions.
        _selectedFilter.value = filter
    }

    /**
     * Refresh user orders (pull to refresh)
     */
    fun refreshUserOrders(userId: UUID) {
        // Identical to a normal load, so isLoading goes true during a refresh as well.
        loadUserOrders(userId)
    }

    /**
     * Load user orders
     */
    fun loadUserOrders(userId: UUID) {
        viewModelScope.launch {
            // Clears the old error before the request but keeps the old orders, so the list stays
            // visible until replaced.
            _userOrderState.value = _userOrderState.value.copy(isLoading = true, error = null)
            // The request carries no user id. Narrowing to this user happens on the client after
            // parsing.
            val url = "cart/order/"

            NetworkService.get(
                url = url
            ) { response, error ->
                if (error != null) {
                    _userOrderState.value = _userOrderState.value.copy(
                        isLoading = false,
                        error = error.message ?: "Failed to load orders"
                    )
                    // Returns from the callback lambda only, leaving the previously loaded orders
                    // in place.
                    return@get
                }

                try {
                    val paginated = NetworkService.parsePaginatedResponse(response.toString(), Cart::class.java)
                    // Keeps carts whose user equals userId and that are checked out. For example,
                    // three results with one owned by another user and one not checked out leave
                    // one order. A null page or null results gives an empty list.
                    val userOrders = paginated?.results?.filter { it.user == userId && it.is_checked_out } ?: emptyList()
                    _userOrderState.value = _userOrderState.value.copy(
                        orders = userOrders,
                        isLoading = false,
                        error = null
                    )
                } catch (e: Exception) {
                    // A parse failure also leaves the previous orders untouched and only sets the
                    // message.
                    _userOrderState.value = _userOrderState.value.copy(
                        isLoading = false,
                        error = e.message ?: "Failed to parse orders"
                    )
                }
            }
        }
    }

    /**
     * Load courier orders (both available and assigned)
     */
    fun loadCourierOrders(courierId: String) {
        viewModelScope.launch {
            _courierOrderState.value = _courierOrderState.value.copy(isLoading = true, error = null)
            // The request carries no courier id. The split into available and assigned lists is
            // done on the client.
            val url = "cart/courier/orders/"

            NetworkService.get(
                url = url
            ) { response, error ->
                if (error != null) {
                    _courierOrderState.value = _courierOrderState.value.copy(
                        isLoading = false,
                        error = error.message ?: "Failed to load courier orders"
                    )
                    return@get
                }

                try {
                    val paginated = NetworkService.parsePaginatedResponse(response.toString(), Cart::class.java)
                    // A null page or missing results is treated as no orders, so both lists become
                    // empty.
                    val orders = paginated?.results ?: emptyList()
                    
                    _courierOrderState.value = _courierOrderState.value.copy(
                        availableOrders = orders.filter { 
                            // Only statuses in ORDER_STATUS.courierAcceptableStatuses count as
                            // available.
                            it.order_status in ORDER_STATUS.courierAcceptableStatuses 
                        },
                        assignedOrders = orders.filter { 
                            // The two filters run independently: a status in both sets puts the
                            // order in both lists, and a status in neither drops it from both.
                            it.order_status in ORDER_STATUS.courierUpdatableStatuses 
                        },
                        isLoading = false,
                        error = null
                    )
                } catch (e: Exception) {
                    _courierOrderState.value = _courierOrderState.value.copy(
                        isLoading = false,
                        error = e.message ?: "Failed to parse courier orders"
                    )
                }
            }
        }
    }

    /**
     * Load network marketer progress data
     */
    fun loadNetworkMarketerProgress(marketerId: String) {
        viewModelScope.launch {
            // Marks loading and clears the error before the figures are read, matching the network
            // loaders.
            _networkMarketerState.value = _networkMarketerState.value.copy(isLoading = true, error = null)
            try {
                // Uses sample data rather than an API call
                val progressData = getSampleNetworkMarketerProgress()
                
                // Copies each figure into the state; fields of the state not listed here keep
                // their values.
                _networkMarketerState.value = _networkMarketerState.value.copy(
                    salesTarget = progressData.salesTarget,
                    leadsGenerated = progressData.leadsGenerated,
                    conversionRate = progressData.conversionRate,
                    totalEarnings = progressData.totalEarnings,
                    activeLeads = progressData.activeLeads,
                    teamSize = progressData.teamSize,
                    isLoading = false,
                    error = null
                )
            } catch (e: Exception) {
                // No fallback text is given here, so error receives e.message as it is, which may
                // be null.
                _networkMarketerState.value = _networkMarketerState.value.copy(
                    isLoading = false,
                    error = e.message
                )
            }
        }
    }

    /**
     * Accept an order (courier action)
     */
    fun acceptOrder(orderId: UUID, courierId: String) {
        viewModelScope.launch {
            // The UUID is placed in the path through its standard string form.
            val url = "order/$orderId/accept/"
            val json = JSONObject().apply {
                put("courier_id", courierId)
            }

            // Sends a body such as {"courier_id":"c1"}. The result arrives in the callback, not as
            // a return value.
            NetworkService.patch(
                url = url,
                body = json.toString()
            ) { response, error ->
                if (error != null) {
                    // Only the error changes here. isLoading is not touched by any courier action,
                    // and both lists stay as they were.
                    _courierOrderState.value = _courierOrderState.value.copy(
                        error = error.message ?: "Failed to accept order"
                    )
                    return@patch
                }
                try {
                    val cart = Converters().toCart(response.toString())
                    // The state is read inside the callback, so changes made after launch but
                    // before the reply are kept.
                    val state = _courierOrderState.value
                    val updatedAvailable = state.availableOrders.filter { it.id != orderId }
                    // Moves the order: it is dropped from available by id, and the server's
                    // returned cart, not the old local copy, is appended to assigned.
                    val updatedAssigned = state.assignedOrders + cart
                    _courierOrderState.value = state.copy(
                        availableOrders = updatedAvailable,
                        assignedOrders = updatedAssigned,
                        error = null
                    )
                } catch (e: Exception) {
                    _courierOrderState.value = _courierOrderState.value.copy(
                        error = e.message ?: "Failed to parse accepted order"
                    )
                }
            }
        }
    }

    /**
     * Reject an order (courier action)
     */
    fun rejectOrder(orderId: UUID, courierId: String, reason: String? = null) {
        viewModelScope.launch {
            val url = "order/$orderId/reject/"
            val json = JSONObject().apply {
                put("courier_id", courierId)
                // The reason key is added only when a reason is given, so a null reason sends just
                // courier_id.
                reason?.let { put("reason", it) }
            }

            NetworkService.patch(
                url = url,
                body = json.toString()
            ) { response, error ->
                if (error != null) {
                    _courierOrderState.value = _courierOrderState.value.copy(
                        error = error.message ?: "Failed to reject order"
                    )
                    return@patch
                }
                try {
                    // The reply body is not read. Success only removes the order from the
                    // available list, and assigned orders stay as they were.
                    val state = _courierOrderState.value
                    val updatedAvailable = state.availableOrders.filter { it.id != orderId }
                    _courierOrderState.value = state.copy(
                        availableOrders = updatedAvailable,
                        error = null
                    )
                } catch (e: Exception) {
                    _courierOrderState.value = _courierOrderState.value.copy(
                        error = e.message ?: "Failed to process rejected order"
                    )
                }
            }
        }
    }

    /**
     * Update an order's status (courier action)
     */
    fun updateOrderStatus(orderId: UUID, newStatus: ORDER_STATUS) {
        viewModelScope.launch {
            val url = "cart/order-status/$orderId/"
            val json = JSONObject().apply {
                // The status is sent as its enum constant name, for example
                // {"order_status":"Delivered"}.
                put("order_status", newStatus.name)
            }

            NetworkService.put(
                url = url,
                body = json.toString()
            ) { response, error ->
                if (error != null) {
                    _courierOrderState.value = _courierOrderState.value.copy(
                        error = error.message ?: "Failed to update order status"
                    )
                    return@put
                }
                try {
                    val updated = Converters().toCart(response.toString())
                    val state = _courierOrderState.value
                    // Replaces the assigned entry whose id matches with the server's copy. If no
                    // entry matches, the list is unchanged, and available orders are never touched
                    // here.
                    val updatedAssignedOrders = state.assignedOrders.map { order ->
                        if (order.id == orderId) updated else order
                    }
                    _courierOrderState.value = state.copy(
                        assignedOrders = updatedAssignedOrders,
                        error = null
                    )
                } catch (e: Exception) {
                    _courierOrderState.value = _courierOrderState.value.copy(
                        error = e.message ?: "Failed to parse updated order"
                    )
                }
            }
        }
    }

    /**
     * Cancel an order (user action)
     */
    fun cancelUserOrder(orderId: UUID) {
        viewModelScope.launch {
            val url = "order/$orderId/cancel/"

            // The body is an empty JSON object, so only the path identifies the order to cancel.
            NetworkService.patch(
                url = url,
                body = "{}"
            ) { response, error ->
                if (error != null) {
                    _userOrderState.value = _userOrderState.value.copy(
                        error = error.message ?: "Failed to cancel order"
                    )
                    return@patch
                }
                try {
                    val cancelledOrder = Converters().toCart(response.toString())
                    val state = _userOrderState.value
                    // Swaps in the returned cart at the matching position, so the order stays in
                    // the list with its new status. The selected filter then decides whether
                    // filteredUserOrders still shows it.
                    val updatedOrders = state.orders.map { order ->
                        if (order.id == orderId) cancelledOrder else order
                    }
                    _userOrderState.value = state.copy(orders = updatedOrders, error = null)
                } catch (e: Exception) {
                    _userOrderState.value = _userOrderState.value.copy(
                        error = e.message ?: "Failed to parse cancelled order"
                    )
                }
            }
        }
    }

    /**
     * Get order by ID
     */
    fun getOrderById(orderId: UUID, onResult: (Cart?, String?) -> Unit) {
        viewModelScope.launch {
            // The path differs from the order/ paths used by the actions above.
            val url = "cart/$orderId/"

            NetworkService.get(
                url = url
            ) { response, error ->
                if (error != null) {
                    // Exactly one of the two callback arguments is non-null on every path: the
                    // cart on success, or a message on failure.
                    onResult(null, error.message ?: "Failed to get order")
                    return@get
                }
                try {
                    val cart = Converters().toCart(response.toString())
                    onResult(cart, null)
                } catch (e: Exception) {
                    onResult(null, e.message ?: "Failed to parse order")
                }
            }
        }
    }

    /**
     * Create a new order
     */
    fun createOrder(order: Cart, onResult: (Cart?, String?) -> Unit) {
        viewModelScope.launch {
            val url = "order/"
            // Converters turns the Cart into the JSON string sent as the body, and the created
            // cart is parsed back with the same Converters.
            val json = Converters().fromCart(order)
            NetworkService.post(
                url = url,
                body = json
            ) { response, error ->
                if (error != null) {
                    onResult(null, error.message ?: "Failed to create order")
                    return@post
                }
                try {
                    val created = Converters().toCart(response.toString())
                    onResult(created, null)
                } catch (e: Exception) {
                    onResult(null, e.message ?: "Failed to parse created order")
                }
            }
        }
    }

    /**
     * Sample user orders
     */
    private fun getSampleUserOrders(): List<Cart> {
        // Returns an empty list.
        return emptyList()
    }

    /**
     * Sample courier orders
     */
    private fun getSampleCourierOrders(): List<Cart> {
        return emptyList()
    }

    /**
     * Sample network marketer progress
     */
    private fun getSampleNetworkMarketerProgress(): NetworkMarketerProgressData {
        // These values are fixed. totalEarnings is built from a string, so it holds exactly
        // 1250.50 with no binary rounding.
        return NetworkMarketerProgressData(
            salesTarget = 75,
            leadsGenerated = 32,
            conversionRate = 68,
            totalEarnings = BigDecimal("1250.50"),
            activeLeads = 18,
            teamSize = 5
        )
    }
}
