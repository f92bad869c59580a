/*
 * Turns rows of the state table into objects of a type the caller picks. A Factory holds the
 * caller's Creator and makes Mappers, which read the six columns of a cursor row by index and pass
 * them on. value is TEXT, so every state value arrives as a string whatever its type column holds.
 */
package com.belritix.business.app;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.sqldelight.RowMapper;

/**
 * Row shape of the state table: a state value of a device.
 */
public interface StateModel  {
  String TABLE_NAME = "state";

  String _ID = "_id";

  String STATE_CLSID = "state_clsid";

  String TYPE = "type";

  String VALUE = "value";

  String UNIT = "unit";

  String DEVICE_ID = "device_id";

  /**
   * Mapper reads by position in this column order.
   */
  String CREATE_TABLE = ""
      + "CREATE TABLE state (\r\n"
      + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\r\n"
      + "    state_clsid TEXT NOT NULL,\r\n"
      + "    type TEXT,\r\n"
      + "    value TEXT,\r\n"
      + "    unit TEXT,\r\n"
      + "    device_id INTEGER NOT NULL)";

  long _id();

  @NonNull
  String state_clsid();

  @Nullable
  String type();

  @Nullable
  String value();

  @Nullable
  String unit();

  long device_id();

  interface Creator<T extends StateModel> {
    T create(long _id, @NonNull String state_clsid, @Nullable String type, @Nullable String value,
        @Nullable String unit, long device_id);
  }

  final class Mapper<T extends StateModel> implements RowMapper<T> {
    private final Factory<T> stateModelFactory;

    public Mapper(Factory<T> stateModelFactory) {
      this.stateModelFactory = stateModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // state_clsid and device_id are NOT NULL and are read directly. type, value and unit
      // (indexes 2 to 4) are checked with isNull, so SQL NULL reaches the Creator as null.
      return stateModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getString(1),
          cursor.isNull(2) ? null : cursor.getString(2),
          cursor.isNull(3) ? null : cursor.getString(3),
          cursor.isNull(4) ? null : cursor.getString(4),
          cursor.getLong(5)
      );
    }
  }

  /**
   * The creator is fixed here, and each Mapper this Factory makes reads it for every mapped row.
   */
  final class Factory<T extends StateModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    public Mapper<T> selectAllMapper() {
      return new Mapper<T>(this);
    }
  }
}
