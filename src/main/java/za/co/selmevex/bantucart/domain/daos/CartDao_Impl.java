/*
 * Stores and loads shopping carts and their line items in the SQLite tables `cart` and
 * `cart_item`, working through Room's RoomDatabase. The constructor builds six reusable statement
 * adapters, one insert, one delete and one update for each entity. Each write method hands one of
 * them to DBUtil.performBlocking on a read-write connection inside a transaction. Each read method
 * prepares its own SELECT on a read-only connection, finds columns by name, rebuilds objects row
 * by row and closes the statement in a finally block. All paths share one Converters instance,
 * which turns UUIDs, item lists, products and metadata maps into text. Order status uses the two
 * private switch methods at the end.
 */
package za.co.selmevex.bantucart.domain.daos;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import za.co.selmevex.bantucart.domain.enums.ORDER_STATUS;
import za.co.selmevex.bantucart.domain.models.Cart;
import za.co.selmevex.bantucart.domain.models.CartItem;
import za.co.selmevex.bantucart.domain.models.Product;
import za.co.selmevex.bantucart.domain.utils.Converters;

/**
 * Implements CartDao on top of the RoomDatabase given to the constructor. Carts hold their items
 * twice: once as a text column on the `cart` row and once as separate `cart_item` rows. The
 * methods here never copy one into the other, so callers that change items must keep both in step
 * themselves.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CartDao_Impl implements CartDao {
  // Every query and adapter call goes through this database, which supplies connections and
  // transactions via DBUtil.performBlocking.
  private final RoomDatabase db;

  // One Converters object serves every bind and read in this class, so the text written for a
  // UUID, list, product or map is always produced and parsed by the same pair of methods.
  private final Converters __converters = new Converters();

  // Built once in the constructor and reused by addCart, so the SQL text and the ten-column
  // binding order are defined in one place.
  private final EntityInsertAdapter<Cart> __insertAdapterOfCart;

  // Shared by addCartItem and loadCartItems. The single-item and list calls differ only in the
  // overload used.
  private final EntityInsertAdapter<CartItem> __insertAdapterOfCartItem;

  // Used by deleteCart. It binds only the id, so the other Cart fields have no effect on which row
  // is removed.
  private final EntityDeleteOrUpdateAdapter<Cart> __deleteAdapterOfCart;

  // Used by removeCartItem. The row is matched by id alone.
  private final EntityDeleteOrUpdateAdapter<CartItem> __deleteAdapterOfCartItem;

  // Used by updateCart. It rewrites every column of the row whose id matches.
  private final EntityDeleteOrUpdateAdapter<Cart> __updateAdapterOfCart;

  // Used by updateCartItem, which follows the same rewrite-all-columns pattern as the cart update
  // adapter.
  private final EntityDeleteOrUpdateAdapter<CartItem> __updateAdapterOfCartItem;

  // Only stores the database and creates the adapters; no SQL runs until a DAO method is called.
  // The adapters' bind code reaches back to this instance through CartDao_Impl.this for the
  // order-status mapping.
  public CartDao_Impl(@NonNull final RoomDatabase db) {
    this.db = db;
    // Parameter numbers in bind must follow the column order written in the INSERT text: id 1,
    // title 2, date_created 3, last_modified 4, user 5, items 6, is_checked_out 7, order_status 8,
    // shop 9 and checkout_metadata 10. Reordering either side without the other stores values in
    // the wrong columns.
    this.__insertAdapterOfCart = new EntityInsertAdapter<Cart>() {
      @Override
      protected @NonNull String createQuery() {
        // OR REPLACE makes SQLite delete any existing row that clashes on a unique or primary key
        // and insert this one in its place, so adding a cart whose id already exists overwrites it
        // instead of failing.
        return "INSERT OR REPLACE INTO `cart` (`id`,`title`,`date_created`,`last_modified`,`user`,`items`,`is_checked_out`,`order_status`,`shop`,`checkout_metadata`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final Cart entity) {
        // A null result from the converter is bound as SQL NULL. Otherwise the UUID's text form
        // goes into column 1.
        final String _cursorString = __converters.fromUUID(entity.getId());
        if (_cursorString == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, _cursorString);
        }
        // Title and both date fields are plain strings. They are stored as given, with null kept
        // as SQL NULL, and no date format is checked here.
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTitle());
        }
        if (entity.getDate_created() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getDate_created());
        }
        if (entity.getLast_modified() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getLast_modified());
        }
        final String _cursorString_1 = __converters.fromUUID(entity.getUser());
        if (_cursorString_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, _cursorString_1);
        }
        // The whole item list becomes one text value in the cart row, so this column is a snapshot
        // of the list at write time, separate from the `cart_item` table.
        final String _cursorString_2 = __converters.fromCartItemList(entity.getItems());
        if (_cursorString_2 == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, _cursorString_2);
        }
        // SQLite has no boolean type, so checked-out is stored as 1 and not-checked-out as 0.
        final int _tmp = entity.is_checked_out() ? 1 : 0;
        statement.bindLong(7, _tmp);
        // There is no null check here, unlike the other columns. A null order status reaches the
        // switch in orderStatusToString, and a Java switch on a null enum throws
        // NullPointerException, so every cart written must carry a status.
        statement.bindText(8, CartDao_Impl.this.orderStatusToString(entity.getOrder_status()));
        final String _cursorString_3 = __converters.fromUUID(entity.getShop());
        if (_cursorString_3 == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, _cursorString_3);
        }
        // The checkout metadata map is flattened to a single text value by the converter. A null
        // result from the converter leaves the column NULL.
        final String _cursorString_4 = __converters.fromJsonElementMap(entity.getCheckout_metadata());
        if (_cursorString_4 == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, _cursorString_4);
        }
      }
    };
    // The four placeholders follow id, cart, product and qty in that order. The same INSERT OR
    // REPLACE rule applies, so re-adding an item with an existing id replaces that row.
    this.__insertAdapterOfCartItem = new EntityInsertAdapter<CartItem>() {
      @Override
      protected @NonNull String createQuery() {
        return "INSERT OR REPLACE INTO `cart_item` (`id`,`cart`,`product`,`qty`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final CartItem entity) {
        final String _cursorString = __converters.fromUUID(entity.getId());
        if (_cursorString == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, _cursorString);
        }
        final String _cursorString_1 = __converters.fromUUID(entity.getCart());
        if (_cursorString_1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, _cursorString_1);
        }
        // The product is stored as converted text inside the item row, so the item keeps the
        // product as it was when written.
        final String _cursorString_2 = __converters.fromProduct(entity.getProduct());
        if (_cursorString_2 == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, _cursorString_2);
        }
        // qty is an int and widens to long without loss. It is never null, so no NULL branch is
        // needed.
        statement.bindLong(4, entity.getQty());
      }
    };
    // Removes at most the row whose id equals the cart's id. If nothing matches, the statement
    // changes no rows and does not fail.
    this.__deleteAdapterOfCart = new EntityDeleteOrUpdateAdapter<Cart>() {
      @Override
      protected @NonNull String createQuery() {
        return "DELETE FROM `cart` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final Cart entity) {
        final String _cursorString = __converters.fromUUID(entity.getId());
        if (_cursorString == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, _cursorString);
        }
      }
    };
    // Same id-only delete for a single item row. Other items of the same cart are untouched.
    this.__deleteAdapterOfCartItem = new EntityDeleteOrUpdateAdapter<CartItem>() {
      @Override
      protected @NonNull String createQuery() {
        return "DELETE FROM `cart_item` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final CartItem entity) {
        final String _cursorString = __converters.fromUUID(entity.getId());
        if (_cursorString == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, _cursorString);
        }
      }
    };
    // Binds eleven parameters: the ten SET values in the same order as the insert adapter, then
    // the id again for the WHERE clause.
    this.__updateAdapterOfCart = new EntityDeleteOrUpdateAdapter<Cart>() {
      @Override
      protected @NonNull String createQuery() {
        // OR ABORT makes a constraint violation fail the statement with an error instead of
        // replacing another row. An id with no matching row updates nothing and raises no error.
        return "UPDATE OR ABORT `cart` SET `id` = ?,`title` = ?,`date_created` = ?,`last_modified` = ?,`user` = ?,`items` = ?,`is_checked_out` = ?,`order_status` = ?,`shop` = ?,`checkout_metadata` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final Cart entity) {
        final String _cursorString = __converters.fromUUID(entity.getId());
        if (_cursorString == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, _cursorString);
        }
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTitle());
        }
        if (entity.getDate_created() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getDate_created());
        }
        if (entity.getLast_modified() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getLast_modified());
        }
        final String _cursorString_1 = __converters.fromUUID(entity.getUser());
        if (_cursorString_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, _cursorString_1);
        }
        final String _cursorString_2 = __converters.fromCartItemList(entity.getItems());
        if (_cursorString_2 == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, _cursorString_2);
        }
        final int _tmp = entity.is_checked_out() ? 1 : 0;
        statement.bindLong(7, _tmp);
        statement.bindText(8, CartDao_Impl.this.orderStatusToString(entity.getOrder_status()));
        final String _cursorString_3 = __converters.fromUUID(entity.getShop());
        if (_cursorString_3 == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, _cursorString_3);
        }
        final String _cursorString_4 = __converters.fromJsonElementMap(entity.getCheckout_metadata());
        if (_cursorString_4 == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, _cursorString_4);
        }
        // Parameter 11 is the WHERE key and comes from the same getId call as parameter 1. Because
        // of this, the update can only target the row that already has the entity's current id and
        // cannot move a row to a new id.
        final String _cursorString_5 = __converters.fromUUID(entity.getId());
        if (_cursorString_5 == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, _cursorString_5);
        }
      }
    };
    // Five parameters: the four SET values, then the id again for the WHERE clause.
    this.__updateAdapterOfCartItem = new EntityDeleteOrUpdateAdapter<CartItem>() {
      @Override
      protected @NonNull String createQuery() {
        return "UPDATE OR ABORT `cart_item` SET `id` = ?,`cart` = ?,`product` = ?,`qty` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final CartItem entity) {
        final String _cursorString = __converters.fromUUID(entity.getId());
        if (_cursorString == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, _cursorString);
        }
        final String _cursorString_1 = __converters.fromUUID(entity.getCart());
        if (_cursorString_1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, _cursorString_1);
        }
        final String _cursorString_2 = __converters.fromProduct(entity.getProduct());
        if (_cursorString_2 == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, _cursorString_2);
        }
        statement.bindLong(4, entity.getQty());
        // The id is bound again as the WHERE key at position 5, matching the fifth placeholder in
        // the UPDATE text.
        final String _cursorString_3 = __converters.fromUUID(entity.getId());
        if (_cursorString_3 == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, _cursorString_3);
        }
      }
    };
  }

  // The flags mean not read-only and inside a transaction, so the insert either commits fully or
  // not at all. The call blocks the calling thread until it finishes, and the lambda's null return
  // value is discarded.
  @Override
  public void addCart(final Cart cart) {
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      __insertAdapterOfCart.insert(_connection, cart);
      return null;
    });
  }

  // The whole list is inserted inside one transaction. If any item throws, the transaction is not
  // committed and none of the list is kept. Each item follows the replace-on-conflict rule, so
  // duplicate ids within the list leave only the last one.
  @Override
  public void loadCartItems(final List<CartItem> cartItems) {
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      __insertAdapterOfCartItem.insert(_connection, cartItems);
      return null;
    });
  }

  // A single-item insert in its own transaction. Items with an existing id replace the stored row.
  @Override
  public void addCartItem(final CartItem cartItem) {
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      __insertAdapterOfCartItem.insert(_connection, cartItem);
      return null;
    });
  }

  // Only the `cart` row delete runs here. This method issues no statement against `cart_item`, and
  // deleteCartItems is the method in this class that clears a cart's item rows.
  @Override
  public void deleteCart(final Cart cart) {
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      __deleteAdapterOfCart.handle(_connection, cart);
      return null;
    });
  }

  // Removes one item row by its id. The cart row's own items text column is not changed by this
  // call.
  @Override
  public void removeCartItem(final CartItem cartItem) {
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      __deleteAdapterOfCartItem.handle(_connection, cartItem);
      return null;
    });
  }

  // Rewrites an existing cart row. It does not create a missing one, so a cart that was never
  // added stays absent and addCart is needed for that.
  @Override
  public void updateCart(final Cart cart) {
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      __updateAdapterOfCart.handle(_connection, cart);
      return null;
    });
  }

  // Rewrites the item row with the same id. A missing row is left missing and no error is raised.
  @Override
  public void updateCartItem(final CartItem cartItem) {
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      __updateAdapterOfCartItem.handle(_connection, cartItem);
      return null;
    });
  }

  // Returns every cart row, or an empty list when the table is empty. The query has no ORDER BY,
  // so callers should not depend on the order of the results.
  @Override
  public List<Cart> findAll() {
    final String _sql = "SELECT * FROM cart as c";
    return DBUtil.performBlocking(db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Columns are looked up by name once before the loop. A name missing from the result set
        // throws here, before any row is read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDateCreated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "date_created");
        final int _columnIndexOfLastModified = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_modified");
        final int _columnIndexOfUser = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "user");
        final int _columnIndexOfItems = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "items");
        final int _columnIndexOfIsCheckedOut = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_checked_out");
        final int _columnIndexOfOrderStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "order_status");
        final int _columnIndexOfShop = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shop");
        final int _columnIndexOfCheckoutMetadata = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "checkout_metadata");
        final List<Cart> _result = new ArrayList<Cart>();
        // Each step advances one row. step returns false after the last row, which ends the loop
        // and leaves the list complete.
        while (_stmt.step()) {
          final Cart _item;
          final UUID _tmpId;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfId);
          }
          // SQL NULL becomes a null string before conversion, so toUUID decides what a missing id
          // turns into.
          _tmpId = __converters.toUUID(_tmp);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          final String _tmpDate_created;
          if (_stmt.isNull(_columnIndexOfDateCreated)) {
            _tmpDate_created = null;
          } else {
            _tmpDate_created = _stmt.getText(_columnIndexOfDateCreated);
          }
          final String _tmpLast_modified;
          if (_stmt.isNull(_columnIndexOfLastModified)) {
            _tmpLast_modified = null;
          } else {
            _tmpLast_modified = _stmt.getText(_columnIndexOfLastModified);
          }
          final UUID _tmpUser;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfUser)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfUser);
          }
          _tmpUser = __converters.toUUID(_tmp_1);
          final List<CartItem> _tmpItems;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfItems)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfItems);
          }
          _tmpItems = __converters.toCartItemList(_tmp_2);
          final boolean _tmpIs_checked_out;
          final int _tmp_3;
          // Any nonzero stored value reads back as true, so 1 gives true and 0 gives false, which
          // matches how the adapters write it.
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsCheckedOut));
          _tmpIs_checked_out = _tmp_3 != 0;
          final ORDER_STATUS _tmpOrder_status;
          final String _tmp_4;
          // The text is passed straight to stringToOrderStatus. Stored text outside the twelve
          // known names makes that method throw, so one bad row aborts the whole findAll call.
          _tmp_4 = _stmt.getText(_columnIndexOfOrderStatus);
          _tmpOrder_status = CartDao_Impl.this.stringToOrderStatus(_tmp_4);
          final UUID _tmpShop;
          final String _tmp_5;
          if (_stmt.isNull(_columnIndexOfShop)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfShop);
          }
          _tmpShop = __converters.toUUID(_tmp_5);
          final Map<String, JsonElement> _tmpCheckout_metadata;
          final String _tmp_6;
          if (_stmt.isNull(_columnIndexOfCheckoutMetadata)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfCheckoutMetadata);
          }
          _tmpCheckout_metadata = __converters.toJsonElementMap(_tmp_6);
          // The argument order must match the Cart constructor's parameters: id, title, dates,
          // user, items, checked-out, status, shop, metadata.
          _item = new Cart(_tmpId,_tmpTitle,_tmpDate_created,_tmpLast_modified,_tmpUser,_tmpItems,_tmpIs_checked_out,_tmpOrder_status,_tmpShop,_tmpCheckout_metadata);
          _result.add(_item);
        }
        return _result;
      } finally {
        // The statement is closed in finally so it is released even when a converter or the status
        // mapping throws during the loop.
        _stmt.close();
      }
    });
  }

  // Returns the cart whose id matches, or null when there is none.
  @Override
  public Cart findByCartId(final UUID cartId) {
    final String _sql = "SELECT * FROM cart as c WHERE c.id = ? LIMIT 1";
    return DBUtil.performBlocking(db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // If the converter returns null, NULL is bound. In SQL `id = NULL` is never true, so no
        // row matches and the method returns null.
        final String _tmp = __converters.fromUUID(cartId);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, _tmp);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDateCreated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "date_created");
        final int _columnIndexOfLastModified = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_modified");
        final int _columnIndexOfUser = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "user");
        final int _columnIndexOfItems = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "items");
        final int _columnIndexOfIsCheckedOut = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_checked_out");
        final int _columnIndexOfOrderStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "order_status");
        final int _columnIndexOfShop = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shop");
        final int _columnIndexOfCheckoutMetadata = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "checkout_metadata");
        final Cart _result;
        // Only one step is taken because LIMIT 1 caps the result at a single row. A false result
        // means no match.
        if (_stmt.step()) {
          final UUID _tmpId;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfId);
          }
          _tmpId = __converters.toUUID(_tmp_1);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          final String _tmpDate_created;
          if (_stmt.isNull(_columnIndexOfDateCreated)) {
            _tmpDate_created = null;
          } else {
            _tmpDate_created = _stmt.getText(_columnIndexOfDateCreated);
          }
          final String _tmpLast_modified;
          if (_stmt.isNull(_columnIndexOfLastModified)) {
            _tmpLast_modified = null;
          } else {
            _tmpLast_modified = _stmt.getText(_columnIndexOfLastModified);
          }
          final UUID _tmpUser;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfUser)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfUser);
          }
          _tmpUser = __converters.toUUID(_tmp_2);
          final List<CartItem> _tmpItems;
          final String _tmp_3;
          if (_stmt.isNull(_columnIndexOfItems)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfItems);
          }
          _tmpItems = __converters.toCartItemList(_tmp_3);
          final boolean _tmpIs_checked_out;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsCheckedOut));
          _tmpIs_checked_out = _tmp_4 != 0;
          final ORDER_STATUS _tmpOrder_status;
          final String _tmp_5;
          _tmp_5 = _stmt.getText(_columnIndexOfOrderStatus);
          _tmpOrder_status = CartDao_Impl.this.stringToOrderStatus(_tmp_5);
          final UUID _tmpShop;
          final String _tmp_6;
          if (_stmt.isNull(_columnIndexOfShop)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfShop);
          }
          _tmpShop = __converters.toUUID(_tmp_6);
          final Map<String, JsonElement> _tmpCheckout_metadata;
          final String _tmp_7;
          if (_stmt.isNull(_columnIndexOfCheckoutMetadata)) {
            _tmp_7 = null;
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfCheckoutMetadata);
          }
          _tmpCheckout_metadata = __converters.toJsonElementMap(_tmp_7);
          _result = new Cart(_tmpId,_tmpTitle,_tmpDate_created,_tmpLast_modified,_tmpUser,_tmpItems,_tmpIs_checked_out,_tmpOrder_status,_tmpShop,_tmpCheckout_metadata);
        } else {
          // The missing case is reported as null rather than as an exception, so callers must
          // check the result.
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Picks the first cart whose title contains the text Default anywhere, or returns null when none
  // does.
  @Override
  public Cart findDefaultCart() {
    // The % signs on both sides let the text appear anywhere in the title. SQLite's LIKE ignores
    // ASCII case by default, so titles such as "My default cart" or "DEFAULT" both match. With
    // several matches and no ORDER BY, which one LIMIT 1 returns is not fixed.
    final String _sql = "SELECT * FROM cart as c WHERE c.title like \"%Default%\" LIMIT 1";
    return DBUtil.performBlocking(db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
        final int _columnIndexOfDateCreated = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "date_created");
        final int _columnIndexOfLastModified = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_modified");
        final int _columnIndexOfUser = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "user");
        final int _columnIndexOfItems = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "items");
        final int _columnIndexOfIsCheckedOut = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_checked_out");
        final int _columnIndexOfOrderStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "order_status");
        final int _columnIndexOfShop = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "shop");
        final int _columnIndexOfCheckoutMetadata = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "checkout_metadata");
        final Cart _result;
        if (_stmt.step()) {
          final UUID _tmpId;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfId);
          }
          _tmpId = __converters.toUUID(_tmp);
          final String _tmpTitle;
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle);
          }
          final String _tmpDate_created;
          if (_stmt.isNull(_columnIndexOfDateCreated)) {
            _tmpDate_created = null;
          } else {
            _tmpDate_created = _stmt.getText(_columnIndexOfDateCreated);
          }
          final String _tmpLast_modified;
          if (_stmt.isNull(_columnIndexOfLastModified)) {
            _tmpLast_modified = null;
          } else {
            _tmpLast_modified = _stmt.getText(_columnIndexOfLastModified);
          }
          final UUID _tmpUser;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfUser)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfUser);
          }
          _tmpUser = __converters.toUUID(_tmp_1);
          final List<CartItem> _tmpItems;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfItems)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfItems);
          }
          _tmpItems = __converters.toCartItemList(_tmp_2);
          final boolean _tmpIs_checked_out;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfIsCheckedOut));
          _tmpIs_checked_out = _tmp_3 != 0;
          final ORDER_STATUS _tmpOrder_status;
          final String _tmp_4;
          _tmp_4 = _stmt.getText(_columnIndexOfOrderStatus);
          _tmpOrder_status = CartDao_Impl.this.stringToOrderStatus(_tmp_4);
          final UUID _tmpShop;
          final String _tmp_5;
          if (_stmt.isNull(_columnIndexOfShop)) {
            _tmp_5 = null;
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfShop);
          }
          _tmpShop = __converters.toUUID(_tmp_5);
          final Map<String, JsonElement> _tmpCheckout_metadata;
          final String _tmp_6;
          if (_stmt.isNull(_columnIndexOfCheckoutMetadata)) {
            _tmp_6 = null;
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfCheckoutMetadata);
          }
          _tmpCheckout_metadata = __converters.toJsonElementMap(_tmp_6);
          _result = new Cart(_tmpId,_tmpTitle,_tmpDate_created,_tmpLast_modified,_tmpUser,_tmpItems,_tmpIs_checked_out,_tmpOrder_status,_tmpShop,_tmpCheckout_metadata);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns all item rows belonging to one cart, read from the `cart_item` table rather than from
  // the cart row's items column. The result is empty when the cart has no rows.
  @Override
  public List<CartItem> findCartItems(final UUID cartId) {
    // Rows are chosen by the stored cart UUID text, so the value bound must be converted by the
    // same fromUUID that wrote the rows.
    final String _sql = "SELECT * FROM cart_item WHERE cart = ?";
    return DBUtil.performBlocking(db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        final String _tmp = __converters.fromUUID(cartId);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, _tmp);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCart = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cart");
        final int _columnIndexOfProduct = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product");
        final int _columnIndexOfQty = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "qty");
        final List<CartItem> _result = new ArrayList<CartItem>();
        while (_stmt.step()) {
          final CartItem _item;
          final UUID _tmpId;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfId);
          }
          _tmpId = __converters.toUUID(_tmp_1);
          final UUID _tmpCart;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfCart)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfCart);
          }
          _tmpCart = __converters.toUUID(_tmp_2);
          final Product _tmpProduct;
          final String _tmp_3;
          if (_stmt.isNull(_columnIndexOfProduct)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfProduct);
          }
          _tmpProduct = __converters.toProduct(_tmp_3);
          final int _tmpQty;
          // The stored value is read as a long and narrowed to int. A stored quantity outside int
          // range would wrap, for example 2147483648 reads back as -2147483648.
          _tmpQty = (int) (_stmt.getLong(_columnIndexOfQty));
          _item = new CartItem(_tmpId,_tmpCart,_tmpProduct,_tmpQty);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Deletes every item row of the given cart in one transaction. A cart with no items deletes
  // nothing and raises no error, and the cart row itself is left in place.
  @Override
  public void deleteCartItems(final UUID cartId) {
    final String _sql = "DELETE FROM cart_item WHERE cart = ?";
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        final String _tmp = __converters.fromUUID(cartId);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, _tmp);
        }
        // A DELETE produces no result rows, so a single step is enough to run it.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // Returns an empty list. The Converters this class needs is created in its own field rather than
  // supplied from outside.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps each status to its exact constant name, which is the text stored in `order_status`.
  // Renaming a constant without changing this text would leave the stored value unchanged, but
  // stringToOrderStatus must accept the same spelling.
  private String orderStatusToString(@NonNull final ORDER_STATUS _value) {
    switch (_value) {
      case None:
      return "None";
      case Pending:
      return "Pending";
      case Confirmed:
      return "Confirmed";
      case ReadyForPickup:
      return "ReadyForPickup";
      case Assigned:
      return "Assigned";
      case PickedUp:
      return "PickedUp";
      case InTransit:
      return "InTransit";
      case Delivered:
      return "Delivered";
      case Canceled:
      return "Canceled";
      case Refunded:
      return "Refunded";
      case Rejected:
      return "Rejected";
      case Shipped:
      return "Shipped";
      // This is reached only by a constant missing from the cases above, so an enum value added
      // later must also be given a case here.
      default:
      throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // This is the reverse of orderStatusToString. Matching is exact and case-sensitive, so "pending"
  // or " Pending" falls through to the default and throws.
  private ORDER_STATUS stringToOrderStatus(@NonNull final String _value) {
    switch (_value) {
      case "None":
      return ORDER_STATUS.None;
      case "Pending":
      return ORDER_STATUS.Pending;
      case "Confirmed":
      return ORDER_STATUS.Confirmed;
      case "ReadyForPickup":
      return ORDER_STATUS.ReadyForPickup;
      case "Assigned":
      return ORDER_STATUS.Assigned;
      case "PickedUp":
      return ORDER_STATUS.PickedUp;
      case "InTransit":
      return ORDER_STATUS.InTransit;
      case "Delivered":
      return ORDER_STATUS.Delivered;
      case "Canceled":
      return ORDER_STATUS.Canceled;
      case "Refunded":
      return ORDER_STATUS.Refunded;
      case "Rejected":
      return ORDER_STATUS.Rejected;
      case "Shipped":
      return ORDER_STATUS.Shipped;
      // Unknown text throws IllegalArgumentException rather than mapping to None, so a single bad
      // value stops the whole read that called this method.
      default:
      throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
