/*
 * Keeps carts and their items in storage through CartDao, with helpers that search a cart's items
 * and wipe all cart data. Deleting a cart removes its items first and then the cart row, and
 * clearAllCartData repeats that for each cart.
 */
package za.co.selmevex.bantucart.domain.repositories

import java.util.UUID

import za.co.selmevex.bantucart.domain.daos.CartDao
import za.co.selmevex.bantucart.domain.models.Cart
import za.co.selmevex.bantucart.domain.models.CartItem

class CartRepository (
    private val cartDao: CartDao,
    private val userRepository: UserRepository
) {

    suspend fun getAllCarts(): List<Cart> {
        return cartDao.findAll()
    }

    suspend fun findCartById(id: UUID): Cart? {
        return cartDao.findByCartId(id)
    }

    fun findDefaultCart(): Cart? {
        return cartDao.findDefaultCart()
    }

    fun createCart(cart: Cart){
        cartDao.addCart(cart)
    }

    suspend fun updateCart(cart: Cart) {

        cartDao.updateCart(cart)

    }

    suspend fun deleteCart(cart: Cart){
        // Items are removed first, so no item is left pointing at a cart that no longer exists.
        cartDao.deleteCartItems(cartId = cart.id)
        cartDao.deleteCart(cart)

    }

    suspend fun getCartItems(cartId: UUID): List<CartItem> {
        return cartDao.findCartItems(cartId)
    }

     suspend fun loadCartItems(items: List<CartItem>) {
        cartDao.loadCartItems(items)
    }

    suspend fun checkProductInCartExists(productId: UUID, cartId: UUID): CartItem? {
        // Loads every item of the cart and scans them in memory, returning the first whose product
        // id matches, or null when none match; the cost grows with cart size.
        return getCartItems(cartId).find { it.product.id == productId }
    }

    suspend fun addCartItem(item: CartItem){
        cartDao.addCartItem(item)
    }

    suspend fun updateCartItem(item: CartItem){
        cartDao.updateCartItem(item)
    }

    suspend fun removeCartItem(item: CartItem){
        cartDao.removeCartItem(item)
    }

    // Clear all carts and cart items from the database
    suspend fun clearAllCartData() {
        // The cart list is read once up front, so carts added while this runs are not removed.
        val carts = getAllCarts()
        carts.forEach { cart ->
            deleteCart(cart) // also deletes cart items
        }
    }

}
