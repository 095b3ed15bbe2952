/*
 * Suspend extension on CoroutineScope that completes at once, without suspending or launching
 * work.
 */
package za.co.selmevex.bantucart.screens.networkmarketer

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.NetworkMarketerProgressEffect() {
    // Intentionally does nothing
}
