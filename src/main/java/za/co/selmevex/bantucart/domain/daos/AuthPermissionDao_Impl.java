/*
 * Stores and reads per-feature access rules in the AuthPermission table through Room, each method
 * wrapping its SQL in DBUtil so it runs as a suspending call on the shared RoomDatabase. Writes go
 * through one reusable insert adapter that turns a permission into an upsert row. The two reads
 * step a SELECT * cursor and rebuild AuthPermission objects column by column. The FEATURE enum is
 * stored as its constant name and converted both ways by the nested helper class, so writes and
 * reads must use that same mapping. Booleans are written as 1 or 0 and read back with any nonzero
 * value meaning true.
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

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import za.co.selmevex.bantucart.domain.enums.FEATURE;
import za.co.selmevex.bantucart.domain.models.AuthPermission;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AuthPermissionDao_Impl implements AuthPermissionDao {
  // Database that every query and insert in this class runs against; set once by the constructor
  // and never replaced.
  private final RoomDatabase __db;

  // Created once in the constructor and reused by both insert methods, so single and batch inserts
  // share the same SQL and binding order.
  private final EntityInsertAdapter<AuthPermission> __insertAdapterOfAuthPermission;

  public AuthPermissionDao_Impl(@NonNull final RoomDatabase db) {
    this.__db = db;
    this.__insertAdapterOfAuthPermission = new EntityInsertAdapter<AuthPermission>() {
      @Override
      @NonNull
      protected String createQuery() {
        // INSERT OR REPLACE deletes any row with a clashing key and writes the new one, so
        // inserting an existing permission again overwrites it. nullif turns an id of 0 into NULL,
        // which lets SQLite assign a fresh key when id is an integer primary key. Any other id,
        // say 7, is kept as is and replaces row 7.
        return "INSERT OR REPLACE INTO `AuthPermission` (`id`,`feature`,`model`,`can_view`,`can_update`,`can_delete`,`can_create`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final AuthPermission entity) {
        // Parameter positions 1 to 7 follow the column list in createQuery, so adding or
        // reordering a column means changing both together.
        statement.bindLong(1, entity.getId());
        // Stores the enum by its constant name; a null feature throws NullPointerException at the
        // helper's switch, so the insert fails before it runs.
        statement.bindText(2, __FEATURE_enum_za_co_selmevex_bantucart_domain_enums_FEATURE.featureToString(entity.getFeature()));
        if (entity.getModel() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getModel());
        }
        // Each permission flag is written as 1 for true and 0 for false, the form the read methods
        // decode.
        final int _tmp = entity.getCan_view() ? 1 : 0;
        statement.bindLong(4, _tmp);
        final int _tmp_1 = entity.getCan_update() ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        final int _tmp_2 = entity.getCan_delete() ? 1 : 0;
        statement.bindLong(6, _tmp_2);
        final int _tmp_3 = entity.getCan_create() ? 1 : 0;
        statement.bindLong(7, _tmp_3);
      }
    };
  }

  @Override
  public Object insertPermission(final AuthPermission permission,
      final Continuation<? super Unit> $completion) {
    // Rejects null with NullPointerException before any database work starts.
    if (permission == null) throw new NullPointerException();
    // The flags false, true mark a write (not read-only) that runs inside a transaction, so a
    // failing insert leaves nothing behind.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfAuthPermission.insert(_connection, permission);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object insertPermissions(final List<AuthPermission> permissions,
      final Continuation<? super Unit> $completion) {
    // A null list is rejected with NullPointerException before the database is touched.
    if (permissions == null) throw new NullPointerException();
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The whole list is inserted in one transaction: if any row fails, none of them is kept, and
      // an empty list writes nothing.
      __insertAdapterOfAuthPermission.insert(_connection, permissions);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object getFeaturePermissions(final FEATURE feature,
      final Continuation<? super List<AuthPermission>> $completion) {
    final String _sql = "SELECT * FROM authpermission WHERE feature = ?";
    // The flags true, false mark a read-only run outside a transaction.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The argument is bound as the enum's name, matching how inserts store it; a null feature
        // throws NullPointerException here.
        _stmt.bindText(_argIndex, __FEATURE_enum_za_co_selmevex_bantucart_domain_enums_FEATURE.featureToString(feature));
        // Column positions are looked up by name once, before stepping, and a missing column
        // throws instead of reading the wrong field.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfFeature = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "feature");
        final int _columnIndexOfModel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "model");
        final int _columnIndexOfCanView = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "can_view");
        final int _columnIndexOfCanUpdate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "can_update");
        final int _columnIndexOfCanDelete = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "can_delete");
        final int _columnIndexOfCanCreate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "can_create");
        // Stays empty when no row has this feature, so callers get an empty list rather than null.
        final List<AuthPermission> _result = new ArrayList<AuthPermission>();
        while (_stmt.step()) {
          final AuthPermission _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final FEATURE _tmpFeature;
          final String _tmp;
          _tmp = _stmt.getText(_columnIndexOfFeature);
          // Text that matches no FEATURE constant throws IllegalArgumentException, which aborts
          // the whole query rather than skipping the row.
          _tmpFeature = __FEATURE_enum_za_co_selmevex_bantucart_domain_enums_FEATURE.stringToFeature(_tmp);
          final String _tmpModel;
          // model is the only nullable column read here; SQL NULL becomes a null string.
          if (_stmt.isNull(_columnIndexOfModel)) {
            _tmpModel = null;
          } else {
            _tmpModel = _stmt.getText(_columnIndexOfModel);
          }
          final boolean _tmpCan_view;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfCanView));
          // Any nonzero value reads as true, so a stored 1 or 5 both give true and only 0 gives
          // false.
          _tmpCan_view = _tmp_1 != 0;
          final boolean _tmpCan_update;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfCanUpdate));
          _tmpCan_update = _tmp_2 != 0;
          final boolean _tmpCan_delete;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfCanDelete));
          _tmpCan_delete = _tmp_3 != 0;
          final boolean _tmpCan_create;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfCanCreate));
          _tmpCan_create = _tmp_4 != 0;
          _item = new AuthPermission(_tmpId,_tmpFeature,_tmpModel,_tmpCan_view,_tmpCan_update,_tmpCan_delete,_tmpCan_create);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closes the statement even when a row conversion throws partway through the loop.
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getAllPermissions(
      final Continuation<? super List<AuthPermission>> $completion) {
    // Same row decoding as getFeaturePermissions but with no filter, so every stored permission is
    // returned; with no ORDER BY the order is whatever SQLite yields.
    final String _sql = "SELECT * FROM authpermission";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfFeature = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "feature");
        final int _columnIndexOfModel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "model");
        final int _columnIndexOfCanView = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "can_view");
        final int _columnIndexOfCanUpdate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "can_update");
        final int _columnIndexOfCanDelete = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "can_delete");
        final int _columnIndexOfCanCreate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "can_create");
        final List<AuthPermission> _result = new ArrayList<AuthPermission>();
        while (_stmt.step()) {
          final AuthPermission _item;
          final long _tmpId;
          _tmpId = _stmt.getLong(_columnIndexOfId);
          final FEATURE _tmpFeature;
          final String _tmp;
          _tmp = _stmt.getText(_columnIndexOfFeature);
          _tmpFeature = __FEATURE_enum_za_co_selmevex_bantucart_domain_enums_FEATURE.stringToFeature(_tmp);
          final String _tmpModel;
          if (_stmt.isNull(_columnIndexOfModel)) {
            _tmpModel = null;
          } else {
            _tmpModel = _stmt.getText(_columnIndexOfModel);
          }
          final boolean _tmpCan_view;
          final int _tmp_1;
          _tmp_1 = (int) (_stmt.getLong(_columnIndexOfCanView));
          _tmpCan_view = _tmp_1 != 0;
          final boolean _tmpCan_update;
          final int _tmp_2;
          _tmp_2 = (int) (_stmt.getLong(_columnIndexOfCanUpdate));
          _tmpCan_update = _tmp_2 != 0;
          final boolean _tmpCan_delete;
          final int _tmp_3;
          _tmp_3 = (int) (_stmt.getLong(_columnIndexOfCanDelete));
          _tmpCan_delete = _tmp_3 != 0;
          final boolean _tmpCan_create;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfCanCreate));
          _tmpCan_create = _tmp_4 != 0;
          _item = new AuthPermission(_tmpId,_tmpFeature,_tmpModel,_tmpCan_view,_tmpCan_update,_tmpCan_delete,_tmpCan_create);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object deleteAllPermissions(final Continuation<? super Unit> $completion) {
    // Removes every row with one statement; a single step executes it and no result is read.
    final String _sql = "DELETE FROM authpermission";
    // Runs as a write inside a transaction, like the inserts.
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

  @Override
  public Object replaceAllPermissions(final List<AuthPermission> newPermissions,
      final Continuation<? super Unit> $completion) {
    // Delegates to the interface's default implementation
    return AuthPermissionDao.DefaultImpls.replaceAllPermissions(this, newPermissions, $completion);
  }

  // Empty because the only conversion, FEATURE, is done by the nested helper class below.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps FEATURE to and from its constant name. Both switches must list the same constants, or
  // rows written by one side cannot be read back by the other.
  static class __FEATURE_enum_za_co_selmevex_bantucart_domain_enums_FEATURE {
    public static String featureToString(final FEATURE _value) {
      switch (_value) {
        case CORE:  return "CORE";
        case ACCOUNTS:  return "ACCOUNTS";
        case CONTACT:  return "CONTACT";
        case LEAD:  return "LEAD";
        case TEAM:  return "TEAM";
        case PLANNER:  return "PLANNER";
        case CASE:  return "CASE";
        case TASK:  return "TASK";
        case OPPORTUNITY:  return "OPPORTUNITY";
        case INVOICE:  return "INVOICE";
        case PAYROLL:  return "PAYROLL";
        case SALES:  return "SALES";
        case EVENT:  return "EVENT";
        case LEARNING_PORTAL:  return "LEARNING_PORTAL";
        case MAIL:  return "MAIL";
        case REPORT:  return "REPORT";
        case PAYMENT:  return "PAYMENT";
        case RESOURCES:  return "RESOURCES";
        case EDUCATION:  return "EDUCATION";
        case SETTINGS_MANAGER:  return "SETTINGS_MANAGER";
        // Reached only by a FEATURE constant not listed above; a null value throws
        // NullPointerException at the switch instead.
        default:
        throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
      }
    }

    public static FEATURE stringToFeature(final String _value) {
      // Matching is exact and case-sensitive: "core" throws, and only "CORE" maps to FEATURE.CORE.
      switch (_value) {
        case "CORE":
        return FEATURE.CORE;
        case "ACCOUNTS":
        return FEATURE.ACCOUNTS;
        case "CONTACT":
        return FEATURE.CONTACT;
        case "LEAD":
        return FEATURE.LEAD;
        case "TEAM":
        return FEATURE.TEAM;
        case "PLANNER":
        return FEATURE.PLANNER;
        case "CASE":
        return FEATURE.CASE;
        case "TASK":
        return FEATURE.TASK;
        case "OPPORTUNITY":
        return FEATURE.OPPORTUNITY;
        case "INVOICE":
        return FEATURE.INVOICE;
        case "PAYROLL":
        return FEATURE.PAYROLL;
        case "SALES":
        return FEATURE.SALES;
        case "EVENT":
        return FEATURE.EVENT;
        case "LEARNING_PORTAL":
        return FEATURE.LEARNING_PORTAL;
        case "MAIL":
        return FEATURE.MAIL;
        case "REPORT":
        return FEATURE.REPORT;
        case "PAYMENT":
        return FEATURE.PAYMENT;
        case "RESOURCES":
        return FEATURE.RESOURCES;
        case "EDUCATION":
        return FEATURE.EDUCATION;
        case "SETTINGS_MANAGER":
        return FEATURE.SETTINGS_MANAGER;
        default:
        throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
      }
    }
  }
}
