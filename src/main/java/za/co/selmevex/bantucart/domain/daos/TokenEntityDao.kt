/*
 * Room data access for stored tokens: upsert, update, delete, a full wipe, and a read of the
 * newest row.
 */
package za.co.selmevex.bantucart.domain.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import za.co.selmevex.bantucart.domain.models.TokenEntity

@Dao
interface TokenEntityDao {
    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    suspend fun insertToken(token: TokenEntity)

    @Update
    suspend fun updateToken(token: TokenEntity)

    /**
     * Picks the row with the latest created_at, so older rows are ignored. Returns null when the
     * table is empty.
     */
    @Query("SELECT * FROM tokens ORDER BY created_at DESC LIMIT 1")
    fun getToken(): TokenEntity?

    @Delete
    suspend fun deleteToken(token: TokenEntity)

    @Query("DELETE FROM tokens")
    suspend fun clearTokens()
}
