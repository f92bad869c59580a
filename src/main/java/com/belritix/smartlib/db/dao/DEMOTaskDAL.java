/*
 * Reads the demo `Task` table, where each row is one step of a scenario tied to a device.
 * `getAllFromScenarioId` selects the rows whose `scenario_id` equals the given text and turns each
 * into a `Task`. `DEMOScenarioDAL` uses the public `TABLE_NAME`, `COLUMN_SCENARIO_ID` and
 * `COLUMN_DEVICE_ID` both for that lookup and for its own raw query of a scenario's devices.
 */
package com.belritix.smartlib.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.smartlib.model.Task;

import java.util.ArrayList;

public class DEMOTaskDAL extends BaseDBDAL {

    /**
     * Table name
     */
    public static final String TABLE_NAME = "Task";

    /**
     * Task field id
     */
    private static final String COLUMN_ID = "id";

    /**
     * Task field target
     */
    private static final String COLUMN_TARGET = "target";

    /**
     * Task field action
     */
    private static final String COLUMN_ACTION = "action";

    /**
     * Task field clsid
     */
    private static final String COLUMN_CLSID = "clsid";

    /**
     * Task field room_label
     */
    private static final String COLUMN_ROOM_LABEL = "room_label";

    /**
     * Task field offset
     */
    private static final String COLUMN_OFFSET = "offset";

    /**
     * Task field scenario_id
     */
    public static final String COLUMN_SCENARIO_ID = "scenario_id";

    /**
     * Task field device_id
     */
    public static final String COLUMN_DEVICE_ID = "device_id";

    /**
     * The column order is `id`, `target`, `action`, `clsid`, `room_label`, `offset`,
     * `scenario_id`, `device_id`. `offset` is stored as TEXT even though reading it parses it as
     * an integer.
     */
    public static final String QUERY_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                                                            + COLUMN_ID + " INTEGER primary key autoincrement not null, "
                                                            + COLUMN_TARGET + " TEXT not null,"
                                                            + COLUMN_ACTION + " TEXT not null,"
                                                            + COLUMN_CLSID + " TEXT not null,"
                                                            + COLUMN_ROOM_LABEL + " TEXT not null,"
                                                            + COLUMN_OFFSET + " TEXT not null,"
                                                            + COLUMN_SCENARIO_ID + " TEXT not null, "
                                                            + COLUMN_DEVICE_ID + " TEXT not null);";

    /**
     * `id` is autoincrement and never supplied, so OR REPLACE never meets a conflict and each
     * insert adds a new task row.
     */
    public static final String QUERY_INSERT = "INSERT OR REPLACE INTO " + TABLE_NAME + " (" + COLUMN_TARGET + ", " +
                                                      COLUMN_ACTION + ", " + COLUMN_CLSID + ", " +
                                                      COLUMN_ROOM_LABEL + ", " + COLUMN_OFFSET + ", " +
                                                      COLUMN_SCENARIO_ID + ", " + COLUMN_DEVICE_ID +
                                                      ") VALUES (?,?,?,?,?,?,?);";


    public DEMOTaskDAL(final Context context) {
        super(context);
    }

    public DEMOTaskDAL(final Context context, final SQLiteDatabase dataBaseOpened) {
        super(context, dataBaseOpened);
    }

    /**
     * Returns an empty list when the scenario has no tasks; the list is presized from `getCount`.
     */
    public ArrayList<Task> getAllFromScenarioId(final String scenarioId) {

        Cursor cursor = getOpenedDB().query(TABLE_NAME, null, COLUMN_SCENARIO_ID + "=?", new String[]{scenarioId}, null, null, null);
        int size = cursor.getCount();
        ArrayList<Task> tasks = new ArrayList<>(size);

        while (cursor.moveToNext()) {
            // Positions 1 to 4 are `target`, `action`, `clsid` and `room_label`, and position 5 is
            // `offset`. For example, the text "30" becomes the int 30, while text such as "1.5"
            // makes `Integer.parseInt` throw `NumberFormatException`. The `scenario_id` and
            // `device_id` columns are not passed to `Task`.
            tasks.add(new Task(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), Integer.parseInt(cursor.getString(5))));
        }
        cursor.close();
        return tasks;
    }
}
