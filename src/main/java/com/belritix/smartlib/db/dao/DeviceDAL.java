/*
 * Stores StockedDevice objects in one SQLite table and reads them back by site together with a
 * device key, room key or category clsid. Each write copies every model field into ContentValues.
 * Each read queries with no column list, so the cursor returns all fourteen columns in schema
 * order, and maps them by position into a new StockedDevice. The create and alter statements are
 * public strings for whoever builds or upgrades the database. The readers' fixed indexes depend on
 * the column order in QUERY_CREATE_TABLE, so the schema and the getters must change together.
 */
package com.belritix.smartlib.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belritix.smartlib.model.StockedDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access layer for stocked device table.
 */
public class DeviceDAL extends BaseDBDAL {

    /**
     * Public so other code can name the table and its row id; the other column names stay private
     * to this class.
     */
    public static final String TABLE_NAME = "DeviceTab";
    public static final String COLUMN_ID = "id";
    private static final String COLUMN_DEVICE_KEY = "device_key";
    private static final String COLUMN_SITE_ID = "site_id";
    private static final String COLUMN_ROOM_KEY = "room_key";
    private static final String COLUMN_NUMBER = "number";
    /**
     * The stored column name is used as spelled; changing this value would point every query at a
     * column that existing databases do not have.
     */
    private static final String COLUMN_CATEGORY_CLSID = "categoty_clsid";
    private static final String COLUMN_DEVICE_TYPE = "device_type";
    private static final String COLUMN_CATEGORYTYPE = "displayCatagoryType";
    private static final String COLUMN_NAME = "displayName";
    private static final String COLUMN_SERVER_NAME = "serverName";
    private static final String COLUMN_ORDER = "displayOrder";
    private static final String COLUMN_CATEGORY_ORDER = "categoryOrder";
    private static final String COLUMN_CATEGORY_NUMBER = "categoryNumber";
    private static final String COLUMN_CONN_CLSID = "conn_clsid";
	
    /**
     * Column order here fixes the cursor indexes that every reader uses: id 0, site_id 1, room_key
     * 2, number 3, device_key 4, and so on through conn_clsid 13. Only site_id and device_key are
     * NOT NULL. The foreign key ties each row to a Site site_id and asks SQLite to delete device
     * rows along with their site.
     */
    public static final String QUERY_CREATE_TABLE = "" +
            "CREATE TABLE " + TABLE_NAME + "(" +
            COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_SITE_ID + " INTEGER NOT NULL," +
            COLUMN_ROOM_KEY + " TEXT, " +
            COLUMN_NUMBER + " INTEGER, " +
            COLUMN_DEVICE_KEY + " TEXT NOT NULL, " +
            COLUMN_CATEGORY_CLSID + " TEXT, " +
            COLUMN_DEVICE_TYPE + " TEXT, " +
            COLUMN_CATEGORYTYPE + " TEXT, " +
            COLUMN_NAME + " TEXT, " +
            COLUMN_SERVER_NAME + " TEXT, " +
            COLUMN_ORDER + " INTEGER, " +
            COLUMN_CATEGORY_ORDER + " INTEGER," +
            COLUMN_CATEGORY_NUMBER + " INTEGER, " +
            COLUMN_CONN_CLSID + " TEXT, " +
            "FOREIGN KEY(" + COLUMN_SITE_ID + ") REFERENCES Site (site_id) ON DELETE CASCADE" +
            ");";

    /**
     * Upgrade step for a table created without conn_clsid. ADD COLUMN appends it last, so it lands
     * at index 13, just as in a fresh table. SQLite rejects adding a column that already exists,
     * so this must run only against the older schema.
     */
    public static final String QUERY_UPDATE_TABLE = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_CONN_CLSID + " TEXT";

    /**
     * The context goes to BaseDBDAL, which provides the getOpenedDB handle used by every method
     * here.
     */
    public DeviceDAL(Context context) {
        super(context);
    }

    /**
     * Returns the row id SQLite assigns, or -1 if the insert fails, for example when the site id
     * or device key is null against its NOT NULL rule. The id column is left out so AUTOINCREMENT
     * picks it, and the new id is not written back into the device.
     */
    public long insert(StockedDevice device) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_SITE_ID, device.getSiteId());
        values.put(COLUMN_ROOM_KEY, device.getRoomKey());
        values.put(COLUMN_NUMBER, device.getNumber());
        values.put(COLUMN_DEVICE_KEY, device.getDeviceKey());
        values.put(COLUMN_CATEGORY_CLSID, device.getCategoryClsid());
        values.put(COLUMN_DEVICE_TYPE, device.getDeviceType());
        values.put(COLUMN_CATEGORYTYPE, device.getDisplayCategoryType());
        values.put(COLUMN_NAME, device.getDisplayName());
        values.put(COLUMN_SERVER_NAME, device.getServerName());
        values.put(COLUMN_ORDER, device.getDisplayOrder());
        values.put(COLUMN_CATEGORY_ORDER, device.getCategoryOrder());
        values.put(COLUMN_CATEGORY_NUMBER, device.getCategoryNumber());
        values.put(COLUMN_CONN_CLSID, device.getConn_clsid_cdata());

        return getOpenedDB().insert(TABLE_NAME, null, values);
    }
    
    /**
     * Overwrites every column of the row whose id equals device.getId(), writing NULL for any null
     * field. Returns the number of rows changed: 1 on a match, 0 when no row has that id.
     */
    public int update(StockedDevice device) {
        // Row id
        String selection = COLUMN_ID + " = ?";
        String[] selectionArgs = {String.valueOf(device.getId())};

        // New values for all columns
        ContentValues values = new ContentValues();
        values.put(COLUMN_SITE_ID, device.getSiteId());
        values.put(COLUMN_ROOM_KEY, device.getRoomKey());
        values.put(COLUMN_NUMBER, device.getNumber());
        values.put(COLUMN_DEVICE_KEY, device.getDeviceKey());
        values.put(COLUMN_CATEGORY_CLSID, device.getCategoryClsid());
        values.put(COLUMN_DEVICE_TYPE, device.getDeviceType());
        values.put(COLUMN_CATEGORYTYPE, device.getDisplayCategoryType());
        values.put(COLUMN_NAME, device.getDisplayName());
        values.put(COLUMN_SERVER_NAME, device.getServerName());
        values.put(COLUMN_ORDER, device.getDisplayOrder());
        values.put(COLUMN_CATEGORY_ORDER, device.getCategoryOrder());
        values.put(COLUMN_CATEGORY_NUMBER, device.getCategoryNumber());
        values.put(COLUMN_CONN_CLSID, device.getConn_clsid_cdata());

        return getOpenedDB().update(
                TABLE_NAME,
                values,
                selection,
                selectionArgs
        );
    }
    
    /**
     * Returns the first row for this site and device key, or null when the key is null or nothing
     * matches. The schema does not make the pair unique and the query has no ORDER BY, so with
     * duplicate rows, which one comes back is not fixed.
     */
    public StockedDevice getDeviceFromDeviceKey(long siteId, String deviceKey) {

        StockedDevice stockedDevice = null;
        // A null key skips the query entirely and leaves the result null.
        if (deviceKey != null) {
            String selection = COLUMN_SITE_ID + "=? AND " + COLUMN_DEVICE_KEY + "=?";
            String[] selectionArgs = {Long.toString(siteId), deviceKey};

            Cursor cursor = getOpenedDB().query(TABLE_NAME, null, selection, selectionArgs,
                    null, null, null);
            if (cursor.moveToNext()) {
                stockedDevice = new StockedDevice();
                stockedDevice.setId(cursor.getLong(0));
                stockedDevice.setSiteId(cursor.getLong(1));
                stockedDevice.setRoomKey(cursor.getString(2));
                // getInt reads SQL NULL as 0, so each nullable integer is first tested with
                // getString, which returns null for NULL. This keeps an unset value distinct from
                // a stored 0.
                stockedDevice.setNumber(cursor.getString(3) == null ? null : cursor.getInt(3));
                stockedDevice.setDeviceKey(cursor.getString(4));
                stockedDevice.setCategoryClsid(cursor.getString(5));
                stockedDevice.setDeviceType(cursor.getString(6));
                stockedDevice.setDisplayCategoryType(cursor.getString(7));
                stockedDevice.setDisplayName(cursor.getString(8));
                stockedDevice.setServerName(cursor.getString(9));
                stockedDevice.setDisplayOrder(cursor.getString(10) == null ? null : cursor.getInt(10));
                stockedDevice.setCategoryOrder(cursor.getString(11) == null ? null : cursor.getInt(11));
                stockedDevice.setCategoryNumber(cursor.getString(12) == null ? null : cursor.getInt(12));
                stockedDevice.setConn_clsid_cdata(cursor.getString(13));
            }
            // Released here because the cursor is not used once the single row is mapped.
            cursor.close();
        }
        return stockedDevice;
    }

    /**
     * Lists a site's devices in one room, or those with no room when roomKey is null, sorted by
     * number ascending. SQLite sorts NULL before values, so numbers 3, NULL, 1 come back as NULL,
     * 1, 3.
     */
    public List<StockedDevice> getAllDeviceFromRoomKey(long siteId, String roomKey) {
        List<StockedDevice> stockedDevices = new ArrayList<>();

        Cursor cursor;
        String selection = COLUMN_SITE_ID + "=? AND " + COLUMN_ROOM_KEY;
        // SQL "= NULL" matches no row, so a null room key needs IS NULL and one fewer bound
        // argument.
        if (roomKey == null) {
            selection += " IS NULL";
            String[] selectionArgs = {Long.toString(siteId)};

            cursor = getOpenedDB().query(TABLE_NAME, null, selection, selectionArgs,
                    null, null, COLUMN_NUMBER);
        } else {
            selection += "=?";
            String[] selectionArgs = {Long.toString(siteId), roomKey};

            cursor = getOpenedDB().query(TABLE_NAME, null, selection, selectionArgs,
                    null, null, COLUMN_NUMBER);
        }

        StockedDevice stockedDevice;
        // Rows map with the same indexes as in getDeviceFromDeviceKey; no match gives an empty
        // list, not null.
        while (cursor.moveToNext()) {
            stockedDevice = new StockedDevice();
            stockedDevice.setId(cursor.getLong(0));
            stockedDevice.setSiteId(cursor.getLong(1));
            stockedDevice.setRoomKey(cursor.getString(2));
            stockedDevice.setNumber(cursor.getString(3) == null ? null : cursor.getInt(3));
            stockedDevice.setDeviceKey(cursor.getString(4));
            stockedDevice.setCategoryClsid(cursor.getString(5));
            stockedDevice.setDeviceType(cursor.getString(6));
            stockedDevice.setDisplayCategoryType(cursor.getString(7));
            stockedDevice.setDisplayName(cursor.getString(8));
            stockedDevice.setServerName(cursor.getString(9));
            stockedDevice.setDisplayOrder(cursor.getString(10) == null ? null : cursor.getInt(10));
            stockedDevice.setCategoryOrder(cursor.getString(11) == null ? null : cursor.getInt(11));
            stockedDevice.setCategoryNumber(cursor.getString(12) == null ? null : cursor.getInt(12));
            stockedDevice.setConn_clsid_cdata(cursor.getString(13));

            stockedDevices.add(stockedDevice);
        }
        cursor.close();

        return stockedDevices;
    }

    /**
     * Lists a site's devices whose category clsid matches, or is NULL when clsid is null, sorted
     * by category number. It then keeps only those whose device type appears in typeList: a null
     * typeList keeps every row and an empty one keeps none.
     */
    public List<StockedDevice> getAllDeviceFromCatgClsid(long siteId, String clsid, List<String> typeList) {
        List<StockedDevice> stockedDevices = new ArrayList<>();

        Cursor cursor;
        String selection = COLUMN_SITE_ID + "=? AND " + COLUMN_CATEGORY_CLSID;
        if (clsid == null) {
            selection += " IS NULL";
            String[] selectionArgs = {Long.toString(siteId)};

            // Rows whose category number is NULL sort first.
            cursor = getOpenedDB().query(TABLE_NAME, null, selection, selectionArgs,
                    null, null,
                    COLUMN_CATEGORY_NUMBER
            );
        } else {
            selection += "=?";
            String[] selectionArgs = {Long.toString(siteId), clsid};

            cursor = getOpenedDB().query(TABLE_NAME, null, selection, selectionArgs,
                    null, null,
                    COLUMN_CATEGORY_NUMBER
            );
        }

        StockedDevice stockedDevice;
        while (cursor.moveToNext()) {
            stockedDevice = new StockedDevice();
            stockedDevice.setId(cursor.getLong(0));
            stockedDevice.setSiteId(cursor.getLong(1));
            stockedDevice.setRoomKey(cursor.getString(2));
            stockedDevice.setNumber(cursor.getString(3) == null ? null : cursor.getInt(3));
            stockedDevice.setDeviceKey(cursor.getString(4));
            stockedDevice.setCategoryClsid(cursor.getString(5));
            stockedDevice.setDeviceType(cursor.getString(6));
            stockedDevice.setDisplayCategoryType(cursor.getString(7));
            stockedDevice.setDisplayName(cursor.getString(8));
            stockedDevice.setServerName(cursor.getString(9));
            stockedDevice.setDisplayOrder(cursor.getString(10) == null ? null : cursor.getInt(10));
            stockedDevice.setCategoryOrder(cursor.getString(11) == null ? null : cursor.getInt(11));
            stockedDevice.setCategoryNumber(cursor.getString(12) == null ? null : cursor.getInt(12));
            stockedDevice.setConn_clsid_cdata(cursor.getString(13));

            // Filter on type
            if (typeList != null) {
                // The filter runs in Java after the query, so dropped rows are still fetched and
                // mapped. contains compares with equals, so a device with a null type passes only
                // if the list holds null.
                if (typeList.contains(stockedDevice.getDeviceType())) {
                    stockedDevices.add(stockedDevice);
                }
            } else {
                stockedDevices.add(stockedDevice);
            }
        }
        cursor.close();

        return stockedDevices;
    }

    /**
     * Uses the same selection and type filter as getAllDeviceFromCatgClsid, but sorts by category
     * order first and uses category number only to break ties. Rows with (order, number) of (2,
     * 1), (1, 5), (1, 2) come back as (1, 2), (1, 5), (2, 1).
     */
    public List<StockedDevice> getAllDeviceFromCatgClsidOrdered(long siteId, String clsid, List<String> typeList) {
        List<StockedDevice> stockedDevices = new ArrayList<>();

        Cursor cursor;
        String selection = COLUMN_SITE_ID + "=? AND " + COLUMN_CATEGORY_CLSID;
        if (clsid == null) {
            selection += " IS NULL";
            String[] selectionArgs = {Long.toString(siteId)};

            cursor = getOpenedDB().query(TABLE_NAME, null, selection, selectionArgs,
                    null, null,
                    COLUMN_CATEGORY_ORDER + ", " +
                            COLUMN_CATEGORY_NUMBER
            );
        } else {
            selection += "=?";
            String[] selectionArgs = {Long.toString(siteId), clsid};

            cursor = getOpenedDB().query(TABLE_NAME, null, selection, selectionArgs,
                    null, null,
                    COLUMN_CATEGORY_ORDER + ", " +
                            COLUMN_CATEGORY_NUMBER
            );
        }

        StockedDevice stockedDevice;
        while (cursor.moveToNext()) {
            stockedDevice = new StockedDevice();
            stockedDevice.setId(cursor.getLong(0));
            stockedDevice.setSiteId(cursor.getLong(1));
            stockedDevice.setRoomKey(cursor.getString(2));
            stockedDevice.setNumber(cursor.getString(3) == null ? null : cursor.getInt(3));
            stockedDevice.setDeviceKey(cursor.getString(4));
            stockedDevice.setCategoryClsid(cursor.getString(5));
            stockedDevice.setDeviceType(cursor.getString(6));
            stockedDevice.setDisplayCategoryType(cursor.getString(7));
            stockedDevice.setDisplayName(cursor.getString(8));
            stockedDevice.setServerName(cursor.getString(9));
            stockedDevice.setDisplayOrder(cursor.getString(10) == null ? null : cursor.getInt(10));
            stockedDevice.setCategoryOrder(cursor.getString(11) == null ? null : cursor.getInt(11));
            stockedDevice.setCategoryNumber(cursor.getString(12) == null ? null : cursor.getInt(12));
            stockedDevice.setConn_clsid_cdata(cursor.getString(13));

            // Filter on type
            if (typeList != null) {
                if (typeList.contains(stockedDevice.getDeviceType())) {
                    stockedDevices.add(stockedDevice);
                }
            } else {
                stockedDevices.add(stockedDevice);
            }
        }
        cursor.close();

        return stockedDevices;
    }

    /**
     * Fetches devices for a list of device keys with one query per key, so the result follows the
     * order of _favoriteIds rather than any column. Keys with no row are skipped, a key listed
     * twice yields its device twice, and a null list gives an empty list.
     */
    public List<StockedDevice> getAllFavoriteDevice(long siteId, ArrayList<String> _favoriteIds) {
        List<StockedDevice> stockedDevices = new ArrayList<>();

        // Look up each favorite by its device key
        if (_favoriteIds != null) {
            for (String deviceKey : _favoriteIds) {
                String selection = COLUMN_SITE_ID + "=? AND " + COLUMN_DEVICE_KEY + "=?";
                String[] selectionArgs = {Long.toString(siteId), deviceKey};

                Cursor cursor = getOpenedDB().query(TABLE_NAME, null, selection, selectionArgs,
                        null, null, null);
                StockedDevice stockedDevice;
                // Only the first matching row per key is taken, as in getDeviceFromDeviceKey.
                if (cursor.moveToNext()) {
                    stockedDevice = new StockedDevice();
                    stockedDevice.setId(cursor.getLong(0));
                    stockedDevice.setSiteId(cursor.getLong(1));
                    stockedDevice.setRoomKey(cursor.getString(2));
                    stockedDevice.setNumber(cursor.getString(3) == null ? null : cursor.getInt(3));
                    stockedDevice.setDeviceKey(cursor.getString(4));
                    stockedDevice.setCategoryClsid(cursor.getString(5));
                    stockedDevice.setDeviceType(cursor.getString(6));
                    stockedDevice.setDisplayCategoryType(cursor.getString(7));
                    stockedDevice.setDisplayName(cursor.getString(8));
                    stockedDevice.setServerName(cursor.getString(9));
                    stockedDevice.setDisplayOrder(cursor.getString(10) == null ? null : cursor.getInt(10));
                    stockedDevice.setCategoryOrder(cursor.getString(11) == null ? null : cursor.getInt(11));
                    stockedDevice.setCategoryNumber(cursor.getString(12) == null ? null : cursor.getInt(12));
                    stockedDevice.setConn_clsid_cdata(cursor.getString(13));

                    stockedDevices.add(stockedDevice);
                }
                // Closed inside the loop, so each key's cursor is released before the next query
                // opens.
                cursor.close();
            }
        }
        return stockedDevices;
    }

    /**
     * Removes the row with this id and returns how many rows went: 0 or 1, since id is the primary
     * key.
     */
    public int delete(long id) {
        String whereClause = COLUMN_ID + "=?";
        String[] whereArgs = {String.valueOf(id)};
        return getOpenedDB().delete(TABLE_NAME, whereClause, whereArgs);
    }
}
