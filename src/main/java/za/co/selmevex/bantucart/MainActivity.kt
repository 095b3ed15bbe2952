/*
 * Hosts the Compose UI and passes any action from a tapped notification into the navigation graph.
 * The action is read from the launch intent in onCreate and from each new intent in onNewIntent.
 * It is stored in Compose state, so NavGraph recomposes when it changes. On start the device's
 * messaging token is registered in the background.
 */
package za.co.selmevex.bantucart

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.compose.rememberNavController
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import za.co.selmevex.bantucart.nagivation.NavGraph
import za.co.selmevex.bantucart.services.BantucartFirebaseMessagingService
import za.co.selmevex.bantucart.ui.theme.BantucartTheme
import za.co.selmevex.bantucart.utils.NotificationManager

@AndroidEntryPoint
class MainActivity : ComponentActivity() {

    /**
     * Null until an intent carries a non-empty action; after that it keeps the last such value,
     * because intents without one leave it unchanged.
     */
    private val notificationAction = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Check if opened via notification tap
        handleNotificationIntent(intent)

        // Register FCM token on app start
        registerFCMToken()

        setContent {
            BantucartTheme {
                val navController = rememberNavController()
                NavGraph(
                    navController = navController,
                    application = application as Bantucart,
                    notificationAction = notificationAction.value,
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent calls return this one instead of the
        // launch intent.
        setIntent(intent)
        handleNotificationIntent(intent)
    }

    private fun handleNotificationIntent(intent: Intent?) {
        intent?.getStringExtra(BantucartFirebaseMessagingService.NOTIFICATION_ACTION_KEY)?.let { action ->
            if (action.isNotEmpty()) {
                notificationAction.value = action
            }
        }
    }

    private fun registerFCMToken() {
        // The scope is not tied to the activity, so registration continues even after the activity
        // is destroyed; any exception is only printed.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                NotificationManager.registerDeviceToken(this@MainActivity)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
