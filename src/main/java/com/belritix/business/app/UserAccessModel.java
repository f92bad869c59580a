/*
 * Reads and writes rows of the useraccess table. Reading goes through Factory.selectAllMapper: its
 * Mapper takes the fifteen columns of a cursor row by index and passes them to the caller's
 * Creator. Writing goes through Factory.marshal: its Marshal fills ContentValues for an insert or
 * update. Marshal has setters for every column except _id and position, so neither of those two is
 * written through it.
 */
package com.belritix.business.app;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.sqldelight.RowMapper;

/**
 * Row shape of the useraccess table: one user of one site on a server. old_uid holds the site_id
 * of the matching row in the old Site table.
 */
public interface UserAccessModel  {
  String TABLE_NAME = "useraccess";

  String _ID = "_id";

  String OLD_UID = "old_uid";

  String SERVER_UID = "server_uid";

  String SITE_KEY = "site_key";

  String SITE_LABEL = "site_label";

  String SITE_PICTURE_KEY = "site_picture_key";

  String USER_KEY = "user_key";

  String USER_NAME = "user_name";

  String USER_PICTURE_KEY = "user_picture_key";

  String EASYLIFEENABLED = "easylifeEnabled";

  String AUTOCONNECT = "autoconnect";

  String FAVORITE = "favorite";

  String PASSWORD = "password";

  String POSITION = "position";

  String LASTACCESS = "lastAccess";

  /**
   * Mapper reads by position in this column order.
   */
  String CREATE_TABLE = ""
      + "CREATE TABLE useraccess (\r\n"
      + "    _id INTEGER NOT NULL PRIMARY KEY,\r\n"
      + "    old_uid INTEGER DEFAULT -1,\r\n"
      + "    server_uid INTEGER DEFAULT -1,\r\n"
      + "    site_key TEXT NOT NULL,\r\n"
      + "    site_label TEXT,\r\n"
      + "    site_picture_key TEXT,\r\n"
      + "    user_key TEXT NOT NULL,\r\n"
      + "    user_name TEXT,\r\n"
      + "    user_picture_key TEXT,\r\n"
      + "    easylifeEnabled INTEGER DEFAULT 0,\r\n"
      + "    autoconnect INTEGER DEFAULT 0,\r\n"
      + "    favorite INTEGER DEFAULT 0,\r\n"
      + "    password TEXT,\r\n"
      + "    position INTEGER,\r\n"
      + "    lastAccess INTEGER DEFAULT 0\r\n"
      + ")";

  long _id();

  /**
   * Null only when NULL was written explicitly. A row inserted without old_uid gets -1 from the
   * table default, and server_uid behaves the same way.
   */
  @Nullable
  Long old_uid();

  @Nullable
  Long server_uid();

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

  /**
   * Read from an INTEGER column: 1 gives true, any other integer gives false, and NULL gives null.
   * The default 0 therefore reads as false.
   */
  @Nullable
  Boolean easylifeEnabled();

  @Nullable
  Boolean autoconnect();

  @Nullable
  Boolean favorite();

  /**
   * Returned exactly as stored in its TEXT column. This code applies no transformation in either
   * direction.
   */
  @Nullable
  String password();

  /**
   * No table default exists here, so a row inserted without position reads back as null.
   */
  @Nullable
  Long position();

  @Nullable
  Long lastAccess();

  /**
   * Fifteen parameters in column order. Several neighbours share a type, such as site_label and
   * site_picture_key or the three Booleans, so swapped arguments would still compile.
   */
  interface Creator<T extends UserAccessModel> {
    T create(long _id, @Nullable Long old_uid, @Nullable Long server_uid, @NonNull String site_key,
        @Nullable String site_label, @Nullable String site_picture_key, @NonNull String user_key,
        @Nullable String user_name, @Nullable String user_picture_key,
        @Nullable Boolean easylifeEnabled, @Nullable Boolean autoconnect,
        @Nullable Boolean favorite, @Nullable String password, @Nullable Long position,
        @Nullable Long lastAccess);
  }

  /**
   * Builds ContentValues one column at a time. Columns never set are absent, so an insert gives
   * them their defaults and an update leaves them as they are.
   */
  final class Marshal {
    /**
     * asContentValues returns this very object, so setters called after that call still change
     * what the caller holds.
     */
    protected final ContentValues contentValues = new ContentValues();

    Marshal() {
    }

    public ContentValues asContentValues() {
      return contentValues;
    }

    /**
     * A null still adds the column, holding NULL, and that overrides the -1 default. Leave the
     * call out to keep the default.
     */
    public Marshal old_uid(Long old_uid) {
      contentValues.put(UserAccessModel.OLD_UID, old_uid);
      return this;
    }

    public Marshal server_uid(Long server_uid) {
      contentValues.put(UserAccessModel.SERVER_UID, server_uid);
      return this;
    }

    public Marshal site_key(String site_key) {
      contentValues.put(UserAccessModel.SITE_KEY, site_key);
      return this;
    }

    public Marshal site_label(String site_label) {
      contentValues.put(UserAccessModel.SITE_LABEL, site_label);
      return this;
    }

    public Marshal site_picture_key(String site_picture_key) {
      contentValues.put(UserAccessModel.SITE_PICTURE_KEY, site_picture_key);
      return this;
    }

    public Marshal user_key(String user_key) {
      contentValues.put(UserAccessModel.USER_KEY, user_key);
      return this;
    }

    public Marshal user_name(String user_name) {
      contentValues.put(UserAccessModel.USER_NAME, user_name);
      return this;
    }

    public Marshal user_picture_key(String user_picture_key) {
      contentValues.put(UserAccessModel.USER_PICTURE_KEY, user_picture_key);
      return this;
    }

    /**
     * true is written as 1 and false as 0. null goes through putNull, so the column is set to NULL
     * instead of being left out. Mapper reads 1 as true, 0 as false and NULL as null, so every
     * value round-trips.
     */
    public Marshal easylifeEnabled(Boolean easylifeEnabled) {
      if (easylifeEnabled == null) {
        contentValues.putNull(UserAccessModel.EASYLIFEENABLED);
      } else {
        contentValues.put(UserAccessModel.EASYLIFEENABLED, easylifeEnabled ? 1 : 0);
      }
      return this;
    }

    /**
     * Same 1, 0 or NULL encoding as easylifeEnabled.
     */
    public Marshal autoconnect(Boolean autoconnect) {
      if (autoconnect == null) {
        contentValues.putNull(UserAccessModel.AUTOCONNECT);
      } else {
        contentValues.put(UserAccessModel.AUTOCONNECT, autoconnect ? 1 : 0);
      }
      return this;
    }

    /**
     * Same 1, 0 or NULL encoding as easylifeEnabled.
     */
    public Marshal favorite(Boolean favorite) {
      if (favorite == null) {
        contentValues.putNull(UserAccessModel.FAVORITE);
      } else {
        contentValues.put(UserAccessModel.FAVORITE, favorite ? 1 : 0);
      }
      return this;
    }

    public Marshal password(String password) {
      contentValues.put(UserAccessModel.PASSWORD, password);
      return this;
    }

    /**
     * A null writes NULL over the column's default of 0.
     */
    public Marshal lastAccess(Long lastAccess) {
      contentValues.put(UserAccessModel.LASTACCESS, lastAccess);
      return this;
    }
  }

  final class Mapper<T extends UserAccessModel> implements RowMapper<T> {
    private final Factory<T> userAccessModelFactory;

    public Mapper(Factory<T> userAccessModelFactory) {
      this.userAccessModelFactory = userAccessModelFactory;
    }

    /**
     * site_key (index 3) and user_key (index 6) are NOT NULL and are read directly. Every other
     * column after _id is checked with isNull first, so NULL reaches the Creator as null rather
     * than as 0 or false.
     */
    @Override
    public T map(@NonNull Cursor cursor) {
      return userAccessModelFactory.creator.create(
          cursor.getLong(0),
          cursor.isNull(1) ? null : cursor.getLong(1),
          cursor.isNull(2) ? null : cursor.getLong(2),
          cursor.getString(3),
          cursor.isNull(4) ? null : cursor.getString(4),
          cursor.isNull(5) ? null : cursor.getString(5),
          cursor.getString(6),
          cursor.isNull(7) ? null : cursor.getString(7),
          cursor.isNull(8) ? null : cursor.getString(8),
          cursor.isNull(9) ? null : cursor.getInt(9) == 1,
          cursor.isNull(10) ? null : cursor.getInt(10) == 1,
          cursor.isNull(11) ? null : cursor.getInt(11) == 1,
          cursor.isNull(12) ? null : cursor.getString(12),
          cursor.isNull(13) ? null : cursor.getLong(13),
          cursor.isNull(14) ? null : cursor.getLong(14)
      );
    }
  }

  final class Factory<T extends UserAccessModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    /**
     * Each call gives a fresh, empty Marshal, so values set for one row never leak into the next.
     */
    public Marshal marshal() {
      return new Marshal();
    }

    /**
     * A new Mapper per call, all bound to this Factory's creator.
     */
    public Mapper<T> selectAllMapper() {
      return new Mapper<T>(this);
    }
  }
}
