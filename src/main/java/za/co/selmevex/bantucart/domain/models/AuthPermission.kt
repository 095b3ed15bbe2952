/*
 * Flattens a permissions JSON object, keyed first by feature and then by model, into one
 * AuthPermission for each feature and model pair, carrying its view, create, update and delete
 * flags.
 */
package za.co.selmevex.bantucart.domain.models

import org.json.JSONObject

import za.co.selmevex.bantucart.domain.enums.FEATURE

data class AuthPermission(
    val id: Long = 0L,
    val feature: FEATURE,
    val model: String,
    val can_view: Boolean,
    val can_update: Boolean,
    val can_delete: Boolean,
    val can_create: Boolean
) {
    companion object {
        fun fromJson(json: JSONObject): List<AuthPermission> {
            val permissions = mutableListOf<AuthPermission>()
            val featureKeys = json.keys()
            
            while (featureKeys.hasNext()) {
                val featureKey = featureKeys.next()
                // Feature keys that FEATURE.fromString cannot map are skipped together with all
                // their models, so the result can be shorter than the input or empty.
                val feature = FEATURE.fromString(featureKey) ?: continue
                
                val featureData = json.getJSONObject(featureKey)
                val modelKeys = featureData.keys()
                
                while (modelKeys.hasNext()) {
                    val modelKey = modelKeys.next()
                    val modelData = featureData.getJSONObject(modelKey)
                    
                    // The id stays at its default of 0, and any missing flag reads as false. For
                    // example, a model entry holding only can_view true yields view allowed and
                    // create, update and delete denied.
                    permissions.add(
                        AuthPermission(
                            feature = feature,
                            model = modelKey,
                            can_view = modelData.optBoolean("can_view", false),
                            can_create = modelData.optBoolean("can_create", false),
                            can_update = modelData.optBoolean("can_update", false),
                            can_delete = modelData.optBoolean("can_delete", false)
                        )
                    )
                }
            }
            
            return permissions
        }
    }
}
