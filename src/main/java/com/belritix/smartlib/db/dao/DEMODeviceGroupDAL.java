/*
 * Reads the devices that belong to one group from the DeviceGroup table, where group_id refers to
 * the id of the Group table. Each row becomes a DeviceGroup carrying its device label, room label
 * and device clsid. It also carries the states that a DEMOStateDAL on the same connection returns
 * for the row's device id.
 */
package com.belritix.smartlib.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Map;

import model.group.DeviceGroup;
import model.state.StateDescriptor;

public class DEMODeviceGroupDAL extends BaseDBDAL {
	
	public static final String COLUMN_ID = "id";
    public static final String COLUMN_DEVICE_LABEL = "device_label";
    public static final String COLUMN_ROOM_LABEL = "room_label";
	public static final String COLUMN_DEVICE_CLSID = "device_clsid";
    public static final String COLUMN_GROUP_ID = "group_id";    
    public static final String COLUMN_DEVICE_ID = "device_id";    
    
    public static final String TABLE_NAME = "DeviceGroup";
    public static final String QUERY_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
			+ COLUMN_ID + " INTEGER primary key autoincrement, " 
			+ COLUMN_DEVICE_LABEL + " TEXT not null, " 
			+ COLUMN_ROOM_LABEL + " TEXT not null, " 
			+ COLUMN_DEVICE_CLSID + " TEXT not null, "			
			+ COLUMN_GROUP_ID + " TEXT not null, " 
			+ COLUMN_DEVICE_ID + " TEXT not null, FOREIGN KEY(" + COLUMN_GROUP_ID + ") REFERENCES [Group](id));";
    
	/**
	 * id is not bound and no other column is unique, so each run adds a new row and a device can
	 * appear more than once in a group.
	 */
	public static final String QUERY_INSERT = "INSERT OR REPLACE INTO " + TABLE_NAME + " (" 
			+ COLUMN_DEVICE_LABEL + ", " 
			+ COLUMN_ROOM_LABEL + ", "
			+ COLUMN_DEVICE_CLSID + ", "
			+ COLUMN_GROUP_ID + ", " 
			+ COLUMN_DEVICE_ID + ") VALUES (?,?,?,?,?);";
	
	public DEMODeviceGroupDAL(Context context) {
		super(context);
	}
	
	public DEMODeviceGroupDAL(Context context, SQLiteDatabase db) {
		super(context, db);
	}
	
	/**
	 * All columns are selected, so indexes follow table order: 1 device label, 2 room label, 3
	 * device clsid, 5 device id. An unknown group gives an empty list.
	 */
	public ArrayList<DeviceGroup> getAllByGroupId(String group_id) {
		Cursor cursor = getOpenedDB().query(TABLE_NAME, null, COLUMN_GROUP_ID + "=?", new String[] { group_id }, null, null, null );
		ArrayList<DeviceGroup> deviceGroups = new ArrayList<DeviceGroup>(cursor.getCount());
		while (cursor.moveToNext()) {
			DeviceGroup deviceGroup = new DeviceGroup(
					cursor.getString(1),
					cursor.getString(2),
					cursor.getString(3),
					null,null
			);
			// device_id serves as the device key for the state lookup. Closing the child DAL drops
			// only its own reference to the shared connection.
			DEMOStateDAL sdal = new DEMOStateDAL(context, getOpenedDB());
			Map<String, StateDescriptor> stateMap = sdal.getStatesByDeviceKey(cursor.getString(5));
			sdal.close();
			deviceGroup.setStates(stateMap);
			deviceGroups.add(deviceGroup);
		}
		cursor.close();
		return deviceGroups;
	}

}
