/*
 * Reads and writes rows of the server table. Reading goes through Factory.selectAllMapper: its
 * Mapper takes the thirteen columns of a cursor row by index and passes them to the caller's
 * Creator. Writing goes through Factory.marshal: its Marshal collects column values into
 * ContentValues for an insert or update. Marshal has no _id setter, so on insert SQLite chooses
 * the INTEGER PRIMARY KEY value itself. Without AUTOINCREMENT, the id of a deleted row may be
 * handed out again.
 */
package com.belritix.business.app;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.sqldelight.RowMapper;

/**
 * Row shape of the server table: one box, found by discovery or typed in, with its addresses and
 * ports.
 */
public interface ServerModel  {
  String TABLE_NAME = "server";

  String _ID = "_id";

  String UUID = "uuid";

  String CUSTOMLABEL = "customLabel";

  String HOSTNAME = "hostName";

  String LOCALHOSTADDRESS = "localHostAddress";

  String DISTANTHOSTADDRESS = "distantHostAddress";

  String DISTANTPORTSOCKET = "distantPortSocket";

  String DISTANTPORTWEBSERVICE = "distantPortWebService";

  String HARDWARETYPE = "hardwareType";

  String OSTYPE = "osType";

  String SOFTWARETYPE = "softwareType";

  String PINNED = "pinned";

  String LASTACCESS = "lastAccess";

  /**
   * Mapper reads by position in this column order.
   */
  String CREATE_TABLE = ""
      + "CREATE TABLE server (\r\n"
      + "    _id INTEGER NOT NULL PRIMARY KEY,\r\n"
      + "    uuid TEXT,\r\n"
      + "    customLabel TEXT,\r\n"
      + "    hostName TEXT,\r\n"
      + "    localHostAddress TEXT,\r\n"
      + "    distantHostAddress TEXT,\r\n"
      + "    distantPortSocket INTEGER DEFAULT 8090,\r\n"
      + "    distantPortWebService INTEGER DEFAULT 8443,\r\n"
      + "    hardwareType INTEGER,\r\n"
      + "    osType INTEGER,\r\n"
      + "    softwareType INTEGER,\r\n"
      + "    pinned INTEGER DEFAULT 0,\r\n"
      + "    lastAccess INTEGER DEFAULT 0\r\n"
      + ")";

  long _id();

  @Nullable
  String uuid();

  @Nullable
  String customLabel();

  @Nullable
  String hostName();

  @Nullable
  String localHostAddress();

  @Nullable
  String distantHostAddress();

  /**
   * Null only when NULL was written explicitly. A row inserted without this column gets 8090 from
   * the table default, and distantPortWebService gets 8443 in the same way.
   */
  @Nullable
  Long distantPortSocket();

  @Nullable
  Long distantPortWebService();

  @Nullable
  Long hardwareType();

  @Nullable
  Long osType();

  @Nullable
  Long softwareType();

  /**
   * Read from an INTEGER column: 1 gives true, any other stored integer gives false, and NULL
   * gives null.
   */
  @Nullable
  Boolean pinned();

  @Nullable
  Long lastAccess();

  /**
   * The parameters follow the column order of CREATE_TABLE. Five adjacent Strings and five
   * adjacent Longs mean a swapped argument would still compile.
   */
  interface Creator<T extends ServerModel> {
    T create(long _id, @Nullable String uuid, @Nullable String customLabel,
        @Nullable String hostName, @Nullable String localHostAddress,
        @Nullable String distantHostAddress, @Nullable Long distantPortSocket,
        @Nullable Long distantPortWebService, @Nullable Long hardwareType, @Nullable Long osType,
        @Nullable Long softwareType, @Nullable Boolean pinned, @Nullable Long lastAccess);
  }

  /**
   * Builds ContentValues one column at a time. Columns never set are absent, so an insert gives
   * them their defaults and an update leaves them as they are.
   */
  final class Marshal {
    /**
     * asContentValues returns this very object, so setter calls made later still change what a
     * caller already holds.
     */
    protected final ContentValues contentValues = new ContentValues();

    Marshal() {
    }

    public ContentValues asContentValues() {
      return contentValues;
    }

    public Marshal uuid(String uuid) {
      contentValues.put(ServerModel.UUID, uuid);
      return this;
    }

    public Marshal customLabel(String customLabel) {
      contentValues.put(ServerModel.CUSTOMLABEL, customLabel);
      return this;
    }

    public Marshal hostName(String hostName) {
      contentValues.put(ServerModel.HOSTNAME, hostName);
      return this;
    }

    public Marshal localHostAddress(String localHostAddress) {
      contentValues.put(ServerModel.LOCALHOSTADDRESS, localHostAddress);
      return this;
    }

    public Marshal distantHostAddress(String distantHostAddress) {
      contentValues.put(ServerModel.DISTANTHOSTADDRESS, distantHostAddress);
      return this;
    }

    /**
     * Passing null still adds the column, holding NULL, and that overrides the 8090 default on
     * insert. To keep the default, do not call this setter.
     */
    public Marshal distantPortSocket(Long distantPortSocket) {
      contentValues.put(ServerModel.DISTANTPORTSOCKET, distantPortSocket);
      return this;
    }

    public Marshal distantPortWebService(Long distantPortWebService) {
      contentValues.put(ServerModel.DISTANTPORTWEBSERVICE, distantPortWebService);
      return this;
    }

    public Marshal hardwareType(Long hardwareType) {
      contentValues.put(ServerModel.HARDWARETYPE, hardwareType);
      return this;
    }

    public Marshal osType(Long osType) {
      contentValues.put(ServerModel.OSTYPE, osType);
      return this;
    }

    public Marshal softwareType(Long softwareType) {
      contentValues.put(ServerModel.SOFTWARETYPE, softwareType);
      return this;
    }

    /**
     * A Boolean is written as 1 or 0, which matches how Mapper reads it back. null goes through
     * putNull, so the column is present as NULL rather than left out: an insert then stores NULL
     * instead of the default 0.
     */
    public Marshal pinned(Boolean pinned) {
      if (pinned == null) {
        contentValues.putNull(ServerModel.PINNED);
      } else {
        contentValues.put(ServerModel.PINNED, pinned ? 1 : 0);
      }
      return this;
    }

    /**
     * As with the ports, a null here writes NULL over the column's default of 0.
     */
    public Marshal lastAccess(Long lastAccess) {
      contentValues.put(ServerModel.LASTACCESS, lastAccess);
      return this;
    }
  }

  final class Mapper<T extends ServerModel> implements RowMapper<T> {
    private final Factory<T> serverModelFactory;

    public Mapper(Factory<T> serverModelFactory) {
      this.serverModelFactory = serverModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // Nullable columns are checked with isNull first, because getLong and getInt return
      // primitives and cannot express NULL. Only _id at index 0 is read without a check, since it
      // is NOT NULL.
      return serverModelFactory.creator.create(
          cursor.getLong(0),
          cursor.isNull(1) ? null : cursor.getString(1),
          cursor.isNull(2) ? null : cursor.getString(2),
          cursor.isNull(3) ? null : cursor.getString(3),
          cursor.isNull(4) ? null : cursor.getString(4),
          cursor.isNull(5) ? null : cursor.getString(5),
          cursor.isNull(6) ? null : cursor.getLong(6),
          cursor.isNull(7) ? null : cursor.getLong(7),
          cursor.isNull(8) ? null : cursor.getLong(8),
          cursor.isNull(9) ? null : cursor.getLong(9),
          cursor.isNull(10) ? null : cursor.getLong(10),
          cursor.isNull(11) ? null : cursor.getInt(11) == 1,
          cursor.isNull(12) ? null : cursor.getLong(12)
      );
    }
  }

  final class Factory<T extends ServerModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    /**
     * Each call gives a fresh, empty Marshal. Reusing one for a second row would carry along every
     * value set for the first.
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
