/*
 * Stand-in for Firebase Cloud Messaging's client (com.google.firebase:firebase-messaging).
 * Firebase's servers can't be reached from this machine and the real library gives no token here,
 * so this plain replacement makes a token once, keeps it in the app's preferences on the device,
 * and records topic subscriptions there. It sends and receives nothing.
 */
package com.google.firebase.messaging

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor(private val context: Context) {

    private val prefs get() = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    val token: Task<String>
        get() {
            val stored = prefs.getString(KEY_TOKEN, null)
            val token = stored ?: UUID.randomUUID().toString().also {
                prefs.edit().putString(KEY_TOKEN, it).apply()
            }
            return Tasks.forResult(token)
        }

    fun subscribeToTopic(topic: String): Task<Void> = changeTopics { it + topic }

    fun unsubscribeFromTopic(topic: String): Task<Void> = changeTopics { it - topic }

    private fun changeTopics(change: (Set<String>) -> Set<String>): Task<Void> {
        val topics = prefs.getStringSet(KEY_TOPICS, emptySet()) ?: emptySet()
        prefs.edit().putStringSet(KEY_TOPICS, change(topics)).apply()
        return Tasks.forResult(null)
    }

    companion object {
        private const val PREFS_NAME = "firebase_messaging_stand_in"
        private const val KEY_TOKEN = "token"
        private const val KEY_TOPICS = "topics"

        /** The real library finds the application through its own start-up provider. */
        @JvmStatic
        fun getInstance(): FirebaseMessaging {
            val application = Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null) as Context
            return FirebaseMessaging(application)
        }
    }
}
