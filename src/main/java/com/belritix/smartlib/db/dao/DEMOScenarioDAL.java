/*
 * Reads the demo `Scenario` table and attaches each scenario's tasks, which are read through a
 * `DEMOTaskDAL` that shares the same open database. The scenario's `key` column is the value
 * matched against the Task table's `scenario_id`, so the link between the tables is the key text.
 * A third query goes the other way: from a scenario's task rows to the device descriptors they
 * name, through `DEMODeviceDAL`.
 */
package com.belritix.smartlib.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.model.Scenario;
import com.belritix.smartlib.model.Task;
import com.belritix.smartlib.model.TasksDescriptor;

import java.util.ArrayList;

public class DEMOScenarioDAL extends BaseDBDAL {

    /**
     * Table name
     */
    public static final String TABLE_NAME = "Scenario";
    /**
     * Scenario field key
     */
    private static final String COLUMN_KEY = "key";
    /**
     * Scenario field label
     */
    private static final String COLUMN_LABEL = "label";

    public static final String QUERY_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                                                         + COLUMN_KEY + " TEXT primary key not null, "
                                                         + COLUMN_LABEL + " TEXT not null);";

    /**
     * `key` is the primary key, so re-inserting a scenario with the same key replaces its label
     * rather than duplicating it.
     */
    public static final String QUERY_INSERT = "INSERT OR REPLACE INTO " + TABLE_NAME + " (" + COLUMN_KEY + ", " +
                                                      COLUMN_LABEL + ") VALUES (?,?);";


    public DEMOScenarioDAL(final Context context) {
        super(context);
    }

    public DEMOScenarioDAL(final Context context, final SQLiteDatabase dataBaseOpened) {
        super(context, dataBaseOpened);
    }

    /**
     * Returns null when no scenario has this key. Column 0 is read for the task lookup before the
     * cursor is closed, because reading it after `close()` would fail.
     */
    public Scenario getScenarioByKey(final String key) {
        Cursor cursor = getOpenedDB().query(TABLE_NAME, null, COLUMN_KEY + "=?", new String[]{key}, null, null, null);
        if (cursor.moveToFirst()) {
            Scenario scenario = new Scenario(cursor.getString(0), cursor.getString(1));

            DEMOTaskDAL demoTaskDAL = new DEMOTaskDAL(context, getOpenedDB());
            ArrayList<Task> tasks = demoTaskDAL.getAllFromScenarioId(cursor.getString(0));
            demoTaskDAL.close();
            cursor.close();
            scenario.setTasks(new TasksDescriptor(tasks));
            return scenario;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Unlike `getScenarioByKey`, this marks every returned scenario's activate state as "true"; an
     * empty table yields an empty list.
     */
    public ArrayList<Scenario> getScenarios() {

        Cursor cursor = getOpenedDB().query(TABLE_NAME, null, null, null, null, null, null);
        int size = cursor.getCount();
        ArrayList<Scenario> scenarios = new ArrayList<>(size);

        while (cursor.moveToNext()) {

            Scenario scenario = new Scenario(cursor.getString(0), cursor.getString(1));
            scenario.setActivate_state("true");

            DEMOTaskDAL demoTaskDAL = new DEMOTaskDAL(context, getOpenedDB());
            ArrayList<Task> tasks = demoTaskDAL.getAllFromScenarioId(cursor.getString(0));
            demoTaskDAL.close();
            scenario.setTasks(new TasksDescriptor(tasks));

            scenarios.add(scenario);
        }
        cursor.close();
        return scenarios;
    }

    /**
     * Yields one entry per Task row of the scenario, in cursor order, so a device used by two
     * tasks appears twice. The raw query selects only `device_id`, which is why column 0 is the
     * device key.
     */
    public ArrayList<DeviceDescriptor> getDevicesFromScenario(String scenarioId) {
        Cursor cursor = getOpenedDB().rawQuery("SELECT " + DEMOTaskDAL.COLUMN_DEVICE_ID + " FROM " + DEMOTaskDAL.TABLE_NAME + " WHERE " + DEMOTaskDAL.COLUMN_SCENARIO_ID + "=?", new String[]{scenarioId});
        ArrayList<DeviceDescriptor> deviceDescriptors = new ArrayList<>();

        while (cursor.moveToNext()) {
            // A fresh device reader is made and closed for each task row, all on the same open
            // database.
            DEMODeviceDAL demoDeviceDAL = new DEMODeviceDAL(context, getOpenedDB());
            DeviceDescriptor deviceDescriptor = demoDeviceDAL.getDeviceByKey(cursor.getString(0));
            demoDeviceDAL.close();
            deviceDescriptors.add(deviceDescriptor);
        }

        cursor.close();
        return deviceDescriptors;
    }
}
