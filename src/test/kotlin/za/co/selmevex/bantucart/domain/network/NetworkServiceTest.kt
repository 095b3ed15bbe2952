/*
 * Drives NetworkService's token handling: refreshing an expired access token, reporting a refused
 * one, and, against a small local HTTP server, making a single resend after a 401. Tokens are
 * edited in the app's tokenRepository on Dispatchers.IO, and requests are read through callbacks
 * that waitFor polls. withExp rewrites only a token's exp claim and keeps its first and last parts
 * as they were, so the signature no longer matches the edited payload.
 */
package za.co.selmevex.bantucart.domain.network

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import za.co.selmevex.amora.domain.network.NetworkService as AmoraNetworkService
import za.co.selmevex.bantucart.BackendRule
import za.co.selmevex.bantucart.BackendRule.Companion.waitFor
import za.co.selmevex.bantucart.domain.models.TokenEntity

/** NetworkService as Bantucart.onCreate initialises it, against the backend's replacement. */
@RunWith(RobolectricTestRunner::class)
class NetworkServiceTest {
    /**
     * Supplies the running backend replacement and the app whose tokenRepository holds the tokens
     * these tests edit.
     */
    @get:Rule
    val backend = BackendRule()

    /**
     * The middle part is read as URL-safe Base64 JSON, gets its exp set in seconds since the
     * epoch, and is written back without padding.
     */
    private fun withExp(jwt: String, exp: Long): String {
        val parts = jwt.split(".")
        val payload = JSONObject(String(Base64.getUrlDecoder().decode(parts[1]))).put("exp", exp)
        val encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(payload.toString().toByteArray())
        return "${parts[0]}.$encoded.${parts[2]}"
    }

    /**
     * The callback may arrive on another thread; this blocks until the callback has set result,
     * then returns the response body and the error as they came.
     */
    private fun getUser(): Pair<String?, Exception?> {
        var result: Pair<String?, Exception?>? = null
        NetworkService.get("user") { response, error -> result = response to error }
        waitFor { result != null }
        return result!!
    }

    @Test
    fun expiredAccessTokenIsRefreshedSavedAndTheCallSucceeds() {
        val user = backend.signUpAndLogIn()
        val tokens = backend.app.tokenRepository
        val stored = runBlocking(Dispatchers.IO) { tokens.getAccessToken() }
        // The exp is 60 seconds in the past, so the stored token is expired by the device's clock.
        val expired = withExp(stored, System.currentTimeMillis() / 1000 - 60)
        runBlocking(Dispatchers.IO) { tokens.saveTokens(TokenEntity(1L, expired, tokens.getRefreshToken())) }

        val (response, error) = getUser()

        assertEquals(null, error)
        assertEquals(user.username, JSONObject(response!!).getString("username"))
        val saved = runBlocking(Dispatchers.IO) { tokens.getAccessToken() }
        // The saved access token is a new one with a future exp, so the refreshed token was
        // written back to the repository.
        assertNotEquals(expired, saved)
        val exp = JSONObject(String(Base64.getUrlDecoder().decode(saved.split(".")[1]))).getLong("exp")
        assertTrue(exp > System.currentTimeMillis() / 1000)
    }

    @Test
    fun callWithoutAValidTokenGetsUnauthorized() {
        backend.signUpAndLogIn()
        val tokens = backend.app.tokenRepository
        // The exp is set 10 minutes ahead and the last two characters are replaced. The refresh
        // token is not one the backend issued, so no valid credential remains.
        val forged = withExp(runBlocking(Dispatchers.IO) { tokens.getAccessToken() }, System.currentTimeMillis() / 1000 + 600)
            .dropLast(2) + "xx"
        runBlocking(Dispatchers.IO) { tokens.saveTokens(TokenEntity(1L, forged, "not-a-refresh-token")) }

        val (response, error) = getUser()

        assertEquals(null, response)
        // Here the error's message is the word Unauthorized alone.
        assertEquals("Unauthorized", error?.message)
    }

    /**
     * A server on this machine that answers refresh/ with the given access token and every other
     * path with 401, counting those.
     */
    private fun refusingServer(access: String, refused: AtomicInteger): HttpServer =
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Every path lands in this one handler; the request body is read before the answer is
            // sent.
            createContext("/") { exchange ->
                exchange.requestBody.readBytes()
                // Only /refresh/ succeeds, with 200 and the given access token; any other path
                // gets 401 with a detail message and is counted.
                val refresh = exchange.requestURI.path == "/refresh/"
                if (!refresh) refused.incrementAndGet()
                val body = (if (refresh) JSONObject().put("access", access) else JSONObject().put("detail", "Token refused"))
                    .toString().toByteArray()
                exchange.sendResponseHeaders(if (refresh) 200 else 401, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }

    private fun storeTokens(): String {
        // The token is live by the device's clock, 600 seconds ahead, so the client sends it as it
        // is.
        val live = withExp("e30.e30.c2ln", System.currentTimeMillis() / 1000 + 600)
        runBlocking(Dispatchers.IO) { backend.app.tokenRepository.saveTokens(TokenEntity(1L, live, "refresh-token")) }
        return live
    }

    /**
     * Sends the request (given the server's base URL and the callback) to refusingServer, which
     * answers refresh/ with the access token; the request must be reported as refused after one resend.
     */
    private fun assertRefusedAfterOneResend(access: String, request: (String, (String?, Exception?) -> Unit) -> Unit) {
        val refused = AtomicInteger()
        val server = refusingServer(access, refused)
        try {
            var result: Pair<String?, Exception?>? = null
            // The server binds port 0, so the base URL uses whatever port it was given.
            request("http://127.0.0.1:${server.address.port}/") { response, error -> result = response to error }
            waitFor { result != null }

            assertEquals(null, result!!.first)
            // The message joins the status word and the server's detail. A count of 2 means the
            // first attempt plus exactly one resend after the refresh.
            assertEquals("Unauthorized: Token refused", result!!.second?.message)
            assertEquals(2, refused.get())
        } finally {
            // Stopped even when an assertion fails, so the port is released.
            server.stop(0)
        }
    }

    @Test
    fun a401WhoseRefreshedTokenHasExpiredByTheDevicesClockIsReported() {
        storeTokens()
        // The refreshed token is already 60 seconds past its exp; the request must still be resent
        // once, and its 401 reported.
        assertRefusedAfterOneResend(withExp("e30.e30.c2ln", System.currentTimeMillis() / 1000 - 60)) { base, callback ->
            NetworkService.initialize(backend.app.tokenRepository, base + "refresh/")
            NetworkService.get(base + "user", callback = callback)
        }
    }

    @Test
    fun anUploadRefusedAgainAfterARefreshIsReportedOnce() {
        val document = File.createTempFile("id_document", ".pdf").apply { writeText("ID document") }
        try {
            // The refresh returns the same live token that storeTokens saved, so the upload is
            // refused twice with the same token.
            assertRefusedAfterOneResend(storeTokens()) { base, callback ->
                AmoraNetworkService.initialize(backend.app.tokenRepository, base + "refresh/")
                AmoraNetworkService.sendMultipartRequest(base + "courier/", mapOf("address" to "{}"), mapOf("id_document" to document), callback = callback)
            }
        } finally {
            document.delete()
        }
    }
}
