/*
 * Exposes a user and a product list to the UI as read-only state flows. Construction launches a
 * coroutine in the view model scope that fetches the user from the repository and publishes it,
 * and that coroutine is cancelled when the scope ends.
 */
package za.co.selmevex.bantucart.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import za.co.selmevex.bantucart.domain.models.Product
import za.co.selmevex.bantucart.domain.models.User
import za.co.selmevex.bantucart.domain.repositories.UserRepository

class HomeViewModel @Inject constructor(
    private val userRepository: UserRepository
) : ViewModel() {

    /**
     * Starts null, so collectors see null until the repository call completes.
     */
    private val _user = MutableStateFlow<User?>(null)
    val user: StateFlow<User?> = _user

    private val _products = MutableStateFlow<List<Product>>(emptyList())
    val products: StateFlow<List<Product>> = _products

    private val _next = MutableStateFlow<String>("")

    init {
        loadUserData()
    }
    private fun loadUserData() {
        viewModelScope.launch {
            val user = userRepository.getUser()
            _user.value = user
        }
    }
    fun setNext(next: String) {
        _next.value = next
    }
}
