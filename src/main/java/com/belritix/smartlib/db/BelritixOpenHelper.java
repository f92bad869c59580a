/*
 * Creates and migrates the app's local SQLite database through Android's SQLiteOpenHelper, and
 * fills it with a fixed demo home. The first constructor takes the database version from the
 * package versionCode. The framework therefore calls onCreate when no database exists yet, and
 * onUpgrade whenever the stored version is lower than that code. onCreate builds every table in
 * one transaction and seeds demo cameras, rooms, devices, states, values, groups, scenarios and
 * tasks through private generators that read their labels from the stored Context. onUpgrade drops
 * and rebuilds the demo tables, reseeds them with the same generators, then applies cumulative
 * steps keyed on the old version to the site, camera and layout tables.
 */
package com.belritix.smartlib.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belritix.smartlib.R;
import com.belritix.smartlib.helpers.Global;
import model.action.DeviceActionEnum;
import model.device.DeviceCategoryEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.state.DeviceStateEnum;
import model.state.StateDataTypeEnum;
import com.belritix.smartlib.model.enumerations.PostState;
import model.heatingcooling.HeatModeEnum;
import model.protection.tyxalplus.OperatingModeEnum;
import model.group.FamilyGroupEnum;
import android.database.Cursor;
import com.belritix.smartlib.db.dao.CameraDAL;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.model.StockedSite;
import java.io.File;
import java.util.Hashtable;
import model.camera.CameraDescriptor;

/**
 * Holds only a Context. All schema work happens in the framework callbacks, which SQLiteOpenHelper
 * runs lazily on the first getReadableDatabase or getWritableDatabase call, not at construction.
 * Every generator below reads labels through this Context, so it must still be usable when that
 * first open happens.
 */
public class BelritixOpenHelper extends SQLiteOpenHelper {

	/**
	 * Used for string resources, for the app_type switch in the generators and for the DAL helpers
	 * built during an upgrade. The generators dereference it without a check, so onCreate and
	 * onUpgrade need it to be non-null even though the first constructor accepts a null Context.
	 */
	private Context context;

	/**
	 * Retrieve database name from resource
	 */
	public BelritixOpenHelper( final Context context ) throws PackageManager.NameNotFoundException {
		// The file name comes from R.string.belritix_db and the version from this package's
		// versionCode. Each build with a higher versionCode therefore upgrades an existing
		// database the next time it is opened. With no Context the name is null, which
		// SQLiteOpenHelper treats as an in-memory database, and the version falls back to 1, the
		// lowest value the superclass accepts. The same fallback to 1 applies when
		// getPackageManager returns null. getPackageInfo can throw NameNotFoundException, which
		// this constructor declares.
		super( context,
				context == null ? null : context.getString( R.string.belritix_db ),
						null,
						context != null && context.getPackageManager() != null ?  context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionCode : 1 );
		// These checks run after super because the super call has to come first. They only log
		// which fallback the version or name expression took; they change nothing.
		if( context == null ) {
			Log.i( "LD_TAG", "BelritixOpenHelper no context" );
		} else if( context.getPackageManager() == null ) {
			Log.i( "LD_TAG", "BelritixOpenHelper no getPackageManager" );
		}

		// Assigned after the super call. The schema callbacks that read it run only once a
		// database is first opened, which is always after construction.
		this.context = context;
	}

	/**
	 * Lets the caller choose the name, cursor factory and version, so here the database version is
	 * not tied to versionCode and upgrades follow whatever version the caller passes. Unlike the
	 * first constructor, this one needs a non-null Context because it reads preferences right
	 * after super.
	 */
	public BelritixOpenHelper( final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version ) {
		super(context, name, factory, version);
		this.context = context;
		// Opens the preferences file named by R.string.preferences_exposedPreferences.
		// MODE_PRIVATE keeps the file to this app's own user id.
		SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.preferences_exposedPreferences), Context.MODE_PRIVATE);
		// The write below happens only while preferences_autoback is absent from the file, so an
		// existing value under that key is never touched by this constructor.
		if (!preferences.contains(context.getString(R.string.preferences_autoback))) {
			SharedPreferences.Editor preferencesEditor = preferences.edit();
			preferencesEditor.putBoolean(context.getString(R.string.preferences_exposedPreferences_autoback), true);
			// commit writes to disk synchronously before the constructor returns. Its boolean
			// result is not checked.
			preferencesEditor.commit();
		}
	}

	/**
	 * Returns the stored Context, which is null when the first constructor was given none. The
	 * camera generator reads resources through this getter.
	 */
	public Context getContext() {
		return context;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		// Only delegates to the superclass, so opening a connection runs no setup of its own
		// beyond the framework defaults.
		super.onOpen( db );
	}

	/**
	 * Every table and all demo rows are created inside one transaction. If any statement throws,
	 * none of them is kept, and the exception is printed and rethrown, so the database is not opened
	 * without its tables.
	 */
	@Override
	public void onCreate( final SQLiteDatabase database ) {
		// SQLiteOpenHelper already wraps onCreate in its own transaction, so this one nests inside
		// it. With SQLiteDatabase nesting, an inner block that ends without being marked
		// successful makes the outer transaction roll back too, and the version number is then not
		// recorded.
		database.beginTransaction();
		try {
			// Site is the root of the per-site tables below, keyed by an autoincrement site_id
			// that starts at 1. Eight text columns and favorite are NOT NULL, so every insert must
			// supply them. The access, password, image, label, uuid, easylife and autoconnect
			// columns may be null. onUpgrade carries an identical copy of this statement, and the
			// two must stay the same.
			database.execSQL( "CREATE TABLE Site (site_id integer primary key autoincrement not null, site_key TEXT not null, label TEXT not null, user TEXT not null, user_key TEXT not null, user_picture_key TEXT  not null, user_picture_url TEXT  not null, picture_key TEXT not null, picture_url TEXT not null, internalAccess TEXT, externalAccess TEXT, externalPort TEXT, password TEXT, favorite integer not null, haveCustomImage BOOLEAN, customImage BLOB, customLabel TEXT, uuid TEXT, easylifeEnabled BOOLEAN, autoconnect INTEGER);" );

			// Each zone tab belongs to one site. ON DELETE CASCADE removes the tab when its Site
			// row is deleted, but SQLite applies that only while foreign-key enforcement is on for
			// the connection. onUpgrade's version-13 step creates the same definition.
			database.execSQL( "CREATE TABLE GlobalZoneTab(" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"displayName TEXT, " +
					"displayOrder INTEGER, " +
					"image BLOB, " +
					"isDefault INTEGER NOT NULL, " +
					"site INTEGER NOT NULL, "+
					"haveImage BOOLEAN," +
					"FOREIGN KEY(site) REFERENCES Site (site_id) ON DELETE CASCADE);" );
			// globalZone_id has no declared foreign key, so the link from a zone to a
			// GlobalZoneTab row exists only in the values that code writes. The site column
			// cascades the same way as in GlobalZoneTab.
			database.execSQL( "CREATE TABLE Zone (zone_id integer primary key autoincrement not null, room_key TEXT not null, site INTEGER NOT NULL, "
					+ "number INTEGER NOT NULL, customLabel TEXT, displayOrder INTEGER, globalZone_id INTEGER, haveCustomImage BOOLEAN, customImage BLOB, FOREIGN KEY(site) REFERENCES Site (site_id) ON DELETE CASCADE);" );
			// The column names are spelled categoty_clsid and displayCatagoryType, and every query
			// must use exactly these spellings. conn_clsid is part of the table from the start.
			// That is why onUpgrade's conn_clsid ALTER runs only for databases older than the
			// version-13 step, which already creates this table with the column.
			database.execSQL( "CREATE TABLE DeviceTab(" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"site_id INTEGER NOT NULL,"+
					"room_key TEXT, " +
					"number INTEGER, " +
					"device_key TEXT NOT NULL, " +
					"categoty_clsid TEXT, " +
					"device_type TEXT, " +
					"displayCatagoryType TEXT, " +
					"displayName TEXT, " +
					"serverName TEXT, " +
					"displayOrder INTEGER, " +
					"categoryOrder INTEGER,"  +
					"categoryNumber INTEGER, " +
					"conn_clsid TEXT, " +
					"FOREIGN KEY(site_id) REFERENCES Site (site_id) ON DELETE CASCADE);" );

			// Same definition that onUpgrade recreates for old versions up to 18. Apart from
			// site_id, only scenario_key is mandatory.
			database.execSQL( "CREATE TABLE ScenarioTab(" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"site_id INTEGER NOT NULL,"+
					"number INTEGER, " +
					"scenario_key TEXT NOT NULL, " +
					"displayOrder INTEGER, " +
					"FOREIGN KEY(site_id) REFERENCES Site (site_id) ON DELETE CASCADE);" );

			// isVisible is NOT NULL and has no default, so every insert must state it explicitly.
			// Rows go with their site through the cascade.
			database.execSQL( "CREATE TABLE MenuItemTab(" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"site_id INTEGER NOT NULL,"+
					"displayName TEXT, "+
					"displayOrder INTEGER, " +
					"isVisible INTEGER NOT NULL, " +
					"FOREIGN KEY(site_id) REFERENCES Site (site_id) ON DELETE CASCADE);" );

			// number and group_key are required. Like the other layout tables, rows are tied to
			// their site by a cascading foreign key.
			database.execSQL( "CREATE TABLE GroupTab(" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"site_id INTEGER NOT NULL," +
					"number INTEGER NOT NULL, " +
					"group_key TEXT NOT NULL, " +
					"group_family TEXT, " +
					"serverName TEXT, "+
					"displayOrder INTEGER, " +
					"FOREIGN KEY(site_id) REFERENCES Site (site_id) ON DELETE CASCADE);" );


			// No foreign key ties site_id to Site. That lets the demo cameras use site_id 0, a
			// value the Site autoincrement never produces. The upgrade for old versions up to 2
			// relies on this when it separates user cameras from demo ones.
			database.execSQL( "CREATE TABLE Camera (id integer primary key autoincrement, site_id integer not null, name TEXT not null, local_ip TEXT, local_port TEXT, remote_ip TEXT, remote_port TEXT, urlquery TEXT, user TEXT, password TEXT, displayOrder INTEGER, url_down TEXT, url_left TEXT, url_right TEXT, url_up TEXT, url_preset1 TEXT, url_preset2 TEXT, url_preset3 TEXT, url_preset4 TEXT);CREATE INDEX site_id_idx on Camera(site_id);" );
			// Every column except ressource is NOT NULL. date is stored as TEXT, so sorting on it
			// compares strings.
			database.execSQL( "CREATE TABLE History (id integer primary key autoincrement not null, site_id integer not null, label TEXT not null, sub_label TEXT not null, value TEXT not null, date TEXT not null, ressource TEXT);" );
			// displayOrder is nullable. onUpgrade adds this column to older tables with ALTER
			// TABLE, and rows that already exist then read null.
			database.execSQL( "CREATE TABLE Favorite (id integer primary key autoincrement not null, site_id integer not null, item_key TEXT not null, item_category integer not null, displayOrder INTEGER);" );
			// key is a TEXT primary key, so the demo INSERT OR REPLACE statements overwrite a room
			// with the same key instead of adding a second one.
			database.execSQL( "CREATE TABLE Room (key TEXT primary key not null, label TEXT not null, picture_key TEXT not null);" );
			// Every column except action is NOT NULL. That is why the roomless demo devices pass
			// empty strings for room_key and room_label.
			database.execSQL( "CREATE TABLE Device (key TEXT primary key not null, clsid TEXT not null, room_key TEXT not null, room_label TEXT not null, category_clsid TEXT not null, label TEXT not null, alarm TEXT not null, action TEXT);CREATE INDEX room_key_idx on Device(room_key);" );
			// id is an INTEGER PRIMARY KEY without AUTOINCREMENT, and the demo generator supplies
			// every id itself so that Value rows can point at them through state_id. Text ids such
			// as "117" become integers through the column's integer affinity.
			database.execSQL( "CREATE TABLE State (id INTEGER primary key not null, clsid TEXT not null, type TEXT not null, device_key TEXT not null);" );
			// index is bracket-quoted because INDEX is an SQL keyword, and every statement that
			// names this column has to quote it the same way. state_id is TEXT and holds the State
			// id written as a string.
			database.execSQL( "CREATE TABLE Value (id INTEGER primary key autoincrement not null, [index] TEXT not null, value TEXT not null, unit TEXT not null, state_id TEXT not null);" );
			// GROUP is an SQL keyword, hence [Group] in every statement. The id is autoincrement,
			// so in a freshly created table the first two demo groups receive ids 1 and 2.
			database.execSQL( "CREATE TABLE [Group] (id INTEGER primary key autoincrement not null, key TEXT not null, label TEXT not null, resume TEXT not null, family TEXT not null);" );
			// group_id is TEXT while [Group].id is INTEGER. The demo rows write "1" and "2", the
			// ids the two demo groups get in a fresh table.
			database.execSQL( "CREATE TABLE DeviceGroup (id INTEGER primary key autoincrement, device_label TEXT not null, room_label TEXT not null, device_clsid TEXT not null, group_id TEXT not null, device_id TEXT not null, FOREIGN KEY(group_id) REFERENCES [Group](id));" );
			// key is a TEXT primary key. Task.scenario_id stores these keys as plain text, with no
			// foreign key.
			database.execSQL( "CREATE TABLE Scenario (key TEXT primary key not null, label TEXT not null);" );
			// Every column is NOT NULL. offset is TEXT, and every demo row sets it to "0".
			database.execSQL( "CREATE TABLE Task (id INTEGER primary key autoincrement not null, target TEXT not null,action TEXT not null,clsid TEXT not null,room_label TEXT not null,offset TEXT not null,scenario_id TEXT not null, device_id TEXT not null);" );
			// References Site without ON DELETE CASCADE, unlike the layout tables above.
			database.execSQL( "CREATE TABLE ssid (ssid_id integer primary key autoincrement not null, site_id INTEGER not null, ssid TEXT not null, ssid_is_local BOOLEAN not null, FOREIGN KEY(site_id) REFERENCES Site(site_id));" );

			// The generators run only after every CREATE has succeeded. Group runs before
			// DeviceGroup so the group rows that DeviceGroup's foreign key names already exist. A
			// throw in any generator leaves the whole create uncommitted.
			generateDemoCameraData( database );
			generateDemoRoomData( database );
			generateDemoDeviceData( database );
			generateDemoStateData( database );
			generateDemoValueData( database );
			generateDemoGroupData( database );
			generateDemoDeviceGroupData( database );
			generateDemoScenarioData( database );
			generateDemoTaskData( database );

			// Marked successful only after every statement and generator has returned. The finally
			// block's endTransaction then commits; on any earlier throw it rolls back instead.
			database.setTransactionSuccessful();
		} catch( final Exception exception ) {
			// Prints the stack trace through the imported helper, then rethrows the same
			// exception. SQLiteOpenHelper therefore sees the failure and does not record the new
			// version, so the next open tries onCreate again.
			ThrowableExtension.printStackTrace(exception);
			throw exception;
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Inserts two demo cameras with site_id 0 and display orders 0 and 1. It is called from
	 * onCreate, and again from onUpgrade right after the Camera table is rebuilt for old versions
	 * up to 2. Camera.id is autoincrement and is never set here, so INSERT OR REPLACE finds no
	 * conflict and each call adds two new rows.
	 */
	private void generateDemoCameraData( final SQLiteDatabase database ) {

		//camera 1 STREAM CAM
		database.execSQL(
				"INSERT OR REPLACE INTO Camera (" +
						"name"       + // 1
						", site_id"  + // 2
						", local_ip" + // 3
						", local_port" + // 4
						", remote_ip" + // 5
						", remote_port" + // 6
						", urlquery" + // 7
						", user" + // 8
						", password" + // 9
						", displayOrder" + // 10
						") VALUES (?,?,?,?,?,?,?,?,?,?" +
						");",
				new Object[] {
						getContext().getResources().getString(R.string.camera1),          // 1 name
						0,                     // 2 site_id 0 = not existing into site table
						"", // 3 local_ip
						"", // 4 local_port
						"demo-camera1.example", // 5 remote_ip
						"8060", // 6 remote_port
						"/mjpg/video.mjpg", // 7 urlquery
						"",           // 8 user
						"",           // 9 encrypted_password
						0 // 10 order
				}
				);

		// The first camera leaves user and password as empty strings. This second one passes both
		// through Global.encrypt with the stored Context, so those columns hold whatever that
		// helper returns. Both cameras leave the local address and port empty and set the remote
		// address, port and urlquery.
		database.execSQL(
				"INSERT OR REPLACE INTO Camera (" +
						"name"       + // 1
						", site_id"  + // 2
						", local_ip" + // 3
						", local_port" + // 4
						", remote_ip" + // 5
						", remote_port" + // 6
						", urlquery" + // 7
						", user" + // 8
						", password" + // 9
						", displayOrder" + // 10
						") VALUES (?,?,?,?,?,?,?,?,?,?" +
						");",
				new Object[] {
						getContext().getResources().getString(R.string.camera2),          // 1 name
						0,                     // 2 site_id 0 = not existing into site table
						"", // 3 local_ip
						"", // 4 local_port
						"greensboro.carolinanet.com", // 5 remote_ip
						"80", // 6 remote_port
						"/mjpg/video.mjpg", // 7 urlquery
						Global.encrypt(context, "admin"),           // 8 user
						Global.encrypt(context, "admin"),           // 9 encrypted_password
						1 // 10 order
				}
				);
	}

	/**
	 * Writes eighteen Room rows with fixed keys ending 001 to 018 and an empty picture_key, which
	 * satisfies that column's NOT NULL. Labels are resolved from resources at call time, so the
	 * stored text follows the locale active during onCreate or onUpgrade. It is refreshed only
	 * when a later upgrade reseeds the table.
	 */
	private void generateDemoRoomData( final SQLiteDatabase database ) {

		// Room 001 is the room_key of devices 001, 002 and 003. The device generator resolves the
		// same label resource again for their room_label, so both texts match when written in one
		// run.
		database.execSQL(
				"INSERT OR REPLACE INTO Room (" +
						"key"         + // 1
						", label"     + // 2
						", picture_key"     + // 3
						") VALUES (?,?,?" +
						");",
				new Object[] {
						"ROOM_00000000000000000000000000000000001", // 1 key
						context.getString(R.string.Devanture), // 2 label
						"" // 3 picture key
				}
				);

		// Room 002 holds devices 004 to 006, plus either device 105 or device 102 depending on
		// which app-type branch the device generator takes.
		database.execSQL(
				"INSERT OR REPLACE INTO Room (" +
						"key"         + // 1
						", label"     + // 2
						", picture_key"     + // 3
						") VALUES (?,?,?" +
						");",
				new Object[] {
						"ROOM_00000000000000000000000000000000002", // 1 key
						context.getString(R.string.Hall_d_entree), // 2 label
						"" // 3 picture key
				}
				);

		// Room 003 holds devices 007 to 009 and 011 to 013, plus a thermostat that is either 106
		// or 010 depending on app_type.
		database.execSQL(
				"INSERT OR REPLACE INTO Room (" +
						"key"         + // 1
						", label"     + // 2
						", picture_key"     + // 3
						") VALUES (?,?,?" +
						");",
				new Object[] {
						"ROOM_00000000000000000000000000000000003", // 1 key
						context.getString(R.string.Cuisine), // 2 label
						"" // 3 picture key
				}
				);

		// Room 004 gathers the most devices: 014 to 022, 024, 025, the later-added 096, 099, 101
		// and 103, and a thermostat that is 107 or 023.
		database.execSQL(
				"INSERT OR REPLACE INTO Room (" +
						"key"         + // 1
						", label"     + // 2
						", picture_key"     + // 3
						") VALUES (?,?,?" +
						");",
				new Object[] {
						"ROOM_00000000000000000000000000000000004", // 1 key
						context.getString(R.string.Salon), // 2 label
						"" // 3 picture key
				}
				);

		// Room 005 holds devices 026, 027 and 029, and a thermostat that is 108 or 028.
		database.execSQL(
				"INSERT OR REPLACE INTO Room (" +
						"key"         + // 1
						", label"     + // 2
						", picture_key"     + // 3
						") VALUES (?,?,?" +
						");",
				new Object[] {
						"ROOM_00000000000000000000000000000000005", // 1 key
						context.getString(R.string.Salle_a_manger), // 2 label
						"" // 3 picture key
				}
				);

		// Room 006 holds devices 030 to 033, 035, 036 and the later-added 098, and a thermostat
		// that is 109 or 034.
		database.execSQL(
				"INSERT OR REPLACE INTO Room (" +
						"key"         + // 1
						", label"     + // 2
						", picture_key"     + // 3
						") VALUES (?,?,?" +
						");",
				new Object[] {
						"ROOM_00000000000000000000000000000000006", // 1 key
						context.getString(R.string.Chambre_parents), // 2 label
						"" // 3 picture key
				}
				);
		// Room 007 holds devices 037 to 039 and a thermostat that is 110 or 040.
		database.execSQL(
				"INSERT OR REPLACE INTO Room (" +
						"key"         + // 1
						", label"     + // 2
						", picture_key"     + // 3
						") VALUES (?,?,?" +
						");",
				new Object[] {
						"ROOM_00000000000000000000000000000000007", // 1 key
						context.getString(R.string.Chambre_enfant), // 2 label
						"" // 3 picture key
				}
				);

		// Room 008 holds devices 041 to 043 and a thermostat that is 111 or 044.
		database.execSQL(
				"INSERT OR REPLACE INTO Room (" +
						"key"         + // 1
						", label"     + // 2
						", picture_key"     + // 3
						") VALUES (?,?,?" +
						");",
				new Object[] {
						"ROOM_00000000000000000000000000000000008", // 1 key
						context.getString(R.string.Chambre_d_amis_bas), // 2 label
						"" // 3 picture key
				}
				);

		// Room 009 holds devices 045 to 051, the later-added 090 and 092, and a thermostat that is
		// 112 or 052.
		database.execSQL(
				"INSERT OR REPLACE INTO Room (" +
						"key"         + // 1
						", label"     + // 2
						", picture_key"     + // 3
						") VALUES (?,?,?" +
						");",
				new Object[] {
						"ROOM_00000000000000000000000000000000009", // 1 key
						context.getString(R.string.Salle_de_bains_haut), // 2 label
						"" // 3 picture key
				}
				);

		// Room 010 holds devices 053 to 057 and a thermostat that is 113 or 058.
		database.execSQL(
				"INSERT OR REPLACE INTO Room (" +
						"key"         + // 1
						", label"     + // 2
						", picture_key"     + // 3
						") VALUES (?,?,?" +
						");",
				new Object[] {
						"ROOM_00000000000000000000000000000000010", // 1 key
						context.getString(R.string.Salle_de_bains_bas), // 2 label
						"" // 3 picture key
				}
				);

		// Room 011 holds a single device, 059.
		database.execSQL(
				"INSERT OR REPLACE INTO Room (" +
						"key"         + // 1
						", label"     + // 2
						", picture_key"     + // 3
						") VALUES (?,?,?" +
						");",
				new Object[] {
						"ROOM_00000000000000000000000000000000011", // 1 key
						context.getString(R.string.Escaliers), // 2 label
						"" // 3 picture key
				}
				);

		// Room 012 holds a single device, 060.
		database.execSQL(
				"INSERT OR REPLACE INTO Room (" +
						"key"         + // 1
						", label"     + // 2
						", picture_key"     + // 3
						") VALUES (?,?,?" +
						");",
				new Object[] {
						"ROOM_00000000000000000000000000000000012", // 1 key
						context.getString(R.string.Couloir_haut), // 2 label
						"" // 3 picture key
				}
				);

		// Room 013 holds devices 061 to 067, including thermostat 063, which the device generator
		// writes in every app type.
		database.execSQL(
				"INSERT OR REPLACE INTO Room (" +
						"key"         + // 1
						", label"     + // 2
						", picture_key"     + // 3
						") VALUES (?,?,?" +
						");",
				new Object[] {
						"ROOM_00000000000000000000000000000000013", // 1 key
						context.getString(R.string.Salle_de_projection), // 2 label
						"" // 3 picture key
				}
				);

		// Room 014 holds devices 068 to 070 and the later-added 088, 089, 091, 093, 095 and 100,
		// which name this room's key as a literal.
		database.execSQL(
				"INSERT OR REPLACE INTO Room (" +
						"key"         + // 1
						", label"     + // 2
						", picture_key"     + // 3
						") VALUES (?,?,?" +
						");",
				new Object[] {
						"ROOM_00000000000000000000000000000000014", // 1 key
						context.getString(R.string.Piscine), // 2 label
						"" // 3 picture key
				}
				);

		// Room 015 holds devices 071 and 072.
		database.execSQL(
				"INSERT OR REPLACE INTO Room (" +
						"key"         + // 1
						", label"     + // 2
						", picture_key"     + // 3
						") VALUES (?,?,?" +
						");",
				new Object[] {
						"ROOM_00000000000000000000000000000000015", // 1 key
						context.getString(R.string.Cave), // 2 label
						"" // 3 picture key
				}
				);

		// Room 016 holds devices 073 to 075.
		database.execSQL(
				"INSERT OR REPLACE INTO Room (" +
						"key"         + // 1
						", label"     + // 2
						", picture_key"     + // 3
						") VALUES (?,?,?" +
						");",
				new Object[] {
						"ROOM_00000000000000000000000000000000016", // 1 key
						context.getString(R.string.Terrasse), // 2 label
						"" // 3 picture key
				}
				);

		// Room 017 holds devices 076 and 077.
		database.execSQL(
				"INSERT OR REPLACE INTO Room (" +
						"key"         + // 1
						", label"     + // 2
						", picture_key"     + // 3
						") VALUES (?,?,?" +
						");",
				new Object[] {
						"ROOM_00000000000000000000000000000000017", // 1 key
						context.getString(R.string.Jardin), // 2 label
						"" // 3 picture key
				}
				);

		// Room 018 is the last room header in the device generator, so room_key still holds this
		// key when the roomless devices are written. Those inserts pass empty strings instead of
		// using it. The room holds devices 078 to 082, 094 and 097.
		database.execSQL(
				"INSERT OR REPLACE INTO Room (" +
						"key"         + // 1
						", label"     + // 2
						", picture_key"     + // 3
						") VALUES (?,?,?" +
						");",
				new Object[] {
						"ROOM_00000000000000000000000000000000018", // 1 key
						context.getString(R.string.Garage), // 2 label
						"" // 3 picture key
				}
				);

	}

    /**
     * Generates devices data for the demo mode
     */
    private void generateDemoDeviceData(SQLiteDatabase db)
    {
        // All six locals are reassigned before each insert, and every insert reads all of them. A
        // row that skipped an assignment would silently reuse the previous device's value.
        // room_key changes only at each room header, so every device written between two headers
        // belongs to the earlier room.
        String room_key;
        String device_key;
        String device_type_clsid;
        String device_category_clsid;
        String device_label;
        String device_action;

        // Devanture
        room_key = "ROOM_00000000000000000000000000000000001";
        // Device 001 is a toggled lighting device. State 1 (LIGHT, BOOLEAN) with Value "true"
        // describes it, and scenarios 001 and 002 each hold a Task for it.
        device_key = "DEVC_00000000000000000000000000000000001";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        // Every Device insert has this shape: key, type clsid, room key, room label resolved again
        // from the room's string resource, category, label, alarm as the text "false" or "true",
        // and action. INSERT OR REPLACE on the text key means running the generator again
        // overwrites these rows instead of adding copies.
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Devanture), device_category_clsid, device_label, "false", device_action});
        // Device 002 is a motor with a TOGGLE action. Its State 2 is POSITION_UD, and its Value is
        // the text of PostState.POSSTATE_LOW.
        device_key = "DEVC_00000000000000000000000000000000002";
        device_type_clsid = DeviceTypeEnum.PORTAIL_ELECTRIQUE.toString();
        device_label = context.getString(R.string.Portail);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Devanture), device_category_clsid, device_label, "false", device_action});
        // Device 003 is a detector with an empty action, stored as "" rather than null. State 3
        // (TRIGGERRED) with Value "false" describes it.
        device_key = "DEVC_00000000000000000000000000000000003";
        device_type_clsid = DeviceTypeEnum.MOUVEMENT.toString();
        device_label = context.getString(R.string.detecteur_de_presence);
        device_category_clsid = DeviceCategoryEnum.DETECTOR.toString();
        device_action = "";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Devanture), device_category_clsid, device_label, "false", device_action});

        // Hall
        room_key = "ROOM_00000000000000000000000000000000002";
        // Room 002 starts here. Device 004 is a motor whose State 4 is POSITION_UD with Value
        // PostState.POSSTATE_LOW, the same as device 002.
        device_key = "DEVC_00000000000000000000000000000000004";
        device_type_clsid = DeviceTypeEnum.PORTE_ELECTRIQUE.toString();
        device_label = context.getString(R.string.Porte_d_entree);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Hall_d_entree), device_category_clsid, device_label, "false", device_action});
        // Device 005 uses DIMMER_VA_POS as its action. Its State 5 is POSITION_PERCENTAGE, with
        // Value "50" and unit "%". Task rows that target 005 store their own label and clsid text,
        // so editing this row does not change them.
        device_key = "DEVC_00000000000000000000000000000000005";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_230V.toString();
        device_label = context.getString(R.string.Eclairage_mural);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Hall_d_entree), device_category_clsid, device_label, "false", device_action});
        // Device 006 is a toggled lighting device. State 6 (LIGHT) holds "true", and scenarios 001
        // and 002 both target it.
        device_key = "DEVC_00000000000000000000000000000000006";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage_plafond);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Hall_d_entree), device_category_clsid, device_label, "false", device_action});

        // Cuisine
        room_key = "ROOM_00000000000000000000000000000000003";
        // Room 003 starts here. Device 007 is toggled lighting with State 7 set to "true";
        // scenarios 001 and 002 target it.
        device_key = "DEVC_00000000000000000000000000000000007";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage_plafond);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Cuisine), device_category_clsid, device_label, "false", device_action});
        // Here the action is assigned before the category. The order of the assignments does not
        // matter as long as all of them come before the insert. Device 008's state id is 117
        // rather than 8, so its Value row uses state_id "117".
        device_key = "DEVC_00000000000000000000000000000000008";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_1_10V.toString();
        device_label = context.getString(R.string.Eclairage_plan_de_travail);
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Cuisine), device_category_clsid, device_label, "false", device_action});
        // A socket stored under the LIGHTING category. State 9 (SOCKET) holds "true", and only
        // scenario 005 has a Task for device 009.
        device_key = "DEVC_00000000000000000000000000000000009";
        device_type_clsid = DeviceTypeEnum.PRISES_ELECTRIQUES.toString();
        device_label = context.getString(R.string.Prise_plan_de_travail);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Cuisine), device_category_clsid, device_label, "false", device_action});
        // app_type is read from resources at each check. The same test appears in the State and
        // Value generators, and all three must take the same branch so that the thermostat key
        // written here gets matching states and values: 161 and 165 for device 106, or 10, 88 and
        // 89 for device 010.
        if ( context.getString(R.string.app_type).equals("TYDOM") ) {
            // Keys 106 to 113 appear only in the tested app type, and 010, 023, 028, 034, 040,
            // 044, 052 and 058 only in the others, so each room with a thermostat gets exactly one
            // key of its pair. Only this kitchen thermostat uses the action "6Pos"; the other
            // branched ones use "Reg".
            device_key = "DEVC_00000000000000000000000000000000106";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "6Pos";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Cuisine), device_category_clsid, device_label, "false", device_action});
        } else {
            // In the other app types the kitchen thermostat is device 010 with action "all". It is
            // described by states 10 (TEMPERATURE), 88 (HEATMODE) and 89 (COMFORT_TEMPERATURE).
            device_key = "DEVC_00000000000000000000000000000000010";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "all";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Cuisine), device_category_clsid, device_label, "false", device_action});
        }
        // Device 011 is a detector with alarm "false" and an empty action. Its State 11
        // (TRIGGERRED) holds "false".
        device_key = "DEVC_00000000000000000000000000000000011";
        device_type_clsid = DeviceTypeEnum.FUMEE_FEU.toString();
        device_label = context.getString(R.string.detecteur_de_fumee);
        device_category_clsid = DeviceCategoryEnum.DETECTOR.toString();
        device_action = "";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Cuisine), device_category_clsid, device_label, "false", device_action});
        // Device 012 is driven by MOTOR_VA_POS. State 12 holds "50" with unit "%", and scenario
        // 004 includes a Task for it.
        device_key = "DEVC_00000000000000000000000000000000012";
        device_type_clsid = DeviceTypeEnum.VOLET_ROULANT.toString();
        device_label = context.getString(R.string.Volet);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DevicePropertyEnum.MOTOR_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Cuisine), device_category_clsid, device_label, "false", device_action});
        // Device 013 is an air-treatment device with action "all". It has two states: 13
        // (STARTED), set to "true", and 90 (CURRENT_SPEED), set to "1".
        device_key = "DEVC_00000000000000000000000000000000013";
        device_type_clsid = DeviceTypeEnum.VMC_HELIOS.toString();
        device_label = context.getString(R.string.Ventilation_VMC);
        device_category_clsid = DeviceCategoryEnum.AIR_TREATMENT.toString();
        device_action = "all";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Cuisine), device_category_clsid, device_label, "false", device_action});

        // Salon
        room_key = "ROOM_00000000000000000000000000000000004";
        // Room 004 starts here. Device 014 is toggled lighting with State 14 set to "true",
        // targeted by scenarios 001 and 002.
        device_key = "DEVC_00000000000000000000000000000000014";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage_principal);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        // Device 015 is a dimmer whose state id is 92, so its Value row uses state_id "92".
        device_key = "DEVC_00000000000000000000000000000000015";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_230V.toString();
        device_label = context.getString(R.string.Variateur_cote_canape);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        // Device 016 is a position-driven motor. State 16 holds "50" %, and scenario 004 includes
        // a Task that names 016.
        device_key = "DEVC_00000000000000000000000000000000016";
        device_type_clsid = DeviceTypeEnum.VOLET_ROULANT.toString();
        device_label = context.getString(R.string.Volet_baie_vitree);
        device_action = DevicePropertyEnum.MOTOR_VA_POS.toString();
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        // The label "TV" is a literal rather than a resource, so it is not localised. State 17 has
        // empty clsid and type, and no Value row refers to it.
        device_key = "DEVC_00000000000000000000000000000000017";
        device_type_clsid = DeviceTypeEnum.TELEVISION.toString();
        device_label = "TV";
        device_category_clsid = DeviceCategoryEnum.AUDIOVIDEO.toString();
        device_action = DeviceActionEnum.AV.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        // Device 018 takes the AV action. Its State 18 has empty clsid and type, and no Value row
        // refers to it.
        device_key = "DEVC_00000000000000000000000000000000018";
        device_type_clsid = DeviceTypeEnum.LECTEUR_DVD.toString();
        device_label = context.getString(R.string.lecteur_dvd);
        device_category_clsid = DeviceCategoryEnum.AUDIOVIDEO.toString();
        device_action = DeviceActionEnum.AV.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        // The label is a literal here as well. State 19 is an empty placeholder with no Value row.
        device_key = "DEVC_00000000000000000000000000000000019";
        device_type_clsid = DeviceTypeEnum.DUNEHD.toString();
        device_label = "Dune HD";
        device_category_clsid = DeviceCategoryEnum.AUDIOVIDEO.toString();
        device_action = DeviceActionEnum.AV.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        // Device 020 takes SCENE_SC from DevicePropertyEnum as its action. State 20 is an empty
        // placeholder.
        device_key = "DEVC_00000000000000000000000000000000020";
        device_type_clsid = DeviceTypeEnum.SCENE_SCENARIO.toString();
        device_label = context.getString(R.string.Scene);
        device_category_clsid = DeviceCategoryEnum.SCENARIO.toString();
        device_action = DevicePropertyEnum.SCENE_SC.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        // Device 021 is another position-driven motor. State 21 holds "50" %, and scenario 004
        // includes it.
        device_key = "DEVC_00000000000000000000000000000000021";
        device_type_clsid = DeviceTypeEnum.VOLET_ROULANT.toString();
        device_label = context.getString(R.string.Volet_fenetre);
        device_action = DevicePropertyEnum.MOTOR_VA_POS.toString();
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        // Device 022 is a socket under the LIGHTING category. State 22 holds "true", and scenario
        // 005 includes it.
        device_key = "DEVC_00000000000000000000000000000000022";
        device_type_clsid = DeviceTypeEnum.PRISES_ELECTRIQUES.toString();
        device_label = context.getString(R.string.Prise_cote_canape);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        // Second copy of the app_type switch, for the room 004 thermostat. The State generator
        // gives 107 four states and 023 three.
        if ( context.getString(R.string.app_type).equals("TYDOM") ) {
            // Device 107 uses action "Reg". Its states 162, 163, 164 and 166 hold "true", "21,8"
            // °C, "21" °C and "true"; id 165 is skipped because it belongs to device 106.
            device_key = "DEVC_00000000000000000000000000000000107";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "Reg";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        } else {
            // Device 023 is written in the other app types. Its states are 23 (TEMPERATURE), 93
            // (HEATMODE) and 94 (COMFORT_TEMPERATURE).
            device_key = "DEVC_00000000000000000000000000000000023";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "all";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        }
        // Device 024 is one of the few with alarm "true" in its insert. Its State 24 (TRIGGERRED)
        // also holds "true".
        device_key = "DEVC_00000000000000000000000000000000024";
        device_type_clsid = DeviceTypeEnum.BRIS_DE_GLACE.toString();
        device_label = context.getString(R.string.detecteur_bris_de_glace_baie);
        device_category_clsid = DeviceCategoryEnum.DETECTOR.toString();
        device_action = "";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "true", device_action});
        // Device 025 takes MOTOR_VA_SLAT_ANGLE as its action and has two states: 25
        // (POSITION_PERCENTAGE) at "50" % and 95 (BLADE_INCLINE) at "90" %.
        device_key = "DEVC_00000000000000000000000000000000025";
        device_type_clsid = DeviceTypeEnum.STORE.toString();
        device_label = context.getString(R.string.Store_baie_vitree);
        device_action = DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE.toString();
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});

        // Salle à manger
        room_key = "ROOM_00000000000000000000000000000000005";
        // Room 005 starts here. Device 026 is a dimmer whose State 26 holds "50" %; scenarios 001
        // and 002 target it.
        device_key = "DEVC_00000000000000000000000000000000026";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_230V.toString();
        device_label = context.getString(R.string.Eclairage);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_a_manger), device_category_clsid, device_label, "false", device_action});
        // Device 027 is a socket with State 27 set to "true", included in scenario 005.
        device_key = "DEVC_00000000000000000000000000000000027";
        device_type_clsid = DeviceTypeEnum.PRISES_ELECTRIQUES.toString();
        device_label = context.getString(R.string.Prise);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_a_manger), device_category_clsid, device_label, "false", device_action});
        // Third copy of the app_type switch, for the room 005 thermostat.
        if ( context.getString(R.string.app_type).equals("TYDOM") ) {
            // Device 108 gets states 167 to 170, holding "true", "21,8" °C, "21" °C and "true".
            device_key = "DEVC_00000000000000000000000000000000108";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "Reg";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Salle_a_manger), device_category_clsid, device_label, "false", device_action});
        } else {
            // Device 028 gets states 28 (HEATMODE), 96 (COMFORT_TEMPERATURE) and 97 (TEMPERATURE).
            device_key = "DEVC_00000000000000000000000000000000028";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "all";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Salle_a_manger), device_category_clsid, device_label, "false", device_action});
        }
        // Device 029 is a position-driven motor with State 29 at "50" %, included in scenario 004.
        device_key = "DEVC_00000000000000000000000000000000029";
        device_type_clsid = DeviceTypeEnum.VOLET_ROULANT.toString();
        device_label = context.getString(R.string.Volet);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DevicePropertyEnum.MOTOR_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_a_manger), device_category_clsid, device_label, "false", device_action});

        // Chambre parents
        room_key = "ROOM_00000000000000000000000000000000006";
        // Room 006 starts here. Device 030 is one of the three members of group 1 through
        // DeviceGroup, and scenarios 001 and 002 target it.
        device_key = "DEVC_00000000000000000000000000000000030";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage_plafond);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Chambre_parents), device_category_clsid, device_label, "false", device_action});
        // Device 031 is a dimmer whose state id is 119, set to "50" %.
        device_key = "DEVC_00000000000000000000000000000000031";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_1_10V.toString();
        device_label = context.getString(R.string.Lampe_chevet_gauche);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Chambre_parents), device_category_clsid, device_label, "false", device_action});
        // Device 032 is a dimmer whose state id is 120, set to "50" %.
        device_key = "DEVC_00000000000000000000000000000000032";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_1_10V.toString();
        device_label = context.getString(R.string.Lampe_chevet_droite);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Chambre_parents), device_category_clsid, device_label, "false", device_action});
        // Device 033 is a position-driven motor with State 33 at "50" %, included in scenario 004.
        device_key = "DEVC_00000000000000000000000000000000033";
        device_type_clsid = DeviceTypeEnum.VOLET_ROULANT.toString();
        device_label = context.getString(R.string.Volet);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DevicePropertyEnum.MOTOR_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Chambre_parents), device_category_clsid, device_label, "false", device_action});
        // Fourth copy of the app_type switch, for the room 006 thermostat.
        if ( context.getString(R.string.app_type).equals("TYDOM") ) {
            // Device 109 gets states 171 to 174: "true", ambient "17,5" °C, setpoint "17" °C and
            // "true".
            device_key = "DEVC_00000000000000000000000000000000109";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "Reg";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Chambre_parents), device_category_clsid, device_label, "false", device_action});
        } else {
            // Device 034 gets states 34 (HEATMODE), 98 (COMFORT_TEMPERATURE) and 99 (TEMPERATURE).
            device_key = "DEVC_00000000000000000000000000000000034";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "all";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Chambre_parents), device_category_clsid, device_label, "false", device_action});
        }
        // Device 035 takes the AV action. State 35 is an empty placeholder with no Value row.
        device_key = "DEVC_00000000000000000000000000000000035";
        device_type_clsid = DeviceTypeEnum.LECTEUR_DVD.toString();
        device_label = context.getString(R.string.lecteur_dvd);
        device_category_clsid = DeviceCategoryEnum.AUDIOVIDEO.toString();
        device_action = DeviceActionEnum.AV.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Chambre_parents), device_category_clsid, device_label, "false", device_action});
        // The label is a literal. State 36 is an empty placeholder with no Value row.
        device_key = "DEVC_00000000000000000000000000000000036";
        device_type_clsid = DeviceTypeEnum.DUNEHD.toString();
        device_label = "Dune HD";
        device_category_clsid = DeviceCategoryEnum.AUDIOVIDEO.toString();
        device_action = DeviceActionEnum.AV.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Chambre_parents), device_category_clsid, device_label, "false", device_action});

        // Chambre enfant
        room_key = "ROOM_00000000000000000000000000000000007";
        // Room 007 starts here. Device 037 is the second member of group 1 and a target of
        // scenarios 001 and 002.
        device_key = "DEVC_00000000000000000000000000000000037";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage_plafond);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Chambre_enfant), device_category_clsid, device_label, "false", device_action});
        // Device 038 is a dimmer whose state id is 121, set to "50" %.
        device_key = "DEVC_00000000000000000000000000000000038";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_1_10V.toString();
        device_label = context.getString(R.string.Lampe_chevet);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        // Written on one line, but it binds the same eight values in the same order as the other
        // Device inserts.
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key, device_type_clsid, room_key, context.getString(R.string.Chambre_enfant), device_category_clsid, device_label, "false", device_action});
        // Device 039 is a position-driven motor with State 39 at "50" %, included in scenario 004.
        device_key = "DEVC_00000000000000000000000000000000039";
        device_type_clsid = DeviceTypeEnum.VOLET_ROULANT.toString();
        device_label = context.getString(R.string.Volet);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DevicePropertyEnum.MOTOR_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Chambre_enfant), device_category_clsid, device_label, "false", device_action});
        // Fifth copy of the app_type switch, for the room 007 thermostat.
        if ( context.getString(R.string.app_type).equals("TYDOM") ) {
            // Device 110 gets states 175 to 178: "true", ambient "18,3" °C, setpoint "18" °C and
            // "true".
            device_key = "DEVC_00000000000000000000000000000000110";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "Reg";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Chambre_enfant), device_category_clsid, device_label, "false", device_action});
        } else {
            // Device 040 gets states 40, 100 and 101, following the same HEATMODE, comfort and
            // temperature pattern as device 028.
            device_key = "DEVC_00000000000000000000000000000000040";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "all";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Chambre_enfant), device_category_clsid, device_label, "false", device_action});
        }

        // Chambre d'amis en bas
        room_key = "ROOM_00000000000000000000000000000000008";
        // Room 008 starts here. Device 041 is the third member of group 1 and a target of
        // scenarios 001 and 002.
        device_key = "DEVC_00000000000000000000000000000000041";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage_plafond);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Chambre_d_amis_bas), device_category_clsid, device_label, "false", device_action});
        // Device 042 is a dimmer whose state id is 122, set to "50" %.
        device_key = "DEVC_00000000000000000000000000000000042";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_1_10V.toString();
        device_label = context.getString(R.string.Lampe_chevet);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Chambre_d_amis_bas), device_category_clsid, device_label, "false", device_action});
        // Device 043 is a position-driven motor with State 43 at "50" %, included in scenario 004.
        device_key = "DEVC_00000000000000000000000000000000043";
        device_type_clsid = DeviceTypeEnum.VOLET_ROULANT.toString();
        device_label = context.getString(R.string.Volet);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DevicePropertyEnum.MOTOR_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Chambre_d_amis_bas), device_category_clsid, device_label, "false", device_action});
        // Sixth copy of the app_type switch, for the room 008 thermostat.
        if ( context.getString(R.string.app_type).equals("TYDOM") ) {
            // Device 111 gets states 179 to 182: "true", ambient "17,1" °C, setpoint "17" °C and
            // "true".
            device_key = "DEVC_00000000000000000000000000000000111";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "Reg";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Chambre_d_amis_bas), device_category_clsid, device_label, "false", device_action});
        } else {
            // Device 044 gets states 44, 102 and 103.
            device_key = "DEVC_00000000000000000000000000000000044";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "all";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Chambre_d_amis_bas), device_category_clsid, device_label, "false", device_action});
        }

        // Salle de bains haut
        room_key = "ROOM_00000000000000000000000000000000009";
        // Room 009 starts here. Device 045 has action "all" and two states: 45 (STARTED) at "true"
        // and 104 (CURRENT_SPEED) at "1".
        device_key = "DEVC_00000000000000000000000000000000045";
        device_type_clsid = DeviceTypeEnum.VMC_HELIOS.toString();
        device_label = context.getString(R.string.Ventilation_VMC);
        device_category_clsid = DeviceCategoryEnum.AIR_TREATMENT.toString();
        device_action = "all";
        // Written on one line, but it binds the same eight values in the same order as the other
        // Device inserts.
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key, device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_haut), device_category_clsid, device_label, "false", device_action});
        // Device 046 is written with alarm "true". Its State 46 (TRIGGERRED) holds "true".
        device_key = "DEVC_00000000000000000000000000000000046";
        device_type_clsid = DeviceTypeEnum.FUITE_D_EAU.toString();
        device_label = context.getString(R.string.detecteur_de_fuite_d_eau);
        device_category_clsid = DeviceCategoryEnum.DETECTOR.toString();
        device_action = "";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_haut), device_category_clsid, device_label, "true", device_action});
        // Device 047 is toggled lighting with State 47 set to "true", targeted by scenarios 001
        // and 002.
        device_key = "DEVC_00000000000000000000000000000000047";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage_plafond);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_haut), device_category_clsid, device_label, "false", device_action});
        // Device 048 is a dimmer whose state id is 123. It is a member of group 2, which stores a
        // different clsid text for it in its own row.
        device_key = "DEVC_00000000000000000000000000000000048";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_230V.toString();
        device_label = context.getString(R.string.Lampe_vasque_gauche);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_haut), device_category_clsid, device_label, "false", device_action});
        // Device 049 is a dimmer whose state id is 124, also a member of group 2.
        device_key = "DEVC_00000000000000000000000000000000049";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_230V.toString();
        device_label = context.getString(R.string.Lampe_vasque_droite);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_haut), device_category_clsid, device_label, "false", device_action});
        // Device 050 is a socket with State 50 set to "true", included in scenario 005.
        device_key = "DEVC_00000000000000000000000000000000050";
        device_type_clsid = DeviceTypeEnum.PRISES_ELECTRIQUES.toString();
        device_label = context.getString(R.string.Prise_vasque_gauche);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_haut), device_category_clsid, device_label, "false", device_action});
        // Device 051 is a socket with State 51 set to "true", included in scenario 005.
        device_key = "DEVC_00000000000000000000000000000000051";
        device_type_clsid = DeviceTypeEnum.PRISES_ELECTRIQUES.toString();
        device_label = context.getString(R.string.Prise_vasque_droite);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_haut), device_category_clsid, device_label, "false", device_action});
        // Seventh copy of the app_type switch, for the room 009 thermostat.
        if ( context.getString(R.string.app_type).equals("TYDOM") ) {
            // Device 112 gets states 183 to 186: "true", ambient "16,9" °C, setpoint "16" °C and
            // "true".
            device_key = "DEVC_00000000000000000000000000000000112";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "Reg";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_haut), device_category_clsid, device_label, "false", device_action});
        } else {
            // Device 052 gets states 52, 105 and 106.
            device_key = "DEVC_00000000000000000000000000000000052";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "all";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_haut), device_category_clsid, device_label, "false", device_action});
        }

        // Salle de bains bas
        room_key = "ROOM_00000000000000000000000000000000010";
        // Room 010 starts here. Device 053 mirrors device 045 with states 53 (STARTED) and 107
        // (CURRENT_SPEED).
        device_key = "DEVC_00000000000000000000000000000000053";
        device_type_clsid = DeviceTypeEnum.VMC_HELIOS.toString();
        device_label = context.getString(R.string.Ventilation_VMC);
        device_category_clsid = DeviceCategoryEnum.AIR_TREATMENT.toString();
        device_action = "all";
        // Written on one line, but it binds the same eight values in the same order as the other
        // Device inserts.
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key, device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_bas), device_category_clsid, device_label, "false", device_action});
        // Device 054 is written with alarm "true". Its State 54 holds "true".
        device_key = "DEVC_00000000000000000000000000000000054";
        device_type_clsid = DeviceTypeEnum.FUITE_D_EAU.toString();
        device_label = context.getString(R.string.detecteur_de_fuite_d_eau);
        device_category_clsid = DeviceCategoryEnum.DETECTOR.toString();
        device_action = "";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key, device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_bas), device_category_clsid, device_label, "true", device_action});
        // Device 055 is toggled lighting with State 55 set to "true", targeted by scenarios 001
        // and 002.
        device_key = "DEVC_00000000000000000000000000000000055";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage_plafond);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_bas), device_category_clsid, device_label, "false", device_action});
        // Device 056 shares device 055's label resource but is a dimmer. Its state id is 118, and
        // it is the third member of group 2.
        device_key = "DEVC_00000000000000000000000000000000056";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_230V.toString();
        device_label = context.getString(R.string.Eclairage_plafond);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key, device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_bas), device_category_clsid, device_label, "false", device_action});
        // Device 057 is a socket with State 57 set to "true", included in scenario 005.
        device_key = "DEVC_00000000000000000000000000000000057";
        device_type_clsid = DeviceTypeEnum.PRISES_ELECTRIQUES.toString();
        device_label = context.getString(R.string.Prise_vasque);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_bas), device_category_clsid, device_label, "false", device_action});
        // Eighth and last copy of the app_type switch in this generator, for the room 010
        // thermostat.
        if ( context.getString(R.string.app_type).equals("TYDOM") ) {
            // Device 113 gets states 187 to 190: "true", ambient "16,4" °C, setpoint "16" °C and
            // "true".
            device_key = "DEVC_00000000000000000000000000000000113";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "Reg";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key, device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_bas), device_category_clsid, device_label, "false", device_action});
        } else {
            // Device 058 gets states 58, 108 and 109.
            device_key = "DEVC_00000000000000000000000000000000058";
            device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
            device_label = context.getString(R.string.Thermostat);
            device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
            device_action = "all";
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key, device_type_clsid, room_key, context.getString(R.string.Salle_de_bains_bas), device_category_clsid, device_label, "false", device_action});
        }

        // Escaliers
        room_key = "ROOM_00000000000000000000000000000000011";
        // Room 011 starts here. Device 059 is its only device: toggled lighting with State 59 set
        // to "true".
        device_key = "DEVC_00000000000000000000000000000000059";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Escaliers), device_category_clsid, device_label, "false", device_action});

        // Couloir haut
        room_key = "ROOM_00000000000000000000000000000000012";
        // Room 012 starts here. Device 060 is its only device: a dimmer with State 60 at "50" %.
        device_key = "DEVC_00000000000000000000000000000000060";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_230V.toString();
        device_label = context.getString(R.string.Eclairage);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Couloir_haut), device_category_clsid, device_label, "false", device_action});

        // Salle de projection
        room_key = "ROOM_00000000000000000000000000000000013";
        // Room 013 starts here. Device 061 is targeted by scenarios 001 and 002, and also switched
        // off by scenario 003.
        device_key = "DEVC_00000000000000000000000000000000061";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_projection), device_category_clsid, device_label, "false", device_action});
        // Device 062 takes MOTOR_UD as its action. State 62 (POSITION_UD) holds "false", and
        // scenario 003 includes a Task for it.
        device_key = "DEVC_00000000000000000000000000000000062";
        device_type_clsid = DeviceTypeEnum.ECRAN_DE_CINEMA.toString();
        device_label = context.getString(R.string.Ecran);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DevicePropertyEnum.MOTOR_UD.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_projection), device_category_clsid, device_label, "false", device_action});
        // No app_type branch here, so this thermostat is written in every app type, with action
        // "all" and states 63, 110 and 111.
        device_key = "DEVC_00000000000000000000000000000000063";
        device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
        device_label = context.getString(R.string.Thermostat);
        device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
        device_action = "all";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_projection), device_category_clsid, device_label, "false", device_action});
        // Device 064 is a socket with State 64 set to "true". Both scenario 003 and scenario 005
        // name it.
        device_key = "DEVC_00000000000000000000000000000000064";
        device_type_clsid = DeviceTypeEnum.PRISES_ELECTRIQUES.toString();
        device_label = context.getString(R.string.Prise);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_projection), device_category_clsid, device_label, "false", device_action});
        // Device 065 is a socket with State 65 set to "true". Both scenario 003 and scenario 005
        // name it.
        device_key = "DEVC_00000000000000000000000000000000065";
        device_type_clsid = DeviceTypeEnum.PRISES_ELECTRIQUES.toString();
        device_label = context.getString(R.string.Prise_videoprojecteur);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_projection), device_category_clsid, device_label, "false", device_action});
        // Device 066 takes ACTION as its action and carries five states: 66 (LED), 112, 113 and
        // 114 for blue, green and red values, and 143 (DIMMING_LED_RED).
        device_key = "DEVC_00000000000000000000000000000000066";
        device_type_clsid = DeviceTypeEnum.LED_RVB.toString();
        device_label = context.getString(R.string.LED_RVB);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.ACTION.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_projection), device_category_clsid, device_label, "false", device_action});
        // The label is a literal. State 67 has empty clsid and type, yet the Value generator still
        // writes "true" for state 67.
        device_key = "DEVC_00000000000000000000000000000000067";
        device_type_clsid = DeviceTypeEnum.DUNEHD.toString();
        device_label = "Dune HD";
        device_category_clsid = DeviceCategoryEnum.AUDIOVIDEO.toString();
        device_action = DeviceActionEnum.AV.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Salle_de_projection), device_category_clsid, device_label, "false", device_action});

        // Piscine
        room_key = "ROOM_00000000000000000000000000000000014";
        // Room 014 starts here. Device 068 is a dimmer whose State 68 is typed "BOOLEAN" and holds
        // "50" %.
        device_key = "DEVC_00000000000000000000000000000000068";
        device_type_clsid = DeviceTypeEnum.VARIATEUR_1_10V.toString();
        device_label = context.getString(R.string.Eclairage);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DevicePropertyEnum.DIMMER_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Piscine), device_category_clsid, device_label, "false", device_action});
        // Like device 063, this thermostat has no app_type branch. Its states are 69, 115 and 116.
        device_key = "DEVC_00000000000000000000000000000000069";
        device_type_clsid = DeviceTypeEnum.THERMOSTAT_D_AMBIANCE.toString();
        device_label = context.getString(R.string.Thermostat);
        device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
        device_action = "all";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Piscine), device_category_clsid, device_label, "false", device_action});
        // Device 070 takes MOTOR_UD as its action. State 70 (POSITION_UD) holds "false", and
        // scenario 004 closes it.
        device_key = "DEVC_00000000000000000000000000000000070";
        device_type_clsid = DeviceTypeEnum.VOLET_DE_PISCINE.toString();
        device_label = context.getString(R.string.Volet_bassin);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DevicePropertyEnum.MOTOR_UD.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Piscine), device_category_clsid, device_label, "false", device_action});

        // Cave
        room_key = "ROOM_00000000000000000000000000000000015";
        // Room 015 starts here. Device 071 is a sensor with an empty action, read through State 71
        // (VALUE, NUMERIC) at "18,5" °C.
        device_key = "DEVC_00000000000000000000000000000000071";
        device_type_clsid = DeviceTypeEnum.THERMOMETRE.toString();
        device_label = context.getString(R.string.Thermometre);
        device_category_clsid = DeviceCategoryEnum.SENSOR.toString();
        device_action = "";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Cave), device_category_clsid, device_label, "false", device_action});
        // Device 072 is toggled lighting with State 72 set to "true", targeted by scenarios 001
        // and 002.
        device_key = "DEVC_00000000000000000000000000000000072";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Cave), device_category_clsid, device_label, "false", device_action});

        // Terrasse
        room_key = "ROOM_00000000000000000000000000000000016";
        // Room 016 starts here. Device 073 is the first target of scenarios 001 and 002.
        device_key = "DEVC_00000000000000000000000000000000073";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Terrasse), device_category_clsid, device_label, "false", device_action});
        // Device 074 is a socket with State 74 set to "true", and the first Task of scenario 005.
        device_key = "DEVC_00000000000000000000000000000000074";
        device_type_clsid = DeviceTypeEnum.PRISES_ELECTRIQUES.toString();
        device_label = context.getString(R.string.Prise);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Terrasse), device_category_clsid, device_label, "false", device_action});
        // Device 075 takes MOTOR_UD as its action. State 75 holds "50" %, and it is the first Task
        // of scenario 004.
        device_key = "DEVC_00000000000000000000000000000000075";
        device_type_clsid = DeviceTypeEnum.STORE_BANNE.toString();
        device_label = context.getString(R.string.Store_banne);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DevicePropertyEnum.MOTOR_UD.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Terrasse), device_category_clsid, device_label, "false", device_action});

        // Jardin
        room_key = "ROOM_00000000000000000000000000000000017";
        // Room 017 starts here. Device 076 is toggled lighting, targeted by scenarios 001 and 002.
        device_key = "DEVC_00000000000000000000000000000000076";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Jardin), device_category_clsid, device_label, "false", device_action});
        // Device 077 takes OPEN from DeviceActionEnum as its action. Its State 77 (POSITION_UD)
        // holds "true".
        device_key = "DEVC_00000000000000000000000000000000077";
        device_type_clsid = DeviceTypeEnum.ELECTROVANNE.toString();
        device_label = context.getString(R.string.Electrovanne);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DeviceActionEnum.OPEN.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Jardin), device_category_clsid, device_label, "false", device_action});

        // Garage
        room_key = "ROOM_00000000000000000000000000000000018";
        // Room 018 starts here. Device 078 is position-driven with State 78 at "50" %, included in
        // scenario 004.
        device_key = "DEVC_00000000000000000000000000000000078";
        device_type_clsid = DeviceTypeEnum.PORTE_DE_GARAGE.toString();
        device_label = context.getString(R.string.Porte_de_garage);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DevicePropertyEnum.MOTOR_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Garage), device_category_clsid, device_label, "false", device_action});
        // Device 079 is toggled lighting with State 79 set to "true", targeted by scenarios 001
        // and 002.
        device_key = "DEVC_00000000000000000000000000000000079";
        device_type_clsid = DeviceTypeEnum.ECLAIRAGE.toString();
        device_label = context.getString(R.string.Eclairage);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Garage), device_category_clsid, device_label, "false", device_action});
        // Device 080 is a socket with State 80 set to "true", the last Task of scenario 005.
        device_key = "DEVC_00000000000000000000000000000000080";
        device_type_clsid = DeviceTypeEnum.PRISES_ELECTRIQUES.toString();
        device_label = context.getString(R.string.Prise);
        device_category_clsid = DeviceCategoryEnum.LIGHTING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Garage), device_category_clsid, device_label, "false", device_action});
        // Device 081 is a detector with alarm "false". Its State 81 (TRIGGERRED) holds "false".
        device_key = "DEVC_00000000000000000000000000000000081";
        device_type_clsid = DeviceTypeEnum.FUITE_DE_GAZ.toString();
        device_label = context.getString(R.string.detecteur_de_fuite_de_gaz);
        device_category_clsid = DeviceCategoryEnum.DETECTOR.toString();
        device_action = "";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Garage), device_category_clsid, device_label, "false", device_action});
        // Device 082 is a sensor. State 82 (VALUE) holds "23,78" with unit "ppm".
        device_key = "DEVC_00000000000000000000000000000000082";
        device_type_clsid = DeviceTypeEnum.NIVEAU_CO2.toString();
        device_label = context.getString(R.string.Niveau_CO2);
        device_category_clsid = DeviceCategoryEnum.SENSOR.toString();
        device_action = "";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, room_key, context.getString(R.string.Garage), device_category_clsid, device_label, "false", device_action});

        // Devices without a room
        device_key = "DEVC_00000000000000000000000000000000083";
        // From here the devices have no room: room_key still holds room 018 from the last header
        // but is not used by these inserts. Device 083 is read through State 83, typed
        // "ZonedDate".
        device_type_clsid = DeviceTypeEnum.HEURE.toString();
        device_label = context.getString(R.string.Horloge);
        device_category_clsid = DeviceCategoryEnum.CALENDARnCLOCK.toString();
        device_action = "";
        // Empty strings satisfy the NOT NULL on room_key and room_label where null would make the
        // insert fail.
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "", "", device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000084";
        // Device 084 is roomless and read through State 84 (DATE), also typed "ZonedDate".
        device_type_clsid = DeviceTypeEnum.DATE.toString();
        device_label = context.getString(R.string.Date);
        device_category_clsid = DeviceCategoryEnum.CALENDARnCLOCK.toString();
        device_action = "";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "", "", device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000085";
        // Device 085 is a roomless sensor whose State 85 (VALUE) holds "18" °C.
        device_type_clsid = DeviceTypeEnum.THERMOMETRE.toString();
        device_label = context.getString(R.string.Thermometre_exterieur);
        device_category_clsid = DeviceCategoryEnum.SENSOR.toString();
        device_action = "";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "", "", device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000086";
        // Device 086 is a roomless sensor whose State 86 holds "4" with unit "m/s".
        device_type_clsid = DeviceTypeEnum.ANEMOMETRE.toString();
        device_label = context.getString(R.string.Vitesse_du_vent);
        device_category_clsid = DeviceCategoryEnum.SENSOR.toString();
        device_action = "";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "", "", device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000087";
        // Device 087 is a roomless sensor whose State 87 holds "10" with unit "mm".
        device_type_clsid = DeviceTypeEnum.PRECIPITATIONS.toString();
        device_label = context.getString(R.string.detecteur_de_pluie);
        device_category_clsid = DeviceCategoryEnum.SENSOR.toString();
        device_action = "";
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "", "", device_category_clsid, device_label, "false", device_action});

        // Additional devices in existing rooms
        device_key = "DEVC_00000000000000000000000000000000088";
        // From here each insert names its room key and label as literals instead of reading the
        // room_key variable, so these devices can sit in any room. Device 088 goes to room 014,
        // with State 125 set to "true".
        device_type_clsid = DeviceTypeEnum.FILTRATION_PISCINE.toString();
        device_label = context.getString(R.string.filtration_eau);
        device_category_clsid = DeviceCategoryEnum.WATER_TREATMENT.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        // The room key and its label resource are passed together as literals and must name the
        // same room, since Device keeps both copies.
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000014", context.getString(R.string.Piscine), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000089";
        // Device 089 goes to room 014, with State 126 set to "true".
        device_type_clsid = DeviceTypeEnum.ELECTROLYSEUR.toString();
        device_label = context.getString(R.string.electrolyseur);
        device_category_clsid = DeviceCategoryEnum.WATER_TREATMENT.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000014", context.getString(R.string.Piscine), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000090";
        // Device 090 goes to room 009 under HEATING_COOLING, with State 127 set to "true".
        device_type_clsid = DeviceTypeEnum.RADIATEUR.toString();
        device_label = context.getString(R.string.radiateur);
        device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000009", context.getString(R.string.Salle_de_bains_haut), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000091";
        // Device 091 goes to room 014 under AIR_TREATMENT, with State 128 set to "true".
        device_type_clsid = DeviceTypeEnum.DESHUMIDIFICATEUR.toString();
        device_label = context.getString(R.string.deshumidificateur);
        device_category_clsid = DeviceCategoryEnum.AIR_TREATMENT.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000014", context.getString(R.string.Piscine), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000092";
        // Device 092 goes to room 009, with State 129 set to "true".
        device_type_clsid = DeviceTypeEnum.SECHE_SERVIETTE.toString();
        device_label = context.getString(R.string.seche_serviette);
        device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000009", context.getString(R.string.Salle_de_bains_haut), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000093";
        // Device 093 goes to room 014 under MOTOR, with State 130 set to "true".
        device_type_clsid = DeviceTypeEnum.CONTRE_COURANT.toString();
        device_label = context.getString(R.string.contre_courant);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000014", context.getString(R.string.Piscine), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000094";
        // Device 094 goes to room 018, with State 131 set to "true".
        device_type_clsid = DeviceTypeEnum.CHAUDIERE.toString();
        device_label = context.getString(R.string.chaudiere);
        device_category_clsid = DeviceCategoryEnum.HEATING_COOLING.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000018", context.getString(R.string.Garage), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000095";
        // Device 095 goes to room 014 under WATER_TREATMENT, with State 132 set to "true".
        device_type_clsid = DeviceTypeEnum.REGULATEUR_PH.toString();
        device_label = context.getString(R.string.regulateur_ph);
        device_category_clsid = DeviceCategoryEnum.WATER_TREATMENT.toString();
        device_action = DeviceActionEnum.TOGGLE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000014", context.getString(R.string.Piscine), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000096";
        // Device 096 goes to room 004 with MOTOR_VA_POS. Its State 136 holds "80" %.
        device_type_clsid = DeviceTypeEnum.RIDEAU_HORIZONTAL.toString();
        device_label = context.getString(R.string.rideau_horizontal);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DevicePropertyEnum.MOTOR_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000004", context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000097";
        // Device 097 goes to room 018 with action PUSH. Its State 134 has an empty clsid, is typed
        // "BOOLEAN" and holds "true".
        device_type_clsid = DeviceTypeEnum.TELECOMMANDE_POUSSOIR.toString();
        device_label = context.getString(R.string.telecommande_poussoir);
        device_category_clsid = DeviceCategoryEnum.REMOTE_CONTROL.toString();
        device_action = DeviceActionEnum.PUSH.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000018", context.getString(R.string.Garage), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000098";
        // Device 098 goes to room 006 with MOTOR_VA_POS. Its State 135 holds "60" %.
        device_type_clsid = DeviceTypeEnum.VELUX.toString();
        device_label = context.getString(R.string.velux);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DevicePropertyEnum.MOTOR_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000006", context.getString(R.string.Chambre_parents), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000099";
        // Device 099 goes to room 004. Its State 133 holds "20" %.
        device_type_clsid = DeviceTypeEnum.RIDEAU_VERTICAL.toString();
        device_label = context.getString(R.string.rideau_vertical);
        device_category_clsid = DeviceCategoryEnum.MOTOR.toString();
        device_action = DevicePropertyEnum.MOTOR_VA_POS.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000004", context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000100";
        // Device 100 goes to room 014 with action HYGROSTAT_VA_CONSIGNE and has four states, 137
        // to 140.
        device_type_clsid = DeviceTypeEnum.HYGROSTAT.toString();
        device_label = context.getString(R.string.hygrostat);
        device_category_clsid = DeviceCategoryEnum.AIR_TREATMENT.toString();
        device_action = DevicePropertyEnum.HYGROSTAT_VA_CONSIGNE.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000014", context.getString(R.string.Piscine), device_category_clsid, device_label, "false", device_action});
        device_key = "DEVC_00000000000000000000000000000000101";
        // Device 101 goes to room 004 under the UNIVERSAL category. Its State 141 is an empty
        // placeholder with no Value row.
        device_type_clsid = DeviceTypeEnum.TELECOMMANDE_UNIVERSELLE.toString();
        device_label = context.getString(R.string.telecommande_universelle);
        device_category_clsid = DeviceCategoryEnum.UNIVERSAL.toString();
        device_action = DeviceActionEnum.AV.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                device_type_clsid, "ROOM_00000000000000000000000000000000004", context.getString(R.string.Salon), device_category_clsid, device_label, "false", device_action});
        // The last app_type switch picks the device placed in room 002: 105 under PROTECTION in
        // the tested app type, otherwise 102 under REMOTE_CONTROL. Both use EXECUTE.
        if ( context.getString(R.string.app_type).equals("TYDOM") ) {
            // Device 105 is described by State 144 (OPERATING_MODE) and by booleans 145 to 160,
            // whose only values are STOP for 144 and three indexed rows for 160.
            device_key = "DEVC_00000000000000000000000000000000105";
            device_type_clsid = DeviceTypeEnum.ALARME_TYXAL_PLUS.toString();
            device_label = context.getString(R.string.central_tyxal_plus);
            device_category_clsid = DeviceCategoryEnum.PROTECTION.toString();
            device_action = DeviceActionEnum.EXECUTE.toString();
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, "ROOM_00000000000000000000000000000000002", context.getString(R.string.Hall_d_entree), device_category_clsid, device_label, "false", device_action});
        } else {
            // Device 102 gets a single empty State, id 142, and no Value row.
            device_key = "DEVC_00000000000000000000000000000000102";
            device_type_clsid = DeviceTypeEnum.VARUNA.toString();
            device_label = context.getString(R.string.varuna);
            device_category_clsid = DeviceCategoryEnum.REMOTE_CONTROL.toString();
            device_action = DeviceActionEnum.EXECUTE.toString();
            db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key,
                    device_type_clsid, "ROOM_00000000000000000000000000000000002", context.getString(R.string.Hall_d_entree), device_category_clsid, device_label, "false", device_action});
        }
        // Written in every app type, with a literal label, action PLAY and alarm "true". None of
        // the State rows written by the next generator names device 103.
        device_key = "DEVC_00000000000000000000000000000000103";
        device_type_clsid = DeviceTypeEnum.SONOS.toString();
        device_label = "Sonos";
        device_category_clsid = DeviceCategoryEnum.AUDIOVIDEO.toString();
        device_action = DevicePropertyEnum.PLAY.toString();
        db.execSQL("INSERT OR REPLACE INTO Device (key, clsid, room_key, room_label, category_clsid, label, alarm, action) VALUES (?,?,?,?,?,?,?,?);", new Object[]{device_key, device_type_clsid, "ROOM_00000000000000000000000000000000004", context.getString(R.string.Salon), device_category_clsid, device_label, "true", device_action});
    }

    /**
     * Seeds the State table with demo rows; some rows depend on the app type.
     */
    private void generateDemoStateData(SQLiteDatabase db) {
        // Each row binds id, state clsid, data type and owning device key. Because the id is
        // given, INSERT OR REPLACE would overwrite an earlier row that reused it rather than add a
        // new one. Types are literals ("BOOLEAN", "NUMERIC", "HEAT_MODE", "ZonedDate") in most
        // rows and StateDataTypeEnum names in the app-type rows.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "1", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000001"
                });
        // State 2 belongs to device 002. Its Value is a PostState text rather than "true" or
        // "false", although the type column says "BOOLEAN".
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "2", DeviceStateEnum.POSITION_UD.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000002"
                });
        // State 3 belongs to device 003, and its Value row holds "false".
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "3", DeviceStateEnum.TRIGGERRED.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000003"
                });
        // State 4 belongs to device 004 and follows the same POSITION_UD pattern as state 2.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "4", DeviceStateEnum.POSITION_UD.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000004"
                });
        // State 5 belongs to device 005, typed NUMERIC, with Value "50" %.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "5", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000005"
                });
        // State 6 belongs to device 006, with Value "true".
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "6", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000006"
                });
        // State 7 belongs to device 007, with Value "true".
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "7", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000007"
                });
        // This id is 117 rather than 8, and device 008's value is written later under state_id
        // "117".
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "117", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000008"
                });
        // State 9 belongs to device 009, a socket, with Value "true".
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "9", DeviceStateEnum.SOCKET.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000009"
                });

        // First app_type switch in this generator. It must match the device generator's choice
        // between 106 and 010, or the states would point at a device key that was never written.
        if (context.getString(R.string.app_type).equals("TYDOM")) {
            // SETPOINT_6POS is used as both the clsid and the type. Its Value is the text
            // "COMFORT".
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "161", DeviceStateEnum.SETPOINT_6POS.toString(), StateDataTypeEnum.SETPOINT_6POS.toString(), "DEVC_00000000000000000000000000000000106"
                    });
            // Id 165 goes to device 106. That is why device 107's AUTH_HEAT state, written further
            // down, uses 166 instead.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "165", DeviceStateEnum.AUTH_HEAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000106"
                    });
        } else {
            // Device 010 gets three states: 10 (TEMPERATURE), 88 (HEATMODE, typed "HEAT_MODE") and
            // 89 (COMFORT_TEMPERATURE).
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "10", DeviceStateEnum.TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000010"
                    });
            // HEAT_MODE typed states receive HeatModeEnum.CONFORT text as their value.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "88", DeviceStateEnum.HEATMODE.toString(), "HEAT_MODE", "DEVC_00000000000000000000000000000000010"
                    });
            // COMFORT_TEMPERATURE for device 010, valued "18,5" °C.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "89", DeviceStateEnum.COMFORT_TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000010"
                    });
        }

        // From here the rows are written in every app type. State 11 belongs to device 011.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "11", DeviceStateEnum.TRIGGERRED.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000011"
                });
        // State 12 belongs to device 012.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "12", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000012"
                });
        // STARTED for device 013. Its speed is a separate state, 90.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "13", DeviceStateEnum.STARTED.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000013"
                });
        // CURRENT_SPEED for device 013, valued "1" with no unit.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "90", DeviceStateEnum.CURRENT_SPEED.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000013"
                });
        // State 14 belongs to device 014.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "14", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000014"
                });
        // Device 015's only state, id 92.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "92", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000015"
                });
        // State 16 belongs to device 016.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "16", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000016"
                });
        // A state with empty clsid and type still satisfies NOT NULL. States 17 to 20 are such
        // placeholders for devices 017 to 020 and have no Value rows.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "17", "", "", "DEVC_00000000000000000000000000000000017"
                });
        // Placeholder state 18 for device 018.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "18", "", "", "DEVC_00000000000000000000000000000000018"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "19", "", "", "DEVC_00000000000000000000000000000000019"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "20", "", "", "DEVC_00000000000000000000000000000000020"
                });
        // State 21 belongs to device 021.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "21", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000021"
                });
        // State 22 belongs to device 022.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "22", DeviceStateEnum.SOCKET.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000022"
                });
        // Second app_type switch. In the tested app type, devices 107 to 113 get four states each,
        // in the order THERMOSTAT, AMBIANT_TEMPERATURE, SETPOINT_TEMPERATURE, AUTH_HEAT. Device
        // 107 takes 162, 163, 164 and 166; each later device takes the next four ids, for example
        // 108 takes 167 to 170 and 113 takes 187 to 190.
        if (context.getString(R.string.app_type).equals("TYDOM")) {
            // THERMOSTAT for device 107, valued "true".
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "162", DeviceStateEnum.THERMOSTAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000107"
                    });
            // Ambient temperature for device 107, valued "21,8" °C.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "163", DeviceStateEnum.AMBIANT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000107"
                    });
            // Setpoint for device 107, valued "21" °C.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "164", DeviceStateEnum.SETPOINT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000107"
                    });
            // AUTH_HEAT for device 107, valued "true".
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "166", DeviceStateEnum.AUTH_HEAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000107"
                    });
            // Device 108's block begins here, at id 167.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "167", DeviceStateEnum.THERMOSTAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000108"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "168", DeviceStateEnum.AMBIANT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000108"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "169", DeviceStateEnum.SETPOINT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000108"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "170", DeviceStateEnum.AUTH_HEAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000108"
                    });
            // Device 109's block begins here, at id 171.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "171", DeviceStateEnum.THERMOSTAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000109"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "172", DeviceStateEnum.AMBIANT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000109"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "173", DeviceStateEnum.SETPOINT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000109"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "174", DeviceStateEnum.AUTH_HEAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000109"
                    });
            // Device 110's block begins here, at id 175.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "175", DeviceStateEnum.THERMOSTAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000110"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "176", DeviceStateEnum.AMBIANT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000110"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "177", DeviceStateEnum.SETPOINT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000110"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "178", DeviceStateEnum.AUTH_HEAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000110"
                    });
            // Device 111's block begins here, at id 179.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "179", DeviceStateEnum.THERMOSTAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000111"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "180", DeviceStateEnum.AMBIANT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000111"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "181", DeviceStateEnum.SETPOINT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000111"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "182", DeviceStateEnum.AUTH_HEAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000111"
                    });
            // Device 112's block begins here, at id 183.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "183", DeviceStateEnum.THERMOSTAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000112"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "184", DeviceStateEnum.AMBIANT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000112"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "185", DeviceStateEnum.SETPOINT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000112"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "186", DeviceStateEnum.AUTH_HEAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000112"
                    });
            // Device 113's block begins here, at id 187.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "187", DeviceStateEnum.THERMOSTAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000113"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "188", DeviceStateEnum.AMBIANT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000113"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "189", DeviceStateEnum.SETPOINT_TEMPERATURE.toString(), StateDataTypeEnum.NUMERIC.toString(), "DEVC_00000000000000000000000000000000113"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "190", DeviceStateEnum.AUTH_HEAT.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000113"
                    });
        } else {
            // The other app types give devices 023 to 058 three states each. For 023 the id equal
            // to the device number holds TEMPERATURE, and 93 and 94 hold HEATMODE and
            // COMFORT_TEMPERATURE.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "23", DeviceStateEnum.TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000023"
                    });
            // HEATMODE for device 023.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "93", DeviceStateEnum.HEATMODE.toString(), "HEAT_MODE", "DEVC_00000000000000000000000000000000023"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "94", DeviceStateEnum.COMFORT_TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000023"
                    });
            // From device 028 on, the id equal to the device number holds HEATMODE, and the two
            // extra ids hold COMFORT_TEMPERATURE and then TEMPERATURE. Code must not assume that
            // the device-numbered id is always the temperature.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "28", DeviceStateEnum.HEATMODE.toString(), "HEAT_MODE", "DEVC_00000000000000000000000000000000028"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "96", DeviceStateEnum.COMFORT_TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000028"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "97", DeviceStateEnum.TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000028"
                    });
            // Device 034's states are 34, 98 and 99.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "34", DeviceStateEnum.HEATMODE.toString(), "HEAT_MODE", "DEVC_00000000000000000000000000000000034"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "98", DeviceStateEnum.COMFORT_TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000034"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "99", DeviceStateEnum.TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000034"
                    });
            // Device 040's states are 40, 100 and 101.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "40", DeviceStateEnum.HEATMODE.toString(), "HEAT_MODE", "DEVC_00000000000000000000000000000000040"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "100", DeviceStateEnum.COMFORT_TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000040"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "101", DeviceStateEnum.TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000040"
                    });
            // Device 044's states are 44, 102 and 103.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "44", DeviceStateEnum.HEATMODE.toString(), "HEAT_MODE", "DEVC_00000000000000000000000000000000044"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "102", DeviceStateEnum.COMFORT_TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000044"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "103", DeviceStateEnum.TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000044"
                    });
            // Device 052's states are 52, 105 and 106.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "52", DeviceStateEnum.HEATMODE.toString(), "HEAT_MODE", "DEVC_00000000000000000000000000000000052"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "105", DeviceStateEnum.COMFORT_TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000052"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "106", DeviceStateEnum.TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000052"
                    });
            // Device 058's states are 58, 108 and 109.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "58", DeviceStateEnum.HEATMODE.toString(), "HEAT_MODE", "DEVC_00000000000000000000000000000000058"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "108", DeviceStateEnum.COMFORT_TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000058"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "109", DeviceStateEnum.TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000058"
                    });
        }
        // These rows are written in every app type again. State 24 belongs to device 024, and its
        // Value row holds "true".
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "24", DeviceStateEnum.TRIGGERRED.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000024"
                });
        // POSITION_PERCENTAGE for device 025.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "25", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000025"
                });
        // The second state of device 025, valued "90" %.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "95", DeviceStateEnum.BLADE_INCLINE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000025"
                });
        // State 26 belongs to device 026.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "26", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000026"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "27", DeviceStateEnum.SOCKET.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000027"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "29", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000029"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "30", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000030"
                });
        // Device 031's state uses id 119, and device 032's the next one, 120.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "119", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000031"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "120", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000032"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "33", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000033"
                });
        // Placeholder states for devices 035 and 036 with empty clsid and type.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "35", "", "", "DEVC_00000000000000000000000000000000035"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "36", "", "", "DEVC_00000000000000000000000000000000036"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "37", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000037"
                });
        // Device 038's state uses id 121.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "121", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000038"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "39", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000039"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "41", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000041"
                });
        // Device 042's state uses id 122.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "122", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000042"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "43", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000043"
                });
        // Device 045 gets STARTED here and CURRENT_SPEED as 104.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "45", DeviceStateEnum.STARTED.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000045"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "104", DeviceStateEnum.CURRENT_SPEED.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000045"
                });
        // State 46 belongs to device 046.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "46", DeviceStateEnum.TRIGGERRED.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000046"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "47", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000047"
                });
        // Device 048's state is id 123. Its value is written early in the Value generator, among
        // the first rows.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "123", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000048"
                });
        // Device 049's state is id 124.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "124", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000049"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "50", DeviceStateEnum.SOCKET.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000050"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "51", DeviceStateEnum.SOCKET.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000051"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "53", DeviceStateEnum.STARTED.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000053"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "107", DeviceStateEnum.CURRENT_SPEED.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000053"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "54", DeviceStateEnum.TRIGGERRED.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000054"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "55", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000055"
                });
        // Device 056's state is id 118.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "118", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000056"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "57", DeviceStateEnum.SOCKET.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000057"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "59", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000059"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "60", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000060"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "61", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000061"
                });
        // State 62 belongs to device 062, valued "false".
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "62", DeviceStateEnum.POSITION_UD.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000062"
                });
        // Device 063 gets its three states here in every app type: 63 (HEATMODE), 110 and 111.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "63", DeviceStateEnum.HEATMODE.toString(), "HEAT_MODE", "DEVC_00000000000000000000000000000000063"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "110", DeviceStateEnum.COMFORT_TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000063"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "111", DeviceStateEnum.TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000063"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "64", DeviceStateEnum.SOCKET.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000064"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "65", DeviceStateEnum.SOCKET.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000065"
                });
        // The first of device 066's five states, a LED BOOLEAN.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "66", DeviceStateEnum.LED.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000066"
                });
        // The three colour states 112, 113 and 114 hold "255", "0" and "127" with no unit.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "112", DeviceStateEnum.VALUE_LED_BLUE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000066"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "113", DeviceStateEnum.VALUE_LED_GREEN.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000066"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "114", DeviceStateEnum.VALUE_LED_RED.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000066"
                });
        // DIMMING_LED_RED for device 066, valued "80" with no unit.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "143", DeviceStateEnum.DIMMING_LED_RED.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000066"
                });
        // Placeholder state 67, which nevertheless gets a Value row.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "67", "", "", "DEVC_00000000000000000000000000000000067"
                });
        // Typed "BOOLEAN", although its Value is "50" %.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "68", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000068"
                });
        // Device 069's states are 69, 115 and 116.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "69", DeviceStateEnum.HEATMODE.toString(), "HEAT_MODE", "DEVC_00000000000000000000000000000000069"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "115", DeviceStateEnum.COMFORT_TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000069"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "116", DeviceStateEnum.TEMPERATURE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000069"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "70", DeviceStateEnum.POSITION_UD.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000070"
                });
        // VALUE for device 071, valued "18,5" °C.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "71", DeviceStateEnum.VALUE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000071"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "72", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000072"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "73", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000073"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "74", DeviceStateEnum.SOCKET.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000074"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "75", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000075"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "76", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000076"
                });
        // State 77 belongs to device 077.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "77", DeviceStateEnum.POSITION_UD.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000077"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "78", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000078"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "79", DeviceStateEnum.LIGHT.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000079"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "80", DeviceStateEnum.SOCKET.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000080"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "81", DeviceStateEnum.TRIGGERRED.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000081"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "82", DeviceStateEnum.VALUE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000082"
                });
        // TIME for device 083 with type "ZonedDate". Its Value is a numeric string with an empty
        // unit.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "83", DeviceStateEnum.TIME.toString(), "ZonedDate", "DEVC_00000000000000000000000000000000083"
                });
        // DATE for device 084, also typed "ZonedDate".
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "84", DeviceStateEnum.DATE.toString(), "ZonedDate", "DEVC_00000000000000000000000000000000084"
                });
        // States 85 to 87 are VALUE states for the roomless sensors 085 to 087.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "85", DeviceStateEnum.VALUE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000085"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "86", DeviceStateEnum.VALUE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000086"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "87", DeviceStateEnum.VALUE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000087"
                });
        // States 125 to 132 give devices 088 to 095 one boolean each, every one valued "true".
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "125", DeviceStateEnum.STATE_FILTRATION.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000088"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "126", DeviceStateEnum.STATE_ELECTROLYSER.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000089"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "127", DeviceStateEnum.STATE_HEATER.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000090"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "128", DeviceStateEnum.STATE_DEHUMIDIFIER.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000091"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "129", DeviceStateEnum.STATE_TOWELRAIL.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000092"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "130", DeviceStateEnum.STATE_AGAINST_RIDE.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000093"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "131", DeviceStateEnum.STATE_FURNACE.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000094"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "132", DeviceStateEnum.STATE_REGULATOR.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000095"
                });
        // State 134 has an empty clsid but type "BOOLEAN", and is valued "true".
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "134", "", "BOOLEAN", "DEVC_00000000000000000000000000000000097"
                });
        // Device 100 gets states 137 to 140, valued "50" %, "true", "true" and "60" %.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "137", DeviceStateEnum.STATE_HYGROSTAT_CONSIGNE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000100"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "138", DeviceStateEnum.STATE_HYGROSTAT_LOCK.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000100"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "139", DeviceStateEnum.STATE_HYGROSTAT_WORKING.toString(), "BOOLEAN", "DEVC_00000000000000000000000000000000100"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "140", DeviceStateEnum.VALUE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000100"
                });
        // States 133, 136 and 135 are written out of numeric order. Ids only need to be unique;
        // they do not need to follow the device order.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "133", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000099"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "136", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000096"
                });
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "135", DeviceStateEnum.POSITION_PERCENTAGE.toString(), "NUMERIC", "DEVC_00000000000000000000000000000000098"
                });
        // Placeholder state 141 for device 101.
        db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                new Object[]{
                        "141", "", "", "DEVC_00000000000000000000000000000000101"
                });
        // Third app_type switch, for device 105 or 102. It must match the last switch in the
        // device generator.
        if (context.getString(R.string.app_type).equals("TYDOM")) {//tydom
            // OPERATING_MODE for device 105, valued OperatingModeEnum.STOP.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "144", DeviceStateEnum.OPERATING_MODE.toString(), StateDataTypeEnum.OPERATING_MODE.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            // States 145 to 159 are alarm booleans for device 105 with no Value rows.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "145", DeviceStateEnum.ALARM_ALERTE_RETARDEE.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "146", DeviceStateEnum.ALARM_ALERTE_SILENCIEUSE.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "147", DeviceStateEnum.ALARM_INTRUSION.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "148", DeviceStateEnum.ALARM_WARN_BATTERY.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "149", DeviceStateEnum.ALARM_WARN_DOUBT_REMOVAL.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "150", DeviceStateEnum.ALARM_WARN_INHIBITED_PRODUCTS.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "151", DeviceStateEnum.ALARM_WARN_OPEN_ENTRANCES.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "152", DeviceStateEnum.ALARM_WARN_POWER.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "153", DeviceStateEnum.ALARM_WARN_SELF_PROTECTION.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "154", DeviceStateEnum.ALARM_WARN_SIM.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "155", DeviceStateEnum.ALARM_WARN_TECHNICAL_FAULTS.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "156", DeviceStateEnum.ALARM_WARN_TELECOMMUNICATION.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "157", DeviceStateEnum.ALARM_WARN_TELEMONITORING.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "158", DeviceStateEnum.ALARM_WARN_UNACKNOWLEDGED_EVENTS.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "159", DeviceStateEnum.ALARM_WARN_VIDEO_LINK.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
            // ALARM_ZONESTATUS is the only one of these states with values: three rows with
            // indices 1, 2 and 8, all "false".
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "160", DeviceStateEnum.ALARM_ZONESTATUS.toString(), StateDataTypeEnum.BOOLEAN.toString(), "DEVC_00000000000000000000000000000000105"
                    });
        } else {
            // Device 102 gets a single placeholder state with empty clsid and type.
            db.execSQL("INSERT OR REPLACE INTO State (id, clsid, type, device_key) VALUES (?,?,?,?);",
                    new Object[]{
                            "142", "", "", "DEVC_00000000000000000000000000000000102"
                    });
        }
    }

    // Fills the Value table with demo rows, depending on the application type.
    private void generateDemoValueData(SQLiteDatabase db) {
        // Each row binds [index], value, unit and state_id, all as strings, and index "0" marks a
        // state's single value. Value.id is autoincrement and nothing else is unique, so INSERT OR
        // REPLACE here always appends. Running this twice on one table would double every value,
        // which is why onUpgrade drops and recreates Value before calling it.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","1"});
        // State 2 takes the PostState enum text. State 4 below takes the same.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0", PostState.POSSTATE_LOW.toString(),"","2"});
        // State 3 is the detector of device 003, valued "false".
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","false","","3"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0",PostState.POSSTATE_LOW.toString(),"","4"});
        // Percentages are stored as a bare number with "%" in the unit column.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","5"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","6"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","7"});
        // state_id "123" is device 048's state. Device 008's own state, 117, gets its value
        // further down.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","123"});
        // State 9 is device 009's socket, valued "true".
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","9"});

        // Heating
        if (context.getString(R.string.app_type).equals("TYDOM")) {
            // Must mirror the State switch: 161 holds the text "COMFORT" and 165 holds "true" for
            // device 106.
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","COMFORT","","161"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","165"});
            // Temperatures use a comma as the decimal mark, for example "21,8" with unit "°C".
            // They are stored as text, so any reader has to parse that form.
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","162"});
            // Ambient temperature for device 107.
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","21,8","°C","163"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","21","°C","164"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","166"});
            // Device 108's values start here: "true", "21,8" °C, "21" °C and "true".
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","167"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","21,8","°C","168"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","21","°C","169"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","170"});
            // Device 109's values: ambient "17,5" °C and setpoint "17" °C.
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","171"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","17,5","°C","172"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","17","°C","173"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","174"});
            // Device 110's values: ambient "18,3" °C and setpoint "18" °C.
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","175"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,3","°C","176"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18","°C","177"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","178"});
            // Device 111's values: ambient "17,1" °C and setpoint "17" °C.
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","179"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","17,1","°C","180"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","17","°C","181"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","182"});
            // Device 112's values: ambient "16,9" °C and setpoint "16" °C.
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","183"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","16,9","°C","184"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","16","°C","185"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","186"});
            // Device 113's values: ambient "16,4" °C and setpoint "16" °C.
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","187"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","16,4","°C","188"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","16","°C","189"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","190"});
        } else {
            // Builds other than TYDOM seed a separate set of heating state ids. None of the ids
            // 161 to 190 from the TYDOM branch are written here.
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","10"});
            // HeatModeEnum.CONFORT's text is the value of every HEATMODE state in this branch.
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0",HeatModeEnum.CONFORT.toString(),"","88"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","89"});
            // Device 023's three values: 23 temperature, 93 mode and 94 comfort.
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","23"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0",HeatModeEnum.CONFORT.toString(),"","93"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","94"});
            // Device 028's values, with the mode under id 28.
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0",HeatModeEnum.CONFORT.toString(),"","28"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","96"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","97"});
            // Device 034's values.
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0",HeatModeEnum.CONFORT.toString(),"","34"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","98"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","99"});
            // Device 040's values.
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0",HeatModeEnum.CONFORT.toString(),"","40"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","100"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","101"});
            // Device 044's values.
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0",HeatModeEnum.CONFORT.toString(),"","44"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","102"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","103"});
            // Device 052's values.
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0",HeatModeEnum.CONFORT.toString(),"","52"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","105"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","106"});
            // Device 058's values, the last of this branch.
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0",HeatModeEnum.CONFORT.toString(),"","58"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","108"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","109"});
        }

        // From here the rows are written in every app type. State 11 is device 011's detector,
        // valued "false".
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","false","","11"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","12"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","13"});
        // CURRENT_SPEED of device 013, stored as "1" with no unit.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","1","","90"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","14"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","16"});

        // State 92 is device 015's dimmer.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","92"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","21"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","22"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","24"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","25"});

        // BLADE_INCLINE of device 025 at "90" %.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","90","%","95"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","26"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","27"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","29"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","30"});

        // States 119 and 120 are devices 031 and 032.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","119"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","120"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","37"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","33"});

        // State 121 is device 038.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","121"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","39"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","41"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","42"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","122"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","43"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","45"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","1","","104"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","46"});

        // State 124 is device 049.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","124"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","47"});

        // Device 008's value, under its state id 117.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","117"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","118"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","50"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","51"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","53"});
        // CURRENT_SPEED of device 053.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","1","","107"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","54"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","55"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","57"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","59"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","60"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","61"});

        // State 62 is device 062, valued "false".
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","false","","62"});
        // Device 063's mode, written in every app type, together with its temperatures 110 and
        // 111.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0",HeatModeEnum.CONFORT.toString(),"","63"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","110"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","111"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","64"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","65"});
        // State 66 is device 066's LED, valued "true".
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","66"});
        // State 67 is the placeholder state of device 067.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","67"});

        // The colour values carry no unit.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","255","","112"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","0","","113"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","127","","114"});
        // DIMMING_LED_RED at "80" with no unit.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","80","","143"});
        // State 68 is device 068.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","68"});
        // Device 069's mode, with 115 and 116 for its temperatures.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0",HeatModeEnum.CONFORT.toString(),"","69"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","115"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","116"});

        // State 70 is device 070, valued "false".
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","false","","70"});
        // Sensor 071 reads "18,5" °C.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18,5","°C","71"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","72"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","73"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","74"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","75"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","76"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","77"});
        // State 78 is device 078.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","78"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","79"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","80"});

        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","false","","81"});
        // Device 082's reading, "23,78" with unit "ppm".
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","23,78","ppm","82"});
        // States 83 and 84 are ZonedDate states. Their values are long numeric strings with an
        // empty unit.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","1304032980000","","83"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","1304069232000","","84"});
        // The roomless sensors 085 to 087 read "18" °C, "4" m/s and "10" mm.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","18","°C","85"});
        // Device 086's reading.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","4","m/s","86"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","10","mm","87"});
        // States 125 to 132 are all "true", one per device 088 to 095.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","125"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","126"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","127"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","128"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","129"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","130"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","131"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","132"});

        // States 133, 135 and 136 are devices 099, 098 and 096.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","20","%","133"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","134"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","60","%","135"});
        // The hygrostat block for device 100 follows, states 137 to 140.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","80","%","136"});
        // Setpoint state 137 at "50" %.
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","50","%","137"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","138"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","true","","139"});
        db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0","60","%","140"});

        // PROTECTION
        if (context.getString(R.string.app_type).equals("TYDOM")) {
            // Protection values are written only in the tested app type. State 144 takes
            // OperatingModeEnum.STOP's text.
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"0", OperatingModeEnum.STOP.toString(),"","144"});
            // Three rows share state 160 and differ by [index] (1, 2, 8), so one state can carry
            // several values; readers have to select by index.
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"1","false","","160"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"2","false","","160"});
            db.execSQL("INSERT OR REPLACE INTO Value ([index], value, unit, state_id) VALUES (?,?,?,?);", new Object[] {"8","false","","160"});
        }
    }

    /**
     * Two LIGHTING groups with an empty resume. In a fresh [Group] table they get ids 1 and 2 in
     * this call order, which are the ids the DeviceGroup rows refer to.
     */
    private void generateDemoGroupData(SQLiteDatabase db) {
        // Groups
        String insertQuery = "INSERT OR REPLACE INTO [Group] "
                + "(key, label, resume, family) "
                + "VALUES (?,?,?,?);";
        // Group 1 holds three ceiling lights through DeviceGroup.
        db.execSQL(insertQuery, new Object[]{"GRPE_00000000000000000000000000000000001",
                context.getString(R.string.Groupe1), "", FamilyGroupEnum.LIGHTING.toString()});
        // Group 2 holds three dimmers through DeviceGroup.
        db.execSQL(insertQuery, new Object[]{"GRPE_00000000000000000000000000000000002",
                context.getString(R.string.Groupe2), "", FamilyGroupEnum.LIGHTING.toString()});

    }

    /**
     * Group "1" gets devices 030, 037 and 041 with clsid ECLAIRAGE, and group "2" gets 048, 049
     * and 056 with clsid VARIATEUR_1_10V. Labels and clsid are copied as text, so later edits to
     * the Device rows are not reflected here.
     */
    private void generateDemoDeviceGroupData(SQLiteDatabase db) {
        // Devices of the groups
        String insertQuery = "INSERT OR REPLACE INTO DeviceGroup "
                + "(device_label, room_label, device_clsid, group_id, device_id) "
                + "VALUES (?,?,?,?,?);";
        // Device 030 joins group 1.
        db.execSQL(insertQuery, new Object[]{context.getString(R.string.Eclairage_plafond), context.getString(R.string.Chambre_parents),
                DeviceTypeEnum.ECLAIRAGE.toString(), "1", "DEVC_00000000000000000000000000000000030"});
        db.execSQL(insertQuery, new Object[]{context.getString(R.string.Eclairage_plafond), context.getString(R.string.Chambre_enfant),
                DeviceTypeEnum.ECLAIRAGE.toString(), "1", "DEVC_00000000000000000000000000000000037"});
        db.execSQL(insertQuery, new Object[]{context.getString(R.string.Eclairage_plafond), context.getString(R.string.Chambre_d_amis_bas),
                DeviceTypeEnum.ECLAIRAGE.toString(), "1", "DEVC_00000000000000000000000000000000041"});
        // Device 048 joins group 2.
        db.execSQL(insertQuery, new Object[]{context.getString(R.string.Lampe_vasque_gauche), context.getString(R.string.Salle_de_bains_haut),
                DeviceTypeEnum.VARIATEUR_1_10V.toString(), "2", "DEVC_00000000000000000000000000000000048"});
        db.execSQL(insertQuery, new Object[]{context.getString(R.string.Lampe_vasque_droite), context.getString(R.string.Salle_de_bains_haut),
                DeviceTypeEnum.VARIATEUR_1_10V.toString(), "2", "DEVC_00000000000000000000000000000000049"});
        // Device 056 joins group 2 under the label resource Eclairage_vasque.
        db.execSQL(insertQuery, new Object[]{context.getString(R.string.Eclairage_vasque), context.getString(R.string.Salle_de_bains_bas),
                DeviceTypeEnum.VARIATEUR_1_10V.toString(), "2", "DEVC_00000000000000000000000000000000056"});
    }

    /**
     * Five scenarios keyed 001 to 005 with resource labels. The text primary key makes a rerun
     * replace the rows instead of adding copies.
     */
    private void generateDemoScenarioData(SQLiteDatabase db)
    {
        // Scenario
        String insertQuery = "INSERT OR REPLACE INTO Scenario "
                + "(key, label) "
                + "VALUES (?,?);";
        // Scenario 001 gets 29 Task rows, each with action text R.string.Allumer.
        db.execSQL(insertQuery, new Object[]{"SCNR_00000000000000000000000000000000001", context.getString(R.string.Allumer_toutes_les_lampes)});
        // Scenario 002 gets 29 Task rows over the same devices, in the same order, with
        // R.string.Eteindre.
        db.execSQL(insertQuery, new Object[]{"SCNR_00000000000000000000000000000000002", context.getString(R.string.Eteindre_toutes_les_lampes)});
        // Scenario 003 gets 8 Task rows, all on devices in room 013.
        db.execSQL(insertQuery, new Object[]{"SCNR_00000000000000000000000000000000003", context.getString(R.string.Ambiance_salle_de_projection)});
        // Scenario 004 gets 10 Task rows with R.string.Fermer.
        db.execSQL(insertQuery, new Object[]{"SCNR_00000000000000000000000000000000004", context.getString(R.string.Fermer_tous_les_volets)});
        // Scenario 005 gets 10 Task rows on sockets, also with R.string.Fermer.
        db.execSQL(insertQuery, new Object[]{"SCNR_00000000000000000000000000000000005", context.getString(R.string.Debrancher_toutes_les_prises)});
    }

    // Fills the Task table with the demo scenario rows, labels resolved through the context
    private void generateDemoTaskData(SQLiteDatabase db) {

        //Îlot Allumer
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Terrasse),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000073"
                }
        );
        // Each Task row stores resolved text for its target, action and room label, so these texts
        // follow the locale active when the generator ran. Task.id is autoincrement, so every call
        // appends. Device 001 is the second target of scenario 001.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Devanture),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000001"

                }
        );
        // Scenario 001 turns on device 076.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Jardin),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000076"

                }
        );
        // Scenario 001 turns on device 079.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Garage),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000079"

                }
        );
        // Device 068's Task stores its own clsid text, which is not read back from the Device row.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Piscine),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000068"
                }
        );
        // Scenario 001 turns on device 061.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000061"
                }
        );
        // The only LED device in scenario 001, device 066.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.LED_RVB),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.LED_RVB.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000066"
                }
        );
        // This row targets device 006. The target label and clsid are whatever this row stores.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_mural),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Hall_d_entree),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000006"
                }
        );
        // This row targets device 005.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Hall_d_entree),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000005"
                }
        );
        // Scenario 001 turns on device 072.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Cave),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000072"
                }
        );
        // Scenario 001 turns on device 047.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Salle_de_bains_haut),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000047"
                }
        );
        // Devices 048 and 049 follow in order, each with its own label resource.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Lampe_vasque_gauche),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Salle_de_bains_haut),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000048"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Lampe_vasque_droite),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Salle_de_bains_haut),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000049"
                }
        );
        // Scenario 001 turns on device 059.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Escaliers),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000059"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Salle_de_bains_bas),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000055"

                }
        );
        // This row targets device 056 with the Eclairage_vasque label resource.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_vasque),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.VARIATEUR_1_10V.toString(),
                        context.getString(R.string.Salle_de_bains_bas),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000056"

                }
        );
        // Scenario 001 turns on device 014.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_principal),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Salon),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000014"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Salle_a_manger),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000026"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Cuisine),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000007"
                }
        );
        // This row targets device 008.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plan_de_travail),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Cuisine),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000008"

                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Chambre_d_amis_bas),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000041"

                }
        );
        // This row targets device 042.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Lampe_chevet),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Chambre_d_amis_bas),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000042"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Chambre_parents),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000030"
                }
        );
        // Devices 031 and 032 follow, each with its own label resource.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Lampe_chevet_gauche),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Chambre_parents),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000031"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Lampe_chevet_droite),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Chambre_parents),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000032"
                }
        );
        // Scenario 001 turns on device 037.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Chambre_enfant),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000037"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Lampe_chevet),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Chambre_enfant),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000038"
                }
        );
        // This row targets device 060.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Couloir_haut),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000060"
                }
        );
        // The last row of scenario 001 targets device 015.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Variateur_cote_canape),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Salon),
                        "0",
                        "SCNR_00000000000000000000000000000000001",
                        "DEVC_00000000000000000000000000000000015"
                }
        );

        //Îlot Eteindre
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Terrasse),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000073"
                }
        );
        // Scenario 002 repeats scenario 001's device sequence. Here it switches off device 001.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Devanture),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000001"

                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Jardin),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000076"

                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Garage),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000079"

                }
        );
        // Scenario 002 switches off device 068.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Piscine),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000068"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000061"
                }
        );
        // Here the target label is R.string.Eclairage, while scenario 001's row for device 066
        // uses R.string.LED_RVB.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.LED_RVB.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000066"
                }
        );
        // This row targets device 006.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Hall_d_entree),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000006"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Hall_d_entree),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000005"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Cave),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000072"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Salle_de_bains_haut),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000047"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Lampe_vasque_gauche),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Salle_de_bains_haut),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000048"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Lampe_vasque_droite),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Salle_de_bains_haut),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000049"
                }
        );
        // This row uses the label resource Eclairage_escaliers, which the Device rows do not use.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_escaliers),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Escaliers),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000059"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Salle_de_bains_bas),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000055"

                }
        );
        // This row targets device 056, with clsid ECLAIRAGE stored as text.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_vasque),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Salle_de_bains_bas),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000056"

                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_principal),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Salon),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000014"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Salle_a_manger),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000026"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Cuisine),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000007"
                }
        );
        // This row targets device 008.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plan_de_travail),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Cuisine),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000008"

                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Chambre_d_amis_bas),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000041"

                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Lampe_chevet),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Chambre_d_amis_bas),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000042"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Chambre_parents),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000030"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Lampe_chevet_gauche),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Chambre_parents),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000031"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Lampe_chevet_droite),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Chambre_parents),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000032"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage_plafond),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Chambre_enfant),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000037"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Lampe_chevet),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Chambre_enfant),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000038"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Couloir_haut),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000060"
                }
        );
        // The last row of scenario 002 targets device 015.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Variateur_cote_canape),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.VARIATEUR_230V.toString(),
                        context.getString(R.string.Salon),
                        "0",
                        "SCNR_00000000000000000000000000000000002",
                        "DEVC_00000000000000000000000000000000015"
                }
        );

        //Îlot Descendre Écran de cinéma
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Eclairage),
                        context.getString(R.string.Eteindre),
                        DeviceTypeEnum.ECLAIRAGE.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000003",
                        "DEVC_00000000000000000000000000000000061"
                }
        );
        // Scenario 003 lowers device 062 with the action text R.string.Descendre.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Ecran),
                        context.getString(R.string.Descendre),
                        DeviceTypeEnum.ECRAN_DE_CINEMA.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000003",
                        "DEVC_00000000000000000000000000000000062"
                }
        );
        // Device 064 gets the action text R.string.Brancher.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Prise),
                        context.getString(R.string.Brancher),
                        DeviceTypeEnum.PRISES_ELECTRIQUES.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000003",
                        "DEVC_00000000000000000000000000000000064"
                }
        );
        // Device 065 also gets R.string.Brancher.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Prise_videoprojecteur),
                        context.getString(R.string.Brancher),
                        DeviceTypeEnum.PRISES_ELECTRIQUES.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000003",
                        "DEVC_00000000000000000000000000000000065"
                }
        );
        // Device 066 appears four times in scenario 003, distinguished only by the action text:
        // Allumer here, then LED_R, LED_G and LED_B.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.LED_RVB),
                        context.getString(R.string.Allumer),
                        DeviceTypeEnum.LED_RVB.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000003",
                        "DEVC_00000000000000000000000000000000066"
                }
        );
        // Second row for device 066, with action text R.string.LED_R.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.LED_RVB),
                        context.getString(R.string.LED_R),
                        DeviceTypeEnum.LED_RVB.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000003",
                        "DEVC_00000000000000000000000000000000066"
                }
        );
        // Third row for device 066, with action text R.string.LED_G.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.LED_RVB),
                        context.getString(R.string.LED_G),
                        DeviceTypeEnum.LED_RVB.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000003",
                        "DEVC_00000000000000000000000000000000066"
                }
        );
        // Last row of scenario 003, with action text R.string.LED_B.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.LED_RVB),
                        context.getString(R.string.LED_B),
                        DeviceTypeEnum.LED_RVB.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000003",
                        "DEVC_00000000000000000000000000000000066"
                }
        );
        //*******************SCENARIO ferme les volets roulants****************************************************//

        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Store_banne),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.STORE_BANNE.toString(),
                        context.getString(R.string.Terrasse),
                        "0",
                        "SCNR_00000000000000000000000000000000004",
                        "DEVC_00000000000000000000000000000000075"
                }
        );
        // Scenario 004 closes device 078.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Porte_de_garage),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.PORTE_DE_GARAGE.toString(),
                        context.getString(R.string.Garage),
                        "0",
                        "SCNR_00000000000000000000000000000000004",
                        "DEVC_00000000000000000000000000000000078"
                }
        );
        // Scenario 004 closes device 070.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Volet_bassin),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.VOLET_DE_PISCINE.toString(),
                        context.getString(R.string.Piscine),
                        "0",
                        "SCNR_00000000000000000000000000000000004",
                        "DEVC_00000000000000000000000000000000070"
                }
        );
        // Device 016 carries the label resource Volet_fenetre in this row.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Volet_fenetre),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.VOLET_ROULANT.toString(),
                        context.getString(R.string.Salon),
                        "0",
                        "SCNR_00000000000000000000000000000000004",
                        "DEVC_00000000000000000000000000000000016"
                }
        );
        // Device 021 carries the label resource Volet_baie_vitree in this row.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Volet_baie_vitree),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.VOLET_ROULANT.toString(),
                        context.getString(R.string.Salon),
                        "0",
                        "SCNR_00000000000000000000000000000000004",
                        "DEVC_00000000000000000000000000000000021"
                }
        );
        // Scenario 004 closes device 029.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Volet),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.VOLET_ROULANT.toString(),
                        context.getString(R.string.Salle_a_manger),
                        "0",
                        "SCNR_00000000000000000000000000000000004",
                        "DEVC_00000000000000000000000000000000029"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Volet),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.VOLET_ROULANT.toString(),
                        context.getString(R.string.Cuisine),
                        "0",
                        "SCNR_00000000000000000000000000000000004",
                        "DEVC_00000000000000000000000000000000012"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Volet),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.VOLET_ROULANT.toString(),
                        context.getString(R.string.Chambre_d_amis_bas),
                        "0",
                        "SCNR_00000000000000000000000000000000004",
                        "DEVC_00000000000000000000000000000000043"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Volet),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.VOLET_ROULANT.toString(),
                        context.getString(R.string.Chambre_parents),
                        "0",
                        "SCNR_00000000000000000000000000000000004",
                        "DEVC_00000000000000000000000000000000033"
                }
        );
        // The last row of scenario 004 targets device 039.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Volet),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.VOLET_ROULANT.toString(),
                        context.getString(R.string.Chambre_enfant),
                        "0",
                        "SCNR_00000000000000000000000000000000004",
                        "DEVC_00000000000000000000000000000000039"
                }
        );


        //****************** SCENARIO désactiver les prises *********************
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Prise),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.PRISES_ELECTRIQUES.toString(),
                        context.getString(R.string.Terrasse),
                        "0",
                        "SCNR_00000000000000000000000000000000005",
                        "DEVC_00000000000000000000000000000000074"
                }
        );
        // Scenario 005 uses R.string.Fermer as the action text for sockets.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Prise_plan_de_travail),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.PRISES_ELECTRIQUES.toString(),
                        context.getString(R.string.Cuisine),
                        "0",
                        "SCNR_00000000000000000000000000000000005",
                        "DEVC_00000000000000000000000000000000009"
                }
        );
        // This row targets device 022.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Prise_cote_canape),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.PRISES_ELECTRIQUES.toString(),
                        context.getString(R.string.Salon),
                        "0",
                        "SCNR_00000000000000000000000000000000005",
                        "DEVC_00000000000000000000000000000000022"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Prise),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.PRISES_ELECTRIQUES.toString(),
                        context.getString(R.string.Salle_a_manger),
                        "0",
                        "SCNR_00000000000000000000000000000000005",
                        "DEVC_00000000000000000000000000000000027"
                }
        );
        // Devices 050 and 051 follow, each with its own label resource.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Prise_vasque_gauche),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.PRISES_ELECTRIQUES.toString(),
                        context.getString(R.string.Salle_de_bains_haut),
                        "0",
                        "SCNR_00000000000000000000000000000000005",
                        "DEVC_00000000000000000000000000000000050"
                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Prise_vasque_droite),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.PRISES_ELECTRIQUES.toString(),
                        context.getString(R.string.Salle_de_bains_haut),
                        "0",
                        "SCNR_00000000000000000000000000000000005",
                        "DEVC_00000000000000000000000000000000051"
                }
        );
        // This row targets device 057.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Prise_vasque),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.PRISES_ELECTRIQUES.toString(),
                        context.getString(R.string.Salle_de_bains_bas),
                        "0",
                        "SCNR_00000000000000000000000000000000005",
                        "DEVC_00000000000000000000000000000000057"

                }
        );
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Prise),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.PRISES_ELECTRIQUES.toString(),
                        context.getString(R.string.Terrasse),
                        "0",
                        "SCNR_00000000000000000000000000000000005",
                        "DEVC_00000000000000000000000000000000064"
                }
        );
        // This row targets device 065, also named in scenario 003.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Prise_videoprojecteur),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.PRISES_ELECTRIQUES.toString(),
                        context.getString(R.string.Salle_de_projection),
                        "0",
                        "SCNR_00000000000000000000000000000000005",
                        "DEVC_00000000000000000000000000000000065"
                }
        );
        // The last row of scenario 005 targets device 080.
        db.execSQL("INSERT OR REPLACE INTO Task (target, action, clsid, room_label, offset, scenario_id, device_id) VALUES (?,?,?,?,?,?,?);",
                new Object[]{
                        context.getString(R.string.Prise),
                        context.getString(R.string.Fermer),
                        DeviceTypeEnum.PRISES_ELECTRIQUES.toString(),
                        context.getString(R.string.Garage),
                        "0",
                        "SCNR_00000000000000000000000000000000005",
                        "DEVC_00000000000000000000000000000000080"
                }
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logged before any change, so the two versions appear in the log even when a later step
        // throws.
        Log.i("LD_TAG", "SMART | Upgrade database oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        // Nests inside the framework's own upgrade transaction. There is no catch, so any failing
        // statement skips setTransactionSuccessful: the whole upgrade rolls back, the old version
        // stays recorded, and the exception reaches whoever opened the database.
        db.beginTransaction();
        try {
            // The demo tables are dropped on every upgrade, whatever the old version. None of
            // these DROPs uses IF EXISTS, so all eight tables must already exist. DeviceGroup is
            // dropped before [Group], the table its foreign key references.
            db.execSQL("DROP TABLE Room");
            db.execSQL("DROP TABLE DeviceGroup");
            db.execSQL("DROP TABLE Device");
            db.execSQL("DROP TABLE [Group]");
            db.execSQL("DROP TABLE Scenario");
            db.execSQL("DROP TABLE State");
            db.execSQL("DROP TABLE Task");
            db.execSQL("DROP TABLE Value");

            // Recreated with the same definitions as onCreate; the two copies must be kept in
            // step.
            db.execSQL("CREATE TABLE Room (key TEXT primary key not null, label TEXT not null, picture_key TEXT not null);");
            db.execSQL("CREATE TABLE Device (key TEXT primary key not null, clsid TEXT not null, room_key TEXT not null, room_label TEXT not null, category_clsid TEXT not null, label TEXT not null, alarm TEXT not null, action TEXT);CREATE INDEX room_key_idx on Device(room_key);");
            db.execSQL("CREATE TABLE State (id INTEGER primary key not null, clsid TEXT not null, type TEXT not null, device_key TEXT not null);");
            db.execSQL("CREATE TABLE Value (id INTEGER primary key autoincrement not null, [index] TEXT not null, value TEXT not null, unit TEXT not null, state_id TEXT not null);");
            db.execSQL("CREATE TABLE [Group] (id INTEGER primary key autoincrement not null, key TEXT not null, label TEXT not null, resume TEXT not null, family TEXT not null);");
            db.execSQL("CREATE TABLE DeviceGroup (id INTEGER primary key autoincrement, device_label TEXT not null, room_label TEXT not null, device_clsid TEXT not null, group_id TEXT not null, device_id TEXT not null, FOREIGN KEY(group_id) REFERENCES [Group](id));");
            db.execSQL("CREATE TABLE Scenario (key TEXT primary key not null, label TEXT not null);");
            db.execSQL("CREATE TABLE Task (id INTEGER primary key autoincrement not null, target TEXT not null,action TEXT not null,clsid TEXT not null,room_label TEXT not null,offset TEXT not null,scenario_id TEXT not null, device_id TEXT not null);");

            // Reseeds in the same order as onCreate. The tables were just recreated, and SQLite
            // removes a dropped table's sqlite_sequence row, so autoincrement ids restart and the
            // demo groups again get ids 1 and 2. Camera is reseeded only in the version-2 step.
            generateDemoRoomData(db);
            generateDemoDeviceData(db);
            generateDemoStateData(db);
            generateDemoValueData(db);
            generateDemoGroupData(db);
            generateDemoDeviceGroupData(db);
            generateDemoScenarioData(db);
            generateDemoTaskData(db);
            // The version steps are cumulative: every block whose bound is at or above oldVersion
            // runs, in file order. From version 3, the steps for 3, 13, 18, 19, 23 and 24 run, and
            // the step for 85 is skipped because it needs oldVersion above 13. From version 2,
            // this block rebuilds Camera and Site with all their current columns, which is why
            // later ALTERs on those tables require oldVersion above 2.
            if(oldVersion <= 2){
                //database Camera : recreate table, keep the cameras that have a site
                Cursor cursor = db.query("Camera", null, null, null, null, null, null);
                // The old rows are read by position: index 0 as id, 1 as site_id, and 2 to 9 as
                // the eight text fields from name to password.
                int cameraCount = cursor.getCount();
                // Both maps are keyed by the old camera id and sized from the row count. A count
                // of zero is accepted and simply gives empty maps.
                Hashtable<Integer, CameraDescriptor> cameras = new Hashtable<Integer, CameraDescriptor>(cameraCount);
                Hashtable<Integer, Integer> siteIds = new Hashtable<Integer, Integer>(cameraCount);
                while (cursor.moveToNext()) {
                    // Rows with site_id 0, the value the demo generator writes, are left out and
                    // recreated by generateDemoCameraData below. Only cameras with a non-zero site
                    // id are carried over.
                    if (cursor.getInt(1) != 0) {
                        int id = cursor.getInt(0);
                        siteIds.put(id, cursor.getInt(1));
                        // Arguments after password are null because old rows are read only up to
                        // column 9.
                        cameras.put(id, new CameraDescriptor(cursor.getInt(0), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null));
                    }
                }
                // Closed before the DROP, once every row has been copied into the maps.
                cursor.close();
                db.execSQL("DROP TABLE Camera");
                // Rebuilt with the full current layout, including displayOrder and the url_*
                // columns. That is why the Camera ALTERs in the version-13 and version-24 steps
                // skip old versions up to 2.
                db.execSQL("CREATE TABLE Camera (id integer primary key autoincrement, site_id integer not null, name TEXT not null, local_ip TEXT, local_port TEXT, remote_ip TEXT, remote_port TEXT, urlquery TEXT, user TEXT, password TEXT, displayOrder INTEGER, url_down TEXT, url_left TEXT, url_right TEXT, url_up TEXT, url_preset1 TEXT, url_preset2 TEXT, url_preset3 TEXT, url_preset4 TEXT);CREATE INDEX site_id_idx on Camera(site_id);");
                // The demo cameras are inserted before the migrated ones.
                generateDemoCameraData(db);
                // Built on the db handle that is already inside this transaction.
                CameraDAL cameraDAL = new CameraDAL(context, db);
                // Iterates the Hashtable's key set, whose order need not follow the old ids. Each
                // camera is inserted with the site id saved for it.
                for (Integer id : cameras.keySet()) {
                    cameraDAL.insert(cameras.get(id), siteIds.get(id));
                }
                // Closed once every saved camera has been inserted.
                cameraDAL.close();

                //database Site
                db.execSQL("DROP TABLE Site");
                // Site is recreated with the current layout, and its old rows do not survive this
                // step.
                db.execSQL("CREATE TABLE Site (site_id integer primary key autoincrement not null, site_key TEXT not null, label TEXT not null, user TEXT not null, user_key TEXT not null, user_picture_key TEXT  not null, user_picture_url TEXT  not null, picture_key TEXT not null, picture_url TEXT not null, internalAccess TEXT, externalAccess TEXT, externalPort TEXT, password TEXT, favorite integer not null, haveCustomImage BOOLEAN, customImage BLOB, customLabel TEXT, uuid TEXT, easylifeEnabled BOOLEAN, autoconnect INTEGER);");
            }
            // ssid is created only for old versions up to 3; newer databases already have it from
            // onCreate.
            if(oldVersion <= 3){
                //database ssid
                db.execSQL("CREATE TABLE ssid (ssid_id integer primary key autoincrement not null, site_id INTEGER not null, ssid TEXT not null, ssid_is_local BOOLEAN not null, FOREIGN KEY(site_id) REFERENCES Site(site_id));");
            }
            // Everything up to version 13 gets the layout tables and Favorite.displayOrder, whose
            // existing rows read null afterwards.
            if(oldVersion <= 13){
                // Site already has these two columns when it was rebuilt in the version-2 step.
                // ALTER TABLE ADD COLUMN fails on a duplicate name, and that failure would roll
                // back the whole upgrade.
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
            // IF EXISTS lets this run whether or not ScenarioTab is present. Any rows it held are
            // discarded along with the old table.
            if(oldVersion <= 18) {
                //database ScenarioTab : update table
                db.execSQL("DROP TABLE IF EXISTS ScenarioTab");
                // Same definition as in onCreate.
                db.execSQL("CREATE TABLE ScenarioTab(id INTEGER PRIMARY KEY AUTOINCREMENT, site_id INTEGER NOT NULL," +
                        "number INTEGER, scenario_key TEXT NOT NULL, displayOrder INTEGER, FOREIGN KEY(site_id) REFERENCES Site (site_id) " +
                        "ON DELETE CASCADE);");
            }
            //database Site : put the size_dtyp parameter in the picture url
            if(oldVersion <= 19) {
                // For old versions up to 19, each stored site's picture URL gets its size_dtyp
                // parameter set to MOBILE. Example: "p?id=7&size_dtyp=SMALL" is cut at the marker
                // to "p?id=7", then becomes "p?id=7&size_dtyp=MOBILE". A URL without the marker
                // simply gets the suffix appended.
                SiteDAL siteDAL = new SiteDAL(context, db);
                for (StockedSite site : siteDAL.getAll()) {
                    String pictureUrl = site.getPictureUrl();
                    // Null or empty URLs are left as they are and are not written back.
                    if (pictureUrl != null && !pictureUrl.isEmpty()) {
                        String size_dtyp = "&size_dtyp=";
                        int index_size_dtyp = pictureUrl.indexOf(size_dtyp);
                        // indexOf returns -1 when the marker is absent, and then nothing is cut.
                        if (index_size_dtyp > 0) {
                            pictureUrl = pictureUrl.substring(0, index_size_dtyp);

                        }
                        // Appended after any cut, so the URL ends up with exactly one size_dtyp
                        // parameter.
                        pictureUrl += size_dtyp + "MOBILE";
                        site.setPictureUrl(pictureUrl);
                        // Each changed site is written back through the DAL, on the same db
                        // handle.
                        siteDAL.update(site);
                    }
                }
                // Closed after every site has been handled.
                siteDAL.close();
            }
            // Skipped for old versions up to 2, whose rebuilt Site already has autoconnect.
            if(oldVersion <= 23 && oldVersion > 2) {
                //database Site :  + autoconnect
                db.execSQL("ALTER TABLE Site ADD COLUMN autoconnect INTEGER");
            }
            // Skipped for old versions up to 2, whose rebuilt Camera already has all eight url_*
            // columns.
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
            // Only databases that already had DeviceTab before the version-13 step need this
            // ALTER; a DeviceTab created in that step already has conn_clsid.
            if(oldVersion <= 85 && oldVersion > 13){
                //database DeviceTab : + conn_clsid
                db.execSQL("ALTER TABLE DeviceTab ADD COLUMN conn_clsid TEXT");
            }
            // Reached only when every step has succeeded. endTransaction then commits the whole
            // upgrade at once.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes a file, or a directory after first deleting its contents depth-first, because
     * File.delete removes a directory only when it is empty. Each delete's boolean result is
     * ignored, so an entry that cannot be removed stays in place without any error.
     */
    void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            // listFiles returns null on an I/O error, and then the recursion is skipped for this
            // directory.
            if (children != null)
                for (File child : children)
                    DeleteRecursive(child);
        }

        // Runs for every entry, and in the directory case only after its children have been
        // handled.
        fileOrDirectory.delete();
    }
}
