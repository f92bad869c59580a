/*
 * Turns rows of the device_action table into objects of a type the caller picks. The caller wraps
 * its own Creator in a Factory and gets a Mapper from selectAllMapper. That Mapper is a SQLDelight
 * RowMapper: for each cursor row it reads the five columns by index and passes them to the
 * Creator, which builds the instance.
 */
package com.belritix.business.app;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.sqldelight.RowMapper;

/**
 * Row shape of the device_action table: an action a device offers.
 */
public interface ActionModel  {
  String TABLE_NAME = "device_action";

  String _ID = "_id";

  String PROP_CLSID = "prop_clsid";

  String ACTION_CLSID = "action_clsid";

  String LABEL = "label";

  String DEVICE_ID = "device_id";

  /**
   * Mapper reads by position in this column order.
   */
  String CREATE_TABLE = ""
      + "CREATE TABLE device_action (\r\n"
      + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\r\n"
      + "    prop_clsid TEXT,\r\n"
      + "    action_clsid TEXT NOT NULL,\r\n"
      + "    label TEXT,\r\n"
      + "    device_id INTEGER NOT NULL)";

  long _id();

  @Nullable
  String prop_clsid();

  @NonNull
  String action_clsid();

  @Nullable
  String label();

  long device_id();

  /**
   * The parameters follow the table's column order, which is also the order in which Mapper passes
   * cursor values.
   */
  interface Creator<T extends ActionModel> {
    T create(long _id, @Nullable String prop_clsid, @NonNull String action_clsid,
        @Nullable String label, long device_id);
  }

  final class Mapper<T extends ActionModel> implements RowMapper<T> {
    private final Factory<T> actionModelFactory;

    public Mapper(Factory<T> actionModelFactory) {
      this.actionModelFactory = actionModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // Only prop_clsid and label (indexes 1 and 3) are checked with isNull, so SQL NULL reaches
      // the Creator as Java null. action_clsid and device_id are NOT NULL and are read directly.
      return actionModelFactory.creator.create(
          cursor.getLong(0),
          cursor.isNull(1) ? null : cursor.getString(1),
          cursor.getString(2),
          cursor.isNull(3) ? null : cursor.getString(3),
          cursor.getLong(4)
      );
    }
  }

  final class Factory<T extends ActionModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    public Mapper<T> selectAllMapper() {
      return new Mapper<T>(this);
    }
  }
}
