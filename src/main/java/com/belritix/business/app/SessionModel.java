/*
 * Turns rows of the session table into objects of a type the caller picks. A Factory holds the
 * caller's Creator and makes Mappers. Each Mapper reads the seven columns of a cursor row by index
 * and passes them to that Creator. Every column is NOT NULL, so nothing here is checked for null
 * and no accessor is nullable.
 */
package com.belritix.business.app;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.sqldelight.RowMapper;

/**
 * Row shape of the session table: the network access and session key of an account.
 */
public interface SessionModel  {
  String TABLE_NAME = "session";

  String _ID = "_id";

  String ACCOUNT_UID = "account_uid";

  String NETWORKACCESSTYPE = "networkAccessType";

  String HOSTNAME = "hostname";

  String PORTWS = "portWS";

  String PORTSOCKET = "portSocket";

  String SESSIONKEY = "sessionKey";

  /**
   * Mapper reads by position in this column order.
   */
  String CREATE_TABLE = ""
      + "CREATE TABLE session (\r\n"
      + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\r\n"
      + "    account_uid INTEGER NOT NULL,\r\n"
      + "    networkAccessType TEXT NOT NULL,\r\n"
      + "    hostname TEXT NOT NULL,\r\n"
      + "    portWS TEXT NOT NULL,\r\n"
      + "    portSocket TEXT NOT NULL,\r\n"
      + "    sessionKey TEXT NOT NULL\r\n"
      + ")";

  long _id();

  long account_uid();

  @NonNull
  String networkAccessType();

  @NonNull
  String hostname();

  /**
   * Both port columns are TEXT, so they come back as strings such as "8443". Any numeric use needs
   * parsing by the caller.
   */
  @NonNull
  String portWS();

  @NonNull
  String portSocket();

  @NonNull
  String sessionKey();

  /**
   * Five String parameters in a row, in column order. Swapping any two still compiles, so the
   * order must match CREATE_TABLE.
   */
  interface Creator<T extends SessionModel> {
    T create(long _id, long account_uid, @NonNull String networkAccessType,
        @NonNull String hostname, @NonNull String portWS, @NonNull String portSocket,
        @NonNull String sessionKey);
  }

  final class Mapper<T extends SessionModel> implements RowMapper<T> {
    private final Factory<T> sessionModelFactory;

    public Mapper(Factory<T> sessionModelFactory) {
      this.sessionModelFactory = sessionModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // All seven values are read without isNull checks, which relies on the NOT NULL constraints.
      // The port columns use getString to match their TEXT type.
      return sessionModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.getString(2),
          cursor.getString(3),
          cursor.getString(4),
          cursor.getString(5),
          cursor.getString(6)
      );
    }
  }

  final class Factory<T extends SessionModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    public Mapper<T> selectAllMapper() {
      return new Mapper<T>(this);
    }
  }
}
