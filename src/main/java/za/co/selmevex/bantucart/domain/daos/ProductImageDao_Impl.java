/*
 * Writes ProductImage rows into the ProductImage table with insert-or-replace, storing the UUID id
 * and the upload date as text through Converters. The only write, insert, runs synchronously on
 * the calling thread inside a transaction.
 */
package za.co.selmevex.bantucart.domain.daos;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.Collections;
import java.util.List;

import za.co.selmevex.bantucart.domain.models.ProductImage;
import za.co.selmevex.bantucart.domain.utils.Converters;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProductImageDao_Impl implements ProductImageDao {
  private final RoomDatabase db;

  // Binds id, image and upload_date to placeholders 1 to 3, in the order of the column list.
  private final EntityInsertAdapter<ProductImage> __insertAdapterOfProductImage;

  private final Converters __converters = new Converters();

  public ProductImageDao_Impl(@NonNull final RoomDatabase __db) {
    this.db = __db;
    this.__insertAdapterOfProductImage = new EntityInsertAdapter<ProductImage>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `ProductImage` (`id`,`image`,`upload_date`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final ProductImage entity) {
        // fromUUID and fromDate turn the values into text; a null result from either one binds
        // NULL.
        final String _tmp = __converters.fromUUID(entity.getId());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, _tmp);
        }
        if (entity.getImage() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getImage());
        }
        final String _tmp_1 = __converters.fromDate(entity.getUpload_date());
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, _tmp_1);
        }
      }
    };
  }

  @Override
  public void insert(final ProductImage productImage) {
    // Blocks the caller until the write finishes; a row that conflicts on a uniqueness constraint
    // is replaced.
    DBUtil.performBlocking(db, false, true, (_connection) -> {
      __insertAdapterOfProductImage.insert(_connection, productImage);
      return null;
    });
  }

  // Empty, because the Converters instance is created inside this class.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
