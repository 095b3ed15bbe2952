/*
 * Exposes CategoryDao's read-all and insert operations as suspend calls for fetching and adding
 * categories.
 */
package za.co.selmevex.bantucart.domain.repositories

import za.co.selmevex.bantucart.domain.daos.CategoryDao
import za.co.selmevex.bantucart.domain.models.Category

class CategoryRepository(private val categoryDao: CategoryDao) {
    suspend fun getAllCategories(): List<Category> = categoryDao.getAll()

    suspend fun insertCategory(category: Category) = categoryDao.insert(category)
}
