/*
 * Stores zones for each site in the SQLite table GlobalZoneTab, keeping the image blob apart from
 * the other fields. Plain insert and update never touch image or haveImage. The image is written
 * and read only through updateGlobalZoneImage and getGlobalZoneImage. The row readers return the
 * haveImage flag in place of the blob.
 */
package com.belritix.smartlib.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belritix.smartlib.model.GlobalZone;

import java.util.ArrayList;

public class GlobalZoneDAL extends BaseDBDAL {

    public static final String TABLE_NAME = "GlobalZoneTab";
    public static final String COLUMN_GLOBALZONE_ID = "id";
    private static final String COLUMN_GLOBALZONE_DISPLAYNAME = "displayName";
    private static final String COLUMN_GLOBALZONE_DISPLAYORDER = "displayOrder";
    public static final String COLUMN_GLOBALZONE_IMAGE = "image";
    private static final String COLUMN_GLOBALZONE_DEFAULT = "isDefault";
    private static final String COLUMN_GLOBALZONE_SITE = "site";
    public static final String COLUMN_GLOBALZONE_HAVEIMAGE = "haveImage";

    /**
     * site references Site(site_id) with ON DELETE CASCADE, so deleting a site removes its zones
     * when the connection has SQLite foreign keys enabled.
     */
    public static final String QUERY_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
            COLUMN_GLOBALZONE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_GLOBALZONE_DISPLAYNAME + " TEXT, " +
            COLUMN_GLOBALZONE_DISPLAYORDER + " INTEGER, " +
            COLUMN_GLOBALZONE_IMAGE + " BLOB, " +
            COLUMN_GLOBALZONE_DEFAULT + " INTEGER NOT NULL, " +
            COLUMN_GLOBALZONE_SITE + " INTEGER NOT NULL, " +
            COLUMN_GLOBALZONE_HAVEIMAGE + " BOOLEAN," +

            "FOREIGN KEY(" + COLUMN_GLOBALZONE_SITE + ") REFERENCES Site (site_id) ON DELETE CASCADE" +
            ");";

    public GlobalZoneDAL(Context context) {
        super(context);
    }

    /**
     * Writes the image and its flag together: null clears the blob and sets haveImage to 0, while
     * any array sets it to 1. Returns the rows updated, 0 for an unknown id.
     */
    public int updateGlobalZoneImage(long id, byte[] image) {
        ContentValues args = new ContentValues();
        args.put(COLUMN_GLOBALZONE_IMAGE, image);
        args.put(COLUMN_GLOBALZONE_HAVEIMAGE, image == null ? 0 : 1);

        return getOpenedDB().update(TABLE_NAME, args, COLUMN_GLOBALZONE_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns null both when no row has the id and when the row has no image.
     */
    public byte[] getGlobalZoneImage(long id){
        Cursor cursor = getOpenedDB().query(TABLE_NAME, new String[]{COLUMN_GLOBALZONE_IMAGE},
                COLUMN_GLOBALZONE_ID + "=?", new String[]{String.valueOf(id)},
                null, null, null);

        byte[] image = null;

        if (cursor.moveToFirst()){
            image =  cursor.getBlob(0);
        }

        cursor.close();

        return image;
    }

    /**
     * haveImage is left NULL on a new row, and the readers turn that into false because the value
     * they read is not 1. isDefault is stored as 1 or 0. Returns the new row id, or -1 when SQLite
     * rejects the insert.
     */
    public long insert(GlobalZone model) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_GLOBALZONE_DISPLAYNAME, model.getDisplayName());
        contentValues.put(COLUMN_GLOBALZONE_DISPLAYORDER, model.getDisplayOrder());
        contentValues.put(COLUMN_GLOBALZONE_DEFAULT, model.isDefault() ? 1 : 0);
        contentValues.put(COLUMN_GLOBALZONE_SITE, model.getSiteId());

        return getOpenedDB().insert(TABLE_NAME, null, contentValues);
    }

    /**
     * Keyed on model.getId(); the existing image and flag are kept.
     */
    public int update(GlobalZone model) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_GLOBALZONE_DISPLAYNAME, model.getDisplayName());
        contentValues.put(COLUMN_GLOBALZONE_DISPLAYORDER, model.getDisplayOrder());
        contentValues.put(COLUMN_GLOBALZONE_DEFAULT, model.isDefault() ? 1 : 0);
        contentValues.put(COLUMN_GLOBALZONE_SITE, model.getSiteId());

        return getOpenedDB().update(TABLE_NAME, contentValues, COLUMN_GLOBALZONE_ID + " = ?", new String[]{String.valueOf(model.getId())});
    }

    /**
     * Returns 0 or 1, since id is the primary key.
     */
    public int delete(long id) {
        return getOpenedDB().delete(TABLE_NAME, COLUMN_GLOBALZONE_ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns null when no row has the id; the image column is left out of the query.
     */
    public GlobalZone getGlobalZoneById(long id){

        Cursor cursor = getOpenedDB().query(TABLE_NAME, new String[]{
                        COLUMN_GLOBALZONE_ID,
                        COLUMN_GLOBALZONE_DISPLAYNAME,
                        COLUMN_GLOBALZONE_DISPLAYORDER,
                        COLUMN_GLOBALZONE_DEFAULT,
                        COLUMN_GLOBALZONE_SITE,
                        COLUMN_GLOBALZONE_HAVEIMAGE},
                COLUMN_GLOBALZONE_ID + "=?", new String[]{String.valueOf(id)},
                null, null, null);

        GlobalZone gZ = null;

        if (cursor.moveToFirst()) {

            gZ = new GlobalZone();
            gZ.setId(cursor.getLong(0));
            gZ.setDisplayName(cursor.getString(1));
            // The order is tested with getString so a NULL stays null rather than becoming 0.
            gZ.setDisplayOrder(cursor.getString(2) == null ? null : cursor.getInt(2));
            gZ.setDefault(cursor.getInt(3) == 1);
            gZ.setSiteId(cursor.getLong(4));
            gZ.setHaveImage(cursor.getInt(5) == 1);
        }
        cursor.close();

        return gZ;
    }

    /**
     * Returns an empty list when the site has no zones. Rows come ordered by displayOrder
     * ascending with NULL first in SQLite, so orders 3, NULL and 1 come out as NULL, 1, 3.
     */
    public ArrayList<GlobalZone> getAllGlobalZoneBySite(long site) {
        final ArrayList<GlobalZone> allGlobalZones = new ArrayList<>();

        Cursor cursor = getOpenedDB().query(TABLE_NAME,
                new String[]{
                        COLUMN_GLOBALZONE_ID,
                        COLUMN_GLOBALZONE_DISPLAYNAME,
                        COLUMN_GLOBALZONE_DISPLAYORDER,
                        COLUMN_GLOBALZONE_DEFAULT,
                        COLUMN_GLOBALZONE_SITE,
                        COLUMN_GLOBALZONE_HAVEIMAGE},
                COLUMN_GLOBALZONE_SITE + "=?",
                new String[]{String.valueOf(site)},
                null, null, COLUMN_GLOBALZONE_DISPLAYORDER);

        GlobalZone gZ;
        while (cursor.moveToNext()) {
            gZ = new GlobalZone();
            gZ.setId(cursor.getLong(0));
            gZ.setDisplayName(cursor.getString(1));
            gZ.setDisplayOrder(cursor.getString(2) == null ? null : cursor.getInt(2));
            gZ.setDefault(cursor.getInt(3) == 1);
            gZ.setSiteId(cursor.getLong(4));
            gZ.setHaveImage(cursor.getInt(5) == 1 ? true : false);
            allGlobalZones.add(gZ);
        }

        cursor.close();

        return allGlobalZones;
    }

}
