/*
 * Forwards courier saving, lookup by id or by user id, listing and deletion to CourierDao without
 * adding logic of its own.
 */
package za.co.selmevex.bantucart.domain.repositories

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow

import za.co.selmevex.bantucart.domain.daos.CourierDao
import za.co.selmevex.bantucart.domain.models.Courier

class CourierRepository @Inject constructor(
    private val courierDao: CourierDao
) {

    suspend fun saveCourier(courier: Courier) {
        courierDao.insert(courier)
    }

    suspend fun getCourierById(id: String): Courier? {
        return courierDao.getCourierById(id)
    }

    suspend fun getCourierByUser(userId: String): Courier? {
        return courierDao.getCourierByUser(userId)
    }

    /**
     * Unlike the lookups, this does not suspend; it returns the DAO's Flow, which reads when a
     * caller collects it.
     */
    fun getAllCouriers(): Flow<List<Courier>> {
        return courierDao.getAllCouriers()
    }

    suspend fun deleteCourier(courier: Courier) {
        courierDao.delete(courier)
    }
}
