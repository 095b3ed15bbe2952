/*
 * Wraps NetworkMarketerDao so callers can read marketers as a Flow, or by id or user id, and can
 * insert, update, delete or clear them. Each call goes straight to the DAO, except that
 * addMarketer drops a null marketer.
 */
package za.co.selmevex.bantucart.domain.repositories

import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import za.co.selmevex.bantucart.data.local.entities.NetworkMarketer
import za.co.selmevex.bantucart.domain.daos.NetworkMarketerDao

class NetworkMarketerRepository @Inject constructor(
    private val dao: NetworkMarketerDao
) {
    fun getAllMarketers(): Flow<List<NetworkMarketer>> = dao.getAll()

    suspend fun getMarketerById(id: String): NetworkMarketer? = dao.getById(id)

    suspend fun getMarketerByUserId(userId: String): NetworkMarketer? = dao.getByUserId(userId)

    suspend fun addMarketer(marketer: NetworkMarketer?) {
        // A null marketer returns here, before the DAO is called, so nothing is inserted.
        if (marketer == null) return

        dao.insert(marketer)
    }

    suspend fun addAll(marketers: List<NetworkMarketer>) = dao.insertAll(marketers)

    suspend fun updateMarketer(marketer: NetworkMarketer) = dao.update(marketer)

    suspend fun updateQrCode(id: String, qrCode: String) = dao.updateQrCode(id, qrCode)

    suspend fun deleteMarketer(marketer: NetworkMarketer) = dao.delete(marketer)

    suspend fun clearAll() = dao.clearAll()
}
