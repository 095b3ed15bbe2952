/*
 * Maps TokenEntity objects to rows of the tokens table and back. The constructor builds three
 * statement adapters once, and each binds an entity's fields to its insert, update or delete SQL.
 * The DAO methods run those adapters, or their own SQL, on a connection that Room's DBUtil
 * supplies. Writes are suspending calls inside a transaction, while getToken blocks the caller on
 * a read-only connection and returns the newest row. The tokens schema in AppDatabase_Impl must
 * keep the id, access, refresh and created_at columns these statements name.
 */
package za.co.selmevex.bantucart.domain.daos;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import za.co.selmevex.bantucart.domain.models.TokenEntity;

/**
 * Room DAO over the tokens table. The writes leave out created_at, so SQLite stamps every inserted
 * (or replaced) row with the current time, which getToken orders by.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TokenEntityDao_Impl implements TokenEntityDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<TokenEntity> __insertAdapterOfTokenEntity;

  private final EntityDeleteOrUpdateAdapter<TokenEntity> __deleteAdapterOfTokenEntity;

  private final EntityDeleteOrUpdateAdapter<TokenEntity> __updateAdapterOfTokenEntity;

  public TokenEntityDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfTokenEntity = new EntityInsertAdapter<TokenEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes a second insert with an id that is already stored overwrite that row
        // rather than fail, so the table holds at most one row per id.
        return "INSERT OR REPLACE INTO `tokens` (`id`,`access`,`refresh`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final TokenEntity entity) {
        // Binding order follows the placeholders: 1 is id, 2 is access, 3 is refresh.
        statement.bindLong(1, entity.getId());
        statement.bindText(2, entity.getAccess());
        statement.bindText(3, entity.getRefresh());
      }
    };
    this.__deleteAdapterOfTokenEntity = new EntityDeleteOrUpdateAdapter<TokenEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `tokens` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final TokenEntity entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfTokenEntity = new EntityDeleteOrUpdateAdapter<TokenEntity>() {
      @Override
      @NonNull
      protected String createQuery() {
        // The id is bound twice, as the new value and as the WHERE key, so an update never moves a
        // row to another id. Nothing sets created_at here, so an updated token keeps its old place
        // in getToken's ordering.
        return "UPDATE OR ABORT `tokens` SET `id` = ?,`access` = ?,`refresh` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final TokenEntity entity) {
        statement.bindLong(1, entity.getId());
        statement.bindText(2, entity.getAccess());
        statement.bindText(3, entity.getRefresh());
        statement.bindLong(4, entity.getId());
      }
    };
  }

  @Override
  public Object insertToken(final TokenEntity token, final Continuation<? super Unit> $completion) {
    // The flags ask for a writable connection (read-only false) inside a transaction (true); the
    // lambda returns Unit because the suspending call needs a result.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfTokenEntity.insert(_connection, token);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object updateToken(final TokenEntity token, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // An id with no stored row matches nothing, so the update changes zero rows and raises no
      // error; the delete behaves the same way.
      __updateAdapterOfTokenEntity.handle(_connection, token);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object deleteToken(final TokenEntity token, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __deleteAdapterOfTokenEntity.handle(_connection, token);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Blocking, as declared: it must not run on the main thread.
  @Override
  public TokenEntity getToken() {
    final String _sql = "SELECT * FROM tokens ORDER BY created_at DESC LIMIT 1";
    // created_at is written year first down to milliseconds, so sorting it as text sorts by time;
    // two rows stamped in the same millisecond tie, and the query does not fix which of them comes
    // first.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Each lookup throws if the name is absent from the result, so renaming a column in the
        // schema breaks this read at run time.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfAccess = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "access");
        final int _columnIndexOfRefresh = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "refresh");
        final TokenEntity _result;
        // step() returns false when the table is empty, and that makes the method return null.
        if (_stmt.step()) {
          _result = new TokenEntity(_stmt.getLong(_columnIndexOfId),
              _stmt.getText(_columnIndexOfAccess), _stmt.getText(_columnIndexOfRefresh));
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when a read throws.
        _stmt.close();
      }
    });
  }

  @Override
  public Object clearTokens(final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM tokens";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // One step runs the DELETE; with no WHERE clause it removes every token row, and an empty
        // table is not an error.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every column maps to a long or a String.
    return Collections.emptyList();
  }
}
