/*
 * Room data access for the users table, treated as holding one active user. Both readers return
 * whichever row SQLite yields first.
 */
package za.co.selmevex.bantucart.domain.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import za.co.selmevex.bantucart.domain.models.User

@Dao
interface UserDao {
    /**
     * Gets the active user
     */
    @Query("SELECT * FROM users LIMIT 1")
    suspend fun getUser(): User?

    @Query("SELECT * FROM users LIMIT 1")
    fun getUserDetails(): User

    /**
     * Replaces a row with the same primary key. A different key adds a second row, and the
     * unordered LIMIT 1 readers give no rule for which row they return.
     */
    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    suspend fun saveUser(user: User)

    @Delete
    suspend fun deleteUser(user: User)

    @Query("DELETE FROM users")
    suspend fun deleteAll()
}
