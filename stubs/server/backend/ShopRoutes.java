// Part of backend.BackendServer, a stand-in for the Bantucart app's REST backend for local runs and
// tests: categories, products (search and filters), shops, carts and items, checkout (initiate and
// verify, in both forms the app uses), and orders for buyers and couriers.
package backend;

import static backend.BackendServer.*;
import static backend.Store.money;

import backend.Store.*;
import com.google.gson.JsonObject;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.*;

final class ShopRoutes {

    /** The app's ORDER_STATUS constant names. */
    static final List<String> STATUSES = List.of("None", "Pending", "Confirmed", "ReadyForPickup", "Assigned",
        "PickedUp", "InTransit", "Delivered", "Canceled", "Refunded", "Rejected", "Shipped");
    /** A paid order waits here for a courier: the shop's own preparation steps are not part of the app. */
    static final String PAID = "ReadyForPickup";
    /** A courier moves an order forward along these steps only. */
    static final List<String> DELIVERY_STEPS = List.of("Assigned", "PickedUp", "InTransit", "Delivered");
    static final BigDecimal BASE_FEE = new BigDecimal("25.00"), RATE_PER_KM = new BigDecimal("0.50"),
        SERVICE_FEE_RATE = new BigDecimal("0.03"), COURIER_SHARE = new BigDecimal("0.80");

    private final BackendServer server;
    private final Store store;

    ShopRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("GET", "media/placeholder.png", false, r -> raw(server.placeholderPng, "image/png"));
        server.route("GET", "product/category/", false, r -> ok(server.page(r, store.categories.values().stream()
            .filter(c -> c.parent() == null).map(c -> obj("id", c.id().toString(), "name", c.name(), "slug", c.slug()))
            .toList(), "product/category/")));
        server.route("GET", "product/", false, this::products);
        server.route("GET", "shop/", false, r -> ok(server.page(r, store.shops.values().stream().map(store::shopJson)
            .toList(), "shop/")));
        server.route("GET", "pay/{reference}", false, this::paymentPage);

        server.route("GET", "cart/order/", true, r -> ok(server.page(r, store.carts.values().stream()
            .filter(c -> c.user.equals(r.user.id) && c.checkedOut).map(store::cartJson).toList(), "cart/order/")));
        server.route("GET", "cart/courier/orders/", true, r -> {
            requireCourier(r.user);
            return ok(server.page(r, store.carts.values().stream().filter(c -> offered(c, r.user) || carries(c, r.user))
                .map(store::cartJson).toList(), "cart/courier/orders/"));
        });
        server.route("GET", "cart/checkout/{cartId}/", true, r -> checkout(r.user, ownCart(r)));
        server.route("GET", "cart/checkout/callback/{cartId}/", true,
            r -> verify(ownCart(r), r.query.getOrDefault("reference", "")));
        server.route("PUT", "cart/order-status/{orderId}/", true, this::orderStatus);
        server.route("GET", "cart/", true, r -> ok(server.page(r, store.carts.values().stream()
            .filter(c -> c.user.equals(r.user.id)).map(store::cartJson).toList(), "cart/")));
        server.route("POST", "cart/", true, this::createCart);
        server.route("GET", "cart/{cartId}/", true, this::getCart);
        server.route("POST", "cart/{cartId}/item/", true, this::addItem);
        server.route("PUT", "cart/{cartId}/item/{itemId}/", true, this::changeItem);
        server.route("DELETE", "cart/{cartId}/item/{itemId}/", true, r -> {
            Cart cart = openCart(r);
            cart.items.remove(itemOf(cart, r.id(1)));
            changed(cart);
            return ok(store.cartJson(cart));
        });
        server.route("POST", "cart/{cartId}/checkout/", true, r -> checkout(r.user, ownCart(r)));
        server.route("POST", "cart/{cartId}/checkout/verify/", true,
            r -> verify(ownCart(r), text(r.json(), "reference")));
        server.route("PATCH", "order/{orderId}/accept/", true, this::accept);
        server.route("PATCH", "order/{orderId}/reject/", true, this::reject);
        server.route("PATCH", "order/{orderId}/cancel/", true, this::cancel);
    }

    /** Query: search (each word in the name, description, shop or category), shop, category, sub_category. */
    private Reply products(Req r) throws ApiError {
        String[] words = r.query.getOrDefault("search", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        UUID shop = r.uuidQuery("shop");
        UUID category = r.uuidQuery("category");
        UUID sub = r.uuidQuery("sub_category");
        return ok(server.page(r, store.products.values().stream()
            .filter(p -> shop == null || p.shop.equals(shop))
            .filter(p -> category == null || p.category.equals(category) || p.subCategory.equals(category))
            .filter(p -> sub == null || p.subCategory.equals(sub))
            .filter(p -> Arrays.stream(words).allMatch(w -> searchText(p).contains(w)))
            .map(store::productJson).toList(), "product/"));
    }

    private String searchText(Product p) {
        return String.join(" ", p.name, p.description, store.shops.get(p.shop).name,
            store.categories.get(p.category).name(), store.categories.get(p.subCategory).name())
            .toLowerCase(Locale.ROOT);
    }

    /** The page behind a checkout link. It takes no payment: that is the billing service's job. */
    private Reply paymentPage(Req r) throws ApiError {
        Payment payment = store.payments.get(r.params.get(0));
        if (payment == null) {
            throw notFound();
        }
        String html = "<!DOCTYPE html><html><body><h1>Checkout " + payment.reference() + "</h1><p>Amount due: R "
            + payment.total() + "</p><p>This local stand-in backend takes no payments.</p></body></html>";
        return raw(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    // ---------------------------------------------------------------- carts

    /** Body: the app's Cart; shop (required) and title are used, and the caller owns the cart. */
    private Reply createCart(Req r) throws ApiError {
        JsonObject body = r.json();
        String shop = text(body, "shop");
        if (shop.isEmpty()) {
            throw bad("shop: This field is required.");
        }
        if (!store.shops.containsKey(uuid(shop, "shop"))) {
            throw bad("shop: Invalid pk \"" + shop + "\" - object does not exist.");
        }
        Cart cart = new Cart();
        cart.id = UUID.randomUUID();
        cart.user = r.user.id;
        cart.shop = UUID.fromString(shop);
        cart.title = text(body, "title").isEmpty() ? "Default" : text(body, "title");
        store.carts.put(cart.id, cart);
        return created(store.cartJson(cart));
    }

    /** The buyer's cart, or an order the calling courier carries or is offered. */
    private Reply getCart(Req r) throws ApiError {
        Cart cart = store.carts.get(r.id(0));
        if (cart == null || !(cart.user.equals(r.user.id) || carries(cart, r.user) || offered(cart, r.user))) {
            throw notFound();
        }
        return ok(store.cartJson(cart));
    }

    /** Body {product, qty?}. A cart holds one shop's products; adding one already there raises its qty. */
    private Reply addItem(Req r) throws ApiError {
        Cart cart = openCart(r);
        JsonObject body = r.json();
        String id = text(body, "product");
        if (id.isEmpty()) {
            throw bad("product: This field is required.");
        }
        Product product = store.products.get(uuid(id, "product"));
        if (product == null) {
            throw bad("product: Invalid pk \"" + id + "\" - object does not exist.");
        }
        if (!product.shop.equals(cart.shop)) {
            throw bad("product: " + product.name + " is sold by another shop; this cart holds products of "
                + store.shops.get(cart.shop).name + " only.");
        }
        Item item = cart.items.stream().filter(i -> i.product == product).findFirst().orElse(null);
        int qty = quantity(body) + (item == null ? 0 : item.qty);
        checkStock(product, qty);
        if (item == null) {
            item = new Item();
            item.id = UUID.randomUUID();
            item.product = product;
            cart.items.add(item);
        }
        item.qty = qty;
        changed(cart);
        return created(store.itemJson(cart, item));
    }

    /** Body {qty}; answers the item. */
    private Reply changeItem(Req r) throws ApiError {
        Cart cart = openCart(r);
        Item item = itemOf(cart, r.id(1));
        JsonObject body = r.json();
        if (!body.has("qty")) {
            throw bad("qty: This field is required.");
        }
        int qty = quantity(body);
        checkStock(item.product, qty);
        item.qty = qty;
        changed(cart);
        return ok(store.itemJson(cart, item));
    }

    // ---------------------------------------------------------------- checkout

    /** Quotes the cart (items, delivery, service fee) as the app's CheckoutResponse, under a new payment reference. */
    private Reply checkout(User user, Cart cart) throws ApiError {
        if (cart.checkedOut) {
            throw bad("Checked out carts cannot be checked out again.");
        }
        if (cart.items.isEmpty()) {
            throw bad("Cannot checkout a cart with no products.");
        }
        Address buyer = user.addressId == null ? null : store.addresses.get(user.addressId);
        Address seller = store.shops.get(cart.shop).address;
        if (buyer == null) {
            throw bad("Buyer address is required: add a delivery address first.");
        }
        if (seller == null) {
            throw bad("Seller address is required: the shop has no address.");
        }
        for (Item item : cart.items) {
            checkStock(item.product, item.qty);
        }
        int km = buyer.city != null && buyer.city.equals(seller.city) ? 8
            : buyer.province != null && buyer.province.equals(seller.province) ? 45
            : buyer.country != null && buyer.country.equals(seller.country) ? 600 : 1200;
        BigDecimal distanceFee = money(RATE_PER_KM.multiply(BigDecimal.valueOf(km)));
        BigDecimal delivery = money(BASE_FEE.add(distanceFee));
        BigDecimal price = Store.subtotal(cart);
        BigDecimal serviceFee = money(price.multiply(SERVICE_FEE_RATE));
        BigDecimal total = price.add(delivery).add(serviceFee);
        BigDecimal courierPay = money(delivery.multiply(COURIER_SHARE));
        String reference = "BCK-" + Long.toHexString(UUID.randomUUID().getMostSignificantBits()).toUpperCase();

        store.payments.put(reference, new Payment(reference, cart.id, total));
        Map<String, Object> quote = obj("price", price.toPlainString(), "delivery", delivery.toPlainString(),
            "service_fee", serviceFee.toPlainString(), "total", total.toPlainString(),
            "courier_payment", courierPay.toPlainString());
        cart.checkout = GSON.toJsonTree(quote).getAsJsonObject();
        cart.checkout.addProperty("reference", reference);
        cart.checkout.addProperty("payment_status", "pending");

        Map<String, Object> json = obj("delivery_provider", "bantucart-couriers",
            "delivery_details", obj("distance_km", km, "customer_pays", delivery.toPlainString(),
                "courier_earns", courierPay.toPlainString(), "success", true, "breakdown", obj(
                    "base_fee", BASE_FEE.toPlainString(), "distance_fee", distanceFee.toPlainString())),
            "delivery_quotes", List.of(obj("provider", "bantucart-couriers", "amount", delivery.toPlainString())),
            "link", store.baseUrl + "pay/" + reference, "reference", reference, "access_code", Jwt.randomToken(12),
            "addresses", obj("seller", store.addressInfo(seller), "buyer", store.addressInfo(buyer)));
        json.putAll(quote);
        return ok(json);
    }

    /**
     * Asks the payment gateway about the reference. Paid: the cart becomes an order ready for pickup
     * and its stock is taken. Unpaid: 400, which both of the app's readers report as an error.
     */
    private Reply verify(Cart cart, String reference) throws ApiError {
        if (reference.isBlank()) {
            throw bad("reference: This field is required.");
        }
        if (cart.checkedOut && !reference.equals(cart.reference)) {
            throw bad("Checked out carts cannot be checked out again.");
        }
        if (!cart.checkedOut) {
            Payment payment = store.payments.get(reference);
            if (payment == null || !payment.cart().equals(cart.id)) {
                throw bad("Unknown payment reference for this cart.");
            }
            if (!server.paymentGateway.isPaid(reference)) {
                throw bad("Payment has not been completed.");
            }
            store.payments.values().removeIf(p -> p.cart().equals(cart.id));
            cart.checkedOut = true;
            cart.status = PAID;
            cart.reference = reference;
            cart.transactionId = UUID.randomUUID().toString();
            cart.paidAt = cart.modified = Store.now();
            cart.checkout.addProperty("reference", reference);
            cart.checkout.addProperty("payment_status", "paid");
            cart.checkout.addProperty("paid_at", cart.paidAt);
            cart.items.forEach(i -> i.product.stock = Math.max(0, i.product.stock - i.qty));
        }
        return ok(obj("status", "success", "message", "Payment verified; the order has been placed.",
            "cart_id", cart.id.toString(), "transaction_id", cart.transactionId));
    }

    // ---------------------------------------------------------------- orders

    /** Body {courier_id}. The order must be waiting for a courier (accepting one's own again is a no-op). */
    private Reply accept(Req r) throws ApiError {
        Cart order = courierOrder(r);
        if (!carries(order, r.user)) {
            if (order.courier != null) {
                throw bad("This order has already been accepted by another courier.");
            }
            if (!offered(order, r.user)) {
                throw bad(order.rejectedBy.contains(r.user.id) ? "You have rejected this order."
                    : "This order is not ready for pickup (status " + order.status + ").");
            }
            order.courier = r.user.id;
            setStatus(order, "Assigned");
        }
        return ok(store.cartJson(order));
    }

    /** Body {courier_id, reason?}. The order is no longer offered to this courier, and released if theirs. */
    private Reply reject(Req r) throws ApiError {
        Cart order = courierOrder(r);
        release(order, r.user);
        return ok(store.cartJson(order));
    }

    /** The buyer cancels a placed order until a courier has accepted it; its stock is put back. */
    private Reply cancel(Req r) throws ApiError {
        Cart order = ownCart(r);
        if (!order.checkedOut) {
            throw bad("Only placed orders can be canceled; this cart has not been checked out.");
        }
        if (!List.of("Pending", "Confirmed", PAID).contains(order.status)) {
            throw bad("This order can no longer be canceled (status " + order.status + ").");
        }
        setStatus(order, "Canceled");
        order.items.forEach(i -> i.product.stock += i.qty);
        return ok(store.cartJson(order));
    }

    /** Body {order_status}: only the assigned courier, only forward; Rejected releases the order. */
    private Reply orderStatus(Req r) throws ApiError {
        requireCourier(r.user);
        Cart order = store.carts.get(r.id(0));
        if (order == null || !order.checkedOut) {
            throw notFound();
        }
        if (!carries(order, r.user)) {
            throw forbidden("Only the courier assigned to this order can change its status.");
        }
        String status = text(r.json(), "order_status");
        if (!STATUSES.contains(status)) {
            throw bad("order_status: \"" + status + "\" is not a valid choice.");
        }
        if (order.status.equals("Delivered")) {
            throw bad("This order has already been delivered.");
        }
        if (status.equals("Rejected")) {
            release(order, r.user);
        } else if (!DELIVERY_STEPS.contains(status)) {
            throw bad("order_status: a courier sets one of " + DELIVERY_STEPS + " or Rejected.");
        } else if (DELIVERY_STEPS.indexOf(status) < DELIVERY_STEPS.indexOf(order.status)) {
            throw bad("order_status: cannot go back from " + order.status + " to " + status + ".");
        } else {
            setStatus(order, status);
        }
        return ok(store.cartJson(order));
    }

    /** A courier turns down an order that waits for couriers, or their own one before pickup. */
    private static void release(Cart order, User courier) throws ApiError {
        boolean mine = carries(order, courier) && order.status.equals("Assigned");
        if (!mine && !(order.courier == null && order.status.equals(PAID))) {
            throw bad("This order can no longer be rejected by you (status " + order.status + ").");
        }
        order.rejectedBy.add(courier.id);
        if (carries(order, courier)) {
            order.courier = null;
            setStatus(order, PAID);
        }
    }

    private static void setStatus(Cart order, String status) {
        order.status = status;
        order.modified = Store.now();
    }

    /** A placed order for a courier action; courier_id, when sent, must be the caller's user or courier id. */
    private Cart courierOrder(Req r) throws ApiError {
        requireCourier(r.user);
        Cart order = store.carts.get(r.id(0));
        if (order == null || !order.checkedOut) {
            throw notFound();
        }
        String courierId = text(r.json(), "courier_id");
        Courier profile = store.courierOf(r.user);
        if (!courierId.isEmpty() && !courierId.equals(r.user.id.toString())
            && (profile == null || !courierId.equals(profile.id.toString()))) {
            throw forbidden("courier_id does not match the signed-in courier.");
        }
        return order;
    }

    /** Couriers are users of the Courier group or with a courier profile, which must be active. */
    private void requireCourier(User user) throws ApiError {
        Courier profile = store.courierOf(user);
        if (profile == null && !user.group.equals("Courier")) {
            throw forbidden("Only couriers can do this.");
        }
        if (profile != null && !profile.active) {
            throw forbidden("Your courier profile is inactive.");
        }
    }

    private static boolean offered(Cart c, User courier) {
        return c.checkedOut && c.courier == null && c.status.equals(PAID) && !c.rejectedBy.contains(courier.id);
    }

    private static boolean carries(Cart c, User courier) {
        return courier.id.equals(c.courier);
    }

    // ---------------------------------------------------------------- helpers

    /** The caller's own cart named by the first path parameter, else 404. */
    private Cart ownCart(Req r) throws ApiError {
        Cart cart = store.carts.get(r.id(0));
        if (cart == null || !cart.user.equals(r.user.id)) {
            throw notFound();
        }
        return cart;
    }

    private Cart openCart(Req r) throws ApiError {
        Cart cart = ownCart(r);
        if (cart.checkedOut) {
            throw bad("Checked out carts cannot be changed.");
        }
        return cart;
    }

    private static Item itemOf(Cart cart, UUID id) throws ApiError {
        return cart.items.stream().filter(i -> i.id.equals(id)).findFirst().orElseThrow(BackendServer::notFound);
    }

    /** A change to the items voids an earlier checkout quote and its payment reference. */
    private void changed(Cart cart) {
        cart.modified = Store.now();
        cart.checkout = new JsonObject();
        store.payments.values().removeIf(p -> p.cart().equals(cart.id));
    }

    private static int quantity(JsonObject body) throws ApiError {
        Integer qty = integer(body, "qty");
        if (qty != null && qty < 1) {
            throw bad("qty: Ensure this value is greater than or equal to 1.");
        }
        return qty == null ? 1 : qty;
    }

    private static void checkStock(Product product, int qty) throws ApiError {
        if (qty > product.stock) {
            throw bad("qty: Only " + product.stock + " of " + product.name + " left in stock.");
        }
    }
}
