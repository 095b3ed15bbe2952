// Part of backend.BackendServer: a stand-in for the Bantucart app's REST backend, for local runs and tests.
// JSON Web Tokens (HS256) and password hashing, with the JDK's javax.crypto only.
package backend;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

final class Jwt {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** One signing key per JVM process, so tokens stay valid across server restarts in one run. */
    private static final byte[] KEY = randomBytes(32);
    private static final Base64.Encoder B64 = Base64.getUrlEncoder().withoutPadding();
    private static final String HEADER = B64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(UTF_8));

    private Jwt() {
    }

    /** A signed token carrying token_type, exp and iat (seconds), jti and user_id. */
    static String issue(UUID userId, String tokenType, long ttlSeconds, String jti) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject payload = new JsonObject();
        payload.addProperty("token_type", tokenType);
        payload.addProperty("exp", now + ttlSeconds);
        payload.addProperty("iat", now);
        payload.addProperty("jti", jti);
        payload.addProperty("user_id", userId.toString());
        String signed = HEADER + "." + B64.encodeToString(payload.toString().getBytes(UTF_8));
        return signed + "." + B64.encodeToString(hmac(signed));
    }

    /** The payload of a correctly signed, unexpired token of the given type, or null. */
    static JsonObject verify(String token, String tokenType) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.", -1);
        if (parts.length != 3) {
            return null;
        }
        try {
            byte[] signature = Base64.getUrlDecoder().decode(parts[2]);
            if (!MessageDigest.isEqual(signature, hmac(parts[0] + "." + parts[1]))) {
                return null;
            }
            String json = new String(Base64.getUrlDecoder().decode(parts[1]), UTF_8);
            JsonObject payload = JsonParser.parseString(json).getAsJsonObject();
            boolean live = payload.get("exp").getAsLong() > System.currentTimeMillis() / 1000;
            return live && tokenType.equals(payload.get("token_type").getAsString()) ? payload : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String hashPassword(String password) {
        byte[] salt = randomBytes(16);
        return B64.encodeToString(salt) + "$" + B64.encodeToString(pbkdf2(password, salt));
    }

    static boolean checkPassword(String password, String stored) {
        String[] parts = stored.split("\\$");
        byte[] expected = Base64.getUrlDecoder().decode(parts[1]);
        return MessageDigest.isEqual(expected, pbkdf2(password, Base64.getUrlDecoder().decode(parts[0])));
    }

    static String randomToken(int bytes) {
        return B64.encodeToString(randomBytes(bytes));
    }

    private static byte[] pbkdf2(String password, byte[] salt) {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10_000, 256);
            return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return mac.doFinal(data.getBytes(UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] randomBytes(int n) {
        byte[] bytes = new byte[n];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
