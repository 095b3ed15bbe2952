/*
 * Wraps UserDao to save, read and delete the stored user.
 */
package za.co.selmevex.bantucart.domain.repositories

import za.co.selmevex.bantucart.domain.daos.UserDao
import za.co.selmevex.bantucart.domain.models.User

class UserRepository(
    private val userDao: UserDao
) {

    suspend fun saveUser(user: User) {
        userDao.saveUser(user)
    }

    suspend fun getUser(): User? {
        return userDao.getUser()
    }

    fun userDetail(): User {
        return userDao.getUserDetails()
    }

    /**
     * Authenticated here just means getUser returned a non-null user; no token is checked.
     */
    suspend fun isAuthenticated(): Boolean {
        return userDao.getUser() != null
    }
    suspend fun clearUserData() {
        userDao.deleteAll()
    }
}
