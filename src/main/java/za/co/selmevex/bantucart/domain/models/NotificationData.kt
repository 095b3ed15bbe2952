/*
 * Models a push notification payload and maps it to an in-app route. Data comes in through
 * fromFCMData, which reads a flat string map, or fromJson, which reads a JSON string. Both fill
 * the same fields, turn absent keys into null, and fall back to GENERAL for the type and to empty
 * text for the title and message. getNavigationDestination then resolves the type through
 * getNotificationType and builds a route from the id fields.
 */
package za.co.selmevex.bantucart.domain.models

import kotlinx.serialization.Serializable
import org.json.JSONObject

@Serializable
data class NotificationData(
    val type: String,
    val title: String,
    val message: String,
    val imageUrl: String? = null,
    val actionUrl: String? = null,
    val orderId: String? = null,
    val productId: String? = null,
    val shopId: String? = null,
    val code: String? = null,
    val deepLink: String? = null,
    val metadata: Map<String, String>? = null
) {
    /**
     * Get notification type enum
     */
    fun getNotificationType(): NotificationType {
        // valueOf is case-sensitive and throws on unknown names, so "order_update" or an
        // unrecognised type becomes GENERAL and routing never fails.
        return try {
            NotificationType.valueOf(type)
        } catch (e: Exception) {
            NotificationType.GENERAL
        }
    }

    /**
     * Get navigation destination based on notification type
     */
    fun getNavigationDestination(): String? {
        // This when is used as an expression with no else branch, so adding a NotificationType
        // constant fails to compile until it gets a branch here.
        return when (getNotificationType()) {
            // Ids are added as a path segment only when present: an orderId of "42" gives
            // "orders/42", while null gives plain "orders".
            NotificationType.ORDER_UPDATE,
            NotificationType.DELIVERY_UPDATE,
            NotificationType.PAYMENT_SUCCESS,
            NotificationType.PAYMENT_FAILED -> {
                "orders${orderId?.let { "/$it" } ?: ""}"
            }
            NotificationType.COURIER_ASSIGNED -> {
                "courier/deliveries${orderId?.let { "/$it" } ?: ""}"
            }
            NotificationType.SHOP_APPROVED,
            NotificationType.SHOP_REJECTED -> {
                "shop${shopId?.let { "/$it" } ?: ""}"
            }
            // These types ignore every id field and always lead to a fixed route.
            NotificationType.NETWORK_MARKETER_APPROVED,
            NotificationType.NETWORK_MARKETER_REJECTED,
            NotificationType.REFERRAL_COMMISSION -> {
                "network-marketer/dashboard"
            }
            NotificationType.PAYOUT_COMPLETED -> {
                "finance/transactions"
            }
            NotificationType.PROMOTIONAL -> {
                // The product route wins over actionUrl, and the result is null when both are
                // missing.
                productId?.let { "product/$it" } ?: actionUrl
            }
            NotificationType.GENERAL,
            NotificationType.ALERT -> {
                // deepLink takes precedence over actionUrl, and a null result means there is no
                // destination.
                deepLink ?: actionUrl
            }
        }
    }

    companion object {
        /**
         * Parse notification data from FCM payload
         */
        fun fromFCMData(data: Map<String, String>): NotificationData? {
            return try {
                // Keys starting with "meta_" are gathered into metadata without the prefix, so
                // "meta_campaign" becomes "campaign". Metadata stays null when no such key exists.
                NotificationData(
                    type = data["type"] ?: "GENERAL",
                    title = data["title"] ?: "",
                    message = data["message"] ?: "",
                    imageUrl = data["image_url"],
                    actionUrl = data["action_url"],
                    orderId = data["order_id"],
                    productId = data["product_id"],
                    shopId = data["shop_id"],
                    code = data["code"],
                    deepLink = data["deep_link"],
                    metadata = data.filterKeys { it.startsWith("meta_") }
                        .mapKeys { it.key.removePrefix("meta_") }
                        .takeIf { it.isNotEmpty() }
                )
            } catch (e: Exception) {
                // Any failure is logged and turned into null, so callers must handle a missing
                // result.
                e.printStackTrace()
                null
            }
        }

        /**
         * Parse notification data from JSON string
         */
        fun fromJson(jsonString: String): NotificationData? {
            return try {
                val json = JSONObject(jsonString)
                // optString returns "" for absent keys, and takeIf maps that to null, so an
                // explicitly empty value also counts as absent.
                NotificationData(
                    type = json.optString("type", "GENERAL"),
                    title = json.optString("title", ""),
                    message = json.optString("message", ""),
                    imageUrl = json.optString("image_url").takeIf { it.isNotEmpty() },
                    actionUrl = json.optString("action_url").takeIf { it.isNotEmpty() },
                    orderId = json.optString("order_id").takeIf { it.isNotEmpty() },
                    productId = json.optString("product_id").takeIf { it.isNotEmpty() },
                    shopId = json.optString("shop_id").takeIf { it.isNotEmpty() },
                    code = json.optString("code").takeIf { it.isNotEmpty() },
                    deepLink = json.optString("deep_link").takeIf { it.isNotEmpty() },
                    metadata = parseMetadata(json)
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        private fun parseMetadata(json: JSONObject): Map<String, String>? {
            return try {
                // Metadata must be a nested object. A failure while reading it drops only the
                // metadata, because it is caught here and not in fromJson.
                val metaJson = json.optJSONObject("metadata")
                if (metaJson != null) {
                    mutableMapOf<String, String>().apply {
                        metaJson.keys().forEach { key ->
                            put(key, metaJson.getString(key))
                        }
                    }.takeIf { it.isNotEmpty() }
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }
        }
    }
}
