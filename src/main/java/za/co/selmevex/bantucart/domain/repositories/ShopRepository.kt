/*
 * Forwards storage calls to ShopDao for two record types, Shop and ShopRead. Each type has single
 * and batch inserts, a lookup by UUID and a Flow of all rows, and ShopRead also has a query-string
 * search.
 */
package za.co.selmevex.bantucart.domain.repositories

import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import za.co.selmevex.bantucart.domain.daos.ShopDao
import za.co.selmevex.bantucart.domain.models.Shop
import za.co.selmevex.bantucart.domain.models.ShopRead

class ShopRepository @Inject constructor(
    private val shopDao: ShopDao
) {
    suspend fun insertShop(shop: Shop) = shopDao.insertShop(shop)

    suspend fun insertAllShops(shops: List<Shop>) = shopDao.insertAllShops(shops)

    suspend fun insertShopRead(shop: ShopRead) = shopDao.insertShopRead(shop)

    suspend fun insertAllShopReads(shops: List<ShopRead>) = shopDao.insertAllShopReads(shops)

    /**
     * The nullable result lets callers handle a UUID that has no stored row.
     */
    suspend fun getShopReadById(id: UUID): ShopRead? = shopDao.getShopReadById(id)

    suspend fun getShopById(id: UUID): Shop? = shopDao.getShopById(id)

    fun getAllShopReads(): Flow<List<ShopRead>> = shopDao.getAllShopReads()

    fun getAllShops(): Flow<List<Shop>> = shopDao.getAllShops()

    fun searchShopReads(query: String): Flow<List<ShopRead>> = shopDao.searchShopReads(query)

    /**
     * Deletes and clears come in two pairs, each with its own DAO calls: deleteShop with
     * clearAllShops, and deleteShopDetail with clearAllShopDetails.
     */
    suspend fun deleteShop(id: UUID) = shopDao.deleteShop(id)

    suspend fun deleteShopDetail(id: UUID) = shopDao.deleteShopDetail(id)

    suspend fun clearAllShops() = shopDao.clearAllShops()

    suspend fun clearAllShopDetails() = shopDao.clearAllShopDetails()

}
