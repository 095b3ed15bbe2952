/*
 * Passes address storage calls straight to AddressDao, adding only a single-address lookup taken
 * from the DAO's address stream.
 */
package za.co.selmevex.bantucart.domain.repositories

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull

import za.co.selmevex.bantucart.domain.daos.AddressDao
import za.co.selmevex.bantucart.domain.models.Address

class AddressRepository @Inject constructor(
    private val addressDao: AddressDao
) {

    suspend fun saveAddress(address: Address) {
        addressDao.insert(address)
    }

    suspend fun getUserAddress(): Address? {
        // The first firstOrNull waits for the flow's first list and stops collecting; the second
        // takes that list's first address, so the result is null if the flow ends without emitting
        // or the list is empty.
        return addressDao.getAllAddresses().firstOrNull()?.firstOrNull()
    }

    suspend fun getAddressById(id: String): Address? {
        return addressDao.getAddressById(id)
    }

    fun getAllAddresses(): Flow<List<Address>> {
        return addressDao.getAllAddresses()
    }

    suspend fun deleteAddress(address: Address) {
        addressDao.delete(address)
    }
}
