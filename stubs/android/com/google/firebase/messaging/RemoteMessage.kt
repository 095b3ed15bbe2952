/*
 * Stand-in for firebase-messaging's RemoteMessage: a message's data map and optional notification
 * payload, built with RemoteMessage.Builder (data only: nothing here sends notification payloads).
 */
package com.google.firebase.messaging

import android.net.Uri

class RemoteMessage private constructor(
    val data: Map<String, String>,
    val notification: Notification?,
) {
    class Notification(val title: String?, val body: String?, val imageUrl: Uri?)

    class Builder(private val to: String) {
        private val data = mutableMapOf<String, String>()

        fun addData(key: String, value: String) = apply { data[key] = value }

        fun build() = RemoteMessage(data.toMap(), null)
    }
}
