// Part of backend.BackendServer, a stand-in for the Bantucart app's REST backend for local runs and
// tests: the data of one run (the seed catalogue plus what requests create), kept in memory, and
// its JSON views, whose keys equal the app's Kotlin field names (Gson reads them unchanged).
package backend;

import static backend.BackendServer.obj;
import static backend.BackendServer.str;

import com.google.gson.*;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;

/**
 * Holds one run's data in maps that keep insertion order; loadSeed must run first, filling
 * countries, provinces and cities (each keyed by its seed id and pointing at its parent's id, 0
 * for countries), then categories, shops and products from the class-path seed.json, and it throws
 * IllegalStateException when that resource is absent. The other maps start empty and are filled by
 * callers. The view methods turn records into maps for the JSON responses, and carts price items
 * through unitPrice and subtotal, rounded half up to cents: 200.00 at 15% off gives 170.00 a unit.
 */
final class Store {

    static final String[] ADDRESS_TEXT = {"label", "building_name", "complex_name", "unit_number", "floor",
        "street_number", "street", "suburb", "postal_code", "landmark", "directions", "latitude", "longitude"};

    static final class User {
        UUID id, addressId;
        String username, email, firstName, lastName, profileImg, bio, group, passwordHash;
    }

    static final class Address {
        UUID id, owner;
        String createdAt = now();
        final Map<String, String> text = new LinkedHashMap<>();
        Integer country, province, city;
    }

    record Place(int id, String name, int parent) {
    }

    record Category(UUID id, String name, String slug, UUID parent) {
    }

    static final class Shop {
        UUID id;
        String name, description, about, rank, approvalStatus, referralToken, referredAt;
        boolean active;
        Address address;
    }

    static final class Product {
        UUID id, shop, category, subCategory, imageId;
        String name, description;
        BigDecimal price, salePercentage;
        boolean onSale;
        int stock;
        JsonObject attributes;
    }

    static final class Item {
        UUID id;
        Product product;
        int qty;
    }

    /** A cart; once its payment is verified it is also the order, under the same id. */
    static final class Cart {
        UUID id, user, shop, courier;
        String title, created = now(), modified = created, paidAt, reference, transactionId;
        String status = "None";
        boolean checkedOut;
        final List<Item> items = new ArrayList<>();
        final Set<UUID> rejectedBy = new HashSet<>();
        /** The last checkout quote and payment state, shown in checkout_metadata. */
        JsonObject checkout = new JsonObject();
    }

    record Payment(String reference, UUID cart, BigDecimal total) {
    }

    static final class Courier {
        UUID id, user, address;
        boolean active = true;
        String idDocument, license;
    }

    static final class Marketer {
        UUID id, user;
        String referralToken, idType, idNumber, idDocument, proofResidence, status, approvedBy, createdAt = now();
        boolean active;
    }

    record StoredFile(UUID owner, String contentType, byte[] data) {
    }

    final Map<UUID, User> users = new LinkedHashMap<>();
    final Map<UUID, Address> addresses = new LinkedHashMap<>();
    final Map<Integer, Place> countries = new LinkedHashMap<>(), provinces = new LinkedHashMap<>(),
        cities = new LinkedHashMap<>();
    final Map<UUID, Category> categories = new LinkedHashMap<>();
    final Map<UUID, Shop> shops = new LinkedHashMap<>();
    final Map<UUID, Product> products = new LinkedHashMap<>();
    final Map<UUID, Cart> carts = new LinkedHashMap<>();
    final Map<String, Payment> payments = new LinkedHashMap<>();
    final Map<UUID, Courier> couriers = new LinkedHashMap<>();
    final Map<UUID, Marketer> marketers = new LinkedHashMap<>();
    final Map<String, StoredFile> files = new LinkedHashMap<>();
    /** FCM device token to {token, device_type, device_name, user, updated_at}. */
    final Map<String, Map<String, Object>> deviceTokens = new LinkedHashMap<>();
    /** Live refresh tokens, jti to user id; logout removes them. */
    final Map<String, UUID> refreshTokens = new LinkedHashMap<>();
    /** Password reset requests; no mail is sent. */
    final List<Map<String, Object>> resetRequests = new ArrayList<>();
    String baseUrl = "http://127.0.0.1/";

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    static BigDecimal money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP);
    }

    void loadSeed() {
        JsonObject seed;
        try (InputStream in = Store.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) {
                throw new IllegalStateException("class path resource /backend/seed.json is missing");
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement c : seed.getAsJsonArray("countries")) {
            int country = place(countries, c.getAsJsonObject(), 0);
            for (JsonElement p : c.getAsJsonObject().getAsJsonArray("provinces")) {
                int province = place(provinces, p.getAsJsonObject(), country);
                for (JsonElement t : p.getAsJsonObject().getAsJsonArray("cities")) {
                    place(cities, t.getAsJsonObject(), province);
                }
            }
        }
        for (JsonElement c : seed.getAsJsonArray("categories")) {
            UUID parent = category(c.getAsJsonObject(), null);
            c.getAsJsonObject().getAsJsonArray("subcategories").forEach(s -> category(s.getAsJsonObject(), parent));
        }
        for (JsonElement s : seed.getAsJsonArray("shops")) {
            JsonObject o = s.getAsJsonObject();
            Shop shop = new Shop();
            shop.id = id(o, "id");
            shop.name = str(o, "name");
            shop.description = str(o, "description");
            shop.about = str(o, "about");
            shop.rank = str(o, "rank");
            shop.approvalStatus = str(o, "approval_status");
            shop.active = o.get("is_active").getAsBoolean();
            shop.referralToken = str(o, "referral_token");
            shop.referredAt = str(o, "referred_at");
            shop.address = new Address();
            shop.address.id = id(o.getAsJsonObject("address"), "id");
            fillAddress(shop.address, o.getAsJsonObject("address"));
            shops.put(shop.id, shop);
        }
        for (JsonElement p : seed.getAsJsonArray("products")) {
            JsonObject o = p.getAsJsonObject();
            Product product = new Product();
            product.id = id(o, "id");
            product.shop = id(o, "shop");
            product.category = id(o, "category");
            product.subCategory = id(o, "sub_category");
            product.imageId = UUID.nameUUIDFromBytes(("image:" + product.id).getBytes(StandardCharsets.UTF_8));
            product.name = str(o, "name");
            product.description = str(o, "description");
            product.price = new BigDecimal(str(o, "price"));
            product.onSale = o.get("is_on_sale").getAsBoolean();
            product.salePercentage = new BigDecimal(str(o, "sale_percentage"));
            product.stock = o.get("stock").getAsInt();
            product.attributes = o.getAsJsonObject("attributes");
            products.put(product.id, product);
        }
    }

    private static int place(Map<Integer, Place> places, JsonObject o, int parent) {
        int id = o.get("id").getAsInt();
        places.put(id, new Place(id, str(o, "name"), parent));
        return id;
    }

    private UUID category(JsonObject o, UUID parent) {
        UUID id = id(o, "id");
        categories.put(id, new Category(id, str(o, "name"), str(o, "slug"), parent));
        return id;
    }

    private static UUID id(JsonObject o, String key) {
        return UUID.fromString(str(o, key));
    }

    /** Copies address fields from a request or the seed; absent or blank text means none. */
    static void fillAddress(Address address, JsonObject o) {
        address.text.clear();
        for (String field : ADDRESS_TEXT) {
            String value = str(o, field);
            if (value != null && !value.isBlank()) {
                address.text.put(field, value.trim());
            }
        }
        address.country = number(o, "country");
        address.province = number(o, "province");
        address.city = number(o, "city");
    }

    private static Integer number(JsonObject o, String key) {
        String s = str(o, key);
        return s == null || s.isBlank() ? null : new BigDecimal(s.trim()).intValue();
    }

    /** The app reads some optional texts with org.json's optString, which turns JSON null into "null". */
    static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    // ---------------------------------------------------------------- lookups and prices

    /** The user who logs in with this username or email (case-insensitive). */
    User userByLogin(String login) {
        return users.values().stream()
            .filter(u -> u.username.equalsIgnoreCase(login) || u.email.equalsIgnoreCase(login))
            .findFirst().orElse(null);
    }

    Courier courierOf(User user) {
        return couriers.values().stream().filter(c -> c.user.equals(user.id)).findFirst().orElse(null);
    }

    Marketer marketerOf(User user) {
        return marketers.values().stream().filter(m -> m.user.equals(user.id)).findFirst().orElse(null);
    }

    /** What a buyer pays per unit: the price less the sale percentage while on sale. */
    static BigDecimal unitPrice(Product p) {
        BigDecimal percent = p.onSale ? p.salePercentage : BigDecimal.ZERO;
        return money(p.price.multiply(BigDecimal.valueOf(100).subtract(percent)).movePointLeft(2));
    }

    static BigDecimal subtotal(Cart cart) {
        return money(cart.items.stream().map(i -> unitPrice(i.product).multiply(BigDecimal.valueOf(i.qty)))
            .reduce(BigDecimal.ZERO, BigDecimal::add));
    }

    // ---------------------------------------------------------------- JSON views

    /** User.fromJson reads groups[0].name; UserDataSync also reads address, role_type, role_details. */
    Map<String, Object> userJson(User u) {
        Courier courier = courierOf(u);
        Marketer marketer = marketerOf(u);
        Object details = u.group.equals("Courier") && courier != null ? obj("id", courier.id.toString(),
            "is_active", courier.active, "address_id", courier.address.toString(),
            "id_document", orEmpty(courier.idDocument), "license_path", orEmpty(courier.license))
            : u.group.equals("NetworkMarketer") && marketer != null ? marketerJson(marketer) : null;
        Address address = u.addressId == null ? null : addresses.get(u.addressId);
        return obj("id", u.id.toString(), "username", u.username, "first_name", u.firstName, "last_name", u.lastName,
            "email", u.email, "profile_img", u.profileImg, "bio", u.bio, "group", u.group,
            "groups", List.of(Map.of("name", u.group)), "address", address == null ? null : addressJson(address, true),
            "role_type", u.group, "role_details", details);
    }

    Map<String, Object> marketerJson(Marketer m) {
        return obj("id", m.id.toString(), "created_at", m.createdAt, "referral_token", m.referralToken,
            "id_type", m.idType, "id_number", m.idNumber, "id_document", m.idDocument,
            "proof_residence", orEmpty(m.proofResidence), "status", m.status, "is_active", m.active,
            "approved_by", m.approvedBy, "user", m.user.toString());
    }

    /**
     * An address as Address.fromJson reads it: created_at has an offset, and empty text fields are
     * null. Inside shops, which the app reads with Gson and an absent LocalDateTime adapter,
     * created_at is left out.
     */
    Map<String, Object> addressJson(Address a, boolean withCreatedAt) {
        Map<String, Object> json = obj("id", a.id.toString());
        if (withCreatedAt) {
            json.put("created_at", a.createdAt);
        }
        for (String field : ADDRESS_TEXT) {
            json.put(field, a.text.get(field));
        }
        json.putAll(obj("created_via_referral", false, "country", a.country, "province", a.province, "city", a.city));
        return json;
    }

    /** The checkout's AddressInfo: street and place names as text. */
    Map<String, Object> addressInfo(Address a) {
        String street = (a.text.getOrDefault("street_number", "") + " " + a.text.getOrDefault("street", "")).trim();
        return obj("id", a.id.toString(), "street", street, "city", name(cities, a.city),
            "province", name(provinces, a.province), "country", name(countries, a.country),
            "postal_code", a.text.getOrDefault("postal_code", ""));
    }

    private static String name(Map<Integer, Place> places, Integer id) {
        Place place = id == null ? null : places.get(id);
        return place == null ? "" : place.name();
    }

    Map<String, Object> shopJson(Shop s) {
        return obj("id", s.id.toString(), "name", s.name, "description", s.description, "about", s.about,
            "address", s.address == null ? null : addressJson(s.address, false), "image", imageUrl(),
            "background", imageUrl(), "rank", s.rank, "approval_status", s.approvalStatus);
    }

    /** A Product; category, sub_category and stock are extra keys that the app's Product ignores. */
    Map<String, Object> productJson(Product p) {
        Shop shop = shops.get(p.shop);
        return obj("id", p.id.toString(), "shop", obj("id", shop.id.toString(), "name", shop.name, "rank", shop.rank),
            "name", p.name, "description", p.description, "price", money(p.price).toPlainString(),
            "is_on_sale", p.onSale, "sale_percentage", p.salePercentage.stripTrailingZeros().toPlainString(),
            "images", List.of(obj("id", p.imageId.toString(), "image", imageUrl())), "attributes", p.attributes,
            "category", p.category.toString(), "sub_category", p.subCategory.toString(), "stock", p.stock);
    }

    String imageUrl() {
        return baseUrl + "media/placeholder.png";
    }

    Map<String, Object> itemJson(Cart cart, Item item) {
        return obj("id", item.id.toString(), "cart", cart.id.toString(), "product", productJson(item.product),
            "qty", item.qty);
    }

    Map<String, Object> cartJson(Cart c) {
        JsonObject metadata = new JsonObject();
        metadata.addProperty("item_count", c.items.stream().mapToInt(i -> i.qty).sum());
        metadata.addProperty("subtotal", subtotal(c).toPlainString());
        c.checkout.entrySet().forEach(e -> metadata.add(e.getKey(), e.getValue()));
        return obj("id", c.id.toString(), "title", c.title, "date_created", c.created, "last_modified", c.modified,
            "user", c.user.toString(), "items", c.items.stream().map(i -> itemJson(c, i)).toList(),
            "is_checked_out", c.checkedOut, "order_status", c.status, "shop", c.shop.toString(),
            "checkout_metadata", metadata);
    }

    /** The app reads Courier with Gson from camelCase keys. */
    Map<String, Object> courierJson(Courier c) {
        return obj("id", c.id.toString(), "userId", c.user.toString(), "isActive", c.active,
            "addressId", c.address.toString(), "idDocumentPath", c.idDocument, "licensePath", c.license);
    }

    static List<Map<String, Object>> placesJson(Collection<Place> places) {
        return places.stream().map(p -> obj("id", p.id(), "name", p.name())).toList();
    }
}
