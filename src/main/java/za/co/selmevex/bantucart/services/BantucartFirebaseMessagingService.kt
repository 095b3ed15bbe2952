/*
 * Handles Firebase Cloud Messaging events: new tokens are saved in shared preferences and then
 * registered through the app's NotificationManager utility, and incoming messages become system
 * notifications. onMessageReceived turns a message into NotificationData and hands it to
 * showNotification. showNotification builds a notification whose tap opens MainActivity with the
 * navigation destination and the type as extras. The type picks the priority and any action
 * button. When an image URL is present, the image is downloaded on an IO coroutine before posting.
 * The channel is created in onCreate, so on Android 8.0+ it exists before any notification
 * references CHANNEL_ID.
 */
package za.co.selmevex.bantucart.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import za.co.selmevex.bantucart.MainActivity
import za.co.selmevex.bantucart.R
import za.co.selmevex.bantucart.domain.models.NotificationData
import za.co.selmevex.bantucart.domain.models.NotificationType

class BantucartFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * The two public keys are the extra names put on every notification intent; the private
     * constants are used only to create the channel and to build notifications.
     */
    companion object {
        private const val CHANNEL_ID = "bantucart_notifications"
        private const val CHANNEL_NAME = "Bantucart Notifications"
        private const val CHANNEL_DESCRIPTION = "Notifications from Bantucart"
        const val NOTIFICATION_ACTION_KEY = "notification_action"
        const val NOTIFICATION_DATA_KEY = "notification_data"
    }

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    /**
     * Called when a new FCM token is generated
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Save token locally and register with backend
        saveTokenLocally(token)
        // The token is saved locally first; registration is then launched on a background
        // coroutine and is not awaited, so onNewToken returns before the backend call finishes.
        registerTokenWithBackend(token)
    }

    /**
     * Called when a new message is received
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Use the data payload if present, otherwise fall back to the notification payload
        val notificationData = if (remoteMessage.data.isNotEmpty()) {
            NotificationData.fromFCMData(remoteMessage.data)
        } else {
            remoteMessage.notification?.let {
                NotificationData(
                    type = "GENERAL",
                    title = it.title ?: "Bantucart",
                    message = it.body ?: "",
                    imageUrl = it.imageUrl?.toString()
                )
            }
        }

        notificationData?.let { showNotification(it) }
    }

    /**
     * Shows the notification to the user with appropriate action
     */
    private fun showNotification(notificationData: NotificationData) {
        // Create intent for notification tap
        val intent = Intent(this, MainActivity::class.java).apply {
            // NEW_TASK allows the activity to start from the service context; CLEAR_TOP removes
            // any activities above an existing MainActivity in its task.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra(NOTIFICATION_ACTION_KEY, notificationData.getNavigationDestination())
            putExtra(NOTIFICATION_DATA_KEY, notificationData.type)
        }

        // The request code is the current millisecond time truncated to Int, so PendingIntents
        // made at different moments usually differ and UPDATE_CURRENT does not rewrite an older
        // notification's extras. IMMUTABLE is required when targeting Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(
            this,
            System.currentTimeMillis().toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.bantucart)
            .setContentTitle(notificationData.title)
            .setContentText(notificationData.message)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
            .setPriority(getNotificationPriority(notificationData))
            .setStyle(NotificationCompat.BigTextStyle().bigText(notificationData.message))

        // Add action buttons based on notification type
        addActionButtons(notificationBuilder, notificationData)

        // Add image if available
        notificationData.imageUrl?.let { imageUrl ->
            // Load image asynchronously
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val bitmap = loadImageFromUrl(imageUrl)
                    bitmap?.let {
                        notificationBuilder.setLargeIcon(it)
                        notificationBuilder.setStyle(
                            NotificationCompat.BigPictureStyle()
                                .bigPicture(it)
                                .bigLargeIcon(null as Bitmap?)
                        )
                    }
                    showNotificationWithManager(notificationBuilder)
                } catch (e: Exception) {
                    e.printStackTrace()
                    showNotificationWithManager(notificationBuilder)
                }
            }
        } ?: run {
            showNotificationWithManager(notificationBuilder)
        }
    }

    /**
     * Add contextual action buttons based on notification type
     */
    private fun addActionButtons(
        builder: NotificationCompat.Builder,
        notificationData: NotificationData
    ) {
        // Only order and delivery updates get a button, and both open the destination "orders/"
        // plus orderId, e.g. orderId 42 gives "orders/42". These intents carry neither the task
        // flags nor the type extra used by the tap intent.
        when (notificationData.getNotificationType()) {
            NotificationType.ORDER_UPDATE -> {
                val viewOrderIntent = Intent(this, MainActivity::class.java).apply {
                    putExtra(NOTIFICATION_ACTION_KEY, "orders/${notificationData.orderId}")
                }
                val viewOrderPendingIntent = PendingIntent.getActivity(
                    this,
                    System.currentTimeMillis().toInt(),
                    viewOrderIntent,
                    PendingIntent.FLAG_IMMUTABLE
                )
                builder.addAction(
                    R.drawable.bantucart,
                    "View Order",
                    viewOrderPendingIntent
                )
            }

            NotificationType.DELIVERY_UPDATE -> {
                val trackIntent = Intent(this, MainActivity::class.java).apply {
                    putExtra(NOTIFICATION_ACTION_KEY, "orders/${notificationData.orderId}")
                }
                val trackPendingIntent = PendingIntent.getActivity(
                    this,
                    System.currentTimeMillis().toInt(),
                    trackIntent,
                    PendingIntent.FLAG_IMMUTABLE
                )
                builder.addAction(
                    R.drawable.bantucart,
                    "Track Delivery",
                    trackPendingIntent
                )
            }

            else -> {
                // No action buttons for other types
            }
        }
    }

    /**
     * Determine notification priority based on type
     */
    private fun getNotificationPriority(notificationData: NotificationData): Int {
        // Example: PROMOTIONAL maps to LOW and GENERAL falls to DEFAULT. Priority only applies
        // below Android 8.0; on newer versions the channel's IMPORTANCE_HIGH governs every type.
        return when (notificationData.getNotificationType()) {
            NotificationType.ORDER_UPDATE,
            NotificationType.PAYMENT_FAILED,
            NotificationType.ALERT -> NotificationCompat.PRIORITY_HIGH

            NotificationType.PROMOTIONAL -> NotificationCompat.PRIORITY_LOW

            else -> NotificationCompat.PRIORITY_DEFAULT
        }
    }

    /**
     * Show notification using system notification manager
     */
    private fun showNotificationWithManager(builder: NotificationCompat.Builder) {
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The ID is the truncated current millisecond time, so each post adds a separate
        // notification rather than replacing an earlier one, unless two posts fall in the same
        // millisecond.
        notificationManager.notify(
            System.currentTimeMillis().toInt(),
            builder.build()
        )
    }

    /**
     * Load image from URL
     */
    private fun loadImageFromUrl(imageUrl: String): Bitmap? {
        // This is a blocking network read, called here only from the IO coroutine. It returns null
        // on any exception or when decodeStream cannot decode the bytes; use closes the stream in
        // both cases.
        return try {
            val url = URL(imageUrl)
            url.openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Creates notification channel for Android 8.0+
     */
    private fun createNotificationChannel() {
        // Channels exist only from API 26; earlier versions ignore the channel ID and use the
        // builder's priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = CHANNEL_DESCRIPTION
                enableLights(true)
                enableVibration(true)
            }

            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Save FCM token locally
     */
    private fun saveTokenLocally(token: String) {
        // Overwrites any earlier value under "fcm_token" in the private "bantucart_prefs" file;
        // apply commits to memory at once and writes to disk asynchronously.
        val sharedPref = getSharedPreferences("bantucart_prefs", Context.MODE_PRIVATE)
        sharedPref.edit().putString("fcm_token", token).apply()
    }

    /**
     * Register token with the backend
     */
    private fun registerTokenWithBackend(token: String) {
        // Each new token launches a fresh coroutine outside any lifecycle scope, passing the
        // service as context and force = true.
        CoroutineScope(Dispatchers.IO).launch {
            za.co.selmevex.bantucart.utils.NotificationManager.registerDeviceToken(this@BantucartFirebaseMessagingService, token, force = true)
        }
    }
}
