/*
 * Builds the SQLite schema that Room opens for AppDatabase and hands out the DAO implementations
 * that query it. createOpenDelegate supplies the schema version, the identity hash and the
 * callbacks Room runs when the file is created, opened, migrated and validated. createAllTables
 * writes fifteen tables plus room_master_table, which records IDENTITY_HASH. TABLES lists the same
 * fifteen names and is shared by the drop, validation, invalidation-tracking and clear-all steps,
 * so a table added to the CREATE statements must be added there too. Each DAO getter creates its
 * implementation on the first call and returns that same instance afterwards.
 */
package za.co.selmevex.bantucart.domain.database;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

import za.co.selmevex.bantucart.data.database.dao.ProductDao;
import za.co.selmevex.bantucart.data.database.dao.ProductDao_Impl;
import za.co.selmevex.bantucart.domain.daos.AddressDao;
import za.co.selmevex.bantucart.domain.daos.AddressDao_Impl;
import za.co.selmevex.bantucart.domain.daos.AuthPermissionDao;
import za.co.selmevex.bantucart.domain.daos.AuthPermissionDao_Impl;
import za.co.selmevex.bantucart.domain.daos.CartDao;
import za.co.selmevex.bantucart.domain.daos.CartDao_Impl;
import za.co.selmevex.bantucart.domain.daos.CategoryDao;
import za.co.selmevex.bantucart.domain.daos.CategoryDao_Impl;
import za.co.selmevex.bantucart.domain.daos.CourierDao;
import za.co.selmevex.bantucart.domain.daos.CourierDao_Impl;
import za.co.selmevex.bantucart.domain.daos.NetworkMarketerDao;
import za.co.selmevex.bantucart.domain.daos.NetworkMarketerDao_Impl;
import za.co.selmevex.bantucart.domain.daos.ProductImageDao;
import za.co.selmevex.bantucart.domain.daos.ProductImageDao_Impl;
import za.co.selmevex.bantucart.domain.daos.ShopDao;
import za.co.selmevex.bantucart.domain.daos.ShopDao_Impl;
import za.co.selmevex.bantucart.domain.daos.SubcategoryDao;
import za.co.selmevex.bantucart.domain.daos.SubcategoryDao_Impl;
import za.co.selmevex.bantucart.domain.daos.TokenEntityDao;
import za.co.selmevex.bantucart.domain.daos.TokenEntityDao_Impl;
import za.co.selmevex.bantucart.domain.daos.UserDao;
import za.co.selmevex.bantucart.domain.daos.UserDao_Impl;

/**
 * The database Room opens for AppDatabase. Its tables and columns are the ones the DAO
 * implementations' SQL names: table names as the implementations spell them (`cart`, `Category`,
 * `ProductImage` ...), plus the extra columns the DAO queries need (see the CREATE statements).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // MD5 of the CREATE TABLE statements below, joined in order. Room stores it in
  // room_master_table and refuses to open a file whose hash differs: a schema change needs a new
  // hash, a new version and a migration.
  private static final String IDENTITY_HASH = "eaf7a1bf0e3a0637b6f6cf5411718c52";

  // The fifteen names match the CREATE statements one for one and in the same order.
  // room_master_table is left out, so dropping or clearing tables never touches the stored hash.
  private static final String[] TABLES = {"addresses", "AuthPermission", "cart", "cart_item",
      "Category", "subcategories", "couriers", "ProductImage", "products", "shops", "shop_details",
      "shop_reads", "users", "tokens", "network_marketers"};

  // Each DAO field is volatile, so an instance created under the lock in its getter is seen fully
  // built by threads that read the field without locking. A null field means that DAO has not been
  // asked for yet.
  private volatile AddressDao _addressDao;

  private volatile AuthPermissionDao _authPermissionDao;

  private volatile CartDao _cartDao;

  private volatile CategoryDao _categoryDao;

  private volatile CourierDao _courierDao;

  private volatile ProductImageDao _productImageDao;

  private volatile ProductDao _productDao;

  private volatile ShopDao _shopDao;

  private volatile SubcategoryDao _subcategoryDao;

  private volatile TokenEntityDao _tokenEntityDao;

  private volatile UserDao _userDao;

  private volatile NetworkMarketerDao _networkMarketerDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // 5 is the schema version; the hash is passed both as the identity hash and as the legacy one,
    // so both checks compare against the same value.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(5, IDENTITY_HASH, IDENTITY_HASH) {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // IF NOT EXISTS lets these statements run against a file that already has some of the
        // tables without failing.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `addresses` (`id` TEXT NOT NULL, `created_at` TEXT, `label` TEXT, `building_name` TEXT, `complex_name` TEXT, `unit_number` TEXT, `floor` TEXT, `street_number` TEXT, `street` TEXT, `suburb` TEXT, `postal_code` TEXT, `landmark` TEXT, `directions` TEXT, `latitude` TEXT, `longitude` TEXT, `created_via_referral` INTEGER NOT NULL, `country` INTEGER, `province` INTEGER, `city` INTEGER, PRIMARY KEY(`id`))");
        // AUTOINCREMENT gives each new AuthPermission row an id higher than any used before, even
        // after rows are deleted.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `AuthPermission` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `feature` TEXT NOT NULL, `model` TEXT NOT NULL, `can_view` INTEGER NOT NULL, `can_update` INTEGER NOT NULL, `can_delete` INTEGER NOT NULL, `can_create` INTEGER NOT NULL)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `cart` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `date_created` TEXT, `last_modified` TEXT, `user` TEXT NOT NULL, `items` TEXT NOT NULL, `is_checked_out` INTEGER NOT NULL, `order_status` TEXT NOT NULL, `shop` TEXT NOT NULL, `checkout_metadata` TEXT, PRIMARY KEY(`id`))");
        // cart_item refers to its cart and product by text id only; no FOREIGN KEY is declared, so
        // deleting a cart leaves its item rows in place.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `cart_item` (`id` TEXT NOT NULL, `cart` TEXT NOT NULL, `product` TEXT NOT NULL, `qty` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `Category` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `slug` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Subcategory.category is stored as three prefixed columns, so category_id is a column
        // that SubcategoryDao can filter on.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `subcategories` (`id` TEXT NOT NULL, `category_id` TEXT NOT NULL, `category_name` TEXT NOT NULL, `category_slug` TEXT NOT NULL, `name` TEXT NOT NULL, `slug` TEXT NOT NULL, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `couriers` (`id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `is_active` INTEGER NOT NULL, `address_id` TEXT NOT NULL, `id_document_path` TEXT, `license_path` TEXT, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `ProductImage` (`id` TEXT NOT NULL, `image` TEXT NOT NULL, `upload_date` TEXT NOT NULL, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `products` (`id` TEXT NOT NULL, `shop` TEXT, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `price` TEXT NOT NULL, `is_on_sale` INTEGER NOT NULL, `sale_percentage` TEXT NOT NULL, `images` TEXT NOT NULL, `attributes` TEXT NOT NULL, `lastUpdated` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Shop's own fields, then the further columns ShopDao's join selects; nothing writes those
        // yet, so they stay NULL.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `shops` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `about` TEXT NOT NULL, `address` TEXT, `image` TEXT, `background` TEXT, `rank` TEXT, `approval_status` TEXT, `brand` TEXT, `latitude` TEXT, `longitude` TEXT, `is_open` INTEGER, `opens_at` TEXT, `closes_at` TEXT, `image_url` TEXT, `monday` TEXT, `tuesday` TEXT, `wednesday` TEXT, `thursday` TEXT, `friday` TEXT, `saturday` TEXT, `sunday` TEXT, `type` TEXT, `user_id` TEXT, `seller_id` TEXT, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `shop_details` (`id` TEXT NOT NULL, `status` TEXT, `template` TEXT, `phone_number` TEXT, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `shop_reads` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `rank` TEXT, `brand` TEXT, PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `users` (`id` TEXT NOT NULL, `username` TEXT NOT NULL, `first_name` TEXT NOT NULL, `last_name` TEXT NOT NULL, `email` TEXT NOT NULL, `group` TEXT NOT NULL, `profile_img` TEXT NOT NULL, `bio` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // TokenEntity has no created_at; SQLite stamps each inserted row, so TokenEntityDao's
        // ORDER BY created_at finds the newest.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `tokens` (`id` INTEGER NOT NULL, `access` TEXT NOT NULL, `refresh` TEXT NOT NULL, `created_at` TEXT NOT NULL DEFAULT (strftime('%Y-%m-%d %H:%M:%f', 'now')), PRIMARY KEY(`id`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `network_marketers` (`id` TEXT NOT NULL, `created_at` TEXT, `referral_token` TEXT NOT NULL, `id_type` TEXT, `id_number` TEXT NOT NULL, `id_document` TEXT, `proof_residence` TEXT, `status` TEXT, `is_active` INTEGER NOT NULL, `user` TEXT NOT NULL, `approved_by` TEXT NOT NULL, `qr_code` TEXT, PRIMARY KEY(`id`))");
        // Room reads the hash from this table on later opens; the fixed row id 42 together with
        // INSERT OR REPLACE keeps exactly one row there.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Drops every table named in TABLES; Room calls this when it discards the schema rather
        // than migrating it.
        for (final String _table : TABLES) {
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `" + _table + "`");
        }
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Runs on every open, so the invalidation tracker can report writes to the tables in
        // TABLES to observers.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Room's FTS sync triggers are removed before migrations run; none of the tables created
        // here is an FTS table.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      // Runs after migrations: every table must be there again.
      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        for (final String _table : TABLES) {
          // An empty column list means the table does not exist, and only existence is checked,
          // not the columns. For example, a missing tokens table gives false with the message
          // "tokens: table missing".
          if (TableInfo.read(connection, _table).columns.isEmpty()) {
            return new RoomOpenDelegate.ValidationResult(false, _table + ": table missing");
          }
        }
        // Reached only when all fifteen tables were found, so the schema is accepted with no
        // message.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views, so each tracked
    // name is a plain table.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Tracks every name in TABLES, so observers are told of writes to any of them.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, TABLES);
  }

  @Override
  public void clearAllTables() {
    // Deletes all rows from each table in TABLES; false says no foreign keys need handling, which
    // holds because no CREATE statement declares one.
    super.performClear(false, TABLES);
  }

  // Every DAO implementation builds its own Converters, so none needs one from the database.
  @Override
  @NonNull
  protected Map<KClass<?>, List<KClass<?>>> getRequiredTypeConverterClasses() {
    final Map<KClass<?>, List<KClass<?>>> _typeConvertersMap = new HashMap<KClass<?>, List<KClass<?>>>();
    // Twelve DAO interfaces, one for each getter below.
    final Class<?>[] _daos = {AddressDao.class, AuthPermissionDao.class, CartDao.class,
        CategoryDao.class, CourierDao.class, ProductImageDao.class, ProductDao.class, ShopDao.class,
        SubcategoryDao.class, TokenEntityDao.class, UserDao.class, NetworkMarketerDao.class};
    for (final Class<?> _dao : _daos) {
      // getKotlinClass turns each Java class into the KClass the map is keyed by, and each DAO
      // maps to an empty list.
      _typeConvertersMap.put(JvmClassMappingKt.getKotlinClass(_dao), Collections.<KClass<?>>emptyList());
    }
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<KClass<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecClasses() {
    // No auto-migration specs are declared.
    return new HashSet<KClass<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Returns no auto-migrations, and the spec map passed in is not read.
    return new ArrayList<Migration>();
  }

  @Override
  public AddressDao addressDao() {
    // The first check runs without the lock, so once the DAO exists it is returned without
    // synchronising.
    if (_addressDao != null) {
      return _addressDao;
    } else {
      synchronized(this) {
        // The second check runs under the lock: if two threads both saw null, only the first
        // creates the DAO and the second returns that same instance.
        if(_addressDao == null) {
          // The DAO keeps this database and runs all of its statements through it.
          _addressDao = new AddressDao_Impl(this);
        }
        return _addressDao;
      }
    }
  }

  @Override
  public AuthPermissionDao authPermissionDao() {
    if (_authPermissionDao != null) {
      return _authPermissionDao;
    } else {
      synchronized(this) {
        if(_authPermissionDao == null) {
          _authPermissionDao = new AuthPermissionDao_Impl(this);
        }
        return _authPermissionDao;
      }
    }
  }

  @Override
  public CartDao cartDao() {
    if (_cartDao != null) {
      return _cartDao;
    } else {
      synchronized(this) {
        if(_cartDao == null) {
          _cartDao = new CartDao_Impl(this);
        }
        return _cartDao;
      }
    }
  }

  @Override
  public CategoryDao categoryDao() {
    if (_categoryDao != null) {
      return _categoryDao;
    } else {
      synchronized(this) {
        if(_categoryDao == null) {
          _categoryDao = new CategoryDao_Impl(this);
        }
        return _categoryDao;
      }
    }
  }

  @Override
  public CourierDao courierDao() {
    if (_courierDao != null) {
      return _courierDao;
    } else {
      synchronized(this) {
        if(_courierDao == null) {
          _courierDao = new CourierDao_Impl(this);
        }
        return _courierDao;
      }
    }
  }

  @Override
  public ProductImageDao productImageDao() {
    if (_productImageDao != null) {
      return _productImageDao;
    } else {
      synchronized(this) {
        if(_productImageDao == null) {
          _productImageDao = new ProductImageDao_Impl(this);
        }
        return _productImageDao;
      }
    }
  }

  @Override
  public ProductDao productDao() {
    if (_productDao != null) {
      return _productDao;
    } else {
      synchronized(this) {
        if(_productDao == null) {
          // ProductDao comes from a different package than the other DAOs, but it is created and
          // cached the same way.
          _productDao = new ProductDao_Impl(this);
        }
        return _productDao;
      }
    }
  }

  @Override
  public ShopDao shopDao() {
    if (_shopDao != null) {
      return _shopDao;
    } else {
      synchronized(this) {
        if(_shopDao == null) {
          _shopDao = new ShopDao_Impl(this);
        }
        return _shopDao;
      }
    }
  }

  @Override
  public SubcategoryDao subCategoryDao() {
    if (_subcategoryDao != null) {
      return _subcategoryDao;
    } else {
      synchronized(this) {
        if(_subcategoryDao == null) {
          _subcategoryDao = new SubcategoryDao_Impl(this);
        }
        return _subcategoryDao;
      }
    }
  }

  @Override
  public TokenEntityDao tokenDao() {
    if (_tokenEntityDao != null) {
      return _tokenEntityDao;
    } else {
      synchronized(this) {
        if(_tokenEntityDao == null) {
          // This is the instance whose getToken reads the tokens table created above, including
          // its created_at default.
          _tokenEntityDao = new TokenEntityDao_Impl(this);
        }
        return _tokenEntityDao;
      }
    }
  }

  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          // Later calls return this same UserDao_Impl, so its single Converters instance is shared
          // by every caller.
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public NetworkMarketerDao networkMarketerDao() {
    if (_networkMarketerDao != null) {
      return _networkMarketerDao;
    } else {
      synchronized(this) {
        if(_networkMarketerDao == null) {
          // Same lazily created single instance as the other getters, built against this database.
          _networkMarketerDao = new NetworkMarketerDao_Impl(this);
        }
        return _networkMarketerDao;
      }
    }
  }
}
