package za.co.selmevex.bantucart.domain.network

import java.util.Base64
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
import za.co.selmevex.bantucart.BackendRule
import za.co.selmevex.bantucart.BackendRule.Companion.waitFor
import za.co.selmevex.bantucart.domain.models.TokenEntity

/** NetworkService as Bantucart.onCreate initialises it, against the backend's replacement. */
@RunWith(RobolectricTestRunner::class)
class NetworkServiceTest {
    @get:Rule
    val backend = BackendRule()

    private fun withExp(jwt: String, exp: Long): String {
        val parts = jwt.split(".")
        val payload = JSONObject(String(Base64.getUrlDecoder().decode(parts[1]))).put("exp", exp)
        val encoded = Base64.getUrlEncoder().withoutPadding().encodeToString(payload.toString().toByteArray())
        return "${parts[0]}.$encoded.${parts[2]}"
    }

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
        val expired = withExp(stored, System.currentTimeMillis() / 1000 - 60)
        runBlocking(Dispatchers.IO) { tokens.saveTokens(TokenEntity(1L, expired, tokens.getRefreshToken())) }

        val (response, error) = getUser()

        assertEquals(null, error)
        assertEquals(user.username, JSONObject(response!!).getString("username"))
        val saved = runBlocking(Dispatchers.IO) { tokens.getAccessToken() }
        assertNotEquals(expired, saved)
        val exp = JSONObject(String(Base64.getUrlDecoder().decode(saved.split(".")[1]))).getLong("exp")
        assertTrue(exp > System.currentTimeMillis() / 1000)
    }

    @Test
    fun callWithoutAValidTokenGetsUnauthorized() {
        backend.signUpAndLogIn()
        val tokens = backend.app.tokenRepository
        val forged = withExp(runBlocking(Dispatchers.IO) { tokens.getAccessToken() }, System.currentTimeMillis() / 1000 + 600)
            .dropLast(2) + "xx"
        runBlocking(Dispatchers.IO) { tokens.saveTokens(TokenEntity(1L, forged, "not-a-refresh-token")) }

        val (response, error) = getUser()

        assertEquals(null, response)
        assertEquals("Unauthorized", error?.message)
    }
}
