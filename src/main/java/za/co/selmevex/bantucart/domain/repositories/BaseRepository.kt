/*
 * Open base class that exposes a NetworkService to subclasses, using the NetworkService object by
 * default.
 */
package za.co.selmevex.bantucart.domain.repositories

import javax.inject.Inject

import za.co.selmevex.bantucart.domain.network.NetworkService

open class BaseRepository @Inject constructor(
    val networkHelper: NetworkService = NetworkService
) {
    suspend fun getProducts() {

    }
}
