/*
 * Stores per-site camera records in the Camera table: addresses, ports, URL query, credentials,
 * display order, and direction and preset URLs. insert and update build ContentValues from a
 * CameraDescriptor, with credentials passed through Global.encrypt. getAll rebuilds descriptors
 * for one site and runs Global.decrypt on the credentials. cameraExist is the duplicate check that
 * insert runs first. The schema string, the ALTER statements and the queries all share the column
 * constants.
 */
package com.belritix.smartlib.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.smartlib.R;
import com.belritix.smartlib.helpers.Global;

import java.util.ArrayList;

import model.camera.CameraDescriptor;

public class CameraDAL extends BaseDBDAL {
	private static final String COLUMN_ID = "id";
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_SITE_ID = "site_id";
	private static final String COLUMN_LOCAL_IP = "local_ip";
	private static final String COLUMN_LOCAL_PORT = "local_port";
	private static final String COLUMN_REMOTE_IP = "remote_ip";
	private static final String COLUMN_REMOTE_PORT = "remote_port";
	private static final String COLUMN_URLQUERY = "urlquery";
	private static final String COLUMN_USER = "user";
	private static final String COLUMN_PASSWORD = "password";
	private static final String COLUMN_DISPLAYORDER = "displayOrder";
	private static final String COLUMN_URL_DOWN = "url_down"; 
	private static final String COLUMN_URL_LEFT = "url_left";
	private static final String COLUMN_URL_RIGHT = "url_right"; 
	private static final String COLUMN_URL_UP = "url_up";
	private static final String COLUMN_URL_PRESET1 = "url_preset1";
	private static final String COLUMN_URL_PRESET2 = "url_preset2";
	private static final String COLUMN_URL_PRESET3 = "url_preset3";
	private static final String COLUMN_URL_PRESET4 = "url_preset4";
	
	public static final String TABLE_NAME = "Camera";
	/**
	 * Besides the table, this declares an index on site_id, the column that getAll, cameraExist
	 * and QUERY_DELETE_BY_SITE_ID filter on.
	 */
	public static final String QUERY_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
			+ COLUMN_ID + " integer primary key autoincrement, " 
			+ COLUMN_SITE_ID + " integer not null, "
			+ COLUMN_NAME + " TEXT not null, " 
			+ COLUMN_LOCAL_IP + " TEXT, " 
			+ COLUMN_LOCAL_PORT + " TEXT, " 
			+ COLUMN_REMOTE_IP + " TEXT, " 
			+ COLUMN_REMOTE_PORT + " TEXT, " 
			+ COLUMN_URLQUERY + " TEXT, " 
			+ COLUMN_USER + " TEXT, " 
			+ COLUMN_PASSWORD + " TEXT, " 
			+ COLUMN_DISPLAYORDER + " INTEGER, "
			+ COLUMN_URL_DOWN + " TEXT, "
			+ COLUMN_URL_LEFT + " TEXT, "
			+ COLUMN_URL_RIGHT + " TEXT, "
			+ COLUMN_URL_UP + " TEXT, "
			+ COLUMN_URL_PRESET1 + " TEXT, "
			+ COLUMN_URL_PRESET2 + " TEXT, "
			+ COLUMN_URL_PRESET3 + " TEXT, "
			+ COLUMN_URL_PRESET4 + " TEXT);" 
			+ "CREATE INDEX " + COLUMN_SITE_ID + "_idx on " + TABLE_NAME + "(" + COLUMN_SITE_ID + ");";

	/**
	 * Each of the nine statements adds one column that QUERY_CREATE_TABLE already declares, so a
	 * Camera table created without them reaches the same column set. SQLite rejects ADD COLUMN for
	 * a column that already exists, so each statement can succeed only once per table.
	 */
	public static final String QUERY_UPDATE_TABLE_1 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_DISPLAYORDER + " INTEGER";
	public static final String QUERY_UPDATE_TABLE_2 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_URL_DOWN + " TEXT";
	public static final String QUERY_UPDATE_TABLE_3 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_URL_LEFT + " TEXT";
	public static final String QUERY_UPDATE_TABLE_4 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_URL_RIGHT + " TEXT";
	public static final String QUERY_UPDATE_TABLE_5 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_URL_UP + " TEXT";
	public static final String QUERY_UPDATE_TABLE_6 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_URL_PRESET1 + " TEXT";
	public static final String QUERY_UPDATE_TABLE_7 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_URL_PRESET2 + " TEXT";
	public static final String QUERY_UPDATE_TABLE_8 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_URL_PRESET3 + " TEXT";
	public static final String QUERY_UPDATE_TABLE_9 = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_URL_PRESET4 + " TEXT";
	
	
	/**
	 * Binds ten values in this order: name, site_id, local address, local port, remote address,
	 * remote port, URL query, user, password, display order. It leaves the direction and preset
	 * URL columns NULL. id is the only unique key and it is not bound, so each run adds a new row
	 * rather than replacing one.
	 */
	public static final String QUERY_INSERT = "INSERT OR REPLACE INTO " + TABLE_NAME + " (" 
			+ COLUMN_NAME + ", " 
			+ COLUMN_SITE_ID + ", "
			+ COLUMN_LOCAL_IP + ", "
			+ COLUMN_LOCAL_PORT + ", "
			+ COLUMN_REMOTE_IP + ", "
			+ COLUMN_REMOTE_PORT + ", "
			+ COLUMN_URLQUERY + ", " 
			+ COLUMN_USER + ", " 
			+ COLUMN_PASSWORD + ", "
			+ COLUMN_DISPLAYORDER + " "
			+ ") VALUES (?,?,?,?,?,?,?,?,?,?);";

	public static final String QUERY_DELETE_BY_SITE_ID = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_SITE_ID + "= ?";

	public CameraDAL(Context context) {
		super(context);
	}

	public CameraDAL(Context context, SQLiteDatabase db) {
		super(context, db);
	}

	/**
	 * Adds two sample cameras to the given site with display orders 0 and 1, so getAll lists them
	 * in that order. The first stores empty user and password strings as they are, while the
	 * second stores its credentials through Global.encrypt, the form getAll decrypts. These rows
	 * skip cameraExist, so running this twice for a site adds the pair again.
	 */
	public void generateDemoCameraData(Context context, long site_id) {
		getOpenedDB().execSQL(
				QUERY_INSERT,
				new Object[] { context.getResources().getString(R.string.camera1), site_id, "", "", 
						"webcam-demo.example", "8060", "/mjpg/video.mjpg", 
						"", "", 0 });
		getOpenedDB().execSQL(
				QUERY_INSERT,
				new Object[] { context.getResources().getString(R.string.camera2), site_id, "", "", 
						"greensboro.carolinanet.com", "80", "/mjpg/video.mjpg", 
						Global.encrypt(context, "admin"), Global.encrypt(context, "admin"), 1 });
		
	}

	/**
	 * Rewrites every column except id and site_id on the row whose id equals camera.getCameraId(),
	 * so a camera cannot move to another site here. It returns true when at least one row changed;
	 * an id with no row gives false.
	 */
	public boolean update(CameraDescriptor camera) {
		ContentValues values = new ContentValues(9);
		values.put(COLUMN_NAME, camera.getLabel());
		values.put(COLUMN_LOCAL_IP, camera.getLocalIpAddress());
		values.put(COLUMN_LOCAL_PORT, camera.getLocalPort());
		values.put(COLUMN_REMOTE_IP, camera.getRemoteIpAddress());
		values.put(COLUMN_REMOTE_PORT, camera.getRemotePort());
		values.put(COLUMN_URLQUERY, camera.getUrlQuery());
		// Credentials are stored in their Global.encrypt form and getAll reverses this with
		// Global.decrypt, so both sides must change together.
		values.put(COLUMN_USER, Global.encrypt(context,camera.getLogin()));
		values.put(COLUMN_PASSWORD, Global.encrypt(context, camera.getPassword()));
		values.put(COLUMN_DISPLAYORDER, camera.getDisplayOrder());
		values.put(COLUMN_URL_DOWN, camera.getUrlDown());
		values.put(COLUMN_URL_LEFT, camera.getUrlLeft());
		values.put(COLUMN_URL_RIGHT, camera.getUrlRight());
		values.put(COLUMN_URL_UP, camera.getUrlUp());
		values.put(COLUMN_URL_PRESET1, camera.getUrlPreset1());
		values.put(COLUMN_URL_PRESET2, camera.getUrlPreset2());
		values.put(COLUMN_URL_PRESET3, camera.getUrlPreset3());
		values.put(COLUMN_URL_PRESET4, camera.getUrlPreset4());
		return getOpenedDB().update(TABLE_NAME, values, COLUMN_ID + "=?", new String[]{Integer.toString(camera.getCameraId())}) > 0;
	}

	/**
	 * Returns false without writing when cameraExist finds a row of the same site with the same
	 * local and remote address. Otherwise it writes every column but id, which SQLite assigns.
	 * True means insert returned a row id; false means it returned -1.
	 */
	public boolean insert(CameraDescriptor camera, long site_id) {
		if (cameraExist(camera, site_id)) {
			return false;
		}
		ContentValues values = new ContentValues(10);
		values.put(COLUMN_SITE_ID, site_id);
		values.put(COLUMN_NAME, camera.getLabel());
		values.put(COLUMN_LOCAL_IP, camera.getLocalIpAddress());
		values.put(COLUMN_LOCAL_PORT, camera.getLocalPort());
		values.put(COLUMN_REMOTE_IP, camera.getRemoteIpAddress());
		values.put(COLUMN_REMOTE_PORT, camera.getRemotePort());
		values.put(COLUMN_URLQUERY, camera.getUrlQuery());
		values.put(COLUMN_USER, Global.encrypt(context,camera.getLogin()));
		values.put(COLUMN_PASSWORD, Global.encrypt(context, camera.getPassword()));
		values.put(COLUMN_DISPLAYORDER, camera.getDisplayOrder());
		values.put(COLUMN_URL_DOWN, camera.getUrlDown());
		values.put(COLUMN_URL_LEFT, camera.getUrlLeft());
		values.put(COLUMN_URL_RIGHT, camera.getUrlRight());
		values.put(COLUMN_URL_UP, camera.getUrlUp());
		values.put(COLUMN_URL_PRESET1, camera.getUrlPreset1());
		values.put(COLUMN_URL_PRESET2, camera.getUrlPreset2());
		values.put(COLUMN_URL_PRESET3, camera.getUrlPreset3());
		values.put(COLUMN_URL_PRESET4, camera.getUrlPreset4());

		return getOpenedDB().insert(TABLE_NAME, null, values) != -1;
	}

	/**
	 * Returns true only when exactly one row with that id was removed; an unknown id removes
	 * nothing and gives false.
	 */
	public boolean delete(int cameraId) {
		return getOpenedDB().delete(TABLE_NAME, COLUMN_ID + "=?", new String[] { Integer.toString(cameraId) }) == 1;
	}

	/**
	 * Returns the site's cameras sorted by displayOrder ascending, where SQLite puts NULL orders
	 * first. An unknown site gives an empty list, not null. The cursor indexes follow the columns
	 * array, so inserting a column there shifts every index after it.
	 */
	public ArrayList<CameraDescriptor> getAll(long site_id, boolean filter) {
		ArrayList<CameraDescriptor> cameras = null;

		String[] columns = new String[] { COLUMN_ID, COLUMN_NAME, COLUMN_LOCAL_IP, COLUMN_LOCAL_PORT, COLUMN_REMOTE_IP, COLUMN_REMOTE_PORT, 
				COLUMN_URLQUERY, COLUMN_USER, COLUMN_PASSWORD, COLUMN_DISPLAYORDER, COLUMN_URL_DOWN, COLUMN_URL_LEFT, COLUMN_URL_RIGHT, COLUMN_URL_UP,
				COLUMN_URL_PRESET1, COLUMN_URL_PRESET2, COLUMN_URL_PRESET3, COLUMN_URL_PRESET4 };

		Cursor cursor = getOpenedDB().query(TABLE_NAME, columns, COLUMN_SITE_ID + " = ?", new String[] { Long.toString(site_id) }, null, null, COLUMN_DISPLAYORDER);
	
		cameras = new ArrayList<CameraDescriptor>(cursor.getCount());

		if (filter) {
			while (cursor.moveToNext()) {
				// Indexes 7 and 8 are the stored user and password, decrypted here. Index 9 is
				// checked as a string first so that a NULL display order reaches the descriptor as
				// null rather than as a number.
				CameraDescriptor camera = new CameraDescriptor(
						cursor.getInt(0),
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3),
						cursor.getString(4), 
						cursor.getString(5),
						cursor.getString(6), 
						Global.decrypt(context,cursor.getString(7)),
						Global.decrypt(context, cursor.getString(8)), 
						(cursor.getString(9)==null) ? null : cursor.getInt(9),
						cursor.getString(10),
						cursor.getString(11),
						cursor.getString(12),
						cursor.getString(13),
						cursor.getString(14),
						cursor.getString(15),
						cursor.getString(16),
						cursor.getString(17),
						null,null,null,null,null,null);
				cameras.add(camera);
			}
		} else {
			while (cursor.moveToNext()) {
				CameraDescriptor camera = new CameraDescriptor(
						cursor.getInt(0), 
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3),
						cursor.getString(4),
						cursor.getString(5),
						cursor.getString(6),
						Global.decrypt(context,cursor.getString(7)),
						Global.decrypt(context,cursor.getString(8)),
						(cursor.getString(9)==null) ? null : cursor.getInt(9),
						cursor.getString(10),
						cursor.getString(11),
						cursor.getString(12),
						cursor.getString(13),
						cursor.getString(14),
						cursor.getString(15),
						cursor.getString(16),
						cursor.getString(17),
						null,null,null,null,null,null);
				cameras.add(camera);
			}
		}
		cursor.close();
		return cameras;
	}

	/**
	 * Treats a camera as present when a row has the same site, local address and remote address.
	 * Name, ports and credentials are not compared, so two cameras that differ only in port count
	 * as one.
	 */
	public boolean cameraExist(CameraDescriptor camera, Long site_id) {
		Cursor cursor = getOpenedDB().query(TABLE_NAME, new String[] { COLUMN_ID }, COLUMN_SITE_ID + "=? AND " + COLUMN_LOCAL_IP + "=? AND " + COLUMN_REMOTE_IP + "=?", new String[] { site_id.toString(), camera.getLocalIpAddress(), camera.getRemoteIpAddress() }, null, null, null, null);
		boolean exists = cursor.moveToFirst();
		cursor.close();
		return exists;
	}
}
