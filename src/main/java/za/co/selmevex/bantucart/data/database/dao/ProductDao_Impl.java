/*
 * Maps Product objects to and from rows of the SQLite products table for a Room database, using
 * suspend writes, a suspend single lookup, and Flow queries that run again when that table
 * changes. Writes go through one insert adapter or a prepared DELETE on a writable connection
 * inside a transaction. Reads prepare their SQL, bind arguments, step the rows and rebuild each
 * Product column by column. The id, shop, price, sale percentage, images and attributes fields
 * become text on the way in and go back through the same shared Converters instance on the way
 * out, so each fromX and toX pair must agree on the stored form.
 */
package za.co.selmevex.bantucart.data.database.dao;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.google.gson.JsonElement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import za.co.selmevex.bantucart.domain.models.Product;
import za.co.selmevex.bantucart.domain.models.ProductImage;
import za.co.selmevex.bantucart.domain.models.ShopRead;
import za.co.selmevex.bantucart.domain.utils.Converters;

/**
 * Suspend methods take a Continuation and return Room's suspending result. Flow methods return
 * flows that run their query when collected and again after writes to products.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ProductDao_Impl implements ProductDao {
  // Every method borrows its connections from this database. Reads ask for a read-only connection;
  // writes ask for a writable one inside a transaction.
  private final RoomDatabase __db;

  // Binding and reading share this one instance, so a value stored with a fromX method is read
  // back with the matching toX method of the same object.
  private final Converters __converters = new Converters();

  // Built once in the constructor and reused by insert and insertAll, so both use the same SQL and
  // the same binding order.
  private final EntityInsertAdapter<Product> __insertAdapterOfProduct;

  // Stores the database and builds the insert adapter. No SQL runs here; each method prepares its
  // statements on whichever connection it obtains.
  public ProductDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfProduct = new EntityInsertAdapter<Product>() {
      @Override
      protected String createQuery() {
        // With INSERT OR REPLACE, a new row that clashes with an existing row on a unique or
        // primary key makes SQLite delete the old row and insert this one, so writing a known
        // product again refreshes it instead of failing. The ten placeholders follow the column
        // list, and bind fills them by position from 1 to 10.
        return "INSERT OR REPLACE INTO `products` (`id`,`shop`,`name`,`description`,`price`,`is_on_sale`,`sale_percentage`,`images`,`attributes`,`lastUpdated`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SQLiteStatement statement, final Product entity) {
        // The id is stored as fromUUID text. getById, getByShopId and delete convert their UUID
        // argument the same way, so their WHERE comparisons match this stored form.
        final String _tmp = __converters.fromUUID(entity.getId());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, _tmp);
        }
        // The whole shop is kept in one text column, which getByShopId later searches by its id
        // member.
        final String _tmp_1 = __converters.fromShopRead(entity.getShop());
        if (_tmp_1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, _tmp_1);
        }
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getName());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getDescription());
        }
        // Price is bound as text produced by fromBigDecimal and read back by toBigDecimal, so the
        // two methods must agree on the format.
        final String _tmp_2 = __converters.fromBigDecimal(entity.getPrice());
        if (_tmp_2 == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, _tmp_2);
        }
        // Stored as 1 or 0. Readers treat any nonzero value as true.
        final int _tmp_3 = entity.is_on_sale() ? 1 : 0;
        statement.bindLong(6, _tmp_3);
        final String _tmp_4 = __converters.fromBigDecimal(entity.getSale_percentage());
        if (_tmp_4 == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, _tmp_4);
        }
        // The images list and the attributes map each collapse into a single text column, so SQL
        // cannot filter on their parts without parsing that text.
        final String _tmp_5 = __converters.fromProductImageList(entity.getImages());
        if (_tmp_5 == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, _tmp_5);
        }
        final String _tmp_6 = __converters.fromJsonElementMap(entity.getAttributes());
        if (_tmp_6 == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, _tmp_6);
        }
        // Bound as an integer with no null branch. getRecent orders rows by this column.
        statement.bindLong(10, entity.getLastUpdated());
      }
    };
  }

  // The false and true arguments are the read-only and in-transaction flags, so the row is written
  // on a writable connection inside a transaction. The call resumes with Unit once the write is
  // done.
  @Override
  public Object insert(final Product product, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfProduct.insert(_connection, product);
      return Unit.INSTANCE;
    }, $completion);
  }

  // All products in the list are inserted within one transaction, so an exception on any row rolls
  // back the whole list. An empty list writes nothing.
  @Override
  public Object insertAll(final List<Product> products,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfProduct.insert(_connection, products);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Runs ProductDao's default refreshProducts inside one transaction, so every DAO write that
  // default makes commits together or not at all.
  @Override
  public Object refreshProducts(final List<Product> products,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performInTransactionSuspending(__db, (__cont) -> ProductDao.super.refreshProducts(products, __cont), $completion);
  }

  @Override
  public Object getById(final UUID id, final Continuation<? super Product> $completion) {
    // Yields at most one Product, and null when no row has this id.
    final String _sql = "SELECT * FROM products WHERE id = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final String _tmp = __converters.fromUUID(id);
        if (_tmp == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindText(1, _tmp);
        }
        // SELECT * gives no fixed column order, so each index is looked up by name.
        // getColumnIndexOrThrow throws if any name is missing, so renaming a column means changing
        // these lookups and the insert SQL together.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfShop = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shop");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "price");
        final int _columnIndexOfIsOnSale = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_on_sale");
        final int _columnIndexOfSalePercentage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sale_percentage");
        final int _columnIndexOfImages = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "images");
        final int _columnIndexOfAttributes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attributes");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final Product _result;
        // Only the first row is stepped; any later rows are ignored.
        if (_stmt.step()) {
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfId);
          }
          final UUID _tmpId = __converters.toUUID(_tmp_1);
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfShop)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfShop);
          }
          final ShopRead _tmpShop = __converters.toShopRead(_tmp_2);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          final String _tmp_3;
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfPrice);
          }
          final BigDecimal _tmpPrice = __converters.toBigDecimal(_tmp_3);
          final boolean _tmpIs_on_sale;
          final int _tmp_4;
          // is_on_sale is read with getLong and no null check, so a stored NULL reads as 0 and
          // becomes false. A stored 1 gives true, 0 gives false, and 2 would also give true.
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsOnSale));
          _tmpIs_on_sale = _tmp_4 != 0;
          final String _tmp_5;
          if (_stmt.isNull(_columnIndexOfSalePercentage)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfSalePercentage);
          }
          final BigDecimal _tmpSale_percentage = __converters.toBigDecimal(_tmp_5);
          final String _tmp_6;
          if (_stmt.isNull(_columnIndexOfImages)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfImages);
          }
          final List<ProductImage> _tmpImages = __converters.toProductImageList(_tmp_6);
          final String _tmp_7;
          if (_stmt.isNull(_columnIndexOfAttributes)) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfAttributes);
          }
          final Map<String, JsonElement> _tmpAttributes = __converters.toJsonElementMap(_tmp_7);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          // Arguments follow the Product constructor order. Swapping two of the same type, such as
          // name and description, would compile and silently mix the fields up.
          _result = new Product(_tmpId,_tmpShop,_tmpName,_tmpDescription,_tmpPrice,_tmpIs_on_sale,_tmpSale_percentage,_tmpImages,_tmpAttributes,_tmpLastUpdated);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when a converter throws while a Product
        // is being built.
        _stmt.close();
      }
    }, $completion);
  }

  // Emits every product whose stored shop has the given id, and emits again whenever the products
  // table is written. An unknown id gives an empty list rather than null.
  @Override
  public Flow<List<Product>> getByShopId(final UUID shopId) {
    // The shop column holds the whole shop as fromShopRead's JSON, so its "id" member is compared
    // with the text that fromUUID produces for shopId.
    final String _sql = "SELECT * FROM products as p WHERE json_extract(p.shop, '$.id') = ?";
    // The false argument runs the query outside a transaction, and the array names products as the
    // only table whose writes trigger a new emission.
    return FlowUtil.createFlow(__db, false, new String[] {"products"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // A row matches only when json_extract yields exactly the text fromUUID gives for shopId.
        // If the shop column lacks an id member, that row is skipped.
        final String _tmp = __converters.fromUUID(shopId);
        if (_tmp == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindText(1, _tmp);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfShop = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shop");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "price");
        final int _columnIndexOfIsOnSale = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_on_sale");
        final int _columnIndexOfSalePercentage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sale_percentage");
        final int _columnIndexOfImages = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "images");
        final int _columnIndexOfAttributes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attributes");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        // Rows are collected in whatever order SQLite returns them, since the SQL has no ORDER BY.
        final List<Product> _result = new ArrayList<Product>();
        while (_stmt.step()) {
          final Product _item;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfId);
          }
          final UUID _tmpId = __converters.toUUID(_tmp_1);
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfShop)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfShop);
          }
          final ShopRead _tmpShop = __converters.toShopRead(_tmp_2);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          final String _tmp_3;
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfPrice);
          }
          final BigDecimal _tmpPrice = __converters.toBigDecimal(_tmp_3);
          final boolean _tmpIs_on_sale;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsOnSale));
          _tmpIs_on_sale = _tmp_4 != 0;
          final String _tmp_5;
          if (_stmt.isNull(_columnIndexOfSalePercentage)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfSalePercentage);
          }
          final BigDecimal _tmpSale_percentage = __converters.toBigDecimal(_tmp_5);
          final String _tmp_6;
          if (_stmt.isNull(_columnIndexOfImages)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfImages);
          }
          final List<ProductImage> _tmpImages = __converters.toProductImageList(_tmp_6);
          final String _tmp_7;
          if (_stmt.isNull(_columnIndexOfAttributes)) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfAttributes);
          }
          final Map<String, JsonElement> _tmpAttributes = __converters.toJsonElementMap(_tmp_7);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _item = new Product(_tmpId,_tmpShop,_tmpName,_tmpDescription,_tmpPrice,_tmpIs_on_sale,_tmpSale_percentage,_tmpImages,_tmpAttributes,_tmpLastUpdated);
          _result.add(_item);
        }
        // The list may be empty but is never null.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Emits products whose name or description contains the query anywhere. For example, "tea"
  // matches the name "Green tea". SQLite's default LIKE ignores ASCII case, so "TEA" matches as
  // well, and % or _ inside the query act as wildcards because there is no ESCAPE clause. An empty
  // query becomes the pattern %%, which matches every non-null name or description. A null query
  // makes both patterns NULL, so no row matches and the list is empty.
  @Override
  public Flow<List<Product>> search(final String query) {
    final String _sql = "SELECT * FROM products WHERE name LIKE '%' || ? || '%' OR description LIKE '%' || ? || '%'";
    return FlowUtil.createFlow(__db, false, new String[] {"products"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // The SQL has two placeholders, one per LIKE, so the same query text is bound twice.
        int _argIndex = 1;
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, query);
        }
        _argIndex = 2;
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, query);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfShop = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shop");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "price");
        final int _columnIndexOfIsOnSale = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_on_sale");
        final int _columnIndexOfSalePercentage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sale_percentage");
        final int _columnIndexOfImages = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "images");
        final int _columnIndexOfAttributes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attributes");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final List<Product> _result = new ArrayList<Product>();
        while (_stmt.step()) {
          final Product _item;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfId);
          }
          final UUID _tmpId = __converters.toUUID(_tmp_1);
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfShop)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfShop);
          }
          final ShopRead _tmpShop = __converters.toShopRead(_tmp_2);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          final String _tmp_3;
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfPrice);
          }
          final BigDecimal _tmpPrice = __converters.toBigDecimal(_tmp_3);
          final boolean _tmpIs_on_sale;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsOnSale));
          _tmpIs_on_sale = _tmp_4 != 0;
          final String _tmp_5;
          if (_stmt.isNull(_columnIndexOfSalePercentage)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfSalePercentage);
          }
          final BigDecimal _tmpSale_percentage = __converters.toBigDecimal(_tmp_5);
          final String _tmp_6;
          if (_stmt.isNull(_columnIndexOfImages)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfImages);
          }
          final List<ProductImage> _tmpImages = __converters.toProductImageList(_tmp_6);
          final String _tmp_7;
          if (_stmt.isNull(_columnIndexOfAttributes)) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfAttributes);
          }
          final Map<String, JsonElement> _tmpAttributes = __converters.toJsonElementMap(_tmp_7);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _item = new Product(_tmpId,_tmpShop,_tmpName,_tmpDescription,_tmpPrice,_tmpIs_on_sale,_tmpSale_percentage,_tmpImages,_tmpAttributes,_tmpLastUpdated);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Emits up to limit products, newest lastUpdated first. For example, rows with 10, 40, 20 and 30
  // and a limit of 2 give 40 then 30. A limit of 0 gives an empty list, and in SQLite a negative
  // limit means no limit, so all rows come back newest first.
  @Override
  public Flow<List<Product>> getRecent(final int limit) {
    final String _sql = "SELECT * FROM products ORDER BY lastUpdated DESC LIMIT ?";
    return FlowUtil.createFlow(__db, false, new String[] {"products"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The limit goes straight in as an integer, with no converter.
        _stmt.bindLong(_argIndex, limit);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfShop = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shop");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
        final int _columnIndexOfPrice = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "price");
        final int _columnIndexOfIsOnSale = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_on_sale");
        final int _columnIndexOfSalePercentage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sale_percentage");
        final int _columnIndexOfImages = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "images");
        final int _columnIndexOfAttributes = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "attributes");
        final int _columnIndexOfLastUpdated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "lastUpdated");
        final List<Product> _result = new ArrayList<Product>();
        while (_stmt.step()) {
          final Product _item;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfId);
          }
          final UUID _tmpId = __converters.toUUID(_tmp_1);
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfShop)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfShop);
          }
          final ShopRead _tmpShop = __converters.toShopRead(_tmp_2);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpDescription;
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription);
          }
          final String _tmp_3;
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfPrice);
          }
          final BigDecimal _tmpPrice = __converters.toBigDecimal(_tmp_3);
          final boolean _tmpIs_on_sale;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsOnSale));
          _tmpIs_on_sale = _tmp_4 != 0;
          final String _tmp_5;
          if (_stmt.isNull(_columnIndexOfSalePercentage)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfSalePercentage);
          }
          final BigDecimal _tmpSale_percentage = __converters.toBigDecimal(_tmp_5);
          final String _tmp_6;
          if (_stmt.isNull(_columnIndexOfImages)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfImages);
          }
          final List<ProductImage> _tmpImages = __converters.toProductImageList(_tmp_6);
          final String _tmp_7;
          if (_stmt.isNull(_columnIndexOfAttributes)) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfAttributes);
          }
          final Map<String, JsonElement> _tmpAttributes = __converters.toJsonElementMap(_tmp_7);
          final long _tmpLastUpdated;
          _tmpLastUpdated = _stmt.getLong(_columnIndexOfLastUpdated);
          _item = new Product(_tmpId,_tmpShop,_tmpName,_tmpDescription,_tmpPrice,_tmpIs_on_sale,_tmpSale_percentage,_tmpImages,_tmpAttributes,_tmpLastUpdated);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Removes the row with this id. If no row matches, the DELETE still succeeds and nothing
  // changes. It runs in a write transaction, so Flows watching products query again afterwards.
  @Override
  public Object delete(final UUID id, final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM products WHERE id = ?";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        final String _tmp = __converters.fromUUID(id);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, _tmp);
        }
        // Stepping once runs the DELETE. There are no rows to read, so the result is not checked.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Deletes every row in products. The open Flows from getByShopId, search and getRecent then emit
  // empty lists until rows are inserted again.
  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM products";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns an empty list because this class creates its own Converters instead of taking one from
  // the database.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
