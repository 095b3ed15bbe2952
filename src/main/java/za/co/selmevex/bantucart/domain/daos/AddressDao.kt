/*
 * Room data access for the addresses table: a live stream of all rows, one lookup by id, an upsert
 * that replaces on key conflict, and a delete by entity.
 */
package za.co.selmevex.bantucart.domain.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import za.co.selmevex.bantucart.domain.models.Address

@Dao
interface AddressDao {
    @Query("SELECT * FROM addresses")
    fun getAllAddresses(): Flow<List<Address>>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM addresses WHERE id = :id LIMIT 1")
    suspend fun getAddressById(id: String): Address?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(address: Address)

    @Delete
    suspend fun delete(address: Address)
}
