package za.co.selmevex.bantucart.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

/**
 * Utility class to manage runtime permissions.
 */
object PermissionManager {

    /**
     * Check if the app has the required permission to post notifications.
     * This is needed for Android 13 (API 33) and above.
     * 
     * @param context Application context
     * @return true if the permission is granted or not needed
     */
    fun hasNotificationPermission(context: Context): Boolean {
        // Below API 33 notifications need no runtime grant, so this reports true without asking
        // the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        }
        
        // Permission not needed for older versions
        return true
    }

    /**
     * Check if the app has location permissions.
     * 
     * @param context Application context
     * @return true if the permissions are granted
     */
    fun hasLocationPermissions(context: Context): Boolean {
        val fineLocationGranted = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        
        val coarseLocationGranted = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
        
        // Coarse location alone counts as granted, so callers cannot rely on precise location
        // being available.
        return fineLocationGranted || coarseLocationGranted
    }

    /**
     * Get all required permissions for the app based on the current SDK version.
     * 
     * @param context Application context
     * @return List of permission strings that need to be requested
     */
    fun getRequiredPermissions(context: Context): List<String> {
        // Returns an empty list when everything needed is already granted, which callers can use
        // to skip the request dialog.
        val perms = mutableListOf<String>()
        
        // For Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Only reached on API 33 and above, so POST_NOTIFICATIONS is never requested on older
            // versions.
            if (!hasNotificationPermission(context)) {
                perms.add(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
        
        // Location permissions
        if (!hasLocationPermissions(context)) {
            // Both location permissions are requested together even when one is missing, since the
            // check passes if either is granted.
            perms.add(Manifest.permission.ACCESS_FINE_LOCATION)
            perms.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        
        return perms
    }
}
