// A stand-in for the Bantucart app's REST backend, for local runs and tests: an in-memory server on
// the JDK's com.sun.net.httpserver and Gson, bound to 127.0.0.1 only. It serves the calls the app
// makes (auth, catalogue, carts, checkout, orders, addresses, courier and network-marketer roles,
// device tokens) with state kept per run. It takes no payments: checkout verification asks a
// PaymentGateway that answers "unpaid" unless a test replaces it.
package backend;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class BackendServer {

    /** Asked by checkout verification. The default never answers paid; only tests replace it. */
    public volatile PaymentGateway paymentGateway = PaymentGateway.NEVER_PAID;
    /** Page size of the {count,next,previous,results} lists; a page_size query overrides it. */
    public volatile int pageSize = 20;

    final long accessTtlSeconds = Long.getLong("backend.accessTtlSeconds", 15 * 60);
    final long refreshTtlSeconds = Long.getLong("backend.refreshTtlSeconds", 7 * 24 * 3600);
    final Store store = new Store();
    final byte[] placeholderPng = placeholderPng();

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final int MAX_BODY = 10 * 1024 * 1024;
    private static final Pattern PAGE_IN_URL = Pattern.compile("[?&]page=(\\d+)");
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService executor;
    private boolean log;

    public BackendServer() {
        store.loadSeed();
        new AccountRoutes(this).register();
        new ShopRoutes(this).register();
        new RoleRoutes(this).register();
    }

    /** Listens on 127.0.0.1:port (0 picks a free port) and returns this server. */
    public synchronized BackendServer start(int port) {
        if (http != null) {
            throw new IllegalStateException("already started");
        }
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        store.baseUrl = baseUrl();
        return this;
    }

    public synchronized int port() {
        if (http == null) {
            throw new IllegalStateException("not started");
        }
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    /** For a person: listens on args[0], else -Dbackend.port, else 8000, and prints the base URL. */
    public static void main(String[] args) {
        BackendServer server = new BackendServer();
        server.log = true;
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8000));
        System.out.println("Bantucart stand-in backend: " + server.baseUrl());
    }

    // ---------------------------------------------------------------- routing

    interface Handler {
        Reply handle(Req req) throws ApiError;
    }

    private record Route(String method, String[] pattern, boolean needsUser, Handler handler) {
    }

    /** Adds a route; {x} segments match anything and become req.params. Trailing slashes are optional. */
    void route(String method, String path, boolean needsUser, Handler handler) {
        routes.add(new Route(method, trim(path).split("/"), needsUser, handler));
    }

    private void handle(HttpExchange ex) {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (ApiError e) {
            reply = e.reply();
        } catch (IllegalArgumentException e) {
            reply = new ApiError(400, e.getMessage()).reply();
        } catch (Exception e) {
            e.printStackTrace();
            reply = new ApiError(500, "Server error: " + e).reply();
        }
        if (log) {
            System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status());
        }
        byte[] bytes = reply.bytes() != null ? reply.bytes() : GSON.toJson(reply.body()).getBytes(UTF_8);
        try (OutputStream out = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.status(), bytes.length);
            out.write(bytes);
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private Reply dispatch(HttpExchange ex) throws ApiError, IOException {
        // A doubled slash ("//hub/...", as from baseUrl() + "/hub/...") parses as an authority; keep it as path.
        java.net.URI uri = ex.getRequestURI();
        String authority = uri.getScheme() == null && uri.getRawAuthority() != null ? uri.getRawAuthority() : "";
        String[] segments = trim(authority + Objects.toString(uri.getRawPath(), "")).split("/");
        for (int i = 0; i < segments.length; i++) {
            segments[i] = URLDecoder.decode(segments[i].replace("+", "%2B"), UTF_8);
        }
        boolean pathKnown = false;
        for (Route route : routes) {
            List<String> params = match(route.pattern(), segments);
            pathKnown |= params != null;
            if (params == null || !route.method().equals(ex.getRequestMethod())) {
                continue;
            }
            byte[] body = ex.getRequestBody().readNBytes(MAX_BODY + 1);
            if (body.length > MAX_BODY) {
                throw new ApiError(413, "File too large: requests are limited to 10 MB.");
            }
            Req req = new Req(ex, params, body);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth == null ? "" : auth.trim().replaceFirst("(?i)^Bearer\\b", "").trim();
            synchronized (store) {
                // An invalid or missing token makes the caller anonymous; public routes accept that.
                JsonObject claims = Jwt.verify(token, "access");
                String userId = claims == null ? null : claims.get("user_id").getAsString();
                req.user = userId == null ? null : store.users.get(UUID.fromString(userId));
                if (route.needsUser() && req.user == null) {
                    throw new ApiError(401, token.isEmpty() ? "Authentication credentials were not provided."
                        : "Given token not valid for any token type");
                }
                return route.handler().handle(req);
            }
        }
        throw pathKnown ? new ApiError(405, "Method \"" + ex.getRequestMethod() + "\" not allowed.") : notFound();
    }

    private static List<String> match(String[] pattern, String[] segments) {
        if (pattern.length != segments.length) {
            return null;
        }
        List<String> params = new ArrayList<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith("{")) {
                params.add(segments[i]);
            } else if (!pattern[i].equals(segments[i])) {
                return null;
            }
        }
        return params;
    }

    private static String trim(String path) {
        return path.replaceAll("^/+|/+$", "");
    }

    /** A new access/refresh pair; the refresh token stays usable (no rotation) until logout. */
    Map<String, Object> issueTokens(Store.User user) {
        String jti = UUID.randomUUID().toString();
        store.refreshTokens.put(jti, user.id);
        return obj("access", accessToken(user), "refresh", Jwt.issue(user.id, "refresh", refreshTtlSeconds, jti));
    }

    String accessToken(Store.User user) {
        return Jwt.issue(user.id, "access", accessTtlSeconds, UUID.randomUUID().toString());
    }

    /**
     * One page as {count, next, previous, results}. The page number comes from ?page=N, or from
     * ?next=X where X is an earlier answer's next (a URL holding page=N) or N itself: the app sends
     * next back as a parameter instead of following it. next/previous are absolute, page first.
     */
    Map<String, Object> page(Req req, List<?> items, String path) throws ApiError {
        int asked = req.query.containsKey("page_size") ? Math.min(100, req.intQuery("page_size")) : pageSize;
        int size = Math.max(1, asked);
        String next = req.query.getOrDefault("next", "");
        Matcher inUrl = PAGE_IN_URL.matcher(next);
        int page = req.query.containsKey("page") ? req.intQuery("page")
            : next.matches("\\d+") ? Integer.parseInt(next) : inUrl.find() ? Integer.parseInt(inUrl.group(1)) : 1;
        int pages = Math.max(1, (items.size() + size - 1) / size);
        if (page < 1 || page > pages) {
            throw new ApiError(404, "Invalid page.");
        }
        StringBuilder rest = new StringBuilder();
        req.query.forEach((k, v) -> {
            if (!k.equals("page") && !k.equals("next")) {
                rest.append('&').append(URLEncoder.encode(k, UTF_8)).append('=').append(URLEncoder.encode(v, UTF_8));
            }
        });
        String url = store.baseUrl + trim(path) + "/?page=";
        return obj("count", items.size(), "next", page < pages ? url + (page + 1) + rest : null,
            "previous", page > 1 ? url + (page - 1) + rest : null,
            "results", items.subList((page - 1) * size, Math.min(items.size(), page * size)));
    }

    // ---------------------------------------------------------------- requests, replies, JSON

    /** A request: path parameters, query (first value wins), raw body, and the caller or null. */
    static final class Req {
        final List<String> params;
        final Map<String, String> query = new LinkedHashMap<>();
        final byte[] body;
        final String contentType;
        Store.User user;

        Req(HttpExchange ex, List<String> params, byte[] body) {
            this.params = params;
            this.body = body;
            this.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            String raw = ex.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                String value = kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "";
                if (!kv[0].isEmpty()) {
                    query.putIfAbsent(URLDecoder.decode(kv[0], UTF_8), value);
                }
            }
        }

        /** The body as a JSON object; empty counts as {}. */
        JsonObject json() throws ApiError {
            String text = new String(body, UTF_8).trim();
            try {
                JsonElement e = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
                if (e.isJsonObject()) {
                    return e.getAsJsonObject();
                }
            } catch (JsonParseException e) {
                throw bad("JSON parse error: " + e.getMessage().lines().findFirst().orElse(""));
            }
            throw bad("Expected a JSON object.");
        }

        Multipart multipart() throws ApiError {
            return Multipart.parse(contentType, body);
        }

        /** Path parameter i as a UUID; anything else names nothing, so 404. */
        UUID id(int i) throws ApiError {
            try {
                return UUID.fromString(params.get(i));
            } catch (IllegalArgumentException e) {
                throw notFound();
            }
        }

        int intQuery(String name) throws ApiError {
            try {
                return Integer.parseInt(query.get(name).trim());
            } catch (NumberFormatException e) {
                throw bad(name + ": A valid integer is required.");
            }
        }

        /** A query parameter as a UUID; null when absent or blank, 400 when malformed. */
        UUID uuidQuery(String name) throws ApiError {
            String v = query.get(name);
            return v == null || v.isBlank() ? null : uuid(v, name);
        }
    }

    record Reply(int status, Object body, byte[] bytes, String type) {
    }

    static Reply ok(Object body) {
        return new Reply(200, body, null, "application/json");
    }

    static Reply created(Object body) {
        return new Reply(201, body, null, "application/json");
    }

    static Reply raw(byte[] bytes, String type) {
        return new Reply(200, null, bytes, type);
    }

    /** An error, answered as {"detail": message} with its status. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String detail) {
            super(detail);
            this.status = status;
        }

        Reply reply() {
            return new Reply(status, Map.of("detail", getMessage()), null, "application/json");
        }
    }

    static ApiError bad(String detail) {
        return new ApiError(400, detail);
    }

    static ApiError forbidden(String detail) {
        return new ApiError(403, detail);
    }

    static ApiError notFound() {
        return new ApiError(404, "Not found.");
    }

    /** An ordered JSON object from key, value pairs (values may be null). */
    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** A member as text (numbers and booleans too), or null when absent or JSON null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    /** A member as trimmed text, "" when absent. */
    static String text(JsonObject o, String key) {
        String s = str(o, key);
        return s == null ? "" : s.trim();
    }

    /** A member as an integer (number or numeric text), null when absent or blank, 400 otherwise. */
    static Integer integer(JsonObject o, String key) throws ApiError {
        String s = text(o, key);
        try {
            return s.isEmpty() ? null : new BigDecimal(s).intValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            throw bad(key + ": A valid integer is required.");
        }
    }

    static UUID uuid(String value, String field) throws ApiError {
        try {
            return UUID.fromString(value.trim());
        } catch (IllegalArgumentException e) {
            throw bad(field + ": \"" + value + "\" is not a valid UUID.");
        }
    }

    private static byte[] placeholderPng() {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, 0x2E7D32);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
