/*
 * Turns rows of the device table into objects of a type the caller picks. A Factory holds the
 * caller's Creator and hands out Mappers. Each Mapper reads the eleven columns of a cursor row by
 * index and calls that Creator with them. Columns declared NOT NULL are read directly, the others
 * are checked for null first, and the two INTEGER flag columns become Booleans.
 */
package com.belritix.business.app;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.sqldelight.RowMapper;

/**
 * Row shape of the device table: a box device of an account.
 */
public interface DeviceModel  {
  String TABLE_NAME = "device";

  String _ID = "_id";

  String ACCOUNT_UID = "account_uid";

  String DEVICE_KEY = "device_key";

  String DEVICE_CLSID = "device_clsid";

  String ROOM_LABEL = "room_label";

  String CATEGORY_CLSID = "category_clsid";

  String LABEL = "label";

  String PICTURE_KEY = "picture_key";

  String PROT_CLSID = "prot_clsid";

  String ALARM = "alarm";

  String FEEDBACK_ENABL = "feedback_enabl";

  /**
   * Mapper reads by position in this column order.
   */
  String CREATE_TABLE = ""
      + "CREATE TABLE device (\r\n"
      + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\r\n"
      + "    account_uid INTEGER NOT NULL,\r\n"
      + "    device_key TEXT NOT NULL,\r\n"
      + "    device_clsid TEXT NOT NULL,\r\n"
      + "    room_label TEXT,\r\n"
      + "    category_clsid TEXT,\r\n"
      + "    label TEXT,\r\n"
      + "    picture_key TEXT,\r\n"
      + "    prot_clsid TEXT,\r\n"
      + "    alarm INTEGER DEFAULT 0,\r\n"
      + "    feedback_enabl INTEGER DEFAULT 0\r\n"
      + ")";

  long _id();

  long account_uid();

  @NonNull
  String device_key();

  @NonNull
  String device_clsid();

  @Nullable
  String room_label();

  @Nullable
  String category_clsid();

  @Nullable
  String label();

  @Nullable
  String picture_key();

  @Nullable
  String prot_clsid();

  @Nullable
  Boolean alarm();

  @Nullable
  Boolean feedback_enabl();

  /**
   * Arguments come in the same order as the columns of CREATE_TABLE, and Mapper relies on this to
   * pass cursor index n as the n-th argument. Two adjacent Strings swapped by mistake would still
   * compile.
   */
  interface Creator<T extends DeviceModel> {
    T create(long _id, long account_uid, @NonNull String device_key, @NonNull String device_clsid,
        @Nullable String room_label, @Nullable String category_clsid, @Nullable String label,
        @Nullable String picture_key, @Nullable String prot_clsid, @Nullable Boolean alarm,
        @Nullable Boolean feedback_enabl);
  }

  final class Mapper<T extends DeviceModel> implements RowMapper<T> {
    private final Factory<T> deviceModelFactory;

    public Mapper(Factory<T> deviceModelFactory) {
      this.deviceModelFactory = deviceModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // A flag is true only when the stored integer is exactly 1, so a stored 0 or 2 gives false.
      // NULL gives null rather than false, even though alarm and feedback_enabl default to 0 on
      // insert.
      return deviceModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.getString(2),
          cursor.getString(3),
          cursor.isNull(4) ? null : cursor.getString(4),
          cursor.isNull(5) ? null : cursor.getString(5),
          cursor.isNull(6) ? null : cursor.getString(6),
          cursor.isNull(7) ? null : cursor.getString(7),
          cursor.isNull(8) ? null : cursor.getString(8),
          cursor.isNull(9) ? null : cursor.getInt(9) == 1,
          cursor.isNull(10) ? null : cursor.getInt(10) == 1
      );
    }
  }

  /**
   * The creator is fixed when the Factory is built, and every Mapper it makes reads that creator
   * again for each row.
   */
  final class Factory<T extends DeviceModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    /**
     * Each call builds a new Mapper bound to this Factory, so all of them share the same creator.
     */
    public Mapper<T> selectAllMapper() {
      return new Mapper<T>(this);
    }
  }
}
