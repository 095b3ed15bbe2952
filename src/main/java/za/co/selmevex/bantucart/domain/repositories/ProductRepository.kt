/*
 * Passes product reads and writes straight to ProductDao: listings come back as Flows from its
 * recent and search queries, and inserts are done singly or in batches.
 */
package za.co.selmevex.bantucart.domain.repositories

import kotlinx.coroutines.flow.Flow
import za.co.selmevex.bantucart.data.database.dao.ProductDao
import za.co.selmevex.bantucart.domain.models.Product

class ProductRepository(
    private val productDao: ProductDao
) {
    suspend fun getAllProducts(): Flow<List<Product>> {
        return productDao.getRecent()
    }

    /**
     * The search term is passed on unmodified, so any matching rules are set by the DAO.
     */
    suspend fun searchProductsByTerm(searchTerm: String): Flow<List<Product>> {
        return productDao.search(searchTerm)
    }

    suspend fun addProducts(products: List<Product>) {
        productDao.insertAll(products)
    }

    suspend fun addProduct(product: Product) {
        productDao.insert(product)
    }
}
