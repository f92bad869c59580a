/*
 * Describes one row of the account table: a site and user, the server's uuid, access addresses,
 * flags and a list position. The String constants name the columns, and CREATE_TABLE builds the
 * table. Mapper turns the cursor row a query returns into a model by handing every column, in
 * table order, to the Creator held by Factory. Factory.selectAllMapper is therefore meant for
 * queries that return all sixteen columns in the order CREATE_TABLE declares them.
 */
package com.belritix.business.app;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.sqldelight.RowMapper;

/**
 * Row shape of the account table: a site and user with the server's uuid and its addresses.
 */
public interface AccountModel  {
  String TABLE_NAME = "account";

  String _ID = "_id";

  String SITE_KEY = "site_key";

  String SITE_LABEL = "site_label";

  String SITE_PICTURE_KEY = "site_picture_key";

  String USER_KEY = "user_key";

  String USER_NAME = "user_name";

  String USER_PICTURE_KEY = "user_picture_key";

  String SERVER_UUID = "server_uuid";

  String EASYLIFEENABLED = "easylifeEnabled";

  String AUTOCONNECT = "autoconnect";

  String FAVORITE = "favorite";

  String INTERNALACCESS = "internalAccess";

  String EXTERNALACCESS = "externalAccess";

  String EXTERNALPORT = "externalPort";

  String PASSWORD = "password";

  String POSITION = "position";

  /**
   * Mapper reads by position in this column order.
   */
  String CREATE_TABLE = ""
      + "CREATE TABLE account (\r\n"
      + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\r\n"
      + "    site_key TEXT NOT NULL,\r\n"
      + "    site_label TEXT,\r\n"
      + "    site_picture_key TEXT,\r\n"
      + "    user_key TEXT NOT NULL,\r\n"
      + "    user_name TEXT,\r\n"
      + "    user_picture_key TEXT,\r\n"
      + "    server_uuid TEXT,\r\n"
      + "    easylifeEnabled INTEGER DEFAULT 0,\r\n"
      + "    autoconnect INTEGER DEFAULT 0,\r\n"
      + "    favorite INTEGER DEFAULT 0,\r\n"
      + "    internalAccess TEXT,\r\n"
      + "    externalAccess TEXT,\r\n"
      + "    externalPort TEXT,\r\n"
      + "    password TEXT,\r\n"
      + "    position INTEGER\r\n"
      + ")";

  /**
   * Filled by SQLite's AUTOINCREMENT, so a row's id is never handed out again, even after that row
   * is deleted.
   */
  long _id();

  @NonNull
  String site_key();

  @Nullable
  String site_label();

  @Nullable
  String site_picture_key();

  @NonNull
  String user_key();

  @Nullable
  String user_name();

  @Nullable
  String user_picture_key();

  @Nullable
  String server_uuid();

  /**
   * Stored as an INTEGER that defaults to 0; Mapper reads 1 as true, any other number as false,
   * and SQL NULL as null.
   */
  @Nullable
  Boolean easylifeEnabled();

  @Nullable
  Boolean autoconnect();

  @Nullable
  Boolean favorite();

  @Nullable
  String internalAccess();

  @Nullable
  String externalAccess();

  @Nullable
  String externalPort();

  @Nullable
  String password();

  /**
   * Null when the row was stored without a position, because the column has no default.
   */
  @Nullable
  Long position();

  /**
   * The parameters follow the column order exactly, so Mapper can pass cursor columns 0 to 15
   * straight through; an implementation builds the concrete row type from them.
   */
  interface Creator<T extends AccountModel> {
    T create(long _id, @NonNull String site_key, @Nullable String site_label,
        @Nullable String site_picture_key, @NonNull String user_key, @Nullable String user_name,
        @Nullable String user_picture_key, @Nullable String server_uuid,
        @Nullable Boolean easylifeEnabled, @Nullable Boolean autoconnect,
        @Nullable Boolean favorite, @Nullable String internalAccess,
        @Nullable String externalAccess, @Nullable String externalPort, @Nullable String password,
        @Nullable Long position);
  }

  final class Mapper<T extends AccountModel> implements RowMapper<T> {
    private final Factory<T> accountModelFactory;

    public Mapper(Factory<T> accountModelFactory) {
      this.accountModelFactory = accountModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // Columns 0, 1 and 4 are read without a null check because the table declares them NOT NULL.
      // Every other column becomes null when the cursor holds SQL NULL.
      return accountModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getString(1),
          cursor.isNull(2) ? null : cursor.getString(2),
          cursor.isNull(3) ? null : cursor.getString(3),
          cursor.getString(4),
          cursor.isNull(5) ? null : cursor.getString(5),
          cursor.isNull(6) ? null : cursor.getString(6),
          cursor.isNull(7) ? null : cursor.getString(7),
          cursor.isNull(8) ? null : cursor.getInt(8) == 1,
          cursor.isNull(9) ? null : cursor.getInt(9) == 1,
          cursor.isNull(10) ? null : cursor.getInt(10) == 1,
          cursor.isNull(11) ? null : cursor.getString(11),
          cursor.isNull(12) ? null : cursor.getString(12),
          cursor.isNull(13) ? null : cursor.getString(13),
          cursor.isNull(14) ? null : cursor.getString(14),
          cursor.isNull(15) ? null : cursor.getLong(15)
      );
    }
  }

  /**
   * Couples a Creator with the mappers that use it, so each query's Mapper builds rows of the same
   * concrete type T.
   */
  final class Factory<T extends AccountModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    public Mapper<T> selectAllMapper() {
      return new Mapper<T>(this);
    }
  }
}
