/*
 * Stand-in for firebase-messaging's FirebaseMessagingService: a plain Service whose callbacks the
 * app overrides. Nothing delivers messages here; a caller (a test) invokes them directly.
 */
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}
}
