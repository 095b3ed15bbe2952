/*
 * Room data access for couriers: a live stream of all rows, lookups by id or by user_id that
 * return null when absent, an upsert and a delete.
 */
package za.co.selmevex.bantucart.domain.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import za.co.selmevex.bantucart.domain.models.Courier

@Dao
interface CourierDao {
    /**
     * The Flow emits the full list again whenever the couriers table changes.
     */
    @Query("SELECT * FROM couriers")
    fun getAllCouriers(): Flow<List<Courier>>

    @Query("SELECT * FROM couriers WHERE id = :id LIMIT 1")
    suspend fun getCourierById(id: String): Courier?

    @Query("SELECT * FROM couriers WHERE user_id = :userId LIMIT 1")
    suspend fun getCourierByUser(userId: String): Courier?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(courier: Courier)

    @Delete
    suspend fun delete(courier: Courier)
}
