/*
 * Checks that rows written through each DAO come back as written, on the database that
 * DatabaseProvider.getInstance returns. Every call in a test goes through db(), which asks the
 * provider each time, so all calls share whatever instance it holds. restart closes that instance
 * and clears the provider's field, so the next db() opens the file again. The @After restart also
 * runs after rowsSurviveARestartOfTheApplication has called it itself, and then closes the
 * instance that the test reopened.
 */
package za.co.selmevex.bantucart.domain.database

import android.app.Application
import java.math.BigDecimal
import java.time.LocalDateTime
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import za.co.selmevex.bantucart.data.local.entities.NetworkMarketer
import za.co.selmevex.bantucart.domain.enums.ORDER_STATUS
import za.co.selmevex.bantucart.domain.models.Address
import za.co.selmevex.bantucart.domain.models.Cart
import za.co.selmevex.bantucart.domain.models.CartItem
import za.co.selmevex.bantucart.domain.models.Category
import za.co.selmevex.bantucart.domain.models.Product
import za.co.selmevex.bantucart.domain.models.ShopRead
import za.co.selmevex.bantucart.domain.models.TokenEntity
import za.co.selmevex.bantucart.domain.models.User

/**
 * Round trips through the DAOs the app's jobs use, on the database DatabaseProvider opens. The
 * blocking DAO methods may not run on the main thread, so each test runs on Dispatchers.IO.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DatabaseProviderTest {
    /**
     * Fixture with a random id per test instance. cartAddressesAndTokensRoundTrip uses only its
     * id, as the cart's owner; the other tests save the whole row.
     */
    private val user = User(UUID.randomUUID(), "thandi", "Thandi", "Mokoena", "t@example.com", "User", "", "")
    /**
     * Products built by product() point at this shop, which is how getByShopId(shop.id) finds
     * them.
     */
    private val shop = ShopRead(UUID.randomUUID(), "Spaza")

    private fun db() = DatabaseProvider.getInstance(RuntimeEnvironment.getApplication())

    /**
     * Each call gets a new random id, so two products with the same name are still two rows; the
     * price is always 12.50.
     */
    private fun product(name: String, description: String) =
        Product(UUID.randomUUID(), shop, name, description, BigDecimal("12.50"))

    /** What a restart of the application leaves: the file, but no open instance in the provider. */
    @After
    fun restart() {
        // Closed first, so the file is not left open by an instance the provider no longer
        // references.
        db().close()
        // The field is found by its type, not its name. single throws unless DatabaseProvider has
        // exactly one AppDatabase field, so adding a second one breaks every test's teardown.
        DatabaseProvider::class.java.declaredFields.single { it.type == AppDatabase::class.java }
            .apply { isAccessible = true }.set(DatabaseProvider, null)
    }

    @Test
    fun cartAddressesAndTokensRoundTrip() = runBlocking(Dispatchers.IO) {
        val carts = db().cartDao()
        val cart = Cart(UUID.randomUUID(), "Default", null, null, user.id, order_status = ORDER_STATUS.Pending, shop = shop.id)
        val bread = CartItem(UUID.randomUUID(), cart.id, product("Bread", "White loaf"), 1)
        carts.addCart(cart)
        // Both items hold the same product but have different ids, so two rows are stored, each
        // with qty 1.
        carts.loadCartItems(listOf(bread, bread.copy(id = UUID.randomUUID())))
        assertEquals("Default", carts.findByCartId(cart.id)?.title)
        // Only the first item changes, so the quantities become 1 and 3; sorting makes the check
        // independent of the order findCartItems returns.
        carts.updateCartItem(bread.copy(qty = 3))
        assertEquals(listOf(1, 3), carts.findCartItems(cart.id).map { it.qty }.sorted())
        // The copy passed here still has qty 1 while the stored row has 3, yet the row is removed
        // and 1 item is left, so removal goes by id.
        carts.removeCartItem(bread)
        assertEquals(1, carts.findCartItems(cart.id).size)
        carts.deleteCartItems(cart.id)
        assertTrue(carts.findCartItems(cart.id).isEmpty())

        // One address has a timestamp, label and country, and the other has only a street.
        // Comparing whole objects checks that the date and the defaulted fields come back
        // unchanged; the lookup takes the id as a string.
        val home = Address(UUID.randomUUID(), LocalDateTime.of(2024, 5, 1, 8, 30), label = "Home", country = 1)
        val undated = Address(UUID.randomUUID(), street = "Main Rd")
        db().addressDao().insert(home)
        db().addressDao().insert(undated)
        assertEquals(home, db().addressDao().getAddressById(home.id.toString()))
        assertEquals(undated, db().addressDao().getAddressById(undated.id.toString()))

        val tokens = db().tokenDao()
        // getToken reads the stored token row back; after clearTokens it yields null rather than
        // an empty row.
        tokens.insertToken(TokenEntity(1L, "access", "refresh"))
        assertEquals("refresh", tokens.getToken()?.refresh)
        tokens.clearTokens()
        assertNull(tokens.getToken())
    }

    @Test
    fun userMarketerAndProductsRoundTrip() = runBlocking(Dispatchers.IO) {
        db().userDao().saveUser(user)
        assertEquals("thandi", db().userDao().getUser()?.username)

        val marketers = db().networkMarketerDao()
        val marketer = NetworkMarketer(referralToken = "REF1", idType = NetworkMarketer.IdType.ID, idNumber = "9001015009087",
            status = NetworkMarketer.Status.pending, isActive = true, user = user, approvedBy = "")
        marketers.insert(marketer)
        // The expected row takes its user from the stored row, so the equality covers every other
        // field, including the new qr_code; the user is checked only by email.
        marketers.updateQrCode(marketer.id, "qr.png")
        val stored = marketers.getById(marketer.id)!!
        assertEquals(marketer.copy(qr_code = "qr.png", user = stored.user), stored)
        assertEquals(user.email, stored.user.email)

        val products = db().productDao()
        val bread = product("Bread", "White loaf")
        val milk = product("Milk", "Fresh, 1 litre")
        // The third product has no shop. Only milk's description contains "litre", so search
        // matches descriptions. The shop query leaves the shop-less product out, and getRecent
        // returns all three.
        products.insertAll(listOf(bread, milk, Product(UUID.randomUUID(), null, "Loose", "no shop", BigDecimal.ONE)))
        assertEquals(listOf(milk), products.search("litre").first())
        assertEquals(setOf(bread, milk), products.getByShopId(shop.id).first().toSet())
        assertEquals(bread, products.getById(bread.id))
        assertNull(products.getById(UUID.randomUUID()))
        assertEquals(3, products.getRecent().first().size)
    }

    @Test
    fun insertingAnExistingCategoryIdFailsAndKeepsTheStoredRow() = runBlocking(Dispatchers.IO) {
        val categories = db().categoryDao()
        val food = Category(UUID.randomUUID(), "Food", "food")
        categories.insert(food)
        // A second insert with Food's id fails instead of replacing the row; runCatching turns the
        // thrown error into a failure result, and the stored name stays Food.
        assertTrue(runCatching { categories.insert(Category(food.id, "Drinks", "drinks")) }.isFailure)
        assertEquals(listOf("Food"), categories.getAll().map { it.name })
    }

    @Test
    fun rowsSurviveARestartOfTheApplication() = runBlocking(Dispatchers.IO) {
        db().userDao().saveUser(user)
        db().tokenDao().insertToken(TokenEntity(1L, "access", "refresh"))
        // Mimics a restart inside the test; the next db() opens a new instance on the same file.
        restart()
        assertEquals(user.id, db().userDao().getUser()?.id)
        assertEquals("access", db().tokenDao().getToken()?.access)
    }
}
