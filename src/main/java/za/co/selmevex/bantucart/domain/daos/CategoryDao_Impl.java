/*
 * Persists Category rows (UUID id, name, slug) with Room and reads them back all at once, by id,
 * or by text search. The id travels as text through a Converters instance owned by this class,
 * used on every write, every id parameter and every row read, so stored and queried ids share one
 * format. Insert, getAll and getById run as suspending calls through DBUtil, while search blocks
 * the caller's thread. Each read prepares a statement, binds parameters, finds column positions by
 * name, steps the rows into Category objects and closes the statement in a finally block.
 */
package za.co.selmevex.bantucart.domain.daos;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import za.co.selmevex.bantucart.domain.models.Category;
import za.co.selmevex.bantucart.domain.utils.Converters;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CategoryDao_Impl implements CategoryDao {
  private final RoomDatabase __db;

  // One instance, shared by the insert adapter and every query, that converts UUIDs to text and
  // back.
  private final Converters __converters = new Converters();

  // Built in the constructor; insert uses it to bind a Category to the three placeholders in
  // column order.
  private final EntityInsertAdapter<Category> __insertAdapterOfCategory;

  public CategoryDao_Impl(@NonNull final RoomDatabase db) {
    this.__db = db;
    this.__insertAdapterOfCategory = new EntityInsertAdapter<Category>() {
      @Override
      @NonNull
      protected String createQuery() {
        // There is no `nullif` here because the id is a UUID stored as text. An existing id
        // aborts the insert, as CategoryDao's @Insert declares, and the stored row stays.
        return "INSERT OR ABORT INTO `Category` (`id`,`name`,`slug`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final Category entity) {
        // A null result from the converter binds SQL NULL rather than text.
        final String _tmp = __converters.fromUUID(entity.getId());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, _tmp);
        }
        // name and slug are bound as NULL when absent, so missing values are stored as SQL NULL.
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getName());
        }
        if (entity.getSlug() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getSlug());
        }
      }
    };
  }

  @Override
  public Object insert(final Category category, final Continuation<? super Unit> $completion) {
    // A null category throws NullPointerException before any work starts.
    if (category == null) throw new NullPointerException();
    // Runs as a write inside a transaction, so a failed insert leaves the table as it was.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfCategory.insert(_connection, category);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object getAll(final Continuation<? super List<Category>> $completion) {
    final String _sql = "SELECT * FROM category";
    // Read-only and outside a transaction; an empty table yields an empty list.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfSlug = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "slug");
        final List<Category> _result = new ArrayList<Category>();
        while (_stmt.step()) {
          final Category _item;
          final UUID _tmpId;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfId);
          }
          // Each row's id text goes back through the same converter, rebuilding the UUID that
          // insert wrote.
          _tmpId = __converters.toUUID(_tmp);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpSlug;
          if (_stmt.isNull(_columnIndexOfSlug)) {
            _tmpSlug = null;
          } else {
            _tmpSlug = _stmt.getText(_columnIndexOfSlug);
          }
          _item = new Category(_tmpId,_tmpName,_tmpSlug);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getById(final UUID id, final Continuation<? super Category> $completion) {
    final String _sql = "SELECT * FROM category WHERE id = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The id is converted to text the same way insert stores it, so the comparison matches
        // stored rows. If the converter yields null, NULL is bound, and id = NULL matches no row.
        final String _tmp = __converters.fromUUID(id);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, _tmp);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfSlug = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "slug");
        final Category _result;
        // Only the first row is read; when nothing matches, the method returns null.
        if (_stmt.step()) {
          final UUID _tmpId;
          final String _tmp_1;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfId);
          }
          _tmpId = __converters.toUUID(_tmp_1);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpSlug;
          if (_stmt.isNull(_columnIndexOfSlug)) {
            _tmpSlug = null;
          } else {
            _tmpSlug = _stmt.getText(_columnIndexOfSlug);
          }
          _result = new Category(_tmpId,_tmpName,_tmpSlug);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public List<Category> search(final String query) {
    // The same text fills both placeholders and is wrapped in % on each side, so it matches
    // anywhere in name or slug: "sho" finds name "Shoes" or slug "work-shoes". A null query makes
    // both patterns NULL and returns no rows, an empty one matches every non-null name or slug,
    // and % or _ inside the query act as wildcards.
    final String _sql = "SELECT * FROM category WHERE name LIKE '%' || ? || '%' OR slug LIKE '%' || ? || '%'";
    // Unlike the other methods this is not suspending: it blocks the calling thread until the rows
    // are read, read-only and outside a transaction.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, query);
        }
        // The second placeholder, for slug, gets the same value as the first.
        _argIndex = 2;
        if (query == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, query);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfSlug = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "slug");
        final List<Category> _result = new ArrayList<Category>();
        while (_stmt.step()) {
          final Category _item;
          final UUID _tmpId;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfId);
          }
          _tmpId = __converters.toUUID(_tmp);
          final String _tmpName;
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName);
          }
          final String _tmpSlug;
          if (_stmt.isNull(_columnIndexOfSlug)) {
            _tmpSlug = null;
          } else {
            _tmpSlug = _stmt.getText(_columnIndexOfSlug);
          }
          _item = new Category(_tmpId,_tmpName,_tmpSlug);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  // Empty because the Converters this class uses is created directly in the field above, not
  // supplied by the database.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
