/*
 * Declares the Room database: the entity classes that become its tables, its schema version, and
 * one accessor per DAO. No Room compiler runs: AppDatabase_Impl, written by hand, creates the
 * tables and returns the DAO implementations. DatabaseProvider builds the single instance, and
 * callers reach every table through the abstract accessors.
 */
package za.co.selmevex.bantucart.domain.database

import androidx.room.Database
import androidx.room.RoomDatabase
import za.co.selmevex.bantucart.data.database.dao.ProductDao
import za.co.selmevex.bantucart.data.local.entities.NetworkMarketer
import za.co.selmevex.bantucart.domain.daos.AddressDao
import za.co.selmevex.bantucart.domain.daos.AuthPermissionDao
import za.co.selmevex.bantucart.domain.daos.CartDao
import za.co.selmevex.bantucart.domain.daos.CategoryDao
import za.co.selmevex.bantucart.domain.daos.CourierDao
import za.co.selmevex.bantucart.domain.daos.NetworkMarketerDao
import za.co.selmevex.bantucart.domain.daos.ProductImageDao
import za.co.selmevex.bantucart.domain.daos.ShopDao
import za.co.selmevex.bantucart.domain.daos.SubcategoryDao
import za.co.selmevex.bantucart.domain.daos.TokenEntityDao
import za.co.selmevex.bantucart.domain.daos.UserDao
import za.co.selmevex.bantucart.domain.models.Address
import za.co.selmevex.bantucart.domain.models.AuthPermission
import za.co.selmevex.bantucart.domain.models.Cart
import za.co.selmevex.bantucart.domain.models.CartItem
import za.co.selmevex.bantucart.domain.models.Category
import za.co.selmevex.bantucart.domain.models.Courier
import za.co.selmevex.bantucart.domain.models.Product
import za.co.selmevex.bantucart.domain.models.ProductImage
import za.co.selmevex.bantucart.domain.models.Shop
import za.co.selmevex.bantucart.domain.models.ShopRead
import za.co.selmevex.bantucart.domain.models.Subcategory
import za.co.selmevex.bantucart.domain.models.TokenEntity
import za.co.selmevex.bantucart.domain.models.User

/**
 * Each listed entity gets a table. Any change to these entities' columns needs a higher version
 * and a matching migration, or Room throws when it opens an existing database. exportSchema writes
 * the schema as JSON at build time when a schema location is configured.
 */
@Database(
    entities = [Address::class,
        Cart::class,
        CartItem::class,
        Category::class,
        Subcategory::class,
        Courier::class,
        ProductImage::class,
        Product::class,
        Shop::class,
        ShopRead::class,
        User::class,
        AuthPermission::class,
        TokenEntity::class,
        NetworkMarketer::class],
    version = 5,
    exportSchema = true
)

/**
 * Abstract so that Room can generate the subclass. Each accessor returns a DAO bound to this
 * database instance.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun addressDao(): AddressDao
    abstract fun authPermissionDao(): AuthPermissionDao
    abstract fun cartDao(): CartDao
    abstract fun categoryDao(): CategoryDao
    abstract fun courierDao(): CourierDao
    abstract fun productImageDao(): ProductImageDao
    abstract fun productDao(): ProductDao
    abstract fun shopDao(): ShopDao
    abstract fun subCategoryDao(): SubcategoryDao
    abstract fun tokenDao(): TokenEntityDao
    abstract fun userDao(): UserDao
    /**
     * Its entity, NetworkMarketer, comes from the data.local.entities package.
     */
    abstract fun networkMarketerDao(): NetworkMarketerDao
}
