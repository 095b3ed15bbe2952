/*
 * Stores subcategories one at a time through SubcategoryDao and lists those that belong to a
 * category UUID.
 */
package za.co.selmevex.bantucart.domain.repositories

import java.util.UUID
import za.co.selmevex.bantucart.domain.daos.SubcategoryDao
import za.co.selmevex.bantucart.domain.models.Subcategory

class SubcategoryRepository(
    private val subcategoryDao: SubcategoryDao
) {

    suspend fun insertSubCategory(subCategory: Subcategory) {
        subcategoryDao.insert(subCategory)
    }

    /**
     * Returns a plain List rather than a Flow, so callers get a one-off read.
     */
    suspend fun findByCategoryId(id: UUID): List<Subcategory> {
        return subcategoryDao.findByCategory(id)
    }
}
