/*
 * Holds the cart screen's state in three state flows: all carts, the opened cart and that cart's
 * items. It keeps them in step with a remote cart service through NetworkService callbacks and
 * with the local CartRepository. Several writes call refreshCarts when they succeed. refreshCarts
 * replaces the cart list from the server, stores each cart in the repository and refreshes the
 * opened cart. Quantity changes and removals update the flows before the request is sent. A failed
 * quantity update falls back to refreshSelectedCart. Adding a product picks or creates an open
 * cart for the product's shop, and checkout is a start call followed by a verify call that reloads
 * the carts.
 */
package za.co.selmevex.bantucart.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.LocalDateTime
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject
import za.co.selmevex.bantucart.domain.network.NetworkService
import za.co.selmevex.bantucart.domain.enums.ORDER_STATUS
import za.co.selmevex.bantucart.domain.models.Cart
import za.co.selmevex.bantucart.domain.models.CartItem
import za.co.selmevex.bantucart.domain.models.CheckoutCallbackResponse
import za.co.selmevex.bantucart.domain.models.CheckoutResponse
import za.co.selmevex.bantucart.domain.models.Product
import za.co.selmevex.bantucart.domain.models.User
import za.co.selmevex.bantucart.domain.models.data_models.CartItemData
import za.co.selmevex.bantucart.domain.repositories.CartRepository
import za.co.selmevex.bantucart.domain.repositories.UserRepository
import za.co.selmevex.bantucart.domain.utils.Converters

/**
 * Hilt builds this view model and supplies both repositories through the injected constructor.
 */
@HiltViewModel
class CartViewModel
    @Inject
    constructor(
        internal val cartRepository: CartRepository,
        private val userRepository: UserRepository,
    ) : ViewModel() {
        // Stays null until the init coroutine has fetched the user, so a default cart created
        // before then gets a random UUID as its owner.
        var user: User? = null

        private val _carts = MutableStateFlow<List<Cart>>(emptyList())
        // Exposes the MutableStateFlow itself rather than a read-only view, so holders of carts
        // can also assign to it.
        val carts = _carts

        // Read and replaced by selectCart, updateCartItemQty, removeCartItem, refreshCarts and
        // refreshSelectedCart; null means no cart is open.
        internal val _selectedCart = MutableStateFlow<Cart?>(null)
        val selectedCart = _selectedCart

        // addToCart checks this list to decide between raising an existing item's quantity and
        // posting a new item.
        internal val _cartItems = MutableStateFlow<List<CartItem>>(emptyList())
        val cartItems = _cartItems

        init {
            // refreshCarts only launches its own coroutine and returns at once, so getUser runs
            // without waiting for the carts to arrive.
            viewModelScope.launch {
                refreshCarts()
                user = userRepository.getUser()
            }
        }

        // The selection is set at once, but the items load from the repository on the IO
        // dispatcher, so the previous cart's items stay visible until that load finishes. Passing
        // null clears both flows.
        fun selectCart(cart: Cart? = null) {
            if (cart != null) {
                _selectedCart.value = cart
                viewModelScope.launch(Dispatchers.IO) {
                    _cartItems.value = cartRepository.getCartItems(cart.id)
                }
            } else {
                _selectedCart.value = null
                _cartItems.value = emptyList()
            }
        }

        fun addProductToCart(
            cartId: UUID? = null,
            product: Product,
        ) {
            // Fire-and-forget entry point for the UI: it reports no result, and a failed add
            // leaves the flows unchanged.
            viewModelScope.launch {
                addToCart(cartId, product)
            }
        }

        // Posts a new cart for the product's shop and then stores the server's parsed reply, not
        // the locally built object. It throws if product.shop is null. The trailing emptyMap()
        // fills the constructor's last parameter by position.
        suspend fun createDefaultCart(product: Product): Cart? {
            val newCart =
                Cart(
                    id = UUID.randomUUID(),
                    title = "Default",
                    date_created = LocalDateTime.now().toString(),
                    last_modified = LocalDateTime.now().toString(),
                    user = user?.id ?: UUID.randomUUID(),
                    items = emptyList(),
                    is_checked_out = false,
                    order_status = ORDER_STATUS.None,
                    shop = product.shop!!.id,
                    emptyMap(),
                )
            // Turns the callback-style post into a suspending call: the callback completes the
            // deferred once, with either the parsed cart or null.
            val deferred = CompletableDeferred<Cart?>()
            NetworkService.post("cart/", Converters().fromCart(newCart)) { json, err ->
                val parsed =
                    json?.let {
                        // A parse exception becomes null. err is not read, so a failed post with
                        // no body also ends as null.
                        runCatching { Converters().toCart(it) }.getOrNull()
                    }
                deferred.complete(parsed)
            }
            val result = deferred.await()
            // Only a successfully parsed reply is written to the repository.
            if (result != null) {
                cartRepository.createCart(result)
            }
            return result
        }

        suspend fun addToCart(
            cartId: UUID? = null,
            product: Product,
        ): Unit = withContext(Dispatchers.IO) {
            // Determine the cart to use
            val targetCartId =
                cartId ?: cartRepository.getAllCarts().find {
                    // Only a cart that is neither checked out nor past the None status can receive
                    // new products, and only one of the product's shop (a cart holds one shop's
                    // products); otherwise a new default cart is created.
                    it.order_status == ORDER_STATUS.None && !it.is_checked_out && it.shop == product.shop?.id
                }?.id

            // A null id means the caller gave no cart and the repository holds no open cart for
            // this product's shop.
            if (targetCartId == null) {
                val defaultCart = createDefaultCart(product)
                // createDefaultCart returns null when the post fails or the reply cannot be
                // parsed; then nothing is added.
                defaultCart?.let { addCartItemToCart(it, product) }
            } else {
                // The lookup matches on product id and cart id. The result counts only if it is
                // also among the opened cart's items.
                val existingCartItem = cartRepository.checkProductInCartExists(product.id, targetCartId)
                if (existingCartItem != null && _cartItems.value.any { it.id == existingCartItem.id }) {
                    // A product already in the cart is never added twice; its quantity goes up by
                    // one instead, e.g. qty 2 becomes 3. updateCartItemQty only changes items of
                    // the opened cart; for another cart the post below has the server raise it.
                    updateCartItemQty(existingCartItem, existingCartItem.qty + 1)
                } else {
                    // If the repository does not know the target cart id, the product is silently
                    // not added.
                    cartRepository.findCartById(targetCartId)?.let { addCartItemToCart(it, product) }
                }
            }
        }

        // Builds the new item on the client with a fresh UUID and quantity 1. It sends id, product
        // and qty, and the cart id goes in the path. The flows change only after a successful post
        // triggers refreshCarts. A failed post is ignored.
        internal fun addCartItemToCart(
            cart: Cart,
            product: Product,
        ) {
            val cartItemData =
                CartItemData(UUID.randomUUID(), cart.id, product.id, 1)
            viewModelScope.launch {
                val body =
                    JSONObject()
                        .put("id", cartItemData.id)
                        .put("product", cartItemData.product)
                        .put("qty", cartItemData.qty)
                        .toString()
                NetworkService.post("cart/${cart.id}/item/", body) { _, err ->
                    if (err == null) {
                        refreshCarts()
                    }
                }
            }
        }

        // Does nothing locally or remotely unless the item's id is present in _cartItems. On a
        // match, the updated copy goes to both flows, then to the repository, then to the server
        // as a qty-only PUT.
        fun updateCartItemQty(
            item: CartItem,
            qty: Int,
        ) {
            // Update local list
            val updatedItems = _cartItems.value.toMutableList()
            val index = updatedItems.indexOfFirst { it.id == item.id }
            if (index != -1) {
                val updated = item.copy(qty = qty)
                updatedItems[index] = updated
                _cartItems.value = updatedItems.toList()
                // Reflect change immediately in selected cart for optimistic UI
                _selectedCart.value?.let { current ->
                    val newCartItems = current.items.toMutableList()
                    val cIndex = newCartItems.indexOfFirst { it.id == item.id }
                    // If the opened cart's own items list lacks this id, only its last_modified
                    // changes.
                    if (cIndex != -1) newCartItems[cIndex] = updated
                    _selectedCart.value =
                        current.copy(
                            items = newCartItems,
                            last_modified = LocalDateTime.now().toString(),
                        )
                }

                viewModelScope.launch(Dispatchers.IO) {
                    cartRepository.updateCartItem(updated)
                    // The path uses the item's own cart field, not the currently selected cart.
                    val endpoint = "cart/${item.cart}/item/${item.id}/"
                    val dataJson = JSONObject().put("qty", qty).toString()
                    NetworkService.put(endpoint, dataJson) { _, err ->
                        if (err != null) {
                            // On failure, re-fetching the opened cart replaces the optimistic
                            // quantity with what the server or repository holds.
                            viewModelScope.launch { refreshSelectedCart() }
                        } else {
                            viewModelScope.launch { refreshCarts() }
                        }
                    }
                }
            }
        }

        // Returns immediately. A request error or an unparseable page leaves every flow as it was.
        fun refreshCarts() {
            viewModelScope.launch {
                NetworkService.get("cart/") { data, err ->
                    if (err != null) {
                        return@get
                    }
                    val response =
                        NetworkService.parsePaginatedResponse(data.toString(), Cart::class.java)
                    response?.results?.let { carts ->
                        // An empty list from the server clears the carts shown.
                        _carts.value = carts
                        if (carts.isNotEmpty()) {
                            // Each cart is saved to the repository. Carts with items also start
                            // loadCartItems in a separate IO coroutine that is not awaited.
                            carts.forEach { cart ->
                                cartRepository.createCart(cart)
                                if (cart.items.isNotEmpty()) {
                                    viewModelScope.launch(Dispatchers.IO) {
                                        loadCartItems(cart)
                                    }
                                }
                            }
                            // If a cart was previously selected, update its data
                            val selected = _selectedCart.value
                            if (selected != null) {
                                // The opened cart and its items are replaced by the server's copy.
                                // If the server no longer lists that cart, the stale selection is
                                // kept.
                                val updatedSelected = carts.find { it.id == selected.id }
                                if (updatedSelected != null) {
                                    _selectedCart.value = updatedSelected
                                    _cartItems.value = updatedSelected.items
                                }
                            }
                        }
                    }
                }
            }
        }

        fun removeCartItem(item: CartItem) {
            // Optimistically update UI
            val updatedItems = _cartItems.value.toMutableList()
            // Removal is by id, so every entry sharing the item's id is dropped.
            updatedItems.removeAll { it.id == item.id }
            _cartItems.value = updatedItems

            // Reflect change immediately in selected cart for optimistic UI
            _selectedCart.value?.let { current ->
                _selectedCart.value =
                    current.copy(
                        items = updatedItems,
                        last_modified = LocalDateTime.now().toString(),
                    )
            }

            viewModelScope.launch {
                // The server-side removal runs in removeCartItemCoroutine, which receives this
                // view model.
                removeCartItemCoroutine(item, this@CartViewModel)
            }
        }

        // Re-fetch the currently selected cart from remote and update UI
        internal fun refreshSelectedCart() {
            viewModelScope.launch {
                // The selection is read when the coroutine runs, not when refreshSelectedCart is
                // called. With nothing selected, it does nothing.
                val current = _selectedCart.value ?: return@launch
                val endpoint = "cart/${current.id}/"
                NetworkService.get(endpoint) { data, err ->
                    if (err == null && data != null) {
                        try {
                            // A reply that fails to parse is handled like a request error:
                            // loadCurrentCart is given the snapshot taken before the request.
                            val remote = Converters().toCart(data.toString())
                            viewModelScope.launch(Dispatchers.IO) {
                                // The repository is written before the flows are updated, so both
                                // hold the server's version of the cart.
                                cartRepository.createCart(remote)
                                _selectedCart.value = remote
                                _cartItems.value = remote.items
                            }
                        } catch (_: Exception) {
                            viewModelScope.launch(Dispatchers.IO) {
                                loadCurrentCart(current)
                            }
                        }
                    } else {
                        // On error, fall back to the latest local cart and items to keep UI consistent
                        viewModelScope.launch(Dispatchers.IO) {
                            loadCurrentCart(current)
                        }
                    }
                }
            }
        }

        /**
         * Starts checkout for the cart on the remote service.
         * The cart is not marked as checked out until the callback is verified.
         */
        fun initiateCheckout(
            cartId: UUID,
            onSuccess: (CheckoutResponse) -> Unit,
            onError: (String) -> Unit,
        ) {
            // Posts an empty JSON object. The server's reply is parsed with Gson and handed to
            // onSuccess. No local cart state changes here.
            viewModelScope.launch {
                NetworkService.post("cart/$cartId/checkout/", JSONObject().toString()) { response, err ->
                    if (err != null) {
                        onError(err.message ?: "Failed to initiate checkout")
                    } else {
                        try {
                            // Parse failures are caught and reported through onError with a fixed
                            // message; the server's error message is used only for request errors.
                            onSuccess(Gson().fromJson(response.toString(), CheckoutResponse::class.java))
                        } catch (e: Exception) {
                            onError("Failed to parse checkout response")
                        }
                    }
                }
            }
        }

        /**
         * Verifies the checkout callback for the cart.
         */
        fun verifyCheckoutCallback(
            cartId: UUID,
            reference: String,
            onSuccess: (CheckoutCallbackResponse) -> Unit,
            onError: (String) -> Unit,
        ) {
            viewModelScope.launch {
                // The payment reference is the only field in the request body.
                val body = JSONObject().put("reference", reference).toString()
                NetworkService.post("cart/$cartId/checkout/verify/", body) { response, err ->
                    if (err != null) {
                        onError(err.message ?: "Failed to verify checkout")
                    } else {
                        try {
                            val callbackResponse =
                                Gson().fromJson(response.toString(), CheckoutCallbackResponse::class.java)
                            // refreshCarts only launches a coroutine, so onSuccess runs before the
                            // reloaded carts reach the flows.
                            refreshCarts()
                            onSuccess(callbackResponse)
                        } catch (e: Exception) {
                            onError("Failed to parse checkout response")
                        }
                    }
                }
            }
        }

        /**
         * @deprecated Use initiateCheckout and verifyCheckoutCallback instead
         */
        @Deprecated("Use initiateCheckout and verifyCheckoutCallback instead")
        fun completeCheckout(
            cartId: UUID,
            onSuccess: () -> Unit,
            onError: (String) -> Unit,
        ) {
            viewModelScope.launch {
                // Requires the cart to exist in the repository; otherwise onError receives "Cart
                // not found" and nothing is sent.
                val cart = cartRepository.findCartById(cartId)
                if (cart != null) {
                    // Marks a copy as checked out with Pending status and PUTs the whole cart. The
                    // repository is not changed unless the server replies successfully.
                    val updatedCart =
                        cart.copy(
                            is_checked_out = true,
                            order_status = ORDER_STATUS.Pending,
                            last_modified = LocalDateTime.now().toString(),
                        )

                    val endpoint = "cart/$cartId/"
                    NetworkService.put(endpoint, Converters().fromCart(updatedCart)) { response, err ->
                        if (err != null) {
                            onError(err.message ?: "Failed to complete checkout")
                        } else {
                            try {
                                val checkoutResponse = Converters().toCart(response.toString())
                                viewModelScope.launch {
                                    // Stores the server's reply, not updatedCart, and calls
                                    // onSuccess only after that write. The carts flow is not
                                    // refreshed here.
                                    cartRepository.createCart(checkoutResponse)
                                    onSuccess()
                                }
                            } catch (e: Exception) {
                                onError("Failed to parse checkout response")
                            }
                        }
                    }
                } else {
                    onError("Cart not found")
                }
            }
        }
    }
