package backend;

import java.util.UUID;

/**
 * Test data for the marketer dashboard while the app's cart and checkout code is not in the build:
 * a paid order of a seed shop, left as the checkout's payment verification leaves it.
 */
public final class PaidOrders {
    private PaidOrders() {
    }

    /** Two of the shop's first product, bought and paid by buyer; answers the order's id. */
    public static UUID of(BackendServer server, String shopName, UUID buyer) {
        Store store = server.store;
        synchronized (store) {
            Store.Product product = store.products.values().stream()
                .filter(p -> store.shops.get(p.shop).name.equals(shopName)).findFirst().orElseThrow();
            Store.Item item = new Store.Item();
            item.id = UUID.randomUUID();
            item.product = product;
            item.qty = 2;
            Store.Cart cart = new Store.Cart();
            cart.id = UUID.randomUUID();
            cart.user = buyer;
            cart.shop = product.shop;
            cart.title = "Order";
            cart.items.add(item);
            cart.checkedOut = true;
            cart.status = ShopRoutes.PAID;
            cart.reference = "test-" + cart.id;
            cart.transactionId = UUID.randomUUID().toString();
            cart.paidAt = cart.modified = Store.now();
            store.carts.put(cart.id, cart);
            return cart.id;
        }
    }
}
