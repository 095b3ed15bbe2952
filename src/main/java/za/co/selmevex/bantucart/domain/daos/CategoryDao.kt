/*
 * Room data access for categories: insert, list all, fetch one by id returning null when absent,
 * and a LIKE search over search_query.
 */
package za.co.selmevex.bantucart.domain.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import java.util.UUID
import za.co.selmevex.bantucart.domain.models.Category

@Dao
interface CategoryDao {
    /**
     * Default ABORT strategy, so inserting an existing id throws.
     */
    @Insert
    suspend fun insert(category: Category)

    @Query("SELECT * FROM categories")
    suspend fun getAll(): List<Category>

    @Query("SELECT * FROM categories WHERE id = :id LIMIT 1")
    suspend fun getById(id: UUID): Category?

    @Query("SELECT * FROM categories WHERE search_query like :query")
    fun search(query: String): List<Category>
}
