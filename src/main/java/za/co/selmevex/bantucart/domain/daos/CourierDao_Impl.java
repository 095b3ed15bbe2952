/*
 * Implements CourierDao against the couriers table: an upsert, a delete by id, a live list of
 * every courier, and single-row lookups by id or by user id. Writes are suspending calls run
 * inside a transaction. One-shot reads run read-only without a transaction. The list is a Flow
 * that queries again whenever the couriers table changes. Every read turns rows into Courier
 * objects through readCourier, so the column names it looks up must match the table's.
 */
package za.co.selmevex.bantucart.domain.daos;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import za.co.selmevex.bantucart.domain.models.Courier;

/**
 * Room DAO over the couriers table. Columns are the snake_case forms of Courier's fields, so
 * userId is the user_id that getCourierByUser filters on.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CourierDao_Impl implements CourierDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<Courier> __insertAdapterOfCourier;

  private final EntityDeleteOrUpdateAdapter<Courier> __deleteAdapterOfCourier;

  public CourierDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfCourier = new EntityInsertAdapter<Courier>() {
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR REPLACE makes insert an upsert: a courier whose id already exists replaces the
        // whole stored row.
        return "INSERT OR REPLACE INTO `couriers` (`id`,`user_id`,`is_active`,`address_id`,`id_document_path`,`license_path`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final Courier entity) {
        statement.bindText(1, entity.getId());
        statement.bindText(2, entity.getUserId());
        // The boolean is stored as 1 or 0, and readCourier turns any non-zero value back into
        // true.
        statement.bindLong(3, entity.isActive() ? 1L : 0L);
        statement.bindText(4, entity.getAddressId());
        // Only the two path columns may be null; id, user id and address id are always bound as
        // text.
        if (entity.getIdDocumentPath() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getIdDocumentPath());
        }
        if (entity.getLicensePath() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getLicensePath());
        }
      }
    };
    this.__deleteAdapterOfCourier = new EntityDeleteOrUpdateAdapter<Courier>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Deletes match on id alone, so the other fields of the passed courier play no part.
        return "DELETE FROM `couriers` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final Courier entity) {
        statement.bindText(1, entity.getId());
      }
    };
  }

  @Override
  public Object insert(final Courier courier, final Continuation<? super Unit> $completion) {
    // Runs as a write (not read-only) inside a transaction. The lambda returns Unit to satisfy the
    // suspend signature.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfCourier.insert(_connection, courier);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object delete(final Courier courier, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __deleteAdapterOfCourier.handle(_connection, courier);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Flow<List<Courier>> getAllCouriers() {
    final String _sql = "SELECT * FROM couriers";
    // Registers couriers as the observed table, so the flow emits a fresh full list after each
    // change to it.
    return FlowUtil.createFlow(__db, false, new String[] {"couriers"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final List<Courier> _result = new ArrayList<Courier>();
        while (_stmt.step()) {
          _result.add(readCourier(_stmt));
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object getCourierById(final String id, final Continuation<? super Courier> $completion) {
    // LIMIT 1 keeps only the first match; with no match the result is null.
    return queryOne("SELECT * FROM couriers WHERE id = ? LIMIT 1", id, $completion);
  }

  @Override
  public Object getCourierByUser(final String userId,
      final Continuation<? super Courier> $completion) {
    return queryOne("SELECT * FROM couriers WHERE user_id = ? LIMIT 1", userId, $completion);
  }

  // Runs a read with one text argument and returns its first row, or null when there is none.
  private Object queryOne(final String _sql, final String _arg,
      final Continuation<? super Courier> $completion) {
    // Read-only and outside a transaction. A null argument is bound as NULL, and since = NULL is
    // never true in SQL, the lookup then finds no row and returns null.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        if (_arg == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindText(1, _arg);
        }
        return _stmt.step() ? readCourier(_stmt) : null;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Looks up each column index by name on every call, so a SELECT * row maps correctly whatever
  // the column order; a missing column throws instead of reading the wrong one. The nullable path
  // columns are checked with isNull first, while id, user id and address id are read directly as
  // text.
  private Courier readCourier(@NonNull final SQLiteStatement _stmt) {
    final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
    final int _columnIndexOfUserId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "user_id");
    final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_active");
    final int _columnIndexOfAddressId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "address_id");
    final int _columnIndexOfIdDocumentPath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id_document_path");
    final int _columnIndexOfLicensePath = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "license_path");
    final String _tmpIdDocumentPath;
    if (_stmt.isNull(_columnIndexOfIdDocumentPath)) {
      _tmpIdDocumentPath = null;
    } else {
      _tmpIdDocumentPath = _stmt.getText(_columnIndexOfIdDocumentPath);
    }
    final String _tmpLicensePath;
    if (_stmt.isNull(_columnIndexOfLicensePath)) {
      _tmpLicensePath = null;
    } else {
      _tmpLicensePath = _stmt.getText(_columnIndexOfLicensePath);
    }
    return new Courier(_stmt.getText(_columnIndexOfId), _stmt.getText(_columnIndexOfUserId),
        _stmt.getLong(_columnIndexOfIsActive) != 0, _stmt.getText(_columnIndexOfAddressId),
        _tmpIdDocumentPath, _tmpLicensePath);
  }

  // Lists no converter classes, since every Courier field binds as plain text or a long.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
