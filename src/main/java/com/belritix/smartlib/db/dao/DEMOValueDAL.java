/*
 * Reads and changes the demo `Value` table, where each row holds one indexed value and unit for a
 * state row in `State`. Rows can be found directly by state id, or in two steps: first look up the
 * state id in `State` by device key and class id, then query `Value` with it. The two update
 * methods use the same first step before writing. The `index` column name is a SQL keyword, so
 * every statement and projection wraps it in brackets.
 */
package com.belritix.smartlib.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import model.state.DeviceStateEnum;
import model.state.ValueDescriptor;

public class DEMOValueDAL extends BaseDBDAL {

    /**
     * Table name
     */
    public static final String TABLE_NAME = "Value";

    /**
     * Value field id
     */
    public static final String COLUMN_ID = "id";

    /**
     * Value field index (a SQL keyword, so it is bracketed in queries)
     */
    private static final String COLUMN_INDEX = "index";

    /**
     * Value field value
     */
    private static final String COLUMN_VALUE = "value";

    /**
     * Value field unit
     */
    private static final String COLUMN_UNIT = "unit";

    /**
     * Value field state_id
     */
    public static final String COLUMN_STATE_ID = "state_id";


    /**
     * `state_id` is TEXT, which holds the `State.id` integer as text, and each lookup passes it as
     * a string argument.
     */
    public static final String QUERY_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                                                            + COLUMN_ID + " INTEGER primary key autoincrement not null, "
                                                            + "[" + COLUMN_INDEX + "] TEXT not null, "
                                                            + COLUMN_VALUE + " TEXT not null, "
                                                            + COLUMN_UNIT + " TEXT not null, "
                                                            + COLUMN_STATE_ID + " TEXT not null);";

    /**
     * `id` is never supplied, so each run of this insert adds a new row even for the same state
     * and index.
     */
    public static final String QUERY_INSERT = "INSERT OR REPLACE INTO " + TABLE_NAME + " ([" + COLUMN_INDEX + "], " +
                                                      COLUMN_VALUE + ", " + COLUMN_UNIT + ", " +
                                                      COLUMN_STATE_ID + ") VALUES (?,?,?,?);";

    public static final String QUERY_UPDATE = "UPDATE " + TABLE_NAME + " SET " + COLUMN_VALUE + "=? WHERE " + COLUMN_ID + "=?";


    public DEMOValueDAL(final Context context) {
        super(context);
    }

    public DEMOValueDAL(final Context context, final SQLiteDatabase dataBaseOpened) {
        super(context, dataBaseOpened);
    }

    public ArrayList<ValueDescriptor> getAllFromStateId(final String stateId) {

        // Selecting only index, value and unit fixes their positions at 0, 1 and 2 for the
        // constructor below; an unknown state id gives an empty list.
        Cursor cursor = getOpenedDB().query(TABLE_NAME, new String[]{"[" + COLUMN_INDEX + "]", COLUMN_VALUE, COLUMN_UNIT}, COLUMN_STATE_ID + "=?", new String[]{String.valueOf(stateId)}, null, null, null);
        int size = cursor.getCount();
        ArrayList<ValueDescriptor> values = new ArrayList<>(size);

        while (cursor.moveToNext()) {
            values.add(new ValueDescriptor(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        return values;
    }

    /**
     * Returns null when no state matches the device key and class id. When a state matches but has
     * no values, it returns an empty list, so callers can tell the two cases apart.
     */
    public ArrayList<ValueDescriptor> getAllFromState(final String device_key, final DeviceStateEnum clsid) {
        Cursor cursor = getOpenedDB().rawQuery("SELECT id FROM " + DEMOStateDAL.TABLE_NAME + " WHERE " + DEMOStateDAL.COLUMN_DEVICE_KEY + " =? AND " + DEMOStateDAL.COLUMN_CLSID
                                                       + " =?", new String[]{device_key, clsid.toString()});

        // Only the first matching state row is used. Its id is read before that cursor is closed,
        // because a closed cursor cannot be read.
        if (cursor.moveToNext()) {
            String state_id = cursor.getString(0);
            cursor.close();
            Cursor cursor1 = getOpenedDB().query(TABLE_NAME, new String[]{"[" + COLUMN_INDEX + "]", COLUMN_VALUE, COLUMN_UNIT}, COLUMN_STATE_ID + "=?", new String[]{String.valueOf(state_id)}, null, null, null);
            int size = cursor1.getCount();
            ArrayList<ValueDescriptor> values = new ArrayList<>(size);

            while (cursor1.moveToNext()) {
                values.add(new ValueDescriptor(cursor1.getString(0), cursor1.getString(1), cursor1.getString(2)));
            }
            cursor1.close();
            return values;
        }
        cursor.close();
        return null;
    }

    /**
     * Sets the same value on every Value row of the first matching state, whatever their index. It
     * returns true whether or not a state was found.
     */
    public boolean update(String value, String device_key, DeviceStateEnum clsid) {

        Cursor cursor = getOpenedDB().rawQuery("SELECT id FROM " + DEMOStateDAL.TABLE_NAME + " WHERE " + DEMOStateDAL.COLUMN_DEVICE_KEY + " =? " + "AND "
                                                       + DEMOStateDAL.COLUMN_CLSID + " =?", new String[]{device_key, clsid.toString()});
        if (cursor.moveToNext()) {
            ContentValues values = new ContentValues(1);
            values.put(COLUMN_VALUE, value);
            // The state id from `State` is matched against `state_id`, not against the Value row's
            // own `id`.
            getOpenedDB().update(TABLE_NAME, values, "" + COLUMN_STATE_ID + "=?", new String[]{cursor.getString(0)});
        }
        cursor.close();
        return true;
    }

    /**
     * Like the other update, but it changes only the row whose bracketed index equals `index`. It
     * also returns true when no state or no row matches.
     */
    public boolean update(String value, String device_key, DeviceStateEnum clsid, String index) {

        Cursor cursor = getOpenedDB().rawQuery("SELECT id FROM " + DEMOStateDAL.TABLE_NAME + " WHERE " + DEMOStateDAL.COLUMN_DEVICE_KEY + " =? " + "AND "
                                                       + DEMOStateDAL.COLUMN_CLSID + " =?", new String[]{device_key, clsid.toString()});
        if (cursor.moveToNext()) {
            ContentValues values = new ContentValues(1);
            values.put(COLUMN_VALUE, value);
            getOpenedDB().update(TABLE_NAME, values, "" + COLUMN_STATE_ID + " =? " + "AND [" + COLUMN_INDEX + "] =?", new String[]{cursor.getString(0), index});
        }
        cursor.close();
        return true;
    }
}
