/*
 * Holds a network marketer's id, email and username, built from a JSON object by the companion
 * factory.
 */
package za.co.selmevex.bantucart.domain.models

import org.json.JSONObject

data class NetworkMarketerUser(
    val id: String,
    val email: String,
    val username: String
){
    companion object {
        /**
         * getString throws JSONException when any of the three keys is absent.
         */
        fun fromJson(json: JSONObject): NetworkMarketerUser {
            return NetworkMarketerUser(
                id = json.getString("id"),
                email = json.getString("email"),
                username = json.getString("username")
            )
        }
    }
}
