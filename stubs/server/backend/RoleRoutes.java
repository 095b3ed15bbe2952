// Part of backend.BackendServer, a stand-in for the Bantucart app's REST backend for local runs and
// tests: courier registration, profile and vehicles; network-marketer registration and the marketer
// hub (dashboard, earnings, referred shops, share token), all computed from this run's data.
package backend;

import static backend.BackendServer.*;
import static backend.Store.money;

import backend.Store.*;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeParseException;
import java.time.temporal.IsoFields;
import java.util.*;

final class RoleRoutes {

    /** A marketer earns this share of the item subtotal of every paid order of a shop they referred. */
    static final BigDecimal COMMISSION_RATE = new BigDecimal("0.05");
    static final List<String> PERIODS = List.of("daily", "weekly", "monthly", "yearly");

    /** One commission, "pending" until its order is delivered, then "paid". */
    private record Earning(UUID id, String date, BigDecimal amount, String status, Shop shop, Cart order) {
    }

    private final BackendServer server;
    private final Store store;

    RoleRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        // The app lists, updates and deletes vehicles but has no call that creates one, so none exist.
        server.route("GET", "courier/vehicle/", true, r -> ok(server.page(r, List.of(), "courier/vehicle/")));
        server.route("PUT", "courier/vehicle/{vehicleId}/", true, r -> {
            throw notFound();
        });
        server.route("DELETE", "courier/vehicle/{vehicleId}/", true, r -> {
            throw notFound();
        });
        server.route("GET", "courier/", true, r -> {
            Courier courier = store.courierOf(r.user);
            if (courier == null) {
                throw new ApiError(404, "Courier profile not found.");
            }
            return ok(store.courierJson(courier));
        });
        server.route("POST", "courier/", true, this::registerCourier);
        server.route("PUT", "courier/{courierId}/", true, this::updateCourier);
        server.route("DELETE", "courier/{courierId}/", true, r -> {
            Courier courier = ownCourier(r);
            courier.active = false;
            return ok(store.courierJson(courier));
        });
        server.route("GET", "media/uploads/{id}/{name}", true, r -> {
            StoredFile file = store.files.get("media/uploads/" + r.params.get(0) + "/" + r.params.get(1));
            if (file == null || !file.owner().equals(r.user.id)) {
                throw notFound();
            }
            return raw(file.data(), file.contentType());
        });

        server.route("POST", "hub/network-marketer/", true, this::registerMarketer);
        server.route("GET", "hub/dashboard/", true, this::dashboard);
        server.route("GET", "hub/dashboard/earnings/", true, this::earningsSeries);
        server.route("GET", "hub/dashboard/earnings/history/", true, this::earningsHistory);
        server.route("GET", "hub/dashboard/shops/", true, r -> {
            Marketer m = marketer(r.user);
            List<Earning> earnings = earnings(m);
            List<Shop> shops = referredShops(m);
            return ok(obj("shops", shops.stream().map(s -> referredShopJson(s, m, earnings)).toList(),
                "summary", obj("total_shops", shops.size(), "active_shops", shops.stream().filter(this::active).count(),
                    "total_commission_earned", sum(earnings), "total_orders_generated", earnings.size())));
        });
        server.route("GET", "hub/share-token/", true, r -> {
            Marketer m = marketer(r.user);
            String url = store.baseUrl + "shop/register/?ref=" + m.referralToken;
            return ok(obj("registration_url", url, "referral_token", m.referralToken, "qr_svg", qrSvg(url)));
        });
        server.route("POST", "hub/dashboard/cache/invalidate/", true, r -> {
            marketer(r.user);
            return ok(Map.of("detail", "Cache invalidated; the figures are computed afresh on every request."));
        });
    }

    // ---------------------------------------------------------------- couriers

    /**
     * Multipart: "address" (the courier's address as JSON text) and optional files id_document and
     * license. The address becomes the user's too if they have none; a "User" becomes a "Courier".
     */
    private Reply registerCourier(Req r) throws ApiError {
        if (store.courierOf(r.user) != null) {
            throw bad("User already has a courier profile.");
        }
        Multipart form = r.multipart();
        JsonObject address;
        try {
            address = JsonParser.parseString(form.fields.getOrDefault("address", "")).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw bad("address: Send the address as a JSON object.");
        }
        Courier courier = new Courier();
        courier.id = UUID.randomUUID();
        courier.user = r.user.id;
        courier.address = AccountRoutes.newAddress(store, address, r.user).id;
        courier.idDocument = save(form, "id_document", r.user);
        courier.license = save(form, "license", r.user);
        store.couriers.put(courier.id, courier);
        r.user.addressId = r.user.addressId == null ? courier.address : r.user.addressId;
        r.user.group = r.user.group.equals("User") ? "Courier" : r.user.group;
        return created(store.courierJson(courier));
    }

    /** Body: the app's Courier (camelCase); isActive and addressId (one of the user's addresses) change. */
    private Reply updateCourier(Req r) throws ApiError {
        Courier courier = ownCourier(r);
        JsonObject body = r.json();
        String addressId = text(body, "addressId");
        if (!addressId.isEmpty()) {
            Store.Address address = store.addresses.get(uuid(addressId, "addressId"));
            if (address == null || !r.user.id.equals(address.owner)) {
                throw bad("addressId: Invalid pk \"" + addressId + "\" - object does not exist.");
            }
            courier.address = address.id;
        }
        courier.active = body.has("isActive") ? Boolean.parseBoolean(text(body, "isActive")) : courier.active;
        return ok(store.courierJson(courier));
    }

    private Courier ownCourier(Req r) throws ApiError {
        Courier courier = store.couriers.get(r.id(0));
        if (courier == null || !courier.user.equals(r.user.id)) {
            throw notFound();
        }
        return courier;
    }

    /** Keeps an uploaded file in memory, served to its owner only; answers its URL, or null when not sent. */
    private String save(Multipart form, String part, User owner) {
        Multipart.Part file = form.files.get(part);
        if (file == null) {
            return null;
        }
        String name = file.filename().replaceAll("[^A-Za-z0-9._-]", "_");
        String path = "media/uploads/" + UUID.randomUUID() + "/" + (name.isEmpty() ? part : name);
        store.files.put(path, new StoredFile(owner.id, file.contentType(), file.data()));
        return store.baseUrl + path;
    }

    // ---------------------------------------------------------------- network marketers

    /**
     * Multipart: referral_token (the marketer's own; blank means one is made), id_type (ID or Passport),
     * id_number, is_active, user (the caller when given), approved_by, files id_document (required) and
     * proof_residence. The profile starts "pending"; a "User" becomes a "NetworkMarketer".
     */
    private Reply registerMarketer(Req r) throws ApiError {
        if (store.marketerOf(r.user) != null) {
            throw bad("User already has a network marketer profile.");
        }
        Multipart form = r.multipart();
        Map<String, String> f = form.fields;
        String user = f.getOrDefault("user", "").trim();
        String token = f.getOrDefault("referral_token", "").trim();
        token = token.isEmpty() ? "NM-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase() : token;
        if (!user.isEmpty() && !user.equals(r.user.id.toString())) {
            throw forbidden("user: You can only register yourself as a network marketer.");
        }
        if (!List.of("ID", "Passport").contains(f.getOrDefault("id_type", ""))) {
            throw bad("id_type: \"" + f.getOrDefault("id_type", "") + "\" is not a valid choice; use ID or Passport.");
        }
        if (f.getOrDefault("id_number", "").isBlank()) {
            throw bad("id_number: This field is required.");
        }
        if (!form.files.containsKey("id_document")) {
            throw bad("id_document: No file was submitted.");
        }
        for (Marketer other : store.marketers.values()) {
            if (other.referralToken.equalsIgnoreCase(token)) {
                throw bad("referral_token: This referral token is already in use.");
            }
        }
        Marketer m = new Marketer();
        m.id = UUID.randomUUID();
        m.user = r.user.id;
        m.referralToken = token;
        m.idType = f.get("id_type");
        m.idNumber = f.get("id_number").trim();
        m.idDocument = save(form, "id_document", r.user);
        m.proofResidence = save(form, "proof_residence", r.user);
        m.status = "pending";
        m.active = !f.getOrDefault("is_active", "true").trim().equalsIgnoreCase("false");
        m.approvedBy = f.getOrDefault("approved_by", "").trim();
        store.marketers.put(m.id, m);
        r.user.group = r.user.group.equals("User") ? "NetworkMarketer" : r.user.group;
        return created(store.marketerJson(m));
    }

    private Marketer marketer(User user) throws ApiError {
        Marketer m = store.marketerOf(user);
        if (m == null) {
            throw forbidden("You are not registered as a network marketer.");
        }
        return m;
    }

    private Reply dashboard(Req r) throws ApiError {
        Marketer m = marketer(r.user);
        List<Earning> earnings = earnings(m);
        List<Shop> shops = referredShops(m);
        String month = YearMonth.now(ZoneOffset.UTC).toString();
        return ok(obj("marketer", obj("id", m.id.toString(), "referral_token", m.referralToken, "user", obj(
                "id", r.user.id.toString(), "email", r.user.email, "username", r.user.username),
                "status", m.status, "is_active", m.active),
            "summary", obj("total_earnings", sum(earnings),
                "pending_earnings", sum(earnings.stream().filter(e -> e.status().equals("pending")).toList()),
                "paid_earnings", sum(earnings.stream().filter(e -> e.status().equals("paid")).toList()),
                "total_shops", shops.size(), "active_shops", shops.stream().filter(this::active).count(),
                "total_orders", earnings.size(),
                "this_month_earnings", sum(earnings.stream().filter(e -> e.date().startsWith(month)).toList()),
                "cached_at", Store.now()),
            "referred_shops", shops.stream().map(s -> referredShopJson(s, m, earnings)).toList(),
            "recent_earnings", earnings.stream().limit(10).map(this::earningJson).toList()));
    }

    /** Query: period (daily, weekly, monthly or yearly; default monthly), start_date, end_date. */
    private Reply earningsSeries(Req r) throws ApiError {
        String period = r.query.getOrDefault("period", "monthly");
        if (!PERIODS.contains(period)) {
            throw bad("period: \"" + period + "\" is not a valid choice; use one of " + PERIODS + ".");
        }
        List<Earning> earnings = inRange(r, earnings(marketer(r.user)));
        Map<String, List<Earning>> buckets = new TreeMap<>();
        for (Earning e : earnings) {
            LocalDate d = LocalDate.parse(e.date().substring(0, 10));
            String key = switch (period) {
                case "daily" -> d.toString();
                case "weekly" -> d.get(IsoFields.WEEK_BASED_YEAR) + "-W"
                    + String.format("%02d", d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
                case "yearly" -> String.valueOf(d.getYear());
                default -> YearMonth.from(d).toString();
            };
            buckets.computeIfAbsent(key, k -> new ArrayList<>()).add(e);
        }
        List<Object> data = new ArrayList<>();
        buckets.forEach((key, list) -> data.add(obj("period", key, "period_key", key, "total_earnings", sum(list),
            "transaction_count", list.size(), "order_count", list.stream().map(e -> e.order().id).distinct().count())));
        return ok(obj("period", period, "start_date", r.query.get("start_date"), "end_date", r.query.get("end_date"),
            "data", data, "total_periods", data.size(), "total_earnings", sum(earnings)));
    }

    /** Query: page, page_size (default 20), start_date, end_date; newest first. */
    private Reply earningsHistory(Req r) throws ApiError {
        List<Earning> earnings = inRange(r, earnings(marketer(r.user)));
        int page = r.query.containsKey("page") ? r.intQuery("page") : 1;
        int size = r.query.containsKey("page_size") ? Math.max(1, Math.min(100, r.intQuery("page_size"))) : 20;
        int pages = (earnings.size() + size - 1) / size;
        if (page < 1 || page > Math.max(1, pages)) {
            throw new ApiError(404, "Invalid page.");
        }
        return ok(obj("count", earnings.size(), "page", page, "page_size", size, "total_pages", pages, "results",
            earnings.subList((page - 1) * size, Math.min(earnings.size(), page * size)).stream()
                .map(this::earningJson).toList()));
    }

    /** Shops whose referral token is the marketer's. */
    private List<Shop> referredShops(Marketer m) {
        return store.shops.values().stream().filter(s -> m.referralToken.equalsIgnoreCase(s.referralToken)).toList();
    }

    private boolean active(Shop s) {
        return s.active && "approved".equals(s.approvalStatus);
    }

    /** Commissions on the paid (and not canceled or refunded) orders of the marketer's shops, newest first. */
    private List<Earning> earnings(Marketer m) {
        List<Shop> shops = referredShops(m);
        List<Earning> list = new ArrayList<>();
        for (Cart c : store.carts.values()) {
            Shop shop = store.shops.get(c.shop);
            if (c.paidAt != null && shops.contains(shop) && !List.of("Canceled", "Refunded").contains(c.status)) {
                UUID id = UUID.nameUUIDFromBytes((m.id + ":" + c.id).getBytes(StandardCharsets.UTF_8));
                list.add(new Earning(id, c.paidAt, money(Store.subtotal(c).multiply(COMMISSION_RATE)),
                    c.status.equals("Delivered") ? "paid" : "pending", shop, c));
            }
        }
        list.sort(Comparator.comparing(Earning::date).reversed());
        return list;
    }

    private Map<String, Object> earningJson(Earning e) {
        return obj("id", e.id().toString(), "date", e.date(), "amount", e.amount().toPlainString(),
            "status", e.status(), "shop_id", e.shop().id.toString(), "shop_name", e.shop().name,
            "order_id", e.order().id.toString(), "transaction_id", e.order().transactionId,
            "metadata", obj("commission_rate", COMMISSION_RATE.toPlainString(),
                "order_subtotal", Store.subtotal(e.order()).toPlainString(), "order_status", e.order().status));
    }

    private Map<String, Object> referredShopJson(Shop s, Marketer m, List<Earning> earnings) {
        List<Earning> mine = earnings.stream().filter(e -> e.shop() == s).toList();
        return obj("id", s.id.toString(), "name", s.name, "approval_status", s.approvalStatus,
            "total_orders", mine.size(), "commission_earned", sum(mine),
            "last_order_date", mine.isEmpty() ? null : mine.get(0).date(),
            "referred_at", s.referredAt != null ? s.referredAt : m.createdAt, "is_active", active(s));
    }

    private static List<Earning> inRange(Req r, List<Earning> earnings) throws ApiError {
        LocalDate start = date(r, "start_date");
        LocalDate end = date(r, "end_date");
        return earnings.stream().filter(e -> (start == null || e.date().compareTo(start.toString()) >= 0)
            && (end == null || e.date().substring(0, 10).compareTo(end.toString()) <= 0)).toList();
    }

    private static LocalDate date(Req r, String name) throws ApiError {
        String value = r.query.getOrDefault(name, "").trim();
        try {
            return value.isEmpty() ? null : LocalDate.parse(value);
        } catch (DateTimeParseException e) {
            throw bad(name + ": Enter a date as YYYY-MM-DD.");
        }
    }

    /** The text's QR code as SVG markup (the app reads it as qr_svg), ten units a module. */
    static String qrSvg(String text) {
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder d = new StringBuilder();
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                if (m.get(x, y)) {
                    d.append('M').append(x).append(' ').append(y).append("h1v1h-1z");
                }
            }
        }
        int w = m.getWidth(), h = m.getHeight();
        return "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"" + w * 10 + "\" height=\"" + h * 10
            + "\" viewBox=\"0 0 " + w + " " + h + "\"><rect width=\"" + w + "\" height=\"" + h + "\" fill=\"#fff\"/>"
            + "<path d=\"" + d + "\" fill=\"#000\"/></svg>";
    }

    /** A sum of commissions as decimal text (the app parses money with BigDecimal(getString)). */
    private static String sum(List<Earning> earnings) {
        return money(earnings.stream().map(Earning::amount).reduce(BigDecimal.ZERO, BigDecimal::add)).toPlainString();
    }
}
