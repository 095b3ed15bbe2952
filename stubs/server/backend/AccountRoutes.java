// Part of backend.BackendServer, a stand-in for the Bantucart app's REST backend for local runs and
// tests: sign-up, login, token refresh, logout, password reset, the user's profile and address, the
// country/province/city lists, and push-notification device tokens.
package backend;

import static backend.BackendServer.*;

import backend.Store.*;
import com.google.gson.JsonObject;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class AccountRoutes {

    /** The groups, spelled as the app compares groups[0].name. */
    static final List<String> GROUPS = List.of("User", "Courier", "NetworkMarketer");

    private final BackendServer server;
    private final Store store;

    AccountRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store;
    }

    void register() {
        server.route("POST", "auth/login/", false, this::login);
        server.route("POST", "auth/signup/{group}/", false, this::signUp);
        server.route("POST", "auth/token/refresh/", false, this::refresh);
        server.route("POST", "auth/logout/", false, this::logout);
        server.route("POST", "auth/password/reset/request/", false, this::passwordReset);
        server.route("GET", "user", true, r -> ok(store.userJson(r.user)));
        server.route("PUT", "user/", true, this::updateProfile);
        server.route("GET", "address/countries/", false, r -> ok(Store.placesJson(store.countries.values())));
        server.route("GET", "address/province/{countryId}/", false, r -> within(store.countries, store.provinces, r));
        server.route("GET", "address/city/{provinceId}/", false, r -> within(store.provinces, store.cities, r));
        server.route("GET", "address/", true, r -> ok(store.addressJson(addressOf(r.user), true)));
        server.route("POST", "address/", true, r -> {
            Address address = newAddress(store, r.json(), r.user);
            r.user.addressId = address.id;
            return created(store.addressJson(address, true));
        });
        server.route("PUT", "address/", true, r -> {
            Address address = addressOf(r.user);
            JsonObject body = r.json();
            validateAddress(store, body);
            Store.fillAddress(address, body);
            return ok(store.addressJson(address, true));
        });
        server.route("POST", "notifications/device-token/", true, this::deviceToken);
    }

    /** Body {email: username or email, password}; answers {access, refresh, user}. */
    private Reply login(Req r) throws ApiError {
        JsonObject body = r.json();
        String login = text(body, body.has("email") ? "email" : "username");
        String password = str(body, "password");
        if (login.isEmpty() || password == null) {
            throw bad("email and password are required.");
        }
        User user = store.userByLogin(login);
        if (user == null || !Jwt.checkPassword(password, user.passwordHash)) {
            throw bad("No active account found with the given credentials");
        }
        Map<String, Object> json = server.issueTokens(user);
        json.put("user", store.userJson(user));
        return ok(json);
    }

    /** Body: the app's User plus password1/password2; the group comes from the path. */
    private Reply signUp(Req r) throws ApiError {
        String asked = r.params.get(0);
        String group = GROUPS.stream().filter(g -> g.equalsIgnoreCase(asked.replaceAll("[_ -]", ""))).findFirst()
            .orElseThrow(() -> bad("Unknown group \"" + asked + "\"; use one of " + GROUPS + "."));
        JsonObject body = r.json();
        String password = text(body, body.has("password1") ? "password1" : "password");
        if (password.length() < 8) {
            throw bad("password1: This password is too short. It must contain at least 8 characters.");
        }
        if (body.has("password2") && !password.equals(text(body, "password2"))) {
            throw bad("password2: The two password fields didn't match.");
        }
        User user = new User();
        user.id = UUID.randomUUID();
        user.group = group;
        user.passwordHash = Jwt.hashPassword(password);
        user.username = user.email = "";
        setIdentity(user, text(body, "username"), text(body, "email"));
        user.firstName = text(body, "first_name");
        user.lastName = text(body, "last_name");
        user.profileImg = text(body, "profile_img");
        user.bio = text(body, "bio");
        store.users.put(user.id, user);
        return created(store.userJson(user));
    }

    /** Body {refresh}; answers {access}. */
    private Reply refresh(Req r) throws ApiError {
        String token = text(r.json(), "refresh");
        if (token.isEmpty()) {
            throw bad("refresh: This field is required.");
        }
        JsonObject claims = Jwt.verify(token, "refresh");
        UUID userId = claims == null ? null : store.refreshTokens.get(claims.get("jti").getAsString());
        if (userId == null || !store.users.containsKey(userId)) {
            throw new ApiError(401, "Token is invalid or expired");
        }
        return ok(Map.of("access", server.accessToken(store.users.get(userId))));
    }

    /** Ends the refresh token in the body, else all of the caller's; access tokens simply expire. */
    private Reply logout(Req r) throws ApiError {
        JsonObject claims = Jwt.verify(text(r.json(), "refresh"), "refresh");
        if (claims != null) {
            store.refreshTokens.remove(claims.get("jti").getAsString());
        } else if (r.user != null) {
            store.refreshTokens.values().removeIf(r.user.id::equals);
        }
        return ok(Map.of("detail", "Successfully logged out."));
    }

    /** Body {email}; recorded (no mail is sent), with the same answer whether the email is known or not. */
    private Reply passwordReset(Req r) throws ApiError {
        String email = text(r.json(), "email");
        if (email.isEmpty()) {
            throw bad("email: This field is required.");
        }
        User user = store.userByLogin(email);
        if (user != null) {
            store.resetRequests.add(obj("user", user.id.toString(), "email", user.email, "requested_at", Store.now()));
        }
        return ok(Map.of("detail", "If an account exists for this email, a password reset link has been sent."));
    }

    /** Body: any of first_name, last_name, email, username, bio, profile_img; answers the user. */
    private Reply updateProfile(Req r) throws ApiError {
        JsonObject body = r.json();
        User u = r.user;
        setIdentity(u, body.has("username") ? text(body, "username") : u.username,
            body.has("email") ? text(body, "email") : u.email);
        u.firstName = body.has("first_name") ? text(body, "first_name") : u.firstName;
        u.lastName = body.has("last_name") ? text(body, "last_name") : u.lastName;
        u.bio = body.has("bio") ? text(body, "bio") : u.bio;
        u.profileImg = body.has("profile_img") ? text(body, "profile_img") : u.profileImg;
        return ok(store.userJson(u));
    }

    /** Usernames and emails share one login space, so neither may equal another user's either. */
    private void setIdentity(User user, String username, String email) throws ApiError {
        if (!username.matches("[A-Za-z0-9_.@+-]{3,150}")) {
            throw bad("username: Enter 3 to 150 letters, digits or _.@+- characters.");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw bad("email: Enter a valid email address.");
        }
        if (taken(user, username)) {
            throw bad("username: A user with that username already exists.");
        }
        if (taken(user, email)) {
            throw bad("email: A user with that email already exists.");
        }
        user.username = username;
        user.email = email;
    }

    private boolean taken(User self, String login) {
        User other = store.userByLogin(login);
        return other != null && other != self;
    }

    // ---------------------------------------------------------------- addresses

    private Address addressOf(User user) throws ApiError {
        Address address = user.addressId == null ? null : store.addresses.get(user.addressId);
        if (address == null) {
            throw new ApiError(404, "No address found for this user.");
        }
        return address;
    }

    /** Validates and stores a new address owned by the user (also used by courier registration). */
    static Address newAddress(Store store, JsonObject body, User owner) throws ApiError {
        validateAddress(store, body);
        Address address = new Address();
        address.id = UUID.randomUUID();
        address.owner = owner.id;
        Store.fillAddress(address, body);
        store.addresses.put(address.id, address);
        return address;
    }

    /** suburb and postal_code are required; country, province and city must exist and nest. */
    static void validateAddress(Store store, JsonObject body) throws ApiError {
        for (String field : List.of("suburb", "postal_code")) {
            if (text(body, field).isEmpty()) {
                throw bad(field + ": This field is required.");
            }
        }
        Integer country = integer(body, "country");
        Integer province = integer(body, "province");
        checkPlace(store.countries, country, null, "country");
        checkPlace(store.provinces, province, country, "province");
        checkPlace(store.cities, integer(body, "city"), province, "city");
    }

    private static void checkPlace(Map<Integer, Place> places, Integer id, Integer parent, String field)
        throws ApiError {
        Place place = id == null ? null : places.get(id);
        if (id != null && place == null) {
            throw bad(field + ": Invalid pk \"" + id + "\" - object does not exist.");
        }
        if (place != null && parent != null && place.parent() != parent) {
            String parentName = field.equals("city") ? "province" : "country";
            throw bad(field + ": " + place.name() + " does not lie in the " + parentName + " given.");
        }
    }

    /** The places inside the one named by the path (a bare array); 404 for an unknown parent. */
    private static Reply within(Map<Integer, Place> parents, Map<Integer, Place> places, Req r) throws ApiError {
        Place parent = r.params.get(0).matches("\\d{1,9}") ? parents.get(Integer.parseInt(r.params.get(0))) : null;
        if (parent == null) {
            throw notFound();
        }
        return ok(Store.placesJson(places.values().stream().filter(p -> p.parent() == parent.id()).toList()));
    }

    /** Body {token, device_type, device_name}; records the token against the caller (201 new, 200 again). */
    private Reply deviceToken(Req r) throws ApiError {
        JsonObject body = r.json();
        String token = text(body, "token");
        if (token.isEmpty()) {
            throw bad("token: This field is required.");
        }
        Map<String, Object> record = obj("token", token, "device_type", text(body, "device_type"),
            "device_name", text(body, "device_name"), "user", r.user.id.toString(), "updated_at", Store.now());
        return store.deviceTokens.put(token, record) == null ? created(record) : ok(record);
    }
}
