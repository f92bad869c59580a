/*
 * Maps the ssid table, which holds a required name and an optional prioritized server id per SSID,
 * to and from SQLite. Factory holds the caller's Creator, and Mapper uses it to turn cursor rows
 * into model objects. InsertRow and DeleteRow bind values into precompiled statements. Marshal
 * fills ContentValues, and the Factory methods build SqlDelightStatement text for selects, inserts
 * and deletes.
 */
package com.belritix.business.app;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.sqldelight.RowMapper;
import com.squareup.sqldelight.SqlDelightCompiledStatement;
import com.squareup.sqldelight.SqlDelightStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface SsidModel  {
  String TABLE_NAME = "ssid";

  String _ID = "_id";

  String NAME = "name";

  String PRIORIZED_SERVER_UID = "priorized_server_uid";

  /**
   * _id is a plain INTEGER PRIMARY KEY without AUTOINCREMENT. The -1 default for
   * priorized_server_uid applies only when an insert leaves the column out, and both inserts here
   * always list it.
   */
  String CREATE_TABLE = ""
      + "CREATE TABLE ssid (\r\n"
      + "    _id INTEGER NOT NULL PRIMARY KEY,\r\n"
      + "    name TEXT NOT NULL,\r\n"
      + "    priorized_server_uid INTEGER DEFAULT -1\r\n"
      + ")";

  long _id();

  @NonNull
  String name();

  @Nullable
  Long priorized_server_uid();

  interface Creator<T extends SsidModel> {
    T create(long _id, @NonNull String name, @Nullable Long priorized_server_uid);
  }

  final class InsertRow extends SqlDelightCompiledStatement.Insert {
    public InsertRow(SQLiteDatabase database) {
      super("ssid", database.compileStatement(""
          + "INSERT INTO ssid(_id,\r\n"
          + "    name,\r\n"
          + "    priorized_server_uid)\r\n"
          + "VALUES (?, ?, ?)"));
    }

    /**
     * name is bound as a string with no null branch, matching the NOT NULL column. A null
     * priorized_server_uid binds SQL NULL, not the -1 default.
     */
    public void bind(long _id, @NonNull String name, @Nullable Long priorized_server_uid) {
      program.bindLong(1, _id);
      program.bindString(2, name);
      if (priorized_server_uid == null) {
        program.bindNull(3);
      } else {
        program.bindLong(3, priorized_server_uid);
      }
    }
  }

  final class DeleteRow extends SqlDelightCompiledStatement.Delete {
    public DeleteRow(SQLiteDatabase database) {
      super("ssid", database.compileStatement(""
          + "DELETE FROM ssid WHERE _id = ?"));
    }

    public void bind(long _id) {
      program.bindLong(1, _id);
    }
  }

  /**
   * Setters write into one shared ContentValues and return this, and asContentValues returns that
   * same instance.
   */
  final class Marshal {
    protected final ContentValues contentValues = new ContentValues();

    Marshal(@Nullable SsidModel copy) {
      // A given model fills all three columns; null leaves the ContentValues empty so the caller
      // sets only the columns it needs.
      if (copy != null) {
        this._id(copy._id());
        this.name(copy.name());
        this.priorized_server_uid(copy.priorized_server_uid());
      }
    }

    public ContentValues asContentValues() {
      return contentValues;
    }

    public Marshal _id(long _id) {
      contentValues.put(SsidModel._ID, _id);
      return this;
    }

    public Marshal name(String name) {
      contentValues.put(SsidModel.NAME, name);
      return this;
    }

    public Marshal priorized_server_uid(Long priorized_server_uid) {
      contentValues.put(SsidModel.PRIORIZED_SERVER_UID, priorized_server_uid);
      return this;
    }
  }

  final class Mapper<T extends SsidModel> implements RowMapper<T> {
    private final Factory<T> ssidModelFactory;

    public Mapper(Factory<T> ssidModelFactory) {
      this.ssidModelFactory = ssidModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // The columns are read by position in CREATE TABLE order. name is read without an isNull
      // check because the schema forbids NULL there. priorized_server_uid is checked first,
      // because getLong on a NULL cell gives 0.
      return ssidModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getString(1),
          cursor.isNull(2) ? null : cursor.getLong(2)
      );
    }
  }

  final class Factory<T extends SsidModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    @Deprecated
    public Marshal marshal() {
      return new Marshal(null);
    }

    @Deprecated
    public Marshal marshal(SsidModel copy) {
      return new Marshal(copy);
    }

    public SqlDelightStatement selectAll() {
      return new SqlDelightStatement(""
          + "SELECT *\r\n"
          + "FROM ssid", new String[0], Collections.<String>singleton("ssid"));
    }

    @Deprecated
    public SqlDelightStatement insertRow(long _id, @NonNull String name,
        @Nullable Long priorized_server_uid) {
      // _id and the server id are written into the SQL text, while name goes through a numbered
      // placeholder. For example, insertRow(3, n, 7L) yields VALUES (3, ?1, 7) with args holding
      // n.
      List<String> args = new ArrayList<String>();
      StringBuilder __sqldelight_builder = new StringBuilder();
      __sqldelight_builder.append(""
          + "INSERT INTO ssid(_id,\r\n"
          + "    name,\r\n"
          + "    priorized_server_uid)\r\n"
          + "VALUES (");
      __sqldelight_builder.append(_id);
      __sqldelight_builder.append(", ");
      __sqldelight_builder.append("?").append(args.size() + 1);
      args.add(name);
      __sqldelight_builder.append(", ");
      if (priorized_server_uid == null) {
        __sqldelight_builder.append("null");
      } else {
        __sqldelight_builder.append(priorized_server_uid);
      }
      __sqldelight_builder.append(")");
      return new SqlDelightStatement(__sqldelight_builder.toString(), args.toArray(new String[args.size()]),
          Collections.<String>singleton("ssid"));
    }

    /**
     * The id is concatenated into the SQL text, so no bind arguments are passed.
     */
    public SqlDelightStatement selectAllById(long _id) {
      List<String> args = new ArrayList<String>();
      return new SqlDelightStatement(""
          + "SELECT * FROM ssid WHERE _id = " + _id + "", args.toArray(new String[args.size()]),
          Collections.<String>singleton("ssid"));
    }

    @Deprecated
    public SqlDelightStatement deleteRow(long _id) {
      List<String> args = new ArrayList<String>();
      return new SqlDelightStatement(""
          + "DELETE FROM ssid WHERE _id = " + _id + "", args.toArray(new String[args.size()]),
          Collections.<String>singleton("ssid"));
    }

    /**
     * Both selects use SELECT * on ssid, so each method returns an equivalent Mapper tied to this
     * factory.
     */
    public Mapper<T> selectAllMapper() {
      return new Mapper<T>(this);
    }

    public Mapper<T> selectAllByIdMapper() {
      return new Mapper<T>(this);
    }
  }
}
