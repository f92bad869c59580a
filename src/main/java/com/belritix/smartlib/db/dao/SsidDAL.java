package com.belritix.smartlib.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.smartlib.model.StockedSite;

import java.util.ArrayList;

/**
 * This data access layer allow to manage local and remote ssids.
 * </p>
 * The SQL request expected by the create table method is: {@value #QUERY_CREATE_TABLE}
 * 
 */

public class SsidDAL extends BaseDBDAL {

	private static final String COLUMN_SSID_ID = "ssid_id";
	private static final String COLUMN_SITE_ID = "site_id";
	private static final String COLUMN_SSID = "ssid";
	private static final String COLUMN_SSID_IS_LOCAL = "ssid_is_local";

	public static final String TABLE_NAME = "ssid";
	/**
	 * Unlike Zone, this foreign key has no ON DELETE CASCADE, so deleteSite is what removes a
	 * site's rows here.
	 */
	public static final String QUERY_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME+" (" +
			COLUMN_SSID_ID+" integer primary key autoincrement not null, " +
			COLUMN_SITE_ID+" INTEGER not null, " +
			COLUMN_SSID+" TEXT not null, " +
			COLUMN_SSID_IS_LOCAL+" BOOLEAN not null, " +
			"FOREIGN KEY("+COLUMN_SITE_ID+") REFERENCES Site(site_id));";

	public SsidDAL(Context context) {
		super(context);
	}

	public SsidDAL(Context context, SQLiteDatabase db) {
		super(context, db);
	}


	/**
	 * Insert a local or remote ssid in specific site.
	 * @param site target
	 * @param ssid name.
	 * @param isLocal if is a local or remote ssid.
	 * @return true if success.
	 */
	public boolean insert(StockedSite site, String ssid, boolean isLocal) {
		boolean successFlag = false;

		ContentValues values = new ContentValues(3);
		values.put(COLUMN_SITE_ID, site.getSiteID());
		values.put(COLUMN_SSID, ssid);
		// The flag is stored as 1 or 0, the same values getAllLocalSsid and getAllRemoteSsid
		// filter on.
		values.put(COLUMN_SSID_IS_LOCAL, isLocal ? 1 : 0);
		// SQLiteDatabase.insert returns -1 on failure instead of throwing, so failure shows up
		// only as false.
		long newId = getOpenedDB().insert(TABLE_NAME, null, values);
		if (newId!=-1) successFlag = true;
		return successFlag;
	}

	public boolean delete(String ssid, long siteId) {
		boolean successFlag = false;
		// Matches on the ssid text, not ssid_id, so every row with that name in the site is
		// removed, local and remote alike.
		int count = getOpenedDB().delete(TABLE_NAME, COLUMN_SSID+ "=? AND "+COLUMN_SITE_ID+ "=?", new String[] {ssid, String.valueOf(siteId)});
		if (count!=0) successFlag = true;
		return successFlag;
	}

	public void deleteSite(long id) {
		getOpenedDB().delete(TABLE_NAME, COLUMN_SITE_ID+ "=?", new String[] { String.valueOf(id)});
	}

	/**
	 * Get all local and remote Ssid for the specific site.
	 * @param siteId site to get ssid.
	 * @return list of local and remote ssid.
	 */
	public ArrayList<String> getAll(long siteId){
		// No ORDER BY is given, so the order is whatever SQLite returns; duplicate names each
		// appear once per row.
		Cursor c = getOpenedDB().query(TABLE_NAME, new String[] { COLUMN_SSID }, COLUMN_SITE_ID+"=?", new String[]{String.valueOf(siteId)}, null, null, null);
		int count = c.getCount();
		ArrayList<String> ssids = new ArrayList<String>(count);
		while (c.moveToNext()) {
			ssids.add(c.getString(0));
		}
		c.close();
		
		return ssids;
	}

	/**
	 * Get all local Ssid for the specific site.
	 * @param siteId site to get ssid.
	 * @return list of local ssid.
	 */
	public ArrayList<String> getAllLocalSsid(long siteId) {

		// Only column 0, the ssid, is read; the flag column is already fixed by the filter.
		Cursor c = getOpenedDB().query(TABLE_NAME, new String[]{ COLUMN_SSID, COLUMN_SSID_IS_LOCAL }, COLUMN_SITE_ID+"=? AND "+COLUMN_SSID_IS_LOCAL+"=1", new String[]{String.valueOf(siteId)}, null, null, null);
		ArrayList<String> ssids = new ArrayList<String>(c.getCount());
		while (c.moveToNext()) {
			ssids.add(c.getString(0));
		}
		c.close();

		return ssids;
	}

	/**
	 * Get all remote Ssid for the specific site.
	 * @param siteId site to get ssid.
	 * @return list of remote ssid.
	 */
	public ArrayList<String> getAllRemoteSsid(long siteId) {

		Cursor c = getOpenedDB().query(TABLE_NAME, new String[]{ COLUMN_SSID, COLUMN_SSID_IS_LOCAL }, COLUMN_SITE_ID+"=? AND "+COLUMN_SSID_IS_LOCAL+"=0", new String[]{String.valueOf(siteId)}, null, null, null);
		ArrayList<String> ssids = new ArrayList<String>(c.getCount());
		while (c.moveToNext()) {
			ssids.add(c.getString(0));
		}
		c.close();

		return ssids;
	}
}
