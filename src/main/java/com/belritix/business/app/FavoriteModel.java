/*
 * Reads and writes rows of the favorite table. Reading goes through Factory.selectAllMapper: its
 * Mapper takes the five columns of a cursor row by index and passes them to the caller's Creator.
 * Writing goes through Factory.marshal: its Marshal collects column values into ContentValues for
 * an insert or update. Marshal has no _id setter, so the AUTOINCREMENT key picks that value.
 */
package com.belritix.business.app;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.sqldelight.RowMapper;

/**
 * Row shape of the favorite table: one device, group or scenario key marked as favourite for a user
 * access. target_type holds FavoriteCategory.toString() (its code, "1" to "3"); the older app's rows
 * hold the category's name (DEVICE, GROUP, SCENARIO). position -1 means no order.
 */
public interface FavoriteModel  {
  String TABLE_NAME = "favorite";

  String _ID = "_id";

  String ACCESS_UID = "access_uid";

  String TARGET_KEY = "target_key";

  String TARGET_TYPE = "target_type";

  String POSITION = "position";

  /**
   * Mapper reads by position in this column order.
   */
  String CREATE_TABLE = ""
      + "CREATE TABLE favorite (\r\n"
      + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\r\n"
      + "    access_uid INTEGER NOT NULL,\r\n"
      + "    target_key TEXT NOT NULL,\r\n"
      + "    target_type TEXT NOT NULL,\r\n"
      + "    position INTEGER\r\n"
      + ")";

  long _id();

  long access_uid();

  @NonNull
  String target_key();

  @NonNull
  String target_type();

  @Nullable
  Long position();

  interface Creator<T extends FavoriteModel> {
    T create(long _id, long access_uid, @NonNull String target_key, @NonNull String target_type,
        @Nullable Long position);
  }

  /**
   * Each setter stores one column and returns the same Marshal, so calls can be chained. Columns
   * never set stay out of the ContentValues, so an insert gives them their table defaults.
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

    public Marshal access_uid(long access_uid) {
      contentValues.put(FavoriteModel.ACCESS_UID, access_uid);
      return this;
    }

    public Marshal target_key(String target_key) {
      contentValues.put(FavoriteModel.TARGET_KEY, target_key);
      return this;
    }

    public Marshal target_type(String target_type) {
      contentValues.put(FavoriteModel.TARGET_TYPE, target_type);
      return this;
    }

    /**
     * A null position is stored as a key holding null, so the column is written as NULL. The
     * Mapper then reads it back as null, not as -1.
     */
    public Marshal position(Long position) {
      contentValues.put(FavoriteModel.POSITION, position);
      return this;
    }
  }

  final class Mapper<T extends FavoriteModel> implements RowMapper<T> {
    private final Factory<T> favoriteModelFactory;

    public Mapper(Factory<T> favoriteModelFactory) {
      this.favoriteModelFactory = favoriteModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      return favoriteModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.getString(2),
          cursor.getString(3),
          cursor.isNull(4) ? null : cursor.getLong(4)
      );
    }
  }

  final class Factory<T extends FavoriteModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    /**
     * Each call gives a fresh, empty Marshal. Outside this package this is the only way to get
     * one, since the Marshal constructor is package-private.
     */
    public Marshal marshal() {
      return new Marshal();
    }

    public Mapper<T> selectAllMapper() {
      return new Mapper<T>(this);
    }
  }
}
