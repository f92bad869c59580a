package com.belritix.smartlib.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.smartlib.model.StockedZone;

import java.util.ArrayList;
import java.util.List;

/**
 * This data access layer allow to manage the Zones.
 * </p>
 * The SQL request expected by the create table method is: {@value #QUERY_CREATE_TABLE}
 * 
 */
public class ZoneDAL extends BaseDBDAL {
	public static final String COLUMN_ZONE_ID = "zone_id";

	private static final String COLUMN_ROOM_KEY = "room_key";
	private static final String COLUMN_SITE_ID = "site";
	private static final String COLUMN_NUMBER = "number";
	public static final String COLUMN_CUSTOM_LABEL = "customLabel";
	private static final String COLUMN_DISPLAYORDER = "displayOrder";
	private static final String COLUMN_GLOBALZONE_ID = "globalZone_id";
	public static final String COLUMN_CUSTOM_IMAGE = "customImage";
	public static final String COLUMN_HAVE_CUSTOM_IMAGE = "haveCustomImage";

	public static final String TABLE_NAME = "Zone";
	/**
	 * With SQLite foreign keys on, deleting a Site row also deletes its zones.
	 */
	public static final String QUERY_CREATE_TABLE = "CREATE TABLE "+TABLE_NAME+" ("+
			COLUMN_ZONE_ID+" integer primary key autoincrement not null, " +
			COLUMN_ROOM_KEY+" TEXT not null, "+
			COLUMN_SITE_ID+" INTEGER NOT NULL, "+
			COLUMN_NUMBER+" INTEGER NOT NULL, "+
			COLUMN_CUSTOM_LABEL+" TEXT, "+
			COLUMN_DISPLAYORDER+" INTEGER, "+
			COLUMN_GLOBALZONE_ID+" INTEGER, "+
			COLUMN_HAVE_CUSTOM_IMAGE+" BOOLEAN, "+
			COLUMN_CUSTOM_IMAGE+" BLOB"+

			", FOREIGN KEY("+COLUMN_SITE_ID+") REFERENCES Site (site_id) ON DELETE CASCADE"+
			");";

	
	public ZoneDAL(Context context) {
		super(context);
		
	}

	public ZoneDAL(Context context, SQLiteDatabase db) {
		super(context, db);
		
	}

	/**
	 * Allow to update the image to the zone.
	 * @param zoneLocID  the zone to update.
	 * @param image the byte[] of the image.
	 */
	public int updateZoneImage(long zoneLocID, byte[] image) {
		ContentValues updateValues = new ContentValues();
		updateValues.put(ZoneDAL.COLUMN_CUSTOM_IMAGE, image);
		// The flag follows the blob, so a null image clears both and haveCustomImage reads 0.
		updateValues.put(ZoneDAL.COLUMN_HAVE_CUSTOM_IMAGE, image == null ? 0 : 1);
		return getOpenedDB().update(TABLE_NAME, updateValues, COLUMN_ZONE_ID + " = ?", new String[] {
				String.valueOf(zoneLocID) });
	}
	/**
	 * Get the zone image from the zone id.
	 * @param zoneLocID the zone loc id.
	 * @return the byte[] of the image.
	 */
	public byte[] getZoneImage(long zoneLocID) {
		Cursor cursor = getOpenedDB().query(TABLE_NAME, new String[] { COLUMN_CUSTOM_IMAGE }, COLUMN_ZONE_ID+"=?", new String[]{String.valueOf(zoneLocID)}, null, null, null);
		byte[] image = null;
		if (cursor.moveToFirst())
		{
			// The result is null both when no zone has this id and when the zone has no stored
			// image.
			image = cursor.getBlob(0);
		}
		cursor.close();
		return image;
	}
	/**
	 * Insert a zone in the database.
	 * @param zone
	 * @return the row ID of the newly inserted row, or -1 if an error occurred
	 */
	public long insert(StockedZone zone) {
		// The image columns are not written, so a new zone has NULL customImage and
		// haveCustomImage until updateZoneImage sets them.
		ContentValues values = new ContentValues(6);

		values.put(COLUMN_SITE_ID, zone.getSiteID());
		values.put(COLUMN_NUMBER, zone.getNumber());
		values.put(COLUMN_ROOM_KEY, zone.getRoomKey());
		values.put(COLUMN_CUSTOM_LABEL, zone.getCustomLabel());
		values.put(COLUMN_DISPLAYORDER, zone.getDisplayOrder());
		values.put(COLUMN_GLOBALZONE_ID, zone.getGlobalZoneID());

		return getOpenedDB().insert(TABLE_NAME, null, values);
	}
	/**
	 * Update a zone in the database.
	 * @param zone to update.
	 * @return a number indicating the number of rows affected 
	 */
	public int update(StockedZone zone) {
		// Only the same six columns are rewritten, so a stored image and its flag survive an
		// update.
		ContentValues values = new ContentValues(6);
		values.put(COLUMN_SITE_ID, zone.getSiteID());
		values.put(COLUMN_NUMBER, zone.getNumber());
		values.put(COLUMN_ROOM_KEY, zone.getRoomKey());
		values.put(COLUMN_CUSTOM_LABEL, zone.getCustomLabel());
		values.put(COLUMN_DISPLAYORDER, zone.getDisplayOrder());
		values.put(COLUMN_GLOBALZONE_ID, zone.getGlobalZoneID());

		// Returns 0 when no row has this id; no insert happens.
		return getOpenedDB().update(TABLE_NAME, values, COLUMN_ZONE_ID+"=?", new String[] {Long.toString(zone.getID())});
	}

	public int delete(long zoneID) {
		// Returns the number of rows removed, 0 if the id is unknown.
		return getOpenedDB().delete(TABLE_NAME, COLUMN_ZONE_ID+"=?",new String[] {String.valueOf(zoneID)});
	}

	/**
	 * Get all zones of the specific site, ordered by number.
	 * @param siteId
	 * @return List of zone.
	 */
	public List<StockedZone> getAllZoneBySite(long siteId) {
		List<StockedZone> zones = new ArrayList<StockedZone>();
		Cursor c = getOpenedDB().query(TABLE_NAME, new String[] {COLUMN_ZONE_ID, COLUMN_ROOM_KEY, COLUMN_SITE_ID, COLUMN_NUMBER, COLUMN_CUSTOM_LABEL, COLUMN_DISPLAYORDER, COLUMN_GLOBALZONE_ID, COLUMN_HAVE_CUSTOM_IMAGE}, COLUMN_SITE_ID+"=?", new String[]{String.valueOf(siteId)}, null, null, COLUMN_NUMBER);
		while (c.moveToNext()) {
			StockedZone zone = new StockedZone();
			zone.setID(c.getLong(0));
			zone.setRoomKey(c.getString(1));
			zone.setSiteID(c.getLong(2));
			// getInt and getLong return 0 for SQL NULL, so the getString null check is what keeps
			// an absent value as null instead of 0.
			zone.setNumber(c.getString(3)==null ? null : c.getInt(3));
			zone.setCustomLabel(c.getString(4));
			zone.setDisplayOrder(c.getString(5)==null ? null : c.getInt(5));
			zone.setGlobalZoneID(c.getString(6)==null ? null : c.getLong(6));
			zones.add(zone);
		}
		c.close();

		return zones;
	}
	
	public List<StockedZone> getAllZoneBySiteAndGlobalZone(long siteId, long siteGZoneId) {
		List<StockedZone> zones = new ArrayList<StockedZone>();
		// Rows whose globalZone_id is NULL never match, since NULL = ? is never true in SQL.
		Cursor c = getOpenedDB().query(TABLE_NAME, new String[] {COLUMN_ZONE_ID, COLUMN_ROOM_KEY, COLUMN_SITE_ID, COLUMN_NUMBER, COLUMN_CUSTOM_LABEL, COLUMN_DISPLAYORDER, COLUMN_GLOBALZONE_ID, COLUMN_HAVE_CUSTOM_IMAGE}, COLUMN_SITE_ID+"=? AND "+COLUMN_GLOBALZONE_ID+"=?", new String[]{String.valueOf(siteId),String.valueOf(siteGZoneId)}, null, null, COLUMN_NUMBER);
		while (c.moveToNext()) {
			StockedZone zone = new StockedZone();
			zone.setID(c.getLong(0));
			zone.setRoomKey(c.getString(1));
			zone.setSiteID(c.getLong(2));
			zone.setNumber(c.getString(3)==null ? null : c.getInt(3));
			zone.setCustomLabel(c.getString(4));
			zone.setDisplayOrder(c.getString(5)==null ? null : c.getInt(5));
			zone.setGlobalZoneID(c.getString(6)==null ? null : c.getLong(6));
			zones.add(zone);
		}
		c.close();

		return zones;
	}

	public int Count() {
		// Counts every zone in the table, across all sites.
		Cursor cursor = getOpenedDB().query(TABLE_NAME, null, null, null,
				null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
}
