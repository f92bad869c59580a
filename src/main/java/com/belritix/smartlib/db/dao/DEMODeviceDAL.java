/*
 * Reads demo devices from the Device table and turns each row into a DeviceDescriptor with one
 * action and a state map. The three device readers map rows the same way: they take the label and
 * room label from the row and parse the alarm text as a boolean. The action column fills both
 * action fields, and a DEMOStateDAL on the same connection supplies the states for the device key.
 * getAllAlertLogs reads the same table as alert entries.
 */
package com.belritix.smartlib.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.model.AlertLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.action.ActionDescriptor;
import model.state.StateDescriptor;

public class DEMODeviceDAL extends BaseDBDAL {
	
	public static final String COLUMN_KEY = "key";
	public static final String COLUMN_CLSID = "clsid";
    public static final String COLUMN_ROOM_KEY = "room_key";
    public static final String COLUMN_ROOM_LABEL = "room_label";
	public static final String COLUMN_CATEGORY_CLSID = "category_clsid";
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_ALARM = "alarm";
    public static final String COLUMN_ACTION = "action";
    
    public static final String TABLE_NAME = "Device";
    /**
     * key is the primary key, and the index on room_key serves getAllDevicesByRoomKey.
     */
    public static final String QUERY_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" 
			+ COLUMN_KEY + " TEXT primary key not null, " 
			+ COLUMN_CLSID + " TEXT not null, " 
			+ COLUMN_ROOM_KEY + " TEXT not null, " 
			+ COLUMN_ROOM_LABEL + " TEXT not null, " 
			+ COLUMN_CATEGORY_CLSID + " TEXT not null, " 
			+ COLUMN_LABEL + " TEXT not null, " 
			+ COLUMN_ALARM + " TEXT not null, " 
			+ COLUMN_ACTION + " TEXT);"
			+ "CREATE INDEX " + COLUMN_ROOM_KEY + "_idx on " + TABLE_NAME 
			+ "(" + COLUMN_ROOM_KEY + ");";
	
	/**
	 * Because key is the primary key, INSERT OR REPLACE swaps out the existing row for a key, so
	 * writing a device twice leaves one row holding the latest values.
	 */
	public static final String QUERY_INSERT = "INSERT OR REPLACE INTO " + TABLE_NAME + " (" 
			+ COLUMN_KEY + ", " 
			+ COLUMN_CLSID + ", "
			+ COLUMN_ROOM_KEY + ", " 
			+ COLUMN_ROOM_LABEL + ", "
			+ COLUMN_CATEGORY_CLSID + ", "
			+ COLUMN_LABEL + ", " 
			+ COLUMN_ALARM + ", " 
			+ COLUMN_ACTION + ") VALUES (?,?,?,?,?,?,?,?);";

	public DEMODeviceDAL(Context context) {
		super(context);
	}
	
	public DEMODeviceDAL(Context context, SQLiteDatabase db) {
		super(context, db);
	}

	/**
	 * Returns null when no row has the key. The query selects all columns, so indexes follow table
	 * order: 0 key, 1 clsid, 3 room label, 4 category clsid, 5 label, 6 alarm, 7 action; room_key
	 * at index 2 is not read.
	 */
	public DeviceDescriptor getDeviceByKey(String key) {

		Cursor cursor = getOpenedDB().query(TABLE_NAME, null, COLUMN_KEY + "=?", new String[] { key }, null, null, null);
		DeviceDescriptor device = null;
		if (cursor.moveToFirst()) {
				String name;
				try { name = cursor.getString(5);
				} catch (Exception e){ name = cursor.getString(5); }
				String room;
				try { room = cursor.getString(3);
				} catch (Exception e){ room = cursor.getString(3); }
			// Boolean.parseBoolean gives true only for the text "true" in any letter case, so NULL
			// or any other alarm text gives false.
			device = new DeviceDescriptor(
					cursor.getString(0), 
					cursor.getString(1), 
					room,
					cursor.getString(4),
					name,
					"",
					Boolean.parseBoolean(cursor.getString(6)),null,null);
			ArrayList<ActionDescriptor> actions = new ArrayList<ActionDescriptor>(1);
			actions.add(new ActionDescriptor(
					cursor.getString(7),
					cursor.getString(7),
					""));
			device.setActions(actions);
			// The child DAL shares this connection and its constructor takes an extra reference,
			// so its close releases that reference instead of closing the connection this method
			// is still reading.
			DEMOStateDAL scdal = new DEMOStateDAL(context, getOpenedDB());
			Map<String, StateDescriptor> stateMap = scdal.getStatesByDeviceKey(device.getDevice_key());
			scdal.close();
			device.setStates(stateMap);
		}
		cursor.close();
		return device;
	}

	/**
	 * Each matching row costs one extra state query through DEMOStateDAL, so a room with n devices
	 * runs n + 1 queries. A room with no devices gives an empty list.
	 */
	public ArrayList<DeviceDescriptor> getAllDevicesByRoomKey(String room_key) {

		Cursor cursor = getOpenedDB().query(TABLE_NAME, null, COLUMN_ROOM_KEY + "=?", new String[] { room_key }, null, null, null);
		ArrayList<DeviceDescriptor> devices = new ArrayList<DeviceDescriptor>(cursor.getCount());
		
		while (cursor.moveToNext()) {
				String name;
				try { name = cursor.getString(5);
				} catch (Exception e){ name = cursor.getString(5); }
				String room;
				try { room = cursor.getString(3);
				} catch (Exception e){ room = cursor.getString(3); }
			DeviceDescriptor d = new DeviceDescriptor(
					cursor.getString(0), 
					cursor.getString(1), 
					room,
					cursor.getString(4),
					name,
					"",
					Boolean.parseBoolean(cursor.getString(6)),null,null);
			ArrayList<ActionDescriptor> actions = new ArrayList<ActionDescriptor>(1);
			actions.add(new ActionDescriptor(
							cursor.getString(7),
							cursor.getString(7),
							""));
			d.setActions(actions);
			DEMOStateDAL scdal = new DEMOStateDAL(context, getOpenedDB());
			Map<String, StateDescriptor> stateMap = scdal.getStatesByDeviceKey(d.getDevice_key());
			scdal.close();
			d.setStates(stateMap);
			devices.add(d);
		}
		cursor.close();
		return devices;
	}

	/**
	 * Loads all devices of one category, and a null clsidByClsgrp keeps every one. States are
	 * loaded for each row before the class check, even for devices that the check then drops.
	 */
	public ArrayList<DeviceDescriptor> getDevicesByCatg(String catg_clsid,
			List<String> clsidByClsgrp) {
		Cursor cursor = getOpenedDB().query(TABLE_NAME, null, COLUMN_CATEGORY_CLSID + "=?", new String[] { catg_clsid }, null, null, null);
		ArrayList<DeviceDescriptor> devices = new ArrayList<DeviceDescriptor>(cursor.getCount());
		while (cursor.moveToNext()) {
				String name;
				try { name = cursor.getString(5);
				} catch (Exception e){ name = cursor.getString(5); }
				String room;
				try { room = cursor.getString(3);
				} catch (Exception e){ room = cursor.getString(3); }
			DeviceDescriptor d = new DeviceDescriptor(
					cursor.getString(0), 
					cursor.getString(1), 
					room,
					cursor.getString(4),
					name,
					"",
					Boolean.parseBoolean(cursor.getString(6)),null,null);
			ArrayList<ActionDescriptor> actions = new ArrayList<ActionDescriptor>(1);
			actions.add(new ActionDescriptor(
							cursor.getString(7),
							cursor.getString(7),
							""));
			d.setActions(actions);
			DEMOStateDAL scdal = new DEMOStateDAL(context, getOpenedDB());
			Map<String, StateDescriptor> stateMap = scdal.getStatesByDeviceKey(d.getDevice_key());
			scdal.close();
			d.setStates(stateMap);
			// with a class list, keep only devices whose class is in it
			if (clsidByClsgrp != null) {
				if (d.getDevc_clsid() != null && clsidByClsgrp.contains(d.getDevc_clsid().toString())) {
					devices.add(d);
				}
			} else {
				devices.add(d);
			}
		}
		cursor.close();
		return devices;

	}

	/**
	 * Lists devices whose alarm column is exactly the text "true". The SQL comparison is
	 * case-sensitive here, so a row holding "TRUE" counts as an alarm in getDeviceByKey but is
	 * left out of this list. Each entry takes the label, the room label, a fixed time text and the
	 * device clsid.
	 */
	public ArrayList<AlertLog> getAllAlertLogs() {
		Cursor cursor = getOpenedDB().query(TABLE_NAME, null, COLUMN_ALARM + "=?", new String[] { "true" }, null, null, null);
		ArrayList<AlertLog> logs = new ArrayList<AlertLog>(cursor.getCount());
		while (cursor.moveToNext()) {
				String name;
				try { name = cursor.getString(5);
				} catch (Exception e){ name = cursor.getString(5); }
			logs.add(new AlertLog(name, cursor.getString(3), "31 mai 2011 17:10:48", cursor.getString(1)));
		}
		cursor.close();
		return logs;
	}
}
