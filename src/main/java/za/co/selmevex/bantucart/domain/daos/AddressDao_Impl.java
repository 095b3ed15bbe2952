package za.co.selmevex.bantucart.domain.daos;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.processing.Generated;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import za.co.selmevex.bantucart.domain.models.Address;
import za.co.selmevex.bantucart.domain.utils.Converters;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class AddressDao_Impl implements AddressDao {
  private final RoomDatabase __db;

  private final Converters __converters = new Converters();

  private final EntityInsertAdapter<Address> __insertAdapterOfAddress;

  private final EntityDeleteOrUpdateAdapter<Address> __deleteAdapterOfAddress;

  public AddressDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfAddress = new EntityInsertAdapter<Address>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `addresses` (`id`,`created_at`,`label`,`building_name`,`complex_name`,`unit_number`,`floor`,`street_number`,`street`,`suburb`,`postal_code`,`landmark`,`directions`,`latitude`,`longitude`,`created_via_referral`,`country`,`province`,`city`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final Address entity) {
        final String _tmp = __converters.fromUUID(entity.getId());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, _tmp);
        }
        final String _tmp_1 = __converters.fromDateTime(entity.getCreated_at());
        if (_tmp_1 == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, _tmp_1);
        }
        if (entity.getLabel() == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.getLabel());
        }
        if (entity.getBuilding_name() == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.getBuilding_name());
        }
        if (entity.getComplex_name() == null) {
          statement.bindNull(5);
        } else {
          statement.bindText(5, entity.getComplex_name());
        }
        if (entity.getUnit_number() == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.getUnit_number());
        }
        if (entity.getFloor() == null) {
          statement.bindNull(7);
        } else {
          statement.bindText(7, entity.getFloor());
        }
        if (entity.getStreet_number() == null) {
          statement.bindNull(8);
        } else {
          statement.bindText(8, entity.getStreet_number());
        }
        if (entity.getStreet() == null) {
          statement.bindNull(9);
        } else {
          statement.bindText(9, entity.getStreet());
        }
        if (entity.getSuburb() == null) {
          statement.bindNull(10);
        } else {
          statement.bindText(10, entity.getSuburb());
        }
        if (entity.getPostal_code() == null) {
          statement.bindNull(11);
        } else {
          statement.bindText(11, entity.getPostal_code());
        }
        if (entity.getLandmark() == null) {
          statement.bindNull(12);
        } else {
          statement.bindText(12, entity.getLandmark());
        }
        if (entity.getDirections() == null) {
          statement.bindNull(13);
        } else {
          statement.bindText(13, entity.getDirections());
        }
        if (entity.getLatitude() == null) {
          statement.bindNull(14);
        } else {
          statement.bindText(14, entity.getLatitude());
        }
        if (entity.getLongitude() == null) {
          statement.bindNull(15);
        } else {
          statement.bindText(15, entity.getLongitude());
        }
        final int _tmp_2 = entity.getCreated_via_referral() ? 1 : 0;
        statement.bindLong(16, _tmp_2);
        if (entity.getCountry() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getCountry());
        }
        if (entity.getProvince() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, entity.getProvince());
        }
        if (entity.getCity() == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, entity.getCity());
        }
      }
    };
    this.__deleteAdapterOfAddress = new EntityDeleteOrUpdateAdapter<Address>() {
      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `addresses` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final Address entity) {
        final String _tmp = __converters.fromUUID(entity.getId());
        if (_tmp == null) {
          statement.bindNull(1);
        } else {
          statement.bindText(1, _tmp);
        }
      }
    };
  }

  @Override
  public Object insert(final Address address, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfAddress.insert(_connection, address);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object delete(final Address address, final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __deleteAdapterOfAddress.handle(_connection, address);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object getAddressById(final String id, final Continuation<? super Address> $completion) {
    final String _sql = "SELECT * FROM addresses WHERE id = ?";
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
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
        final int _columnIndexOfLabel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "label");
        final int _columnIndexOfBuildingName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "building_name");
        final int _columnIndexOfComplexName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "complex_name");
        final int _columnIndexOfUnitNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unit_number");
        final int _columnIndexOfFloor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "floor");
        final int _columnIndexOfStreetNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "street_number");
        final int _columnIndexOfStreet = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "street");
        final int _columnIndexOfSuburb = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "suburb");
        final int _columnIndexOfPostalCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "postal_code");
        final int _columnIndexOfLandmark = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "landmark");
        final int _columnIndexOfDirections = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "directions");
        final int _columnIndexOfLatitude = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latitude");
        final int _columnIndexOfLongitude = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "longitude");
        final int _columnIndexOfCreatedViaReferral = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "created_via_referral");
        final int _columnIndexOfCountry = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "country");
        final int _columnIndexOfProvince = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "province");
        final int _columnIndexOfCity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "city");
        final Address _result;
        if (_stmt.step()) {
          final UUID _tmpId;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfId);
          }
          _tmpId = __converters.toUUID(_tmp);
          final LocalDateTime _tmpCreated_at;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfCreatedAt);
          }
          _tmpCreated_at = __converters.toDateTime(_tmp_2);
          final String _tmpLabel;
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null;
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel);
          }
          final String _tmpBuilding_name;
          if (_stmt.isNull(_columnIndexOfBuildingName)) {
            _tmpBuilding_name = null;
          } else {
            _tmpBuilding_name = _stmt.getText(_columnIndexOfBuildingName);
          }
          final String _tmpComplex_name;
          if (_stmt.isNull(_columnIndexOfComplexName)) {
            _tmpComplex_name = null;
          } else {
            _tmpComplex_name = _stmt.getText(_columnIndexOfComplexName);
          }
          final String _tmpUnit_number;
          if (_stmt.isNull(_columnIndexOfUnitNumber)) {
            _tmpUnit_number = null;
          } else {
            _tmpUnit_number = _stmt.getText(_columnIndexOfUnitNumber);
          }
          final String _tmpFloor;
          if (_stmt.isNull(_columnIndexOfFloor)) {
            _tmpFloor = null;
          } else {
            _tmpFloor = _stmt.getText(_columnIndexOfFloor);
          }
          final String _tmpStreet_number;
          if (_stmt.isNull(_columnIndexOfStreetNumber)) {
            _tmpStreet_number = null;
          } else {
            _tmpStreet_number = _stmt.getText(_columnIndexOfStreetNumber);
          }
          final String _tmpStreet;
          if (_stmt.isNull(_columnIndexOfStreet)) {
            _tmpStreet = null;
          } else {
            _tmpStreet = _stmt.getText(_columnIndexOfStreet);
          }
          final String _tmpSuburb;
          if (_stmt.isNull(_columnIndexOfSuburb)) {
            _tmpSuburb = null;
          } else {
            _tmpSuburb = _stmt.getText(_columnIndexOfSuburb);
          }
          final String _tmpPostal_code;
          if (_stmt.isNull(_columnIndexOfPostalCode)) {
            _tmpPostal_code = null;
          } else {
            _tmpPostal_code = _stmt.getText(_columnIndexOfPostalCode);
          }
          final String _tmpLandmark;
          if (_stmt.isNull(_columnIndexOfLandmark)) {
            _tmpLandmark = null;
          } else {
            _tmpLandmark = _stmt.getText(_columnIndexOfLandmark);
          }
          final String _tmpDirections;
          if (_stmt.isNull(_columnIndexOfDirections)) {
            _tmpDirections = null;
          } else {
            _tmpDirections = _stmt.getText(_columnIndexOfDirections);
          }
          final String _tmpLatitude;
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null;
          } else {
            _tmpLatitude = _stmt.getText(_columnIndexOfLatitude);
          }
          final String _tmpLongitude;
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null;
          } else {
            _tmpLongitude = _stmt.getText(_columnIndexOfLongitude);
          }
          final boolean _tmpCreated_via_referral;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfCreatedViaReferral));
          _tmpCreated_via_referral = _tmp_4 != 0;
          final Integer _tmpCountry;
          if (_stmt.isNull(_columnIndexOfCountry)) {
            _tmpCountry = null;
          } else {
            _tmpCountry = (int) (_stmt.getLong(_columnIndexOfCountry));
          }
          final Integer _tmpProvince;
          if (_stmt.isNull(_columnIndexOfProvince)) {
            _tmpProvince = null;
          } else {
            _tmpProvince = (int) (_stmt.getLong(_columnIndexOfProvince));
          }
          final Integer _tmpCity;
          if (_stmt.isNull(_columnIndexOfCity)) {
            _tmpCity = null;
          } else {
            _tmpCity = (int) (_stmt.getLong(_columnIndexOfCity));
          }
          _result = new Address(_tmpId,_tmpCreated_at,_tmpLabel,_tmpBuilding_name,_tmpComplex_name,_tmpUnit_number,_tmpFloor,_tmpStreet_number,_tmpStreet,_tmpSuburb,_tmpPostal_code,_tmpLandmark,_tmpDirections,_tmpLatitude,_tmpLongitude,_tmpCreated_via_referral,_tmpCountry,_tmpProvince,_tmpCity);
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
  public Flow<List<Address>> getAllAddresses() {
    final String _sql = "SELECT * FROM addresses";
    return FlowUtil.createFlow(__db, false, new String[] {"addresses"}, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfCreatedAt = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "created_at");
        final int _columnIndexOfLabel = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "label");
        final int _columnIndexOfBuildingName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "building_name");
        final int _columnIndexOfComplexName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "complex_name");
        final int _columnIndexOfUnitNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "unit_number");
        final int _columnIndexOfFloor = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "floor");
        final int _columnIndexOfStreetNumber = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "street_number");
        final int _columnIndexOfStreet = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "street");
        final int _columnIndexOfSuburb = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "suburb");
        final int _columnIndexOfPostalCode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "postal_code");
        final int _columnIndexOfLandmark = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "landmark");
        final int _columnIndexOfDirections = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "directions");
        final int _columnIndexOfLatitude = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "latitude");
        final int _columnIndexOfLongitude = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "longitude");
        final int _columnIndexOfCreatedViaReferral = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "created_via_referral");
        final int _columnIndexOfCountry = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "country");
        final int _columnIndexOfProvince = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "province");
        final int _columnIndexOfCity = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "city");
        final List<Address> _result = new ArrayList<Address>();
        while (_stmt.step()) {
          final Address _item;
          final UUID _tmpId;
          final String _tmp;
          if (_stmt.isNull(_columnIndexOfId)) {
            _tmp = null;
          } else {
            _tmp = _stmt.getText(_columnIndexOfId);
          }
          _tmpId = __converters.toUUID(_tmp);
          final LocalDateTime _tmpCreated_at;
          final String _tmp_2;
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfCreatedAt);
          }
          _tmpCreated_at = __converters.toDateTime(_tmp_2);
          final String _tmpLabel;
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null;
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel);
          }
          final String _tmpBuilding_name;
          if (_stmt.isNull(_columnIndexOfBuildingName)) {
            _tmpBuilding_name = null;
          } else {
            _tmpBuilding_name = _stmt.getText(_columnIndexOfBuildingName);
          }
          final String _tmpComplex_name;
          if (_stmt.isNull(_columnIndexOfComplexName)) {
            _tmpComplex_name = null;
          } else {
            _tmpComplex_name = _stmt.getText(_columnIndexOfComplexName);
          }
          final String _tmpUnit_number;
          if (_stmt.isNull(_columnIndexOfUnitNumber)) {
            _tmpUnit_number = null;
          } else {
            _tmpUnit_number = _stmt.getText(_columnIndexOfUnitNumber);
          }
          final String _tmpFloor;
          if (_stmt.isNull(_columnIndexOfFloor)) {
            _tmpFloor = null;
          } else {
            _tmpFloor = _stmt.getText(_columnIndexOfFloor);
          }
          final String _tmpStreet_number;
          if (_stmt.isNull(_columnIndexOfStreetNumber)) {
            _tmpStreet_number = null;
          } else {
            _tmpStreet_number = _stmt.getText(_columnIndexOfStreetNumber);
          }
          final String _tmpStreet;
          if (_stmt.isNull(_columnIndexOfStreet)) {
            _tmpStreet = null;
          } else {
            _tmpStreet = _stmt.getText(_columnIndexOfStreet);
          }
          final String _tmpSuburb;
          if (_stmt.isNull(_columnIndexOfSuburb)) {
            _tmpSuburb = null;
          } else {
            _tmpSuburb = _stmt.getText(_columnIndexOfSuburb);
          }
          final String _tmpPostal_code;
          if (_stmt.isNull(_columnIndexOfPostalCode)) {
            _tmpPostal_code = null;
          } else {
            _tmpPostal_code = _stmt.getText(_columnIndexOfPostalCode);
          }
          final String _tmpLandmark;
          if (_stmt.isNull(_columnIndexOfLandmark)) {
            _tmpLandmark = null;
          } else {
            _tmpLandmark = _stmt.getText(_columnIndexOfLandmark);
          }
          final String _tmpDirections;
          if (_stmt.isNull(_columnIndexOfDirections)) {
            _tmpDirections = null;
          } else {
            _tmpDirections = _stmt.getText(_columnIndexOfDirections);
          }
          final String _tmpLatitude;
          if (_stmt.isNull(_columnIndexOfLatitude)) {
            _tmpLatitude = null;
          } else {
            _tmpLatitude = _stmt.getText(_columnIndexOfLatitude);
          }
          final String _tmpLongitude;
          if (_stmt.isNull(_columnIndexOfLongitude)) {
            _tmpLongitude = null;
          } else {
            _tmpLongitude = _stmt.getText(_columnIndexOfLongitude);
          }
          final boolean _tmpCreated_via_referral;
          final int _tmp_4;
          _tmp_4 = (int) (_stmt.getLong(_columnIndexOfCreatedViaReferral));
          _tmpCreated_via_referral = _tmp_4 != 0;
          final Integer _tmpCountry;
          if (_stmt.isNull(_columnIndexOfCountry)) {
            _tmpCountry = null;
          } else {
            _tmpCountry = (int) (_stmt.getLong(_columnIndexOfCountry));
          }
          final Integer _tmpProvince;
          if (_stmt.isNull(_columnIndexOfProvince)) {
            _tmpProvince = null;
          } else {
            _tmpProvince = (int) (_stmt.getLong(_columnIndexOfProvince));
          }
          final Integer _tmpCity;
          if (_stmt.isNull(_columnIndexOfCity)) {
            _tmpCity = null;
          } else {
            _tmpCity = (int) (_stmt.getLong(_columnIndexOfCity));
          }
          _item = new Address(_tmpId,_tmpCreated_at,_tmpLabel,_tmpBuilding_name,_tmpComplex_name,_tmpUnit_number,_tmpFloor,_tmpStreet_number,_tmpStreet,_tmpSuburb,_tmpPostal_code,_tmpLandmark,_tmpDirections,_tmpLatitude,_tmpLongitude,_tmpCreated_via_referral,_tmpCountry,_tmpProvince,_tmpCity);
          _result.add(_item);
        }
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
