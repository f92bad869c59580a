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

public class BelritixOpenHelper extends SQLiteOpenHelper {

	private Context context;

	/**
	 * Retrieve database name from resource
	 */
	public BelritixOpenHelper( final Context context ) throws PackageManager.NameNotFoundException {
		// The database version is the app's versionCode, so each release with a higher versionCode
		// makes SQLiteOpenHelper treat the stored schema as an older version. A null context gives
		// a null name, which SQLiteOpenHelper opens as an in-memory database. A missing
		// PackageManager falls back to version 1. getPackageInfo can throw NameNotFoundException,
		// which is why the constructor declares it.
		super( context,
				context == null ? null : context.getString( R.string.belritix_db ),
						null,
						context != null && context.getPackageManager() != null ?  context.getPackageManager().getPackageInfo( context.getPackageName(), 0 ).versionCode : 1 );
		// These branches only log; construction still succeeds, and the context field may stay
		// null.
		if( context == null ) {
			Log.i( "LD_TAG", "BelritixOpenHelper no context" );
		} else if( context.getPackageManager() == null ) {
			Log.i( "LD_TAG", "BelritixOpenHelper no getPackageManager" );
		}

		this.context = context;
	}

	/**
	 * The caller chooses the name, cursor factory and version, and context must be non-null
	 * because preferences are read here.
	 */
	public BelritixOpenHelper( final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version ) {
		super(context, name, factory, version);
		// The default of true is written only while the preferences_autoback key is absent, so an
		// existing entry under that key is never overwritten. commit() writes synchronously,
		// before the constructor returns.
		SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.preferences_exposedPreferences), Context.MODE_PRIVATE);
		if (!preferences.contains(context.getString(R.string.preferences_autoback))) {
			SharedPreferences.Editor preferencesEditor = preferences.edit();
			preferencesEditor.putBoolean(context.getString(R.string.preferences_exposedPreferences_autoback), true);
			preferencesEditor.commit();
		}
	}

	/**
	 * Returns null when the first constructor was given a null context.
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Only delegates to the base class; connection setup such as foreign key enforcement would go
	 * here.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen( db );
	}

	/**
	 * Every table and all demo rows are created inside one transaction. If any statement throws,
	 * none of them is kept, and the exception is printed rather than rethrown.
	 */
	@Override
	public void onCreate( final SQLiteDatabase database ) {
		database.beginTransaction();
		try {
			database.execSQL( "CREATE TABLE Site (site_id integer primary key autoincrement not null, site_key TEXT not null, label TEXT not null, user TEXT not null, user_key TEXT not null, user_picture_key TEXT  not null, user_picture_url TEXT  not null, picture_key TEXT not null, picture_url TEXT not null, internalAccess TEXT, externalAccess TEXT, externalPort TEXT, password TEXT, favorite integer not null, haveCustomImage BOOLEAN, customImage BLOB, customLabel TEXT, uuid TEXT, easylifeEnabled BOOLEAN, autoconnect INTEGER);" );

			// ON DELETE CASCADE deletes the child rows of a removed Site only on connections where
			// SQLite foreign key enforcement is switched on.
			database.execSQL( "CREATE TABLE GlobalZoneTab(" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"displayName TEXT, " +
					"displayOrder INTEGER, " +
					"image BLOB, " +
					"isDefault INTEGER NOT NULL, " +
					"site INTEGER NOT NULL, "+
					"haveImage BOOLEAN," +
					"FOREIGN KEY(site) REFERENCES Site (site_id) ON DELETE CASCADE);" );
			database.execSQL( "CREATE TABLE Zone (zone_id integer primary key autoincrement not null, room_key TEXT not null, site INTEGER NOT NULL, "
					+ "number INTEGER NOT NULL, customLabel TEXT, displayOrder INTEGER, globalZone_id INTEGER, haveCustomImage BOOLEAN, customImage BLOB, FOREIGN KEY(site) REFERENCES Site (site_id) ON DELETE CASCADE);" );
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

			database.execSQL( "CREATE TABLE ScenarioTab(" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"site_id INTEGER NOT NULL,"+
					"number INTEGER, " +
					"scenario_key TEXT NOT NULL, " +
					"displayOrder INTEGER, " +
					"FOREIGN KEY(site_id) REFERENCES Site (site_id) ON DELETE CASCADE);" );

			database.execSQL( "CREATE TABLE MenuItemTab(" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"site_id INTEGER NOT NULL,"+
					"displayName TEXT, "+
					"displayOrder INTEGER, " +
					"isVisible INTEGER NOT NULL, " +
					"FOREIGN KEY(site_id) REFERENCES Site (site_id) ON DELETE CASCADE);" );

			database.execSQL( "CREATE TABLE GroupTab(" +
					"id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					"site_id INTEGER NOT NULL," +
					"number INTEGER NOT NULL, " +
					"group_key TEXT NOT NULL, " +
					"group_family TEXT, " +
					"serverName TEXT, "+
					"displayOrder INTEGER, " +
					"FOREIGN KEY(site_id) REFERENCES Site (site_id) ON DELETE CASCADE);" );


			database.execSQL( "CREATE TABLE Camera (id integer primary key autoincrement, site_id integer not null, name TEXT not null, local_ip TEXT, local_port TEXT, remote_ip TEXT, remote_port TEXT, urlquery TEXT, user TEXT, password TEXT, displayOrder INTEGER, url_down TEXT, url_left TEXT, url_right TEXT, url_up TEXT, url_preset1 TEXT, url_preset2 TEXT, url_preset3 TEXT, url_preset4 TEXT);CREATE INDEX site_id_idx on Camera(site_id);" );
			database.execSQL( "CREATE TABLE History (id integer primary key autoincrement not null, site_id integer not null, label TEXT not null, sub_label TEXT not null, value TEXT not null, date TEXT not null, ressource TEXT);" );
			database.execSQL( "CREATE TABLE Favorite (id integer primary key autoincrement not null, site_id integer not null, item_key TEXT not null, item_category integer not null, displayOrder INTEGER);" );
			// Room, Device and Scenario use a TEXT key as the primary key, so INSERT OR REPLACE
			// with the same key replaces the row instead of adding a second one.
			database.execSQL( "CREATE TABLE Room (key TEXT primary key not null, label TEXT not null, picture_key TEXT not null);" );
			database.execSQL( "CREATE TABLE Device (key TEXT primary key not null, clsid TEXT not null, room_key TEXT not null, room_label TEXT not null, category_clsid TEXT not null, label TEXT not null, alarm TEXT not null, action TEXT);CREATE INDEX room_key_idx on Device(room_key);" );
			database.execSQL( "CREATE TABLE State (id INTEGER primary key not null, clsid TEXT not null, type TEXT not null, device_key TEXT not null);" );
			// index is an SQL keyword, so the column name is bracketed; every query that uses it
			// must quote it too.
			database.execSQL( "CREATE TABLE Value (id INTEGER primary key autoincrement not null, [index] TEXT not null, value TEXT not null, unit TEXT not null, state_id TEXT not null);" );
			// GROUP is an SQL keyword, so the table name is bracketed here, in the DeviceGroup
			// foreign key and in any query that names it.
			database.execSQL( "CREATE TABLE [Group] (id INTEGER primary key autoincrement not null, key TEXT not null, label TEXT not null, resume TEXT not null, family TEXT not null);" );
			database.execSQL( "CREATE TABLE DeviceGroup (id INTEGER primary key autoincrement, device_label TEXT not null, room_label TEXT not null, device_clsid TEXT not null, group_id TEXT not null, device_id TEXT not null, FOREIGN KEY(group_id) REFERENCES [Group](id));" );
			database.execSQL( "CREATE TABLE Scenario (key TEXT primary key not null, label TEXT not null);" );
			database.execSQL( "CREATE TABLE Task (id INTEGER primary key autoincrement not null, target TEXT not null,action TEXT not null,clsid TEXT not null,room_label TEXT not null,offset TEXT not null,scenario_id TEXT not null, device_id TEXT not null);" );
			// Unlike the tab tables, ssid references Site without ON DELETE CASCADE.
			database.execSQL( "CREATE TABLE ssid (ssid_id integer primary key autoincrement not null, site_id INTEGER not null, ssid TEXT not null, ssid_is_local BOOLEAN not null, FOREIGN KEY(site_id) REFERENCES Site(site_id));" );

			// Demo rows are inserted only after all tables exist and still within the same
			// transaction, so they are committed or rolled back together with the schema.
			generateDemoCameraData( database );
			generateDemoRoomData( database );
			generateDemoDeviceData( database );
			generateDemoStateData( database );
			generateDemoValueData( database );
			generateDemoGroupData( database );
			generateDemoDeviceGroupData( database );
			generateDemoScenarioData( database );
			generateDemoTaskData( database );

			// Reached only when every CREATE and every demo insert succeeded; endTransaction
			// commits only after this call.
			database.setTransactionSuccessful();
		} catch( final Exception exception ) {
			ThrowableExtension.printStackTrace(exception);
		} finally {
			// Commits when the transaction was marked successful, otherwise rolls back.
			database.endTransaction();
		}
	}

	/**
	 * Both demo cameras use site_id 0, which no Site row can have because site_id is an
	 * autoincrement key starting at 1, so these cameras belong to no configured site. The id
	 * column is not supplied, so each call adds a new row and the REPLACE part never matches an
	 * existing one.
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

		// Unlike camera 1, this camera has a non-empty user and password, both stored in the form
		// returned by Global.encrypt. Its displayOrder of 1 orders it after camera 1, which has 0.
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
	 * Room keys are fixed strings numbered 1 to 18 and zero-padded to the same width, so the demo
	 * keys sort in numeric order as text. Labels come from string resources in the current locale.
	 * The empty picture_key satisfies its NOT NULL constraint.
	 */
	private void generateDemoRoomData( final SQLiteDatabase database ) {

		// Because key is the primary key, running this again replaces the room rather than
		// duplicating it.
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

}
