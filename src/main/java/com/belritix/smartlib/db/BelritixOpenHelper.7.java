package com.belritix.smartlib.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.belritix.smartlib.db.dao.CameraDAL;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.model.StockedSite;

import java.io.File;
import java.util.Hashtable;
import model.camera.CameraDescriptor;

public class BelritixOpenHelper extends SQLiteOpenHelper {
    private Context context;

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("LD_TAG", "SMART | Upgrade database oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        // The whole migration runs in one transaction, so if any statement throws, every change
        // made here is rolled back and the database stays at oldVersion.
        db.beginTransaction();
        try {
            // DROP TABLE without IF EXISTS throws when the table is missing, so all eight tables
            // must exist at every version this upgrades from.
            db.execSQL("DROP TABLE Room");
            db.execSQL("DROP TABLE DeviceGroup");
            db.execSQL("DROP TABLE Device");
            db.execSQL("DROP TABLE [Group]");
            db.execSQL("DROP TABLE Scenario");
            db.execSQL("DROP TABLE State");
            db.execSQL("DROP TABLE Task");
            db.execSQL("DROP TABLE Value");

            db.execSQL("CREATE TABLE Room (key TEXT primary key not null, label TEXT not null, picture_key TEXT not null);");
            db.execSQL("CREATE TABLE Device (key TEXT primary key not null, clsid TEXT not null, room_key TEXT not null, room_label TEXT not null, category_clsid TEXT not null, label TEXT not null, alarm TEXT not null, action TEXT);CREATE INDEX room_key_idx on Device(room_key);");
            db.execSQL("CREATE TABLE State (id INTEGER primary key not null, clsid TEXT not null, type TEXT not null, device_key TEXT not null);");
            db.execSQL("CREATE TABLE Value (id INTEGER primary key autoincrement not null, [index] TEXT not null, value TEXT not null, unit TEXT not null, state_id TEXT not null);");
            db.execSQL("CREATE TABLE [Group] (id INTEGER primary key autoincrement not null, key TEXT not null, label TEXT not null, resume TEXT not null, family TEXT not null);");
            db.execSQL("CREATE TABLE DeviceGroup (id INTEGER primary key autoincrement, device_label TEXT not null, room_label TEXT not null, device_clsid TEXT not null, group_id TEXT not null, device_id TEXT not null, FOREIGN KEY(group_id) REFERENCES [Group](id));");
            db.execSQL("CREATE TABLE Scenario (key TEXT primary key not null, label TEXT not null);");
            db.execSQL("CREATE TABLE Task (id INTEGER primary key autoincrement not null, target TEXT not null,action TEXT not null,clsid TEXT not null,room_label TEXT not null,offset TEXT not null,scenario_id TEXT not null, device_id TEXT not null);");

            // Demo rows go into the tables rebuilt just above, so these calls must come after the
            // CREATE statements.
            generateDemoRoomData(db);
            generateDemoDeviceData(db);
            generateDemoStateData(db);
            generateDemoValueData(db);
            generateDemoGroupData(db);
            generateDemoDeviceGroupData(db);
            generateDemoScenarioData(db);
            generateDemoTaskData(db);
            // Each block applies to every oldVersion at or below its threshold. A database several
            // versions behind therefore runs all later blocks in order, and each block relies on
            // the schema left by the ones before it.
            if(oldVersion <= 2){
                //database Camera : recreate table, keep the cameras that have a site
                Cursor cursor = db.query("Camera", null, null, null, null, null, null);
                int cameraCount = cursor.getCount();
                Hashtable<Integer, CameraDescriptor> cameras = new Hashtable<Integer, CameraDescriptor>(cameraCount);
                while (cursor.moveToNext()) {
                    // Only rows with a nonzero value in column 1 are kept. Columns 0 to 9 are read
                    // by position from the old Camera layout.
                    if (cursor.getInt(1) != 0) {
                        int id = cursor.getInt(0);
                        cameras.put(id, new CameraDescriptor(cursor.getInt(0), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
                    }
                }
                // The cursor must be fully read and closed before the DROP below, because the
                // Hashtable is the only copy of the kept rows once the table is gone.
                cursor.close();
                db.execSQL("DROP TABLE Camera");
                // This layout already has displayOrder and the url_* columns. The later Camera
                // ALTER blocks are limited to oldVersion > 2, because adding a column that already
                // exists throws.
                db.execSQL("CREATE TABLE Camera (id integer primary key autoincrement, site_id integer not null, name TEXT not null, local_ip TEXT, local_port TEXT, remote_ip TEXT, remote_port TEXT, urlquery TEXT, user TEXT, password TEXT, displayOrder INTEGER, url_down TEXT, url_left TEXT, url_right TEXT, url_up TEXT, url_preset1 TEXT, url_preset2 TEXT, url_preset3 TEXT, url_preset4 TEXT);CREATE INDEX site_id_idx on Camera(site_id);");
                // Demo cameras are inserted before the kept ones, so they get the lower
                // autoincrement ids. Hashtable iteration order is unspecified, so the kept rows
                // may come back in a different order.
                generateDemoCameraData(db);
                CameraDAL cameraDAL = new CameraDAL(context, db);
                for (Integer siteId : cameras.keySet()) {
                    cameraDAL.insert(cameras.get(siteId), siteId);
                }
                cameraDAL.close();

                //database Site
                db.execSQL("DROP TABLE Site");
                // This layout already includes the columns added by ALTER for older versions:
                // haveCustomImage, customImage, customLabel, uuid, easylifeEnabled and
                // autoconnect.
                db.execSQL("CREATE TABLE Site (site_id integer primary key autoincrement not null, site_key TEXT not null, label TEXT not null, user TEXT not null, user_key TEXT not null, user_picture_key TEXT  not null, user_picture_url TEXT  not null, picture_key TEXT not null, picture_url TEXT not null, internalAccess TEXT, externalAccess TEXT, externalPort TEXT, password TEXT, favorite integer not null, haveCustomImage BOOLEAN, customImage BLOB, customLabel TEXT, uuid TEXT, easylifeEnabled BOOLEAN, autoconnect INTEGER);");
            }
            if(oldVersion <= 3){
                //database ssid
                db.execSQL("CREATE TABLE ssid (ssid_id integer primary key autoincrement not null, site_id INTEGER not null, ssid TEXT not null, ssid_is_local BOOLEAN not null, FOREIGN KEY(site_id) REFERENCES Site(site_id));");
            }
            if(oldVersion <= 13){
                // A Site table recreated at oldVersion <= 2 already has these two columns.
                if(oldVersion > 2){
                    //database Site :  + haveCustomImg + img
                    db.execSQL("ALTER TABLE Site ADD COLUMN haveCustomImage BOOLEAN");
                    db.execSQL("ALTER TABLE Site ADD COLUMN customImage BLOB");
                }
                //database Favorite : + displayOrder
                db.execSQL("ALTER TABLE Favorite ADD COLUMN displayOrder INTEGER");
                //database Global zones
                db.execSQL("CREATE TABLE GlobalZoneTab(id INTEGER PRIMARY KEY AUTOINCREMENT, displayName TEXT, " +
                        "displayOrder INTEGER, image BLOB, isDefault INTEGER NOT NULL, site INTEGER NOT NULL, haveImage BOOLEAN," +
                        "FOREIGN KEY(site) REFERENCES Site (site_id) ON DELETE CASCADE);");
                //database Zone
                db.execSQL("CREATE TABLE Zone (zone_id integer primary key autoincrement not null, room_key TEXT not null," +
                        " site INTEGER NOT NULL, number INTEGER NOT NULL, customLabel TEXT, displayOrder INTEGER, " +
                        "globalZone_id INTEGER, haveCustomImage BOOLEAN, customImage BLOB, " +
                        "FOREIGN KEY(site) REFERENCES Site (site_id) ON DELETE CASCADE);");
                //database DeviceTab
                db.execSQL("CREATE TABLE DeviceTab(id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER NOT NULL," +
                        "room_key TEXT, number INTEGER, device_key TEXT NOT NULL, categoty_clsid TEXT, device_type TEXT, " +
                        "displayCatagoryType TEXT, displayName TEXT, serverName TEXT, displayOrder INTEGER, categoryOrder INTEGER," +
                        "categoryNumber INTEGER, conn_clsid TEXT, FOREIGN KEY(site_id) REFERENCES Site (site_id) ON DELETE CASCADE);");
                //database MenuItemTab
                db.execSQL("CREATE TABLE MenuItemTab(id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER NOT NULL," +
                        "displayName TEXT, displayOrder INTEGER, isVisible INTEGER NOT NULL, FOREIGN KEY(site_id) REFERENCES Site (site_id) " +
                        "ON DELETE CASCADE);");
                //database GroupTab
                db.execSQL("CREATE TABLE GroupTab(id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER NOT NULL," +
                        "number INTEGER NOT NULL, group_key TEXT NOT NULL, group_family TEXT, serverName TEXT, displayOrder INTEGER, " +
                        "FOREIGN KEY(site_id) REFERENCES Site (site_id) ON DELETE CASCADE);");
                // Camera and Site were recreated with these columns when oldVersion <= 2
                if(oldVersion > 2){
                    //database Camera : + displayOrder
                    db.execSQL("ALTER TABLE Camera ADD COLUMN displayOrder INTEGER");
                    //database Site : + customLabel + uuid + easylifeEnabled
                    db.execSQL("ALTER TABLE Site ADD COLUMN customLabel TEXT");
                    db.execSQL("ALTER TABLE Site ADD COLUMN uuid TEXT");
                    db.execSQL("ALTER TABLE Site ADD COLUMN easylifeEnabled BOOLEAN");
                }
            }
            if(oldVersion <= 18) {
                //database ScenarioTab : update table
                db.execSQL("DROP TABLE IF EXISTS ScenarioTab");
                db.execSQL("CREATE TABLE ScenarioTab(id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER NOT NULL," +
                        "number INTEGER, scenario_key TEXT NOT NULL, displayOrder INTEGER, FOREIGN KEY(site_id) REFERENCES Site (site_id) " +
                        "ON DELETE CASCADE);");
            }
            //database Site : put the size_dtyp parameter in the picture url
            if(oldVersion <= 19) {
                SiteDAL siteDAL = new SiteDAL(context, db);
                // This must run after the Site rebuild above so the DAL reads the current layout.
                // Null or empty URLs are left unchanged.
                for (StockedSite site : siteDAL.getAll()) {
                    String pictureUrl = site.getPictureUrl();
                    if (pictureUrl != null && !pictureUrl.isEmpty()) {
                        String size_dtyp = "&size_dtyp=";
                        // Everything from the first "&size_dtyp=" onward is cut, including any
                        // parameters after it. For example, "...?k=a&size_dtyp=WEB" becomes
                        // "...?k=a&size_dtyp=MOBILE", and "...?k=a" becomes
                        // "...?k=a&size_dtyp=MOBILE".
                        int index_size_dtyp = pictureUrl.indexOf(size_dtyp);
                        if (index_size_dtyp > 0) {
                            pictureUrl = pictureUrl.substring(0, index_size_dtyp);

                        }
                        pictureUrl += size_dtyp + "MOBILE";
                        site.setPictureUrl(pictureUrl);
                        siteDAL.update(site);
                    }
                }
                siteDAL.close();
            }
            // Limited to oldVersion > 2 because a Site table recreated at oldVersion <= 2 already
            // has autoconnect.
            if(oldVersion <= 23 && oldVersion > 2) {
                //database Site :  + autoconnect
                db.execSQL("ALTER TABLE Site ADD COLUMN autoconnect INTEGER");
            }
            if(oldVersion <= 24 && oldVersion > 2){
                //database Camera : + url_*
                db.execSQL("ALTER TABLE Camera ADD COLUMN url_down TEXT");
                db.execSQL("ALTER TABLE Camera ADD COLUMN url_left TEXT");
                db.execSQL("ALTER TABLE Camera ADD COLUMN url_right TEXT");
                db.execSQL("ALTER TABLE Camera ADD COLUMN url_up TEXT");
                db.execSQL("ALTER TABLE Camera ADD COLUMN url_preset1 TEXT");
                db.execSQL("ALTER TABLE Camera ADD COLUMN url_preset2 TEXT");
                db.execSQL("ALTER TABLE Camera ADD COLUMN url_preset3 TEXT");
                db.execSQL("ALTER TABLE Camera ADD COLUMN url_preset4 TEXT");
            }
            // DeviceTab created by the oldVersion <= 13 block already includes conn_clsid, so only
            // tables that existed before that block get the column here.
            if(oldVersion <= 85 && oldVersion > 13){
                //database DeviceTab : + conn_clsid
                db.execSQL("ALTER TABLE DeviceTab ADD COLUMN conn_clsid TEXT");
            }
            // This is only reached if every statement above succeeded. Without it, endTransaction
            // rolls everything back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes depth-first, because File.delete does not remove a directory that still has entries.
     * A null result from listFiles skips the children, and only the entry itself is then
     * attempted.
     */
    void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null)
                for (File child : children)
                    DeleteRecursive(child);
        }

        fileOrDirectory.delete();
    }
}
