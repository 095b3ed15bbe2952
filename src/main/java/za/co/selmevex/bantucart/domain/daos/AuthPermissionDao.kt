/*
 * Room data access for the AuthPermission table: upserts of one or many permissions, reads by
 * feature or of every row, a full wipe, and a replace-all built from the two.
 */
package za.co.selmevex.bantucart.domain.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import za.co.selmevex.bantucart.domain.enums.FEATURE
import za.co.selmevex.bantucart.domain.models.AuthPermission

@Dao
interface AuthPermissionDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPermission(permission: AuthPermission)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPermissions(permissions: List<AuthPermission>)

    @Query("SELECT * FROM authpermission WHERE feature = :feature")
    suspend fun getFeaturePermissions(feature: FEATURE): List<AuthPermission>

    @Query("SELECT * FROM authpermission")
    suspend fun getAllPermissions(): List<AuthPermission>

    @Query("DELETE FROM authpermission")
    suspend fun deleteAllPermissions()

    /**
     * Deletes every permission, then inserts the new ones, as two separate writes:
     * AuthPermissionDao_Impl runs this body without a transaction around it.
     */
    suspend fun replaceAllPermissions(newPermissions: List<AuthPermission>) {
        deleteAllPermissions()
        insertPermissions(newPermissions)
    }
}
