/*
 * Logs out by clearing the stored tokens through the token repository.
 */
package za.co.selmevex.bantucart.domain.network

internal suspend fun NetworkService.logoutTokens() {
	tokenRepository.clearTokens()
}
