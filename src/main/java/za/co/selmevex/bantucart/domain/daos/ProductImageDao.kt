/*
 * Room data access that stores one product image row, replacing any row with the same primary key.
 */
package za.co.selmevex.bantucart.domain.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import za.co.selmevex.bantucart.domain.models.ProductImage

@Dao
interface ProductImageDao {
    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    fun insert(productImage: ProductImage)
}
