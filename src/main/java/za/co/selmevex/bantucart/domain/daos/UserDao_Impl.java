/*
 * Stores User rows in the users table and reads them back. Two adapters built in the constructor
 * bind a User's fields to INSERT OR REPLACE and DELETE statements, turning the UUID id into text
 * through a Converters instance. The same instance turns that text back into a UUID when readUser
 * builds a User from a result row. Writes are suspending and transactional; getUser suspends and
 * yields null on an empty table, while getUserDetails blocks. Both reads take one row with no
 * ORDER BY, so when several users are stored, the query does not fix which row is returned.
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

import za.co.selmevex.bantucart.domain.models.User;
import za.co.selmevex.bantucart.domain.utils.Converters;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserDao_Impl implements UserDao {
  private final RoomDatabase __db;

  // One Converters instance serves both adapters and readUser, so an id written through fromUUID
  // reads back through the matching toUUID.
  private final Converters __converters = new Converters();

  private final EntityInsertAdapter<User> __insertAdapterOfUser;

  private final EntityDeleteOrUpdateAdapter<User> __deleteAdapterOfUser;

  public UserDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfUser = new EntityInsertAdapter<User>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Saving a User whose id is already stored replaces that row, so saving the same user
        // twice leaves one row.
        return "INSERT OR REPLACE INTO `users` (`id`,`username`,`first_name`,`last_name`,`email`,`group`,`profile_img`,`bio`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final User entity) {
        final String _tmp = __converters.fromUUID(entity.getId());
        // The id column is NOT NULL, so if the converter yields null, the bound NULL makes the
        // insert fail with a constraint error inside the transaction.
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, _tmp);
        }
        // Bindings follow the column list, from 2 for username through 8 for bio.
        statement.bindText(2, entity.getUsername());
        statement.bindText(3, entity.getFirst_name());
        statement.bindText(4, entity.getLast_name());
        statement.bindText(5, entity.getEmail());
        statement.bindText(6, entity.getGroup());
        statement.bindText(7, entity.getProfile_img());
        statement.bindText(8, entity.getBio());
      }
    };
    this.__deleteAdapterOfUser = new EntityDeleteOrUpdateAdapter<User>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `users` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement, @NonNull final User entity) {
        final String _tmp = __converters.fromUUID(entity.getId());
        // A NULL id matches no row here, because NULL = NULL is not true in SQL, so the delete
        // removes nothing.
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, _tmp);
        }
      }
    };
  }

  @Override
  public Object saveUser(final User user, final Continuation<? super Unit> $completion) {
    // Writable connection inside a transaction; the insert follows the REPLACE rule of its
    // adapter.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfUser.insert(_connection, user);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object deleteUser(final User user, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __deleteAdapterOfUser.handle(_connection, user);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object getUser(final Continuation<? super User> $completion) {
    final String _sql = "SELECT * FROM users LIMIT 1";
    // Suspending read on a read-only connection, outside a transaction.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // step() is false on an empty table, which gives null; otherwise readUser reads the row
        // the statement now points at.
        return _stmt.step() ? readUser(_stmt) : null;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // The return type is not nullable, so an empty table throws instead of returning null.
  @Override
  public User getUserDetails() {
    final String _sql = "SELECT * FROM users LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // A false step() means no user row is stored.
        if (!_stmt.step()) {
          throw new IllegalStateException("The query result was empty, but expected a single row to return a NON-NULL object of type <za.co.selmevex.bantucart.domain.models.User>.");
        }
        return readUser(_stmt);
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> $completion) {
    final String _sql = "DELETE FROM users";
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // One step runs the DELETE over the whole table; on an empty table it removes nothing and
        // still succeeds.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Reads the current row of a SELECT * FROM users; every column is NOT NULL.
  private User readUser(@NonNull final SQLiteStatement _stmt) {
    // Indexes are looked up by name on each call, so the column order of the result does not
    // matter, but each name must exist or the lookup throws.
    final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
    final int _columnIndexOfUsername = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "username");
    final int _columnIndexOfFirstName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "first_name");
    final int _columnIndexOfLastName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_name");
    final int _columnIndexOfEmail = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "email");
    final int _columnIndexOfGroup = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "group");
    final int _columnIndexOfProfileImg = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "profile_img");
    final int _columnIndexOfBio = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "bio");
    // The arguments go in the order id, username, first name, last name, email, group, profile
    // image, bio. That order must match User's constructor, and since all but the id are Strings,
    // a swap would still compile.
    return new User(__converters.toUUID(_stmt.getText(_columnIndexOfId)),
        _stmt.getText(_columnIndexOfUsername), _stmt.getText(_columnIndexOfFirstName),
        _stmt.getText(_columnIndexOfLastName), _stmt.getText(_columnIndexOfEmail),
        _stmt.getText(_columnIndexOfGroup), _stmt.getText(_columnIndexOfProfileImg),
        _stmt.getText(_columnIndexOfBio));
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Converters is created inside this class, so no converter has to be supplied from outside.
    return Collections.emptyList();
  }
}
