/*
 * Describes a network marketer: fromJson reads the id, referral token, status and active flag
 * directly and passes the nested user object to NetworkMarketerUser.fromJson; a missing or
 * mistyped key throws JSONException.
 */
package za.co.selmevex.bantucart.domain.models

import org.json.JSONException
import org.json.JSONObject

data class NetworkMarketerInfo(
    val id: String,
    val referralToken: String,
    val user: NetworkMarketerUser,
    val status: String,
    val isActive: Boolean
) {
    companion object {
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): NetworkMarketerInfo {
            return NetworkMarketerInfo(
                id = json.getString("id"),
                referralToken = json.getString("referral_token"),
                user = NetworkMarketerUser.fromJson(json.getJSONObject("user")),
                status = json.getString("status"),
                isActive = json.getBoolean("is_active")
            )
        }
    }
}
