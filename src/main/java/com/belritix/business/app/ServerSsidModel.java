/*
 * Maps the serverssid table, which links a server id and an SSID id with an optional
 * ConnectionType, to and from SQLite on Android. The model interface exposes one accessor per
 * column, and a caller-supplied Creator builds the concrete row objects. Factory holds that
 * Creator and the ColumnAdapter that turns a ConnectionType into its stored string and back.
 * Mapper uses both to read cursor rows, and InsertRow and Marshal use the adapter to write.
 * Compiled statements bind values into precompiled SQL, while the Factory methods build
 * SqlDelightStatement text with the numeric values inlined.
 */
package com.belritix.business.app;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.sqldelight.ColumnAdapter;
import com.squareup.sqldelight.RowMapper;
import com.squareup.sqldelight.SqlDelightCompiledStatement;
import com.squareup.sqldelight.SqlDelightStatement;

import data.server.ConnectionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface ServerSsidModel  {
  String TABLE_NAME = "serverssid";

  String _ID = "_id";

  String SERVER_UID = "server_uid";

  String SSID_UID = "ssid_uid";

  String CONNECTION_TYPE = "connection_type";

  /**
   * _id is AUTOINCREMENT, so SQLite does not reuse ids of deleted rows. The -1 defaults apply only
   * when an insert leaves the column out; the inserts below always list it, so a null value is
   * stored as NULL and not as -1.
   */
  String CREATE_TABLE = ""
      + "CREATE TABLE serverssid (\r\n"
      + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\r\n"
      + "    server_uid INTEGER DEFAULT -1,\r\n"
      + "    ssid_uid INTEGER DEFAULT -1,\r\n"
      + "    connection_type TEXT\r\n"
      + ")";

  long _id();

  @Nullable
  Long server_uid();

  @Nullable
  Long ssid_uid();

  @Nullable
  ConnectionType connection_type();

  /**
   * Callers supply this so Mapper can build their own row type without this interface knowing the
   * concrete class.
   */
  interface Creator<T extends ServerSsidModel> {
    T create(long _id, @Nullable Long server_uid, @Nullable Long ssid_uid,
        @Nullable ConnectionType connection_type);
  }

  final class InsertRow extends SqlDelightCompiledStatement.Insert {
    private final Factory<? extends ServerSsidModel> serverSsidModelFactory;

    public InsertRow(SQLiteDatabase database,
        Factory<? extends ServerSsidModel> serverSsidModelFactory) {
      // The SQL is compiled once per InsertRow, so one instance can be bound and run many times on
      // the same database.
      super("serverssid", database.compileStatement(""
          + "INSERT INTO serverssid(_id,\r\n"
          + "    server_uid,\r\n"
          + "    ssid_uid,\r\n"
          + "    connection_type)\r\n"
          + "VALUES (?, ?, ?, ?)"));
      this.serverSsidModelFactory = serverSsidModelFactory;
    }

    public void bind(long _id, @Nullable Long server_uid, @Nullable Long ssid_uid,
        @Nullable ConnectionType connection_type) {
      // Bind positions 1 to 4 follow the column order of the INSERT. A null argument binds SQL
      // NULL and overrides the column default.
      program.bindLong(1, _id);
      if (server_uid == null) {
        program.bindNull(2);
      } else {
        program.bindLong(2, server_uid);
      }
      if (ssid_uid == null) {
        program.bindNull(3);
      } else {
        program.bindLong(3, ssid_uid);
      }
      if (connection_type == null) {
        program.bindNull(4);
      } else {
        // The adapter comes from the factory passed to the constructor, so writes use the same
        // encoding that Mapper decodes on reads.
        program.bindString(4, serverSsidModelFactory.connection_typeAdapter.encode(connection_type));
      }
    }
  }

  final class DeleteRow extends SqlDelightCompiledStatement.Delete {
    public DeleteRow(SQLiteDatabase database) {
      super("serverssid", database.compileStatement(""
          + "DELETE FROM serverssid WHERE _id = ?"));
    }

    public void bind(long _id) {
      program.bindLong(1, _id);
    }
  }

  final class DeleteAllByServerId extends SqlDelightCompiledStatement.Delete {
    public DeleteAllByServerId(SQLiteDatabase database) {
      super("serverssid", database.compileStatement(""
          + "DELETE FROM serverssid WHERE server_uid = ?"));
    }

    /**
     * A null argument makes the condition server_uid = NULL, which SQL never treats as true, so no
     * rows are deleted.
     */
    public void bind(@Nullable Long server_uid) {
      if (server_uid == null) {
        program.bindNull(1);
      } else {
        program.bindLong(1, server_uid);
      }
    }
  }

  final class DeleteAllBySsidId extends SqlDelightCompiledStatement.Delete {
    public DeleteAllBySsidId(SQLiteDatabase database) {
      super("serverssid", database.compileStatement(""
          + "DELETE FROM serverssid WHERE ssid_uid = ?"));
    }

    /**
     * A null ssid_uid likewise matches no rows, because comparing with NULL never yields true.
     */
    public void bind(@Nullable Long ssid_uid) {
      if (ssid_uid == null) {
        program.bindNull(1);
      } else {
        program.bindLong(1, ssid_uid);
      }
    }
  }

  /**
   * Collects column values in one ContentValues, which each setter updates and returns this for
   * chaining. asContentValues hands out that same instance, not a copy.
   */
  final class Marshal {
    protected final ContentValues contentValues = new ContentValues();

    private final ColumnAdapter<ConnectionType, String> connection_typeAdapter;

    Marshal(@Nullable ServerSsidModel copy,
        ColumnAdapter<ConnectionType, String> connection_typeAdapter) {
      this.connection_typeAdapter = connection_typeAdapter;
      // With a model to copy, all four columns are filled from it; with null, the ContentValues
      // starts empty.
      if (copy != null) {
        this._id(copy._id());
        this.server_uid(copy.server_uid());
        this.ssid_uid(copy.ssid_uid());
        this.connection_type(copy.connection_type());
      }
    }

    public ContentValues asContentValues() {
      return contentValues;
    }

    public Marshal _id(long _id) {
      contentValues.put(ServerSsidModel._ID, _id);
      return this;
    }

    public Marshal server_uid(Long server_uid) {
      contentValues.put(ServerSsidModel.SERVER_UID, server_uid);
      return this;
    }

    public Marshal ssid_uid(Long ssid_uid) {
      contentValues.put(ServerSsidModel.SSID_UID, ssid_uid);
      return this;
    }

    /**
     * A null type is written as an explicit NULL entry, so the key is present and the column gets
     * cleared, not left out.
     */
    public Marshal connection_type(@Nullable ConnectionType connection_type) {
      if (connection_type != null) {
        contentValues.put(ServerSsidModel.CONNECTION_TYPE, connection_typeAdapter.encode(connection_type));
      } else {
        contentValues.putNull(ServerSsidModel.CONNECTION_TYPE);
      }
      return this;
    }
  }

  final class Mapper<T extends ServerSsidModel> implements RowMapper<T> {
    private final Factory<T> serverSsidModelFactory;

    public Mapper(Factory<T> serverSsidModelFactory) {
      this.serverSsidModelFactory = serverSsidModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // Columns are read by position 0 to 3, which matches the CREATE TABLE order that SELECT *
      // returns. Each nullable column is checked with isNull first, because getLong on a NULL cell
      // yields 0 rather than null.
      return serverSsidModelFactory.creator.create(
          cursor.getLong(0),
          cursor.isNull(1) ? null : cursor.getLong(1),
          cursor.isNull(2) ? null : cursor.getLong(2),
          cursor.isNull(3) ? null : serverSsidModelFactory.connection_typeAdapter.decode(cursor.getString(3))
      );
    }
  }

  /**
   * Shared by every query and mapper for this table, so one Creator and one adapter decide how
   * rows are built and how connection types are encoded.
   */
  final class Factory<T extends ServerSsidModel> {
    public final Creator<T> creator;

    public final ColumnAdapter<ConnectionType, String> connection_typeAdapter;

    public Factory(Creator<T> creator,
        ColumnAdapter<ConnectionType, String> connection_typeAdapter) {
      this.creator = creator;
      this.connection_typeAdapter = connection_typeAdapter;
    }

    @Deprecated
    public Marshal marshal() {
      return new Marshal(null, connection_typeAdapter);
    }

    @Deprecated
    public Marshal marshal(ServerSsidModel copy) {
      return new Marshal(copy, connection_typeAdapter);
    }

    /**
     * Each statement names serverssid as the only table it touches.
     */
    public SqlDelightStatement selectAll() {
      return new SqlDelightStatement(""
          + "SELECT *\r\n"
          + "FROM serverssid", new String[0], Collections.<String>singleton("serverssid"));
    }

    @Deprecated
    public SqlDelightStatement insertRow(long _id, @Nullable Long server_uid,
        @Nullable Long ssid_uid, @Nullable ConnectionType connection_type) {
      // The ids are written straight into the SQL text. Only the encoded connection type goes in
      // args, as a numbered placeholder. For example, insertRow(5, 2L, null, t) gives VALUES (5,
      // 2, null, ?1) with args holding the one encoded string for t.
      List<String> args = new ArrayList<String>();
      StringBuilder __sqldelight_builder = new StringBuilder();
      __sqldelight_builder.append(""
          + "INSERT INTO serverssid(_id,\r\n"
          + "    server_uid,\r\n"
          + "    ssid_uid,\r\n"
          + "    connection_type)\r\n"
          + "VALUES (");
      __sqldelight_builder.append(_id);
      __sqldelight_builder.append(", ");
      if (server_uid == null) {
        __sqldelight_builder.append("null");
      } else {
        __sqldelight_builder.append(server_uid);
      }
      __sqldelight_builder.append(", ");
      if (ssid_uid == null) {
        __sqldelight_builder.append("null");
      } else {
        __sqldelight_builder.append(ssid_uid);
      }
      __sqldelight_builder.append(", ");
      if (connection_type == null) {
        __sqldelight_builder.append("null");
      } else {
        __sqldelight_builder.append("?").append(args.size() + 1);
        args.add(connection_typeAdapter.encode(connection_type));
      }
      __sqldelight_builder.append(")");
      return new SqlDelightStatement(__sqldelight_builder.toString(), args.toArray(new String[args.size()]),
          Collections.<String>singleton("serverssid"));
    }

    /**
     * The id is part of the SQL text, so args stays empty.
     */
    public SqlDelightStatement selectAllById(long _id) {
      List<String> args = new ArrayList<String>();
      return new SqlDelightStatement(""
          + "SELECT * FROM serverssid WHERE _id = " + _id + "", args.toArray(new String[args.size()]),
          Collections.<String>singleton("serverssid"));
    }

    public SqlDelightStatement selectAllByServerId(@Nullable Long server_uid) {
      List<String> args = new ArrayList<String>();
      StringBuilder __sqldelight_builder = new StringBuilder();
      __sqldelight_builder.append(""
          + "SELECT * FROM serverssid WHERE server_uid = ");
      // A null id produces WHERE server_uid = null, which returns no rows.
      if (server_uid == null) {
        __sqldelight_builder.append("null");
      } else {
        __sqldelight_builder.append(server_uid);
      }
      return new SqlDelightStatement(__sqldelight_builder.toString(), args.toArray(new String[args.size()]),
          Collections.<String>singleton("serverssid"));
    }

    public SqlDelightStatement selectAllBySsidId(@Nullable Long ssid_uid) {
      List<String> args = new ArrayList<String>();
      StringBuilder __sqldelight_builder = new StringBuilder();
      __sqldelight_builder.append(""
          + "SELECT * FROM serverssid WHERE ssid_uid = ");
      // As with the server query, a null SSID id returns no rows.
      if (ssid_uid == null) {
        __sqldelight_builder.append("null");
      } else {
        __sqldelight_builder.append(ssid_uid);
      }
      return new SqlDelightStatement(__sqldelight_builder.toString(), args.toArray(new String[args.size()]),
          Collections.<String>singleton("serverssid"));
    }

    @Deprecated
    public SqlDelightStatement deleteRow(long _id) {
      List<String> args = new ArrayList<String>();
      return new SqlDelightStatement(""
          + "DELETE FROM serverssid WHERE _id = " + _id + "", args.toArray(new String[args.size()]),
          Collections.<String>singleton("serverssid"));
    }

    @Deprecated
    public SqlDelightStatement deleteAllByServerId(@Nullable Long server_uid) {
      List<String> args = new ArrayList<String>();
      StringBuilder __sqldelight_builder = new StringBuilder();
      __sqldelight_builder.append(""
          + "DELETE FROM serverssid WHERE server_uid = ");
      if (server_uid == null) {
        __sqldelight_builder.append("null");
      } else {
        __sqldelight_builder.append(server_uid);
      }
      return new SqlDelightStatement(__sqldelight_builder.toString(), args.toArray(new String[args.size()]),
          Collections.<String>singleton("serverssid"));
    }

    @Deprecated
    public SqlDelightStatement deleteAllBySsidId(@Nullable Long ssid_uid) {
      List<String> args = new ArrayList<String>();
      StringBuilder __sqldelight_builder = new StringBuilder();
      __sqldelight_builder.append(""
          + "DELETE FROM serverssid WHERE ssid_uid = ");
      if (ssid_uid == null) {
        __sqldelight_builder.append("null");
      } else {
        __sqldelight_builder.append(ssid_uid);
      }
      return new SqlDelightStatement(__sqldelight_builder.toString(), args.toArray(new String[args.size()]),
          Collections.<String>singleton("serverssid"));
    }

    /**
     * Every select uses SELECT * on the same table, so each mapper method returns an identical
     * Mapper tied to this factory.
     */
    public Mapper<T> selectAllMapper() {
      return new Mapper<T>(this);
    }

    public Mapper<T> selectAllByIdMapper() {
      return new Mapper<T>(this);
    }

    public Mapper<T> selectAllByServerIdMapper() {
      return new Mapper<T>(this);
    }

    public Mapper<T> selectAllBySsidIdMapper() {
      return new Mapper<T>(this);
    }
  }
}
