/*
 * Posts a token-refresh request. Only a successful reply with a body stores the returned access
 * token and sets both Ref out-parameters; otherwise they stay as the caller set them.
 */
package za.co.selmevex.bantucart.domain.network

import kotlin.jvm.internal.Ref
import okhttp3.RequestBody
import org.json.JSONObject

internal suspend fun refreshAccessTokenRequest(
	body: RequestBody,
	finalHeaders: MutableMap<String, String>,
	newToken: Ref.ObjectRef<String?>,
	success: Ref.BooleanRef
) {
	val response = NetworkService.api.postRequest(
		NetworkService.refreshEndpoint,
		body,
		finalHeaders
	)
	if (response.isSuccessful) {
		response.body()?.let {
			val json = JSONObject(it)
			// Throws JSONException to the caller if "access" is absent.
			val token = json.getString("access")
			NetworkService.tokenRepository.updateAccessToken(token)
			newToken.element = token
			success.element = true
		}
	}
}
