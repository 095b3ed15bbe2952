/*
 * Registers this device's messaging token with the backend, manages topic subscriptions by user
 * group, and wraps the notification preference endpoints. Registration fetches or takes a token
 * and posts it with the device details. The token and a registered flag are saved in private
 * shared preferences only after the backend accepts it, so repeat calls with an unchanged token
 * are skipped. Unregistering reads that stored token, so it only does anything after a successful
 * registration. Network calls are asynchronous, and their results arrive in callbacks after the
 * calling method has returned.
 */
package za.co.selmevex.bantucart.utils

import android.content.Context
import android.os.Build
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.tasks.await
import org.json.JSONException
import org.json.JSONObject
import za.co.selmevex.bantucart.domain.network.NetworkService

/**
 * Manager for FCM notification token registration
 */
object NotificationManager {

    private const val PREFS_NAME = "bantucart_prefs"
    private const val KEY_FCM_TOKEN = "fcm_token"
    private const val KEY_TOKEN_REGISTERED = "token_registered"

    /**
     * Get the current FCM token
     */
    suspend fun getFCMToken(): String? {
        return try {
            // Suspends until the messaging library's token task completes; any failure is printed
            // and turned into null, so callers cannot tell a failure from a missing token.
            FirebaseMessaging.getInstance().token.await()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Register device token with backend
     */
    suspend fun registerDeviceToken(
        context: Context,
        token: String? = null,
        force: Boolean = false
    ) {
        // An explicit token takes priority over fetching one; if none is given and the fetch
        // yields null, the method returns without doing anything.
        val fcmToken = token ?: getFCMToken() ?: return

        try {
            // With force set, the saved-state check is skipped and the token is posted even if it
            // matches the stored, registered one.
            if (!force) {
                val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                val lastToken = prefs.getString(KEY_FCM_TOKEN, null)
                val isRegistered = prefs.getBoolean(KEY_TOKEN_REGISTERED, false)

                // Skip if token hasn't changed and already registered
                if (lastToken == fcmToken && isRegistered) {
                    return
                }
            }

            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val deviceInfo = JSONObject().apply {
                put("token", fcmToken)
                put("device_type", "android")
                put("device_name", getDeviceName())
            }

            val endpoint = "notifications/device-token/"
            // The stored token and flag are written only when there is a response and no error. A
            // failed post leaves the old state, so the next non-forced call tries again.
            NetworkService.post(endpoint, deviceInfo.toString(), null, false) { response, error ->
                if (error == null && response != null) {
                    prefs.edit()
                        .putString(KEY_FCM_TOKEN, fcmToken)
                        .putBoolean(KEY_TOKEN_REGISTERED, true)
                        .apply()
                } else if (error != null) {
                    error.printStackTrace()
                }
            }
        } catch (e: Exception) {
            // Only exceptions thrown while building or starting the request land here; errors
            // reported later arrive in the callback instead.
            e.printStackTrace()
        }
    }

    /**
     * Unregister device token
     */
    fun unregisterDeviceToken(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // With no saved token, no request is made and nothing is cleared.
        val token = prefs.getString(KEY_FCM_TOKEN, null) ?: return

        val endpoint = "notifications/device-tokens/${token}/"
        // The saved token and flag are removed right after this request starts, whatever its
        // outcome, so a failed delete is not retried from stored state.
        NetworkService.delete(endpoint, null, false) { _, error ->
            if (error != null) {
                error.printStackTrace()
            }
        }

        // Clear local storage
        prefs.edit()
            .remove(KEY_FCM_TOKEN)
            .remove(KEY_TOKEN_REGISTERED)
            .apply()
    }

    /**
     * Mark all notifications as read
     */
    fun markAllNotificationsAsRead() {
        NetworkService.post("notifications/mark-all-read/", null, null, false) { _, error ->
            if (error != null) {
                error.printStackTrace()
            }
        }
    }

    /**
     * Get notification preferences
     */
    fun getNotificationPreferences(callback: (JSONObject?, Exception?) -> Unit) {
        NetworkService.get("notifications/preferences/", null, false) { response, error ->
            if (response != null && error == null) {
                try {
                    // A response body that is not a valid JSON object is reported to the callback
                    // as the exception, with a null result.
                    callback(JSONObject(response), null)
                } catch (e: Exception) {
                    callback(null, e)
                }
            } else {
                // The error passed here may be null when the response is null, so callers must
                // handle a null result with no exception.
                callback(null, error)
            }
        }
    }

    /**
     * Update notification preferences
     */
    @Throws(JSONException::class)
    fun updateNotificationPreferences(
        preferences: Map<String, Boolean>,
        callback: (Boolean, Exception?) -> Unit
    ) {
        val data = JSONObject()
        // Each map entry becomes one boolean field; a later duplicate key would replace an earlier
        // one, though map keys are already unique.
        preferences.forEach { (key, value) ->
            data.put(key, value)
        }

        // Success means there is a response and no error; the response body itself is not
        // inspected.
        NetworkService.put("notifications/preferences/", data.toString(), null, false) { response, error ->
            callback(response != null && error == null, error)
        }
    }

    /**
     * Get device name
     */
    private fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL

        // The manufacturer is added only when the model doesn't already start with it, ignoring
        // case. For example, "Google" with "Pixel 7" gives "Google Pixel 7", while "samsung" with
        // "Samsung SM-A515F" gives "Samsung SM-A515F".
        return if (model.lowercase().startsWith(manufacturer.lowercase())) {
            model.replaceFirstChar { it.uppercase() }
        } else {
            "${manufacturer.replaceFirstChar { it.uppercase() }} $model"
        }
    }

    /**
     * Subscribe to FCM topic
     */
    suspend fun subscribeToTopic(topic: String) {
        try {
            // Failures are printed and swallowed, so a batch of subscriptions keeps going after
            // one fails.
            FirebaseMessaging.getInstance().subscribeToTopic(topic).await()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Unsubscribe from FCM topic
     */
    suspend fun unsubscribeFromTopic(topic: String) {
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).await()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Subscribe to role-based topics
     */
    suspend fun subscribeToUserTopics(userGroup: String) {
        // Group names are matched ignoring case. An unknown group gets no role topics but still
        // joins "all_users".
        when (userGroup.lowercase()) {
            "shopowner" -> {
                subscribeToTopic("shop_owners")
                subscribeToTopic("shop_updates")
            }
            "networkmarketer" -> {
                subscribeToTopic("network_marketers")
                subscribeToTopic("referral_updates")
            }
            "customer" -> {
                subscribeToTopic("customers")
                subscribeToTopic("promotions")
            }
            "courier" -> {
                subscribeToTopic("couriers")
                subscribeToTopic("delivery_updates")
            }
        }
        subscribeToTopic("all_users")
    }

    /**
     * Unsubscribe from all topics
     */
    suspend fun unsubscribeFromAllTopics(userGroup: String? = null) {
        // A null or unknown group removes only "all_users", leaving any role topics subscribed.
        when (userGroup?.lowercase()) {
            "shopowner" -> {
                unsubscribeFromTopic("shop_owners")
                unsubscribeFromTopic("shop_updates")
            }
            "networkmarketer" -> {
                unsubscribeFromTopic("network_marketers")
                unsubscribeFromTopic("referral_updates")
            }
            "customer" -> {
                unsubscribeFromTopic("customers")
                unsubscribeFromTopic("promotions")
            }
            "courier" -> {
                unsubscribeFromTopic("couriers")
                unsubscribeFromTopic("delivery_updates")
            }
        }
        unsubscribeFromTopic("all_users")
    }
}
