/*
 * Implements ShopDao over two tables: full shops, read through a left join with shop_details, and
 * the lighter shop_reads rows. UUIDs and addresses pass through a Converters instance as text in
 * both directions. Inserts use adapters and deletes go through execute, all as suspending writes
 * in a transaction. One-shot reads run read-only, and the list reads are Flows that query again
 * when their observed tables change. Shared helpers bind and read nullable text, so every query
 * treats null the same way.
 */
package za.co.selmevex.bantucart.domain.daos;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import za.co.selmevex.bantucart.domain.models.Shop;
import za.co.selmevex.bantucart.domain.models.ShopRead;
import za.co.selmevex.bantucart.domain.utils.Converters;

/**
 * Room DAO over shops (joined with shop_details for reads) and shop_reads. A Shop is written to
 * its own columns of shops; the other columns the join selects (brand, opening hours, ...) and the
 * shop_details columns are not part of Shop and are not read back.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ShopDao_Impl implements ShopDao {
  // The left join keeps shops that have no shop_details row; their sd columns come back NULL. The
  // selected shops columns keep their plain names, and readShop looks them up by those names.
  private static final String SHOP_JOIN = "SELECT s.id, s.name, s.brand, s.description, s.address, s.latitude, s.longitude, s.is_open, s.opens_at, s.closes_at, s.image_url, s.monday, s.tuesday, s.wednesday, s.thursday, s.friday, s.saturday, s.sunday, s.type, s.user_id, s.seller_id, s.about, s.image, s.background, s.rank, s.approval_status, sd.status, sd.template, sd.phone_number FROM shops s LEFT JOIN shop_details sd ON s.id = sd.id";

  private final RoomDatabase __db;

  private final Converters __converters = new Converters();

  private final EntityInsertAdapter<Shop> __insertAdapterOfShop;

  private final EntityInsertAdapter<ShopRead> __insertAdapterOfShopRead;

  public ShopDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfShop = new EntityInsertAdapter<Shop>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Upsert: a shop with an existing id replaces the stored row. In SQLite that replacement
        // also resets the columns this statement does not list to their defaults.
        return "INSERT OR REPLACE INTO `shops` (`id`,`name`,`description`,`about`,`address`,`image`,`background`,`rank`,`approval_status`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final Shop entity) {
        // Columns 1 to 4 are always bound as text. Columns 5 to 9 go through bindNullable, and the
        // address is first converted to text by the converter.
        statement.bindText(1, __converters.fromUUID(entity.getId()));
        statement.bindText(2, entity.getName());
        statement.bindText(3, entity.getDescription());
        statement.bindText(4, entity.getAbout());
        bindNullable(statement, 5, __converters.fromAddress(entity.getAddress()));
        bindNullable(statement, 6, entity.getImage());
        bindNullable(statement, 7, entity.getBackground());
        bindNullable(statement, 8, entity.getRank());
        bindNullable(statement, 9, entity.getApproval_status());
      }
    };
    this.__insertAdapterOfShopRead = new EntityInsertAdapter<ShopRead>() {
      @Override
      @NonNull
      protected String createQuery() {
        // shop_reads keeps only id, name and rank from each ShopRead, and a row with an existing
        // id is replaced.
        return "INSERT OR REPLACE INTO `shop_reads` (`id`,`name`,`rank`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ShopRead entity) {
        statement.bindText(1, __converters.fromUUID(entity.getId()));
        statement.bindText(2, entity.getName());
        bindNullable(statement, 3, entity.getRank());
      }
    };
  }

  @Override
  public Object insertShop(final Shop shop, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfShop.insert(_connection, shop);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object insertAllShops(final List<Shop> shops,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The adapter inserts each shop in the list within the one transaction; an empty list writes
      // nothing.
      __insertAdapterOfShop.insert(_connection, shops);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object insertShopRead(final ShopRead shop, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfShopRead.insert(_connection, shop);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object insertAllShopReads(final List<ShopRead> shops,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfShopRead.insert(_connection, shops);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Flow<List<Shop>> getAllShops() {
    // Observes both shops and shop_details, so a change in either table re-runs the join and emits
    // a fresh list.
    return FlowUtil.createFlow(__db, false, new String[] {"shops", "shop_details"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(SHOP_JOIN);
      try {
        final List<Shop> _result = new ArrayList<Shop>();
        while (_stmt.step()) {
          _result.add(readShop(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object getShopById(final UUID id, final Continuation<? super Shop> $completion) {
    // Appends the id filter to the shared join, so this lookup returns the same columns that
    // getAllShops reads.
    final String _sql = SHOP_JOIN + " WHERE s.id = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // If the converter yields null, the id binds as NULL, which matches no row, and the result
        // is null, as it is for an id with no shop.
        bindNullable(_stmt, 1, __converters.fromUUID(id));
        return _stmt.step() ? readShop(_stmt) : null;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Flow<List<ShopRead>> getAllShopReads() {
    // Passing null leaves the statement without bindings, which fits this query because it has no
    // placeholders.
    return queryShopReads("SELECT * FROM shop_reads ORDER BY name ASC", null);
  }

  @Override
  public Flow<List<ShopRead>> searchShopReads(final String query) {
    // Both placeholders take the same term, so a row matches when the term appears anywhere in its
    // name or its brand. The characters % and _ inside the term still act as LIKE wildcards. An
    // empty term matches every row whose name or brand is not null.
    return queryShopReads("SELECT * FROM shop_reads WHERE name LIKE '%' || ? || '%' OR brand LIKE '%' || ? || '%'", query);
  }

  @Override
  public Object getShopReadById(final UUID id, final Continuation<? super ShopRead> $completion) {
    final String _sql = "SELECT * FROM shop_reads WHERE id = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        bindNullable(_stmt, 1, __converters.fromUUID(id));
        return _stmt.step() ? readShopRead(_stmt) : null;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteShop(final UUID id, final Continuation<? super Unit> $completion) {
    // Deletes only the shops row; any shop_details row with the same id stays until
    // deleteShopDetail removes it.
    return execute("DELETE FROM shops WHERE id = ?", __converters.fromUUID(id), $completion);
  }

  @Override
  public Object deleteShopDetail(final UUID id, final Continuation<? super Unit> $completion) {
    return execute("DELETE FROM shop_details WHERE id = ?", __converters.fromUUID(id), $completion);
  }

  @Override
  public Object clearAllShops(final Continuation<? super Unit> $completion) {
    // This statement has no placeholder, so execute is given null and binds nothing.
    return execute("DELETE FROM shops", null, $completion);
  }

  @Override
  public Object clearAllShopDetails(final Continuation<? super Unit> $completion) {
    return execute("DELETE FROM shop_details", null, $completion);
  }

  // Runs one write statement; a non-null argument fills every placeholder.
  private Object execute(final String _sql, final String _arg,
      final Continuation<? super Unit> $completion) {
    // Runs as a write inside a transaction. Only position 1 is ever bound, and that is the only
    // placeholder any statement passed here has; two of them have none.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        if (_arg != null) {
          _stmt.bindText(1, _arg);
        }
        // One step runs the statement; a DELETE returns no rows, so the result of step is not
        // needed.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // A live list of shop_reads rows; a non-null query fills both LIKE placeholders.
  private Flow<List<ShopRead>> queryShopReads(final String _sql, final String query) {
    // Observes only shop_reads, so changes to shops or shop_details do not re-run these lists.
    return FlowUtil.createFlow(__db, false, new String[] {"shop_reads"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        if (query != null) {
          _stmt.bindText(1, query);
          _stmt.bindText(2, query);
        }
        final List<ShopRead> _result = new ArrayList<ShopRead>();
        while (_stmt.step()) {
          _result.add(readShopRead(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Columns that are always written as text are read with getText directly. The five nullable ones
  // go through getNullableText, and the converter turns the address text back into an address.
  private Shop readShop(@NonNull final SQLiteStatement _stmt) {
    final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
    final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
    final int _columnIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "description");
    final int _columnIndexOfAbout = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "about");
    final int _columnIndexOfAddress = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "address");
    final int _columnIndexOfImage = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image");
    final int _columnIndexOfBackground = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "background");
    final int _columnIndexOfRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rank");
    final int _columnIndexOfApprovalStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "approval_status");
    return new Shop(__converters.toUUID(_stmt.getText(_columnIndexOfId)),
        _stmt.getText(_columnIndexOfName), _stmt.getText(_columnIndexOfDescription),
        _stmt.getText(_columnIndexOfAbout),
        __converters.toAddress(getNullableText(_stmt, _columnIndexOfAddress)),
        getNullableText(_stmt, _columnIndexOfImage), getNullableText(_stmt, _columnIndexOfBackground),
        getNullableText(_stmt, _columnIndexOfRank),
        getNullableText(_stmt, _columnIndexOfApprovalStatus));
  }

  // Shared by the one-shot lookup and both list queries; rank is the only column read as nullable.
  private ShopRead readShopRead(@NonNull final SQLiteStatement _stmt) {
    final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
    final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
    final int _columnIndexOfRank = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rank");
    return new ShopRead(__converters.toUUID(_stmt.getText(_columnIndexOfId)),
        _stmt.getText(_columnIndexOfName), getNullableText(_stmt, _columnIndexOfRank));
  }

  // Binds NULL for a null value and text otherwise, so callers need no null checks of their own.
  private static void bindNullable(final SQLiteStatement _stmt, final int index,
      final String value) {
    if (value == null) {
      _stmt.bindNull(index);
    } else {
      _stmt.bindText(index, value);
    }
  }

  // The read-side counterpart: returns null for a NULL column and the column's text otherwise.
  private static String getNullableText(final SQLiteStatement _stmt, final int index) {
    return _stmt.isNull(index) ? null : _stmt.getText(index);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
