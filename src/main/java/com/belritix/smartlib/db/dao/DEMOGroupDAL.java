/*
 * Maps the `[Group]` table to `GroupDescriptor` objects for the demo data set, and fills in each
 * group's member devices and its actions. Both read methods take the rows from one query on the
 * shared open database. For each row they hand the group's numeric id to a `DEMODeviceGroupDAL`
 * that works on the same database handle, so membership comes from that separate table. The
 * actions are not stored at all: they are built in code from the group's family or key. The public
 * column names and SQL strings let table-creation and seeding code outside this class build and
 * fill the table.
 */
package com.belritix.smartlib.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import model.action.ActionDescriptor;
import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.group.DeviceGroup;
import model.group.FamilyGroupEnum;
import model.group.GroupDescriptor;

public class DEMOGroupDAL extends BaseDBDAL {

    /**
     * Table name
     */
    public static final String TABLE_NAME = "[Group]";

    /**
     * Group field id
     */
    public static final String COLUMN_ID = "id";
    /**
     * Group field key
     */
    public static final String COLUMN_KEY = "key";
    /**
     * Group field label
     */
    public static final String COLUMN_LABEL = "label";
    /**
     * Group field resume
     */
    public static final String COLUMN_RESUME = "resume";
    /**
     * Group field family
     */
    public static final String COLUMN_FAMILY = "family";

    /**
     * The table's columns are `id`, `key`, `label`, `resume` and `family`, in that order; the read
     * methods depend on this order because they query all columns and read them by position.
     */
    public static final String QUERY_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                                                         + COLUMN_ID + " INTEGER primary key autoincrement not null, "
                                                         + COLUMN_KEY + " TEXT not null, "
                                                         + COLUMN_LABEL + " TEXT not null, "
                                                         + COLUMN_RESUME + " TEXT not null, "
                                                         + COLUMN_FAMILY + " TEXT not null);";

    /**
     * The insert never supplies `id`, and `key` has no unique constraint. So OR REPLACE finds no
     * conflict, and each run adds a new row even for a key already present; `getGroupByKey` then
     * returns only the first of those rows.
     */
    public static final String QUERY_INSERT = "INSERT OR REPLACE INTO " + TABLE_NAME + " (" + COLUMN_KEY + ", " +
                                                      COLUMN_LABEL + ", " + COLUMN_RESUME + ", " +
                                                      COLUMN_FAMILY + ") VALUES (?,?,?,?);";


    public DEMOGroupDAL(final Context context) {
        super(context);
    }

    /**
     * Nested readers use this constructor so that every lookup runs on the database that is
     * already open rather than opening another.
     */
    public DEMOGroupDAL(final Context context, final SQLiteDatabase dataBaseOpened) {
        super(context, dataBaseOpened);
    }

    /**
     * Returns null when no row has the given key; otherwise it builds the descriptor from the
     * first matching row only.
     */
    public GroupDescriptor getGroupByKey(final String groupKey) {

        Cursor cursor = getOpenedDB().query(TABLE_NAME, null, COLUMN_KEY + "=?", new String[]{groupKey}, null, null, null);
        if (cursor.moveToFirst()) {
            // Columns 1 to 4 are `key`, `label`, `resume` and `family`; the last three constructor
            // arguments start as null and are partly set below.
            GroupDescriptor groupDescriptor = new GroupDescriptor(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), null, null, null);

            DEMODeviceGroupDAL demoDeviceGroupDAL = new DEMODeviceGroupDAL(context, getOpenedDB());
            // Membership rows are looked up by the group's autoincrement `id` from column 0 passed
            // as text, not by its `key`.
            ArrayList<DeviceGroup> devices_groups = demoDeviceGroupDAL.getAllByGroupId(cursor.getString(0));
            demoDeviceGroupDAL.close();
            groupDescriptor.setDevices_groups(devices_groups);

            // Exactly one action is always attached. TOR sets only the action class, and LIGHTING
            // sets only the property class. Any other family still gets an empty descriptor added
            // to the list.
            ArrayList<ActionDescriptor> actions = new ArrayList<>();
            ActionDescriptor actionDescriptor = new ActionDescriptor();
            if (groupDescriptor.getFamily().equals(FamilyGroupEnum.TOR)) {
                actionDescriptor.setAction_clsid_cdata(DeviceActionEnum.TOGGLE.toString());
            }
            else if (groupDescriptor.getFamily().equals(FamilyGroupEnum.LIGHTING)) {
                actionDescriptor.setProp_clsid_cdata(DevicePropertyEnum.DIMMER_VA_POS.toString());
            }

            actions.add(actionDescriptor);

            groupDescriptor.setActions(actions);

            cursor.close();
            return groupDescriptor;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Returns an empty list when the table is empty; the list is presized to the row count from
     * `getCount`.
     */
    public ArrayList<GroupDescriptor> getGroups() {

        Cursor cursor = getOpenedDB().query(TABLE_NAME, null, null, null, null, null, null);
        int size = cursor.getCount();
        ArrayList<GroupDescriptor> groups = new ArrayList<>(size);

        while (cursor.moveToNext()) {
            GroupDescriptor groupDescriptor = new GroupDescriptor(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), null, null, null);

            DEMODeviceGroupDAL demoDeviceGroupDAL = new DEMODeviceGroupDAL(context, getOpenedDB());
            ArrayList<DeviceGroup> devices_groups = demoDeviceGroupDAL.getAllByGroupId(cursor.getString(0));
            demoDeviceGroupDAL.close();
            groupDescriptor.setDevices_groups(devices_groups);


            ArrayList<ActionDescriptor> actions = new ArrayList<>();
            // Every group gets a TOGGLE action on the TOR_SW property. Only the group whose key
            // equals the literal below also gets a VALUE action on DIMMER_VA_POS, so that one
            // group carries two actions and all others carry one.
            ActionDescriptor action1 = new ActionDescriptor();
            action1.setProp_clsid_cdata(DevicePropertyEnum.TOR_SW.toString());
            action1.setAction_clsid_cdata(DeviceActionEnum.TOGGLE.toString());
            actions.add(action1);
            if (groupDescriptor.getGroup_key().equals("GRPE_00000000000000000000000000000000002")) {
                ActionDescriptor action2 = new ActionDescriptor();
                action2.setAction_clsid_cdata(DeviceActionEnum.VALUE.toString());
                action2.setProp_clsid_cdata(DevicePropertyEnum.DIMMER_VA_POS.toString());
                actions.add(action2);
            }
            groupDescriptor.setActions(actions);

            groups.add(groupDescriptor);
        }
        cursor.close();

        return groups;
    }
}
