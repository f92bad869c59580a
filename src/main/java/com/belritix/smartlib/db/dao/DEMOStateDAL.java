/*
 * Reads the demo `State` table and groups a device's states into a map, with each state carrying
 * the values stored for it in the `Value` table. `getStatesByDeviceKey` walks the device's state
 * rows and sets class id and data type from columns 1 and 2. It then fetches the values through a
 * `DEMOValueDAL` on the same database, using the state's `id` as the link. The public column names
 * are also used by `DEMOValueDAL`'s raw queries to find a state id from a device key and class id.
 */
package com.belritix.smartlib.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.state.StateDescriptor;
import model.state.ValueDescriptor;

public class DEMOStateDAL extends BaseDBDAL {

    /**
     * Table name
     */
    public static final String TABLE_NAME = "State";

    /**
     * State field id
     */
    private static final String COLUMN_ID = "id";

    /**
     * State field clsid
     */
    public static final String COLUMN_CLSID = "clsid";

    /**
     * State field type
     */
    private static final String COLUMN_TYPE = "type";

    /**
     * State field device_key
     */
    public static final String COLUMN_DEVICE_KEY = "device_key";


    /**
     * Unlike most demo tables, `id` is not autoincrement and is supplied by `QUERY_INSERT`, so
     * inserting an existing id replaces that state row.
     */
    public static final String QUERY_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                                                            + COLUMN_ID + " INTEGER primary key not null, "
                                                            + COLUMN_CLSID + " TEXT not null, "
                                                            + COLUMN_TYPE + " TEXT not null, "
                                                            + COLUMN_DEVICE_KEY + " TEXT not null);";

    public static final String QUERY_INSERT = "INSERT OR REPLACE INTO " + TABLE_NAME + " (" + COLUMN_ID + ", " +
                                                      COLUMN_CLSID + ", " + COLUMN_TYPE + ", " +
                                                      COLUMN_DEVICE_KEY + ") VALUES (?,?,?,?);";


    public DEMOStateDAL(final Context context) {
        super(context);
    }

    public DEMOStateDAL(final Context context, final SQLiteDatabase dataBaseOpened) {
        super(context, dataBaseOpened);
    }

    /**
     * Returns an empty map, not null, when the device has no state rows.
     */
    public Map<String, StateDescriptor> getStatesByDeviceKey(final String deviceKey) {

        Cursor cursor = getOpenedDB().query(TABLE_NAME, null, COLUMN_DEVICE_KEY + "=?", new String[]{deviceKey}, null, null, null);

        Map<String, StateDescriptor> state = new HashMap<>();

        while (cursor.moveToNext()) {
            StateDescriptor stateDescriptor = new StateDescriptor();
            stateDescriptor.setState_clsid(cursor.getString(1));
            stateDescriptor.setData_type(cursor.getString(2));


            DEMOValueDAL valueDAL = new DEMOValueDAL(context, getOpenedDB());
            // Column 0 is the state's `id`, passed as text to match the `state_id` column in
            // `Value`.
            ArrayList<ValueDescriptor> values = valueDAL.getAllFromStateId(cursor.getString(0));
            valueDAL.close();


            if (values != null) {
                // Each value row is passed to `setValue` in cursor order; what the descriptor
                // keeps from several values depends on `setValue`.
                for (ValueDescriptor value : values) {
                    stateDescriptor.setValue(value);
                }
            }

            // States whose class id getter returns null are left out. Two rows with the same class
            // id keep only the later one, because `HashMap.put` replaces the earlier entry.
            if (stateDescriptor.getState_clsid_cdata() != null)
                state.put(stateDescriptor.getState_clsid_cdata(), stateDescriptor);
        }
        cursor.close();

        return state;
    }
}
