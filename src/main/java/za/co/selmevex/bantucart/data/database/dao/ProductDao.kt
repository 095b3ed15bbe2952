/*
 * Room data access for the products table: upserts, a refresh that replaces every row in one
 * transaction, a lookup by id, live lists by shop, by search term and by recency, and deletes.
 */
package za.co.selmevex.bantucart.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import za.co.selmevex.bantucart.domain.models.Product

@Dao
interface ProductDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(product: Product)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(products: List<Product>)

    /**
     * ProductDao_Impl runs this body inside one transaction.
     */
    @Transaction
    suspend fun refreshProducts(products: List<Product>) {
        clearAll()
        insertAll(products)
    }

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM products WHERE id = :id")
    suspend fun getById(id: UUID): Product?

    @Query("SELECT * FROM products as p WHERE json_extract(p.shop, '$.id') = :shopId")
    fun getByShopId(shopId: UUID): Flow<List<Product>>

    @Query("SELECT * FROM products WHERE name LIKE '%' || :query || '%' OR description LIKE '%' || :query || '%'")
    fun search(query: String): Flow<List<Product>>

    /**
     * Newest first. The default limit of -1 is no limit in SQLite, so getRecent() lists every row.
     */
    @Query("SELECT * FROM products ORDER BY lastUpdated DESC LIMIT :limit")
    fun getRecent(limit: Int = -1): Flow<List<Product>>

    @Query("DELETE FROM products WHERE id = :id")
    suspend fun delete(id: UUID)

    @Query("DELETE FROM products")
    suspend fun clearAll()
}
