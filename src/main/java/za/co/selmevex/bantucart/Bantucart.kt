/*
 * Builds the app's shared repositories when the process starts and keeps them in fields that other
 * code reaches through the Application instance. onCreate opens the database through
 * DatabaseProvider and wraps each DAO in its repository. The cart repository also takes the user
 * repository, so the user repository must be built first. Once the repositories exist,
 * NetworkService is given the token repository and a refresh path. The Hilt annotation makes this
 * class the root of the dependency graph.
 */
package za.co.selmevex.bantucart

import android.app.Application
import dagger.hilt.android.HiltAndroidApp
import za.co.selmevex.bantucart.domain.network.NetworkService
import za.co.selmevex.bantucart.domain.database.DatabaseProvider
import za.co.selmevex.bantucart.domain.repositories.AddressRepository
import za.co.selmevex.bantucart.domain.repositories.AuthPermissionRepository
import za.co.selmevex.bantucart.domain.repositories.CartRepository
import za.co.selmevex.bantucart.domain.repositories.CategoryRepository
import za.co.selmevex.bantucart.domain.repositories.CourierRepository
import za.co.selmevex.bantucart.domain.repositories.NetworkMarketerRepository
import za.co.selmevex.bantucart.domain.repositories.ProductRepository
import za.co.selmevex.bantucart.domain.repositories.ShopRepository
import za.co.selmevex.bantucart.domain.repositories.SubcategoryRepository
import za.co.selmevex.bantucart.domain.repositories.TokenRepository
import za.co.selmevex.bantucart.domain.repositories.UserRepository

@HiltAndroidApp
class Bantucart : Application() {
    /**
     * Has no private setter, unlike the other repository fields, so code outside this class can
     * reassign it.
     */
    lateinit var tokenRepository: TokenRepository
    lateinit var userRepository: UserRepository
        private set
    lateinit var authPermissionRepository: AuthPermissionRepository
        private set
    lateinit var networkMarketerRepository: NetworkMarketerRepository
        private set
    lateinit var productRepository: ProductRepository
        private set
    lateinit var categoryRepository: CategoryRepository
        private set
    lateinit var subcategoryRepository: SubcategoryRepository
        private set
    lateinit var shopRepository: ShopRepository
        private set
    lateinit var courierRepository: CourierRepository
        private set
    lateinit var cartRepository: CartRepository
        private set
    lateinit var addressRepository: AddressRepository
        private set

    /**
     * The lateinit fields can only be read after this runs; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    override fun onCreate() {
        super.onCreate()
        val database = DatabaseProvider.getInstance(this)
        userRepository = UserRepository(database.userDao())
        tokenRepository = TokenRepository(database.tokenDao())
        authPermissionRepository = AuthPermissionRepository(database.authPermissionDao())
        networkMarketerRepository = NetworkMarketerRepository(database.networkMarketerDao())
        productRepository = ProductRepository(database.productDao())
        categoryRepository = CategoryRepository(database.categoryDao())
        subcategoryRepository = SubcategoryRepository(database.subCategoryDao())
        shopRepository = ShopRepository(database.shopDao())
        courierRepository = CourierRepository(database.courierDao())
        // Reads userRepository, which is assigned above; moving this line before that assignment
        // would throw on the unset lateinit.
        cartRepository = CartRepository(database.cartDao(), userRepository)
        addressRepository = AddressRepository(database.addressDao())
        // Initialize network service with token repository and the token-refresh endpoint.
        NetworkService.initialize(tokenRepository, "auth/token/refresh/")
    }
}
