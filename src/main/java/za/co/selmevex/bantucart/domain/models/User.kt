/*
 * Builds a mutable user record from a JSON object, copying text fields directly and turning JSON
 * nulls in the optional fields into empty text.
 */
package za.co.selmevex.bantucart.domain.models

import java.util.UUID

import org.json.JSONObject

class User(
    var id: UUID,
    var username: String,
    var first_name: String,
    var last_name: String,
    var email: String,
    var group: String,
    var profile_img: String,
    var bio: String
){

    companion object {
        /**
         * Any required key that is missing or has the wrong type makes its getter throw
         * JSONException, so no partial User is returned.
         */
        fun fromJson(json: JSONObject): User {
            val email = json.getString("email")
            val username = json.getString("username")
            val first_name = json.getString("first_name")
            val last_name = json.getString("last_name")
            // An explicit JSON null reads as empty text, not as the word "null".
            val profile_img = if (json.get("profile_img") == JSONObject.NULL) "" else json.getString("profile_img")
            // UUID.fromString throws IllegalArgumentException when id is not valid UUID text.
            val id = UUID.fromString(json.getString("id"))
            // Only the first entry of groups is kept; an empty array makes getJSONObject(0) throw.
            val group = json.getJSONArray("groups").getJSONObject(0).getString("name")
            val bio = if (json.get("bio") == JSONObject.NULL) "" else json.getString("bio")

            return User(id, username, first_name, last_name, email, group, profile_img, bio)
        }
    }
}
