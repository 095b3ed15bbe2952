/*
 * Room data access for subcategories: list the ones that belong to one category id, and upsert a
 * single row.
 */
package za.co.selmevex.bantucart.domain.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.util.UUID
import za.co.selmevex.bantucart.domain.models.Subcategory

@Dao
interface SubcategoryDao {
    /**
     * Returns an empty list when the category has no subcategories.
     */
    @Query("SELECT * FROM subcategories WHERE category_id = :id")
    fun findByCategory(id: UUID): List<Subcategory>

    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    fun insert(subcategory: Subcategory)
}
