/*
 * Keeps the access and refresh tokens in one stored TokenEntity. Both getters return an empty
 * string when no entity is stored.
 */
package za.co.selmevex.bantucart.domain.repositories

import za.co.selmevex.bantucart.domain.daos.TokenEntityDao
import za.co.selmevex.bantucart.domain.models.TokenEntity

class TokenRepository(
    private val tokenDao: TokenEntityDao
) {
    suspend fun getAccessToken(): String {
        return tokenDao.getToken()?.access ?: ""
    }

    suspend fun saveTokens(tokenEntity: TokenEntity) {
        tokenDao.insertToken(tokenEntity)
    }

    suspend fun updateAccessToken(token: String) {
        // Copies the stored entity with only the access token replaced and inserts it again. If no
        // entity is stored, nothing is written.
        tokenDao.getToken()?.let { tokenDao.insertToken(it.copy(access = token)) }
    }

    fun getRefreshToken(): String {
        return tokenDao.getToken()?.refresh ?: ""
    }

    suspend fun clearTokens() {
        tokenDao.clearTokens()
    }
}
