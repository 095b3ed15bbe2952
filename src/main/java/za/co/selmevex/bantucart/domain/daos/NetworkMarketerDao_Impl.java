/*
 * Persists NetworkMarketer rows in the network_marketers table of a Room database and reads them
 * back. The constructor builds three statement adapters: insert-or-replace, delete by id, and
 * full-row update by id. The suspend write methods run these adapters on a connection inside a
 * transaction. Reads use SELECTs that map each result row, column by column, into a new
 * NetworkMarketer; id_type and status text become enum constants, and the user text becomes a User
 * through the shared Converters instance. getAll returns a Flow that reruns its query when the
 * table changes, while getById and getByUserId return at most one row, or null.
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

import za.co.selmevex.bantucart.data.local.entities.NetworkMarketer;
import za.co.selmevex.bantucart.domain.models.User;
import za.co.selmevex.bantucart.domain.utils.Converters;

/**
 * Implements NetworkMarketerDao by binding entity fields to SQL placeholders by position and
 * reading result columns by name. Every method takes its connection from db, and none keeps
 * per-call state in fields.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NetworkMarketerDao_Impl implements NetworkMarketerDao {
  // Database whose connections every method borrows; it is also the source of the table-change
  // notifications that drive the Flow from getAll.
  private final RoomDatabase db;

  // Statement recipe for INSERT OR REPLACE, shared by insert and insertAll so single and batch
  // writes bind identically.
  private final EntityInsertAdapter<NetworkMarketer> __insertAdapterOfNetworkMarketer;

  // Deletes by the id column only; the other fields of the passed entity are ignored.
  private final EntityDeleteOrUpdateAdapter<NetworkMarketer> __deleteAdapterOfNetworkMarketer;

  // Rewrites all twelve columns of the row whose id equals the entity's id.
  private final EntityDeleteOrUpdateAdapter<NetworkMarketer> __updateAdapterOfNetworkMarketer;

  // Converts User to and from the text stored in the user column; one instance is shared by the
  // write adapters and all read methods.
  private final Converters __converters = new Converters();

  // Only stores db and builds the adapters; no SQL runs until a DAO method is called.
  public NetworkMarketerDao_Impl(@NonNull final RoomDatabase __db) {
    this.db = __db;
    this.__insertAdapterOfNetworkMarketer = new EntityInsertAdapter<NetworkMarketer>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE means a row that conflicts on a uniqueness constraint is replaced by the new
        // one instead of the insert failing, so insert also serves as an upsert.
        return "INSERT OR REPLACE INTO `network_marketers` (`id`,`created_at`,`referral_token`,`id_type`,`id_number`,`id_document`,`proof_residence`,`status`,`is_active`,`user`,`approved_by`,`qr_code`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholder numbers follow the column list above: id is 1, created_at is 2, and so on up
      // to qr_code at 12. Reordering either side without the other writes values into the wrong
      // columns.
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final NetworkMarketer entity) {
        // Each nullable field binds SQL NULL when absent, because bindText takes a non-null
        // String.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getCreatedAt() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getCreatedAt());
        }
        if (entity.getReferralToken() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getReferralToken());
        }
        if (entity.getIdType() == null) {
          statement.bindNull(4);
        } else {
          // Enums are stored by their exact constant name; for example, IdType.Passport becomes
          // the text Passport, so the read side can map it back with a string switch.
          statement.bindText(4, __IdType_enumToString(entity.getIdType()));
        }
        if (entity.getIdNumber() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getIdNumber());
        }
        if (entity.getIdDocument() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getIdDocument());
        }
        if (entity.getProofResidence() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getProofResidence());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, __Status_enumToString(entity.getStatus()));
        }
        // Booleans are stored as integers, true as 1 and false as 0; the read methods treat any
        // non-zero value as true.
        statement.bindLong(9, entity.isActive() ? 1L : 0L);
        // The User is turned into text by the converter; whenever fromUser returns null, the user
        // column stores NULL.
        final String _tmp = __converters.fromUser(entity.getUser());
        if (_tmp == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, _tmp);
        }
        if (entity.getApprovedBy() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getApprovedBy());
        }
        if (entity.getQr_code() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getQr_code());
        }
      }
    };
    this.__deleteAdapterOfNetworkMarketer = new EntityDeleteOrUpdateAdapter<NetworkMarketer>() {
      @Override
      @NonNull
      protected String createQuery() {
        // With a null id, id = NULL is never true in SQL, so no row is deleted and no error is
        // raised.
        return "DELETE FROM `network_marketers` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final NetworkMarketer entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
      }
    };
    this.__updateAdapterOfNetworkMarketer = new EntityDeleteOrUpdateAdapter<NetworkMarketer>() {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT makes a constraint violation undo this statement and throw. The SET list
        // includes id, but it is bound to the same value as the WHERE id, so the key never changes
        // through this path.
        return "UPDATE OR ABORT `network_marketers` SET `id` = ?,`created_at` = ?,`referral_token` = ?,`id_type` = ?,`id_number` = ?,`id_document` = ?,`proof_residence` = ?,`status` = ?,`is_active` = ?,`user` = ?,`approved_by` = ?,`qr_code` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final NetworkMarketer entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, entity.getId());
        }
        if (entity.getCreatedAt() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getCreatedAt());
        }
        if (entity.getReferralToken() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getReferralToken());
        }
        if (entity.getIdType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, __IdType_enumToString(entity.getIdType()));
        }
        if (entity.getIdNumber() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getIdNumber());
        }
        if (entity.getIdDocument() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getIdDocument());
        }
        if (entity.getProofResidence() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getProofResidence());
        }
        if (entity.getStatus() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, __Status_enumToString(entity.getStatus()));
        }
        statement.bindLong(9, entity.isActive() ? 1L : 0L);
        // Same conversion as the insert adapter, so insert and update store identical text for the
        // same User.
        final String _tmp = __converters.fromUser(entity.getUser());
        if (_tmp == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, _tmp);
        }
        if (entity.getApprovedBy() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getApprovedBy());
        }
        if (entity.getQr_code() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getQr_code());
        }
        // Placeholder 13 is the WHERE id. A null id matches no row, so updating an entity without
        // an id changes nothing.
        if (entity.getId() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getId());
        }
      }
    };
  }

  // Suspends while the insert runs on a writable connection inside a transaction (the false and
  // true flags are read-only and in-transaction), then completes with Unit.
  @Override
  public Object insert(final NetworkMarketer networkMarketer,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(db, false, true, (_connection) -> {
      __insertAdapterOfNetworkMarketer.insert(_connection, networkMarketer);
      return Unit.INSTANCE;
    }, $completion);
  }

  // All list items are written in one transaction, so an exception on any item rolls back the
  // items already written. An empty list writes nothing.
  @Override
  public Object insertAll(final List<NetworkMarketer> networkMarketers,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(db, false, true, (_connection) -> {
      __insertAdapterOfNetworkMarketer.insert(_connection, networkMarketers);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Removes the row whose id matches; a missing row is not an error.
  @Override
  public Object delete(final NetworkMarketer networkMarketer,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(db, false, true, (_connection) -> {
      __deleteAdapterOfNetworkMarketer.handle(_connection, networkMarketer);
      return Unit.INSTANCE;
    }, $completion);
  }

  // Matches on id only. If no row has that id, nothing is written and, unlike insert, no row is
  // added.
  @Override
  public Object update(final NetworkMarketer networkMarketer,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(db, false, true, (_connection) -> {
      __updateAdapterOfNetworkMarketer.handle(_connection, networkMarketer);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Flow<List<NetworkMarketer>> getAll() {
    // created_at is bound as text, so rows sort by string comparison; the order is newest first
    // only if the stored format sorts chronologically. SQLite places NULL values last in a
    // descending sort.
    final String _sql = "SELECT * FROM network_marketers ORDER BY created_at DESC";
    // The Flow reruns this block and emits a fresh list each time the network_marketers table is
    // written through this database, including by clearAll. The false flag means the query runs
    // outside a transaction.
    return FlowUtil.createFlow(db, false, new String[] {"network_marketers"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Columns are looked up by name because SELECT * fixes no order in code; a missing column
        // throws here, before any row is read.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "created_at");
        final int _columnIndexOfReferralToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "referral_token");
        final int _columnIndexOfIdType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id_type");
        final int _columnIndexOfIdNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id_number");
        final int _columnIndexOfIdDocument = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id_document");
        final int _columnIndexOfProofResidence = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "proof_residence");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_active");
        final int _columnIndexOfUser = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "user");
        final int _columnIndexOfApprovedBy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "approved_by");
        final int _columnIndexOfQrCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "qr_code");
        final List<NetworkMarketer> _result = new ArrayList<NetworkMarketer>();
        // Builds one NetworkMarketer per row; an empty table yields an empty list, never null.
        while (_stmt.step()) {
          final NetworkMarketer _item;
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final String _tmpReferralToken;
          if (_stmt.isNull(_columnIndexOfReferralToken)) {
            _tmpReferralToken = null;
          } else {
            _tmpReferralToken = _stmt.getText(_columnIndexOfReferralToken);
          }
          final NetworkMarketer.IdType _tmpIdType;
          if (_stmt.isNull(_columnIndexOfIdType)) {
            _tmpIdType = null;
          } else {
            // The text is read only after the null check, so a NULL id_type stays null instead of
            // reaching the string switch, which would reject it.
            final String _tmp = _stmt.getText(_columnIndexOfIdType);
            _tmpIdType = __IdType_stringToEnum(_tmp);
          }
          final String _tmpIdNumber;
          if (_stmt.isNull(_columnIndexOfIdNumber)) {
            _tmpIdNumber = null;
          } else {
            _tmpIdNumber = _stmt.getText(_columnIndexOfIdNumber);
          }
          final String _tmpIdDocument;
          if (_stmt.isNull(_columnIndexOfIdDocument)) {
            _tmpIdDocument = null;
          } else {
            _tmpIdDocument = _stmt.getText(_columnIndexOfIdDocument);
          }
          final String _tmpProofResidence;
          if (_stmt.isNull(_columnIndexOfProofResidence)) {
            _tmpProofResidence = null;
          } else {
            _tmpProofResidence = _stmt.getText(_columnIndexOfProofResidence);
          }
          final NetworkMarketer.Status _tmpStatus;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            final String _tmp_1 = _stmt.getText(_columnIndexOfStatus);
            _tmpStatus = __Status_stringToEnum(_tmp_1);
          }
          final boolean _tmpIsActive;
          // is_active is read without a null check; SQLite returns 0 for a NULL integer column, so
          // such a row maps to false.
          final int _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _tmpIsActive = _tmp_2 != 0;
          final String _tmpUser;
          if (_stmt.isNull(_columnIndexOfUser)) {
            _tmpUser = null;
          } else {
            _tmpUser = _stmt.getText(_columnIndexOfUser);
          }
          // toUser is called even when the column is NULL, and null is passed through; what it
          // returns in that case depends on Converters.
          final User _tmpUser_1 = __converters.toUser(_tmpUser);
          final String _tmpApprovedBy;
          if (_stmt.isNull(_columnIndexOfApprovedBy)) {
            _tmpApprovedBy = null;
          } else {
            _tmpApprovedBy = _stmt.getText(_columnIndexOfApprovedBy);
          }
          final String _tmpQr_code;
          if (_stmt.isNull(_columnIndexOfQrCode)) {
            _tmpQr_code = null;
          } else {
            _tmpQr_code = _stmt.getText(_columnIndexOfQrCode);
          }
          // Arguments follow the table's column order. Each run of the block builds a new list, so
          // earlier emissions are not changed afterwards.
          _item = new NetworkMarketer(_tmpId,_tmpCreatedAt,_tmpReferralToken,_tmpIdType,_tmpIdNumber,_tmpIdDocument,_tmpProofResidence,_tmpStatus,_tmpIsActive,_tmpUser_1,_tmpApprovedBy,_tmpQr_code);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when a converter or enum lookup throws
        // partway through a row.
        _stmt.close();
      }
    });
  }

  @Override
  public Object getById(final String id, final Continuation<? super NetworkMarketer> $completion) {
    // LIMIT 1 stops after the first match. A null id binds NULL, and because id = NULL is never
    // true, the method then returns null.
    final String _sql = "SELECT * FROM network_marketers WHERE id = ? LIMIT 1";
    // Runs on a read-only connection without a transaction (the true and false flags).
    return DBUtil.performSuspending(db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "created_at");
        final int _columnIndexOfReferralToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "referral_token");
        final int _columnIndexOfIdType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id_type");
        final int _columnIndexOfIdNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id_number");
        final int _columnIndexOfIdDocument = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id_document");
        final int _columnIndexOfProofResidence = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "proof_residence");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_active");
        final int _columnIndexOfUser = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "user");
        final int _columnIndexOfApprovedBy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "approved_by");
        final int _columnIndexOfQrCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "qr_code");
        final NetworkMarketer _result;
        // step() returns false when no row matched, and that becomes a null result rather than an
        // exception.
        if (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final String _tmpReferralToken;
          if (_stmt.isNull(_columnIndexOfReferralToken)) {
            _tmpReferralToken = null;
          } else {
            _tmpReferralToken = _stmt.getText(_columnIndexOfReferralToken);
          }
          final NetworkMarketer.IdType _tmpIdType;
          if (_stmt.isNull(_columnIndexOfIdType)) {
            _tmpIdType = null;
          } else {
            final String _tmp = _stmt.getText(_columnIndexOfIdType);
            _tmpIdType = __IdType_stringToEnum(_tmp);
          }
          final String _tmpIdNumber;
          if (_stmt.isNull(_columnIndexOfIdNumber)) {
            _tmpIdNumber = null;
          } else {
            _tmpIdNumber = _stmt.getText(_columnIndexOfIdNumber);
          }
          final String _tmpIdDocument;
          if (_stmt.isNull(_columnIndexOfIdDocument)) {
            _tmpIdDocument = null;
          } else {
            _tmpIdDocument = _stmt.getText(_columnIndexOfIdDocument);
          }
          final String _tmpProofResidence;
          if (_stmt.isNull(_columnIndexOfProofResidence)) {
            _tmpProofResidence = null;
          } else {
            _tmpProofResidence = _stmt.getText(_columnIndexOfProofResidence);
          }
          final NetworkMarketer.Status _tmpStatus;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            final String _tmp_1 = _stmt.getText(_columnIndexOfStatus);
            _tmpStatus = __Status_stringToEnum(_tmp_1);
          }
          final boolean _tmpIsActive;
          final int _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _tmpIsActive = _tmp_2 != 0;
          final String _tmpUser;
          if (_stmt.isNull(_columnIndexOfUser)) {
            _tmpUser = null;
          } else {
            _tmpUser = _stmt.getText(_columnIndexOfUser);
          }
          final User _tmpUser_1 = __converters.toUser(_tmpUser);
          final String _tmpApprovedBy;
          if (_stmt.isNull(_columnIndexOfApprovedBy)) {
            _tmpApprovedBy = null;
          } else {
            _tmpApprovedBy = _stmt.getText(_columnIndexOfApprovedBy);
          }
          final String _tmpQr_code;
          if (_stmt.isNull(_columnIndexOfQrCode)) {
            _tmpQr_code = null;
          } else {
            _tmpQr_code = _stmt.getText(_columnIndexOfQrCode);
          }
          _result = new NetworkMarketer(_tmpId,_tmpCreatedAt,_tmpReferralToken,_tmpIdType,_tmpIdNumber,_tmpIdDocument,_tmpProofResidence,_tmpStatus,_tmpIsActive,_tmpUser_1,_tmpApprovedBy,_tmpQr_code);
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
  public Object getByUserId(final String userId,
      final Continuation<? super NetworkMarketer> $completion) {
    // Compares userId with the raw text in the user column, which holds whatever
    // Converters.fromUser wrote, so only an exact text match is found. There is no ORDER BY, so if
    // several rows match, which one LIMIT 1 returns is not defined.
    final String _sql = "SELECT * FROM network_marketers WHERE user = ? LIMIT 1";
    return DBUtil.performSuspending(db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, userId);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "created_at");
        final int _columnIndexOfReferralToken = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "referral_token");
        final int _columnIndexOfIdType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id_type");
        final int _columnIndexOfIdNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id_number");
        final int _columnIndexOfIdDocument = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id_document");
        final int _columnIndexOfProofResidence = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "proof_residence");
        final int _columnIndexOfStatus = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "status");
        final int _columnIndexOfIsActive = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_active");
        final int _columnIndexOfUser = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "user");
        final int _columnIndexOfApprovedBy = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "approved_by");
        final int _columnIndexOfQrCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "qr_code");
        final NetworkMarketer _result;
        if (_stmt.step()) {
          final String _tmpId;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _stmt.getText(_columnIndexOfId);
          }
          final String _tmpCreatedAt;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmpCreatedAt = null;
          } else {
            _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt);
          }
          final String _tmpReferralToken;
          if (_stmt.isNull(_columnIndexOfReferralToken)) {
            _tmpReferralToken = null;
          } else {
            _tmpReferralToken = _stmt.getText(_columnIndexOfReferralToken);
          }
          final NetworkMarketer.IdType _tmpIdType;
          if (_stmt.isNull(_columnIndexOfIdType)) {
            _tmpIdType = null;
          } else {
            final String _tmp = _stmt.getText(_columnIndexOfIdType);
            _tmpIdType = __IdType_stringToEnum(_tmp);
          }
          final String _tmpIdNumber;
          if (_stmt.isNull(_columnIndexOfIdNumber)) {
            _tmpIdNumber = null;
          } else {
            _tmpIdNumber = _stmt.getText(_columnIndexOfIdNumber);
          }
          final String _tmpIdDocument;
          if (_stmt.isNull(_columnIndexOfIdDocument)) {
            _tmpIdDocument = null;
          } else {
            _tmpIdDocument = _stmt.getText(_columnIndexOfIdDocument);
          }
          final String _tmpProofResidence;
          if (_stmt.isNull(_columnIndexOfProofResidence)) {
            _tmpProofResidence = null;
          } else {
            _tmpProofResidence = _stmt.getText(_columnIndexOfProofResidence);
          }
          final NetworkMarketer.Status _tmpStatus;
          if (_stmt.isNull(_columnIndexOfStatus)) {
            _tmpStatus = null;
          } else {
            final String _tmp_1 = _stmt.getText(_columnIndexOfStatus);
            _tmpStatus = __Status_stringToEnum(_tmp_1);
          }
          final boolean _tmpIsActive;
          final int _tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsActive));
          _tmpIsActive = _tmp_2 != 0;
          final String _tmpUser;
          if (_stmt.isNull(_columnIndexOfUser)) {
            _tmpUser = null;
          } else {
            _tmpUser = _stmt.getText(_columnIndexOfUser);
          }
          final User _tmpUser_1 = __converters.toUser(_tmpUser);
          final String _tmpApprovedBy;
          if (_stmt.isNull(_columnIndexOfApprovedBy)) {
            _tmpApprovedBy = null;
          } else {
            _tmpApprovedBy = _stmt.getText(_columnIndexOfApprovedBy);
          }
          final String _tmpQr_code;
          if (_stmt.isNull(_columnIndexOfQrCode)) {
            _tmpQr_code = null;
          } else {
            _tmpQr_code = _stmt.getText(_columnIndexOfQrCode);
          }
          _result = new NetworkMarketer(_tmpId,_tmpCreatedAt,_tmpReferralToken,_tmpIdType,_tmpIdNumber,_tmpIdDocument,_tmpProofResidence,_tmpStatus,_tmpIsActive,_tmpUser_1,_tmpApprovedBy,_tmpQr_code);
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
  public Object updateQrCode(final String id, final String qrCode,
      final Continuation<? super Unit> $completion) {
    // Changes only qr_code and leaves the other columns as they are. A null qrCode clears the
    // column, and an id that matches no row updates nothing without error.
    final String _sql = "UPDATE network_marketers SET qr_code = ? WHERE id = ?";
    return DBUtil.performSuspending(db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (qrCode == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, qrCode);
        }
        // Placeholder 1 is the new value and placeholder 2 is the WHERE id; the bind order must
        // follow the SQL text, not the order of the method's parameters.
        _argIndex = 2;
        if (id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, id);
        }
        // A single step executes the UPDATE; it produces no rows, so its return value is ignored.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object clearAll(final Continuation<? super Unit> $completion) {
    // Deletes every row but keeps the table; collectors of getAll then receive an empty list.
    final String _sql = "DELETE FROM network_marketers";
    return DBUtil.performSuspending(db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Returns an empty list because this class creates its own Converters instance instead of being
  // given one.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // The text written here must match __IdType_stringToEnum exactly, including case, or rows
  // written now would fail to read back.
  private String __IdType_enumToString(@NonNull final NetworkMarketer.IdType _value) {
    switch (_value) {
      case ID: return "ID";
      case Passport: return "Passport";
      // Unreachable for the two current constants; a constant added to IdType without a case here
      // makes insert and update throw when binding it.
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Status is stored as its lower-case constant name, for example pending, and must stay in step
  // with __Status_stringToEnum.
  private String __Status_enumToString(@NonNull final NetworkMarketer.Status _value) {
    switch (_value) {
      case application: return "application";
      case pending: return "pending";
      case blocked: return "blocked";
      case inactive: return "inactive";
      case approved: return "approved";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Matching is case-sensitive: stored text ID gives IdType.ID, but id or passport throws
  // IllegalArgumentException. That exception ends the whole read, so one bad row makes getAll fail
  // for every row.
  private NetworkMarketer.IdType __IdType_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "ID": return NetworkMarketer.IdType.ID;
      case "Passport": return NetworkMarketer.IdType.Passport;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Any stored status outside the five names, even one differing only in case such as Approved,
  // throws and aborts the query that read it.
  private NetworkMarketer.Status __Status_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "application": return NetworkMarketer.Status.application;
      case "pending": return NetworkMarketer.Status.pending;
      case "blocked": return NetworkMarketer.Status.blocked;
      case "inactive": return NetworkMarketer.Status.inactive;
      case "approved": return NetworkMarketer.Status.approved;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
