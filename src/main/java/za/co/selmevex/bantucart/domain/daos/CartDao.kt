/*
 * Room data access for carts and their items. The cart reads carry @Transaction, so any relation
 * fields on Cart are loaded in the same transaction as the cart row. None of these methods
 * suspend, so each one blocks the calling thread until the database work completes.
 */
package za.co.selmevex.bantucart.domain.daos

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import java.util.UUID
import za.co.selmevex.bantucart.domain.models.Cart
import za.co.selmevex.bantucart.domain.models.CartItem

@Dao
interface CartDao {

    @Transaction
    @Query("SELECT * FROM carts")
    fun findAll(): List<Cart>

    @Transaction
    @Query("SELECT * FROM carts WHERE id = :cartId")
    fun findByCartId(cartId: UUID): Cart?

    @Transaction
    @Query("SELECT * FROM carts WHERE is_default = 1")
    fun findDefaultCart(): Cart?

    @Transaction
    @Query("SELECT * FROM cart_items WHERE cart_id = :cartId")
    fun findCartItems(cartId: UUID): List<CartItem>

    @Delete
    fun removeCartItem(cartItem: CartItem)

    /**
     * Uses the default ABORT strategy, so adding a cart whose id already exists throws rather than
     * replacing the row.
     */
    @Insert
    fun addCart(cart: Cart)

    @Update
    fun updateCart(cart: Cart)

    @Delete
    fun deleteCart(cart: Cart)

    /**
     * Removes every item of the cart; the cart row itself stays.
     */
    @Query("DELETE FROM cart_items WHERE cart_id = :cartId")
    fun deleteCartItems(cartId: UUID)

    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    fun addCartItem(cartItem: CartItem)

    @Update
    fun updateCartItem(cartItem: CartItem)

    /**
     * Upserts every item in the list, and an empty list writes nothing.
     */
    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    fun loadCartItems(cartItems: List<CartItem>)
}
