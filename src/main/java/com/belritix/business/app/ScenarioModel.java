/*
 * Turns rows of the scenario table into objects of a type the caller picks. A Factory holds the
 * caller's Creator and makes Mappers. Each Mapper reads the twenty columns of a cursor row by
 * index and hands them to that Creator in the same order. There is no Marshal here, so this
 * interface only reads rows. Text columns come back as Strings and the seven INTEGER flag columns
 * become Booleans. Besides the two ids, only site_key and label must be present.
 */
package com.belritix.business.app;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.sqldelight.RowMapper;

/**
 * Row shape of the scenario table: a box scenario of an account.
 */
public interface ScenarioModel  {
  String TABLE_NAME = "scenario";

  String _ID = "_id";

  String ACCOUNT_UID = "account_uid";

  String SITE_KEY = "site_key";

  String USER_KEY = "user_key";

  String ACTIVATED = "activated";

  String DISABLE_AUTH = "disable_auth";

  String ENABLE_AUTH = "enable_auth";

  String LABEL = "label";

  String LAST_EXEC = "last_exec";

  String NEXT_EXE_DATE = "next_exe_date";

  String PICTURE_KEY = "picture_key";

  String RESUME = "resume";

  String SCENARIO_CLSID = "scenario_clsid";

  String SCENARIO_KEY = "scenario_key";

  String START_TYPE = "start_type";

  String TRIGGER_KEY = "trigger_key";

  String FAVORITE = "favorite";

  String LIVINGSCENARIO = "livingScenario";

  String VISIBLE = "visible";

  String OUTDATED = "outdated";

  /**
   * Mapper reads by position in this column order.
   */
  String CREATE_TABLE = ""
      + "CREATE TABLE scenario (\r\n"
      + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\r\n"
      + "    account_uid INTEGER NOT NULL,\r\n"
      + "    site_key TEXT NOT NULL,\r\n"
      + "    user_key TEXT,\r\n"
      + "    activated INTEGER DEFAULT 0,\r\n"
      + "    disable_auth INTEGER DEFAULT 0,\r\n"
      + "    enable_auth INTEGER DEFAULT 0,\r\n"
      + "    label TEXT NOT NULL,\r\n"
      + "    last_exec TEXT,\r\n"
      + "    next_exe_date TEXT,\r\n"
      + "    picture_key TEXT,\r\n"
      + "    resume TEXT,\r\n"
      + "    scenario_clsid TEXT,\r\n"
      + "    scenario_key TEXT,\r\n"
      + "    start_type TEXT,\r\n"
      + "    trigger_key TEXT,\r\n"
      + "    favorite INTEGER DEFAULT 0,\r\n"
      + "    livingScenario INTEGER DEFAULT 0,\r\n"
      + "    visible INTEGER DEFAULT 0,\r\n"
      + "    outdated INTEGER DEFAULT 0\r\n"
      + ")";

  long _id();

  long account_uid();

  @NonNull
  String site_key();

  @Nullable
  String user_key();

  @Nullable
  Boolean activated();

  @Nullable
  Boolean disable_auth();

  @Nullable
  Boolean enable_auth();

  @NonNull
  String label();

  /**
   * last_exec and next_exe_date are TEXT columns and come back as the raw stored strings. Nothing
   * here parses them as dates.
   */
  @Nullable
  String last_exec();

  @Nullable
  String next_exe_date();

  @Nullable
  String picture_key();

  @Nullable
  String resume();

  @Nullable
  String scenario_clsid();

  @Nullable
  String scenario_key();

  @Nullable
  String start_type();

  @Nullable
  String trigger_key();

  /**
   * Like every flag column here, favorite defaults to 0 on insert, so a row that never set it
   * reads back as false rather than null.
   */
  @Nullable
  Boolean favorite();

  @Nullable
  Boolean livingScenario();

  @Nullable
  Boolean visible();

  @Nullable
  Boolean outdated();

  /**
   * Twenty parameters in table column order. Swapping two arguments of the same type, such as two
   * Strings or two Booleans, still compiles, so this order must stay in step with CREATE_TABLE and
   * Mapper.
   */
  interface Creator<T extends ScenarioModel> {
    T create(long _id, long account_uid, @NonNull String site_key, @Nullable String user_key,
        @Nullable Boolean activated, @Nullable Boolean disable_auth, @Nullable Boolean enable_auth,
        @NonNull String label, @Nullable String last_exec, @Nullable String next_exe_date,
        @Nullable String picture_key, @Nullable String resume, @Nullable String scenario_clsid,
        @Nullable String scenario_key, @Nullable String start_type, @Nullable String trigger_key,
        @Nullable Boolean favorite, @Nullable Boolean livingScenario, @Nullable Boolean visible,
        @Nullable Boolean outdated);
  }

  final class Mapper<T extends ScenarioModel> implements RowMapper<T> {
    private final Factory<T> scenarioModelFactory;

    public Mapper(Factory<T> scenarioModelFactory) {
      this.scenarioModelFactory = scenarioModelFactory;
    }

    /**
     * Reads indexes 0 to 19 and expects the cursor's columns to be exactly those of CREATE_TABLE,
     * as from selecting every column of this table. A query with one column fewer or reordered
     * would shift every later value into the wrong argument.
     */
    @Override
    public T map(@NonNull Cursor cursor) {
      // The flags at indexes 4 to 6 and 16 to 19 map 1 to true, any other stored integer to false,
      // and NULL to null. For example, activated stored as 0 by its DEFAULT gives false. site_key
      // (index 2) and label (index 7) are NOT NULL and skip the isNull check.
      return scenarioModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.getString(2),
          cursor.isNull(3) ? null : cursor.getString(3),
          cursor.isNull(4) ? null : cursor.getInt(4) == 1,
          cursor.isNull(5) ? null : cursor.getInt(5) == 1,
          cursor.isNull(6) ? null : cursor.getInt(6) == 1,
          cursor.getString(7),
          cursor.isNull(8) ? null : cursor.getString(8),
          cursor.isNull(9) ? null : cursor.getString(9),
          cursor.isNull(10) ? null : cursor.getString(10),
          cursor.isNull(11) ? null : cursor.getString(11),
          cursor.isNull(12) ? null : cursor.getString(12),
          cursor.isNull(13) ? null : cursor.getString(13),
          cursor.isNull(14) ? null : cursor.getString(14),
          cursor.isNull(15) ? null : cursor.getString(15),
          cursor.isNull(16) ? null : cursor.getInt(16) == 1,
          cursor.isNull(17) ? null : cursor.getInt(17) == 1,
          cursor.isNull(18) ? null : cursor.getInt(18) == 1,
          cursor.isNull(19) ? null : cursor.getInt(19) == 1
      );
    }
  }

  /**
   * Holds the caller's creator once. Every Mapper made by selectAllMapper reaches it through this
   * Factory for each row it maps.
   */
  final class Factory<T extends ScenarioModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    public Mapper<T> selectAllMapper() {
      return new Mapper<T>(this);
    }
  }
}
