/*
 * Implements SubcategoryDao over the subcategories table with blocking calls that run on the
 * caller's thread: an upsert and a list by category id. On write, each subcategory's category is
 * flattened into three columns. On read, those columns are rebuilt into a new Category for every
 * row. UUIDs pass through Converters as text.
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

import za.co.selmevex.bantucart.domain.models.Category;
import za.co.selmevex.bantucart.domain.models.Subcategory;
import za.co.selmevex.bantucart.domain.utils.Converters;

/**
 * Room DAO over the subcategories table. The subcategory's Category is stored in the row as the
 * columns category_id, category_name and category_slug.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SubcategoryDao_Impl implements SubcategoryDao {
  private final RoomDatabase __db;

  private final Converters __converters = new Converters();

  private final EntityInsertAdapter<Subcategory> __insertAdapterOfSubcategory;

  public SubcategoryDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfSubcategory = new EntityInsertAdapter<Subcategory>() {
      @Override
      @NonNull
      protected String createQuery() {
        // Upsert: a subcategory with an existing id replaces the stored row, category columns
        // included.
        return "INSERT OR REPLACE INTO `subcategories` (`id`,`category_id`,`category_name`,`category_slug`,`name`,`slug`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final Subcategory entity) {
        statement.bindText(1, __converters.fromUUID(entity.getId()));
        // The category's id, name and slug are copied into this row beside the subcategory's own
        // name and slug.
        final Category _category = entity.getCategory();
        statement.bindText(2, __converters.fromUUID(_category.getId()));
        statement.bindText(3, _category.getName());
        statement.bindText(4, _category.getSlug());
        statement.bindText(5, entity.getName());
        statement.bindText(6, entity.getSlug());
      }
    };
  }

  @Override
  public void insert(final Subcategory subcategory) {
    // Blocks the calling thread until the write finishes inside a transaction; returning null
    // satisfies the block's result type.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfSubcategory.insert(_connection, subcategory);
      return null;
    });
  }

  @Override
  public List<Subcategory> findByCategory(final UUID id) {
    final String _sql = "SELECT * FROM subcategories WHERE category_id = ?";
    // Read-only and outside a transaction. If the converter yields null, the id binds as NULL,
    // which matches no row and gives an empty list.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final String _tmp = __converters.fromUUID(id);
        if (_tmp == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindText(1, _tmp);
        }
        // Indices are looked up once before stepping, since every row of SELECT * has the same
        // columns; a missing column throws here.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category_id");
        final int _columnIndexOfCategoryName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category_name");
        final int _columnIndexOfCategorySlug = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category_slug");
        final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
        final int _columnIndexOfSlug = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "slug");
        final List<Subcategory> _result = new ArrayList<Subcategory>();
        while (_stmt.step()) {
          // Each row gets its own Category built from the three flattened columns, so
          // subcategories of one category hold separate objects with the same values.
          final Category _tmpCategory = new Category(
              __converters.toUUID(_stmt.getText(_columnIndexOfCategoryId)),
              _stmt.getText(_columnIndexOfCategoryName), _stmt.getText(_columnIndexOfCategorySlug));
          _result.add(new Subcategory(__converters.toUUID(_stmt.getText(_columnIndexOfId)),
              _tmpCategory, _stmt.getText(_columnIndexOfName), _stmt.getText(_columnIndexOfSlug)));
        }
        // A category id with no subcategories gives an empty list, not null.
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
