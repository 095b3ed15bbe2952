/*
 * Room data access for network marketers. It provides upsert inserts, update and delete, a live
 * list, lookups by id or user_id, a full wipe, and a single-column QR code update.
 */
package za.co.selmevex.bantucart.domain.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import za.co.selmevex.bantucart.data.local.entities.NetworkMarketer

@Dao
interface NetworkMarketerDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(networkMarketers: List<NetworkMarketer>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(networkMarketer: NetworkMarketer)

    @Update
    suspend fun update(networkMarketer: NetworkMarketer)

    @Delete
    suspend fun delete(networkMarketer: NetworkMarketer)

    /**
     * Ordered by registered_at descending, so the newest registrations come first, and the list is
     * emitted again on any table change.
     */
    @Query("SELECT * FROM network_marketers ORDER BY registered_at DESC")
    fun getAll(): Flow<List<NetworkMarketer>>

    @Query("SELECT * FROM network_marketers WHERE id = :id")
    suspend fun getById(id: String): NetworkMarketer?

    @Query("SELECT * FROM network_marketers WHERE user_id = :userId LIMIT 1")
    suspend fun getByUserId(userId: String): NetworkMarketer?

    @Query("DELETE FROM network_marketers")
    suspend fun clearAll()

    /**
     * Changes only qr_code on the matching row. If no row has this id, nothing is written and no
     * error is raised.
     */
    @Query("UPDATE network_marketers SET qr_code = :qrCode WHERE id = :id")
    suspend fun updateQrCode(id: String, qrCode: String)
}
