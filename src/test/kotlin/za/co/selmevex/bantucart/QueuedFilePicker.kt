package za.co.selmevex.bantucart

import android.net.Uri
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.app.ActivityOptionsCompat

/** Test support: stands in for the system file picker; each launch answers with the next queued file. */
class QueuedFilePicker : ActivityResultRegistryOwner {
    val picks = ArrayDeque<Uri>()

    override val activityResultRegistry = object : ActivityResultRegistry() {
        override fun <I, O> onLaunch(code: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
            dispatchResult(code, picks.removeFirst())
        }
    }
}
