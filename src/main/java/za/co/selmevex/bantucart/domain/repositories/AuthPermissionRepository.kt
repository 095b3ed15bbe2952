/*
 * Wraps AuthPermissionDao so callers can store, read, replace or clear the saved permissions
 * without touching the DAO.
 */
package za.co.selmevex.bantucart.domain.repositories

import za.co.selmevex.bantucart.domain.daos.AuthPermissionDao
import za.co.selmevex.bantucart.domain.models.AuthPermission

class AuthPermissionRepository(private val authPermissionDao: AuthPermissionDao) {

    suspend fun savePermissions(permissions: List<AuthPermission>) {
        authPermissionDao.insertPermissions(permissions)
    }

    suspend fun getAllPermissions(): List<AuthPermission> {
        return authPermissionDao.getAllPermissions()
    }

    suspend fun replacePermissions(permissions: List<AuthPermission>) {
        // How the old permissions are swapped out is left wholly to the DAO's
        // replaceAllPermissions.
        return authPermissionDao.replaceAllPermissions(permissions)
    }

    suspend fun clearPermissions() {
        authPermissionDao.deleteAllPermissions()
    }
}
