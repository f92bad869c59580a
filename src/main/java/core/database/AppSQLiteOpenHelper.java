/*
 * Creates and upgrades the app's SQLite schema through Android's SQLiteOpenHelper callbacks. The
 * framework calls onCreate when no database file exists, building all eleven tables at version 4,
 * or onUpgrade when the stored version is below DB_VERSION, adding only the tables that later
 * versions introduced. onOpen runs after either one and on every later open, turning on foreign
 * key enforcement for writable connections. The CREATE statements in onUpgrade repeat those in
 * onCreate, so a table change must be made in both to keep fresh and upgraded installs alike.
 */
package core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppSQLiteOpenHelper extends SQLiteOpenHelper {

	/**
	 * One logger per instance; onCreate and onUpgrade use it to record which schema path ran and
	 * the versions involved.
	 */
	private final Logger log = LoggerFactory.getLogger(AppSQLiteOpenHelper.class);

	// Database information
	public static final String DB_NAME = "belritix_app.db";
	
	// Database version
	public static final int DB_VERSION = 4;

	
	/**
	 * The file name comes from the caller, not from DB_NAME, while DB_VERSION is always the target
	 * version. Raising it to 5 makes the framework call onUpgrade with oldVersion 4 on the next
	 * open, which then needs an oldVersion < 5 block there as well as the new tables in onCreate.
	 */
	public AppSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		super(context, name, factory, DB_VERSION);
	}


	/**
	 * Runs only for a new database file, inside a transaction the framework opens, so a statement
	 * that fails rolls back every table created before it and the file is not marked as version 4.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		log.info("DATABASE AppSQLiteOpenHelper onCreate");

        // Creates all database tables
        database.execSQL("CREATE TABLE ssid (\r\n    _id INTEGER NOT NULL PRIMARY KEY,\r\n    name TEXT NOT NULL,\r\n    priorized_server_uid INTEGER DEFAULT -1\r\n)");
        // Ports default to 8090 and 8443 when an insert leaves them out. As in ssid and
        // useraccess, _id here is a plain INTEGER PRIMARY KEY, a rowid alias, so SQLite may reuse
        // the id of a deleted last row, which the AUTOINCREMENT tables never do.
        database.execSQL("CREATE TABLE server (\r\n    _id INTEGER NOT NULL PRIMARY KEY,\r\n    uuid TEXT,\r\n    customLabel TEXT,\r\n    hostName TEXT,\r\n    localHostAddress TEXT,\r\n    distantHostAddress TEXT,\r\n    distantPortSocket INTEGER DEFAULT 8090,\r\n    distantPortWebService INTEGER DEFAULT 8443,\r\n    hardwareType INTEGER,\r\n    osType INTEGER,\r\n    softwareType INTEGER,\r\n    pinned INTEGER DEFAULT 0,\r\n    lastAccess INTEGER DEFAULT 0\r\n)");
        // A link row inserted without server_uid or ssid_uid gets -1 in that column rather than
        // NULL.
        database.execSQL("CREATE TABLE serverssid (\r\n    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\r\n    server_uid INTEGER DEFAULT -1,\r\n    ssid_uid INTEGER DEFAULT -1,\r\n    connection_type TEXT\r\n)");
		database.execSQL("CREATE TABLE useraccess (\r\n    _id INTEGER NOT NULL PRIMARY KEY,\r\n    old_uid INTEGER DEFAULT -1,\r\n    server_uid INTEGER DEFAULT -1,\r\n    site_key TEXT NOT NULL,\r\n    site_label TEXT,\r\n    site_picture_key TEXT,\r\n    user_key TEXT NOT NULL,\r\n    user_name TEXT,\r\n    user_picture_key TEXT,\r\n    easylifeEnabled INTEGER DEFAULT 0,\r\n    autoconnect INTEGER DEFAULT 0,\r\n    favorite INTEGER DEFAULT 0,\r\n    password TEXT,\r\n    position INTEGER,\r\n    lastAccess INTEGER DEFAULT 0\r\n)");
        database.execSQL("CREATE TABLE account (\r\n    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\r\n    site_key TEXT NOT NULL,\r\n    site_label TEXT,\r\n    site_picture_key TEXT,\r\n    user_key TEXT NOT NULL,\r\n    user_name TEXT,\r\n    user_picture_key TEXT,\r\n    server_uuid TEXT,\r\n    easylifeEnabled INTEGER DEFAULT 0,\r\n    autoconnect INTEGER DEFAULT 0,\r\n    favorite INTEGER DEFAULT 0,\r\n    internalAccess TEXT,\r\n    externalAccess TEXT,\r\n    externalPort TEXT,\r\n    password TEXT,\r\n    position INTEGER\r\n)");
        database.execSQL("CREATE TABLE session (\r\n    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\r\n    account_uid INTEGER NOT NULL,\r\n    networkAccessType TEXT NOT NULL,\r\n    hostname TEXT NOT NULL,\r\n    portWS TEXT NOT NULL,\r\n    portSocket TEXT NOT NULL,\r\n    sessionKey TEXT NOT NULL\r\n)");
        database.execSQL("CREATE TABLE scenario (\r\n    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\r\n    account_uid INTEGER NOT NULL,\r\n    site_key TEXT NOT NULL,\r\n    user_key TEXT,\r\n    activated INTEGER DEFAULT 0,\r\n    disable_auth INTEGER DEFAULT 0,\r\n    enable_auth INTEGER DEFAULT 0,\r\n    label TEXT NOT NULL,\r\n    last_exec TEXT,\r\n    next_exe_date TEXT,\r\n    picture_key TEXT,\r\n    resume TEXT,\r\n    scenario_clsid TEXT,\r\n    scenario_key TEXT,\r\n    start_type TEXT,\r\n    trigger_key TEXT,\r\n    favorite INTEGER DEFAULT 0,\r\n    livingScenario INTEGER DEFAULT 0,\r\n    visible INTEGER DEFAULT 0,\r\n    outdated INTEGER DEFAULT 0\r\n)");
        database.execSQL("CREATE TABLE device (\r\n    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\r\n    account_uid INTEGER NOT NULL,\r\n    device_key TEXT NOT NULL,\r\n    device_clsid TEXT NOT NULL,\r\n    room_label TEXT,\r\n    category_clsid TEXT,\r\n    label TEXT,\r\n    picture_key TEXT,\r\n    prot_clsid TEXT,\r\n    alarm INTEGER DEFAULT 0,\r\n    feedback_enabl INTEGER DEFAULT 0\r\n)");
        // The favorite, device_action and state statements here must match the ones in onUpgrade
        // exactly, or upgraded databases end up with a different schema.
        database.execSQL("CREATE TABLE favorite (\r\n    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\r\n    access_uid INTEGER NOT NULL,\r\n    target_key TEXT NOT NULL,\r\n    target_type TEXT NOT NULL,\r\n    position INTEGER\r\n)");
        database.execSQL("CREATE TABLE device_action (\r\n    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\r\n    prop_clsid TEXT,\r\n    action_clsid TEXT NOT NULL,\r\n    label TEXT,\r\n    device_id INTEGER NOT NULL)");
        database.execSQL("CREATE TABLE state (\r\n    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\r\n    state_clsid TEXT NOT NULL,\r\n    type TEXT,\r\n    value TEXT,\r\n    unit TEXT,\r\n    device_id INTEGER NOT NULL)");
		
		// Enable foreign key constraints
		database.execSQL("PRAGMA foreign_keys=1");		
	}
	
	
	/**
	 * SQLite keeps foreign key enforcement per connection rather than in the file, so it is set
	 * here on each open instead of once at creation. super.onOpen runs first, and read-only
	 * connections are left without the setting.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly()) {
			// Enable foreign key constraints
			db.execSQL("PRAGMA foreign_keys=1");
		}
	}


	/**
	 * Creates the tables introduced by each schema version newer than the old one.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Runs inside the framework's transaction: if any CREATE fails, for instance because the
		// table already exists, every step is rolled back and the stored version stays at
		// oldVersion.
		log.info("DATABASE AppSQLiteOpenHelper onUpgrade from {} to {}", oldVersion, newVersion);

		// The checks are separate ifs, not else-ifs, so an old database passes through each later
		// step in order: from version 1 all three blocks run and create seven tables, from version
		// 2 the last two blocks create six, and from version 3 only ssid and serverssid are added.
		if (oldVersion < 2) {
			database.execSQL("CREATE TABLE favorite (\r\n    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\r\n    access_uid INTEGER NOT NULL,\r\n    target_key TEXT NOT NULL,\r\n    target_type TEXT NOT NULL,\r\n    position INTEGER\r\n)");
		}
		if (oldVersion < 3) {
			database.execSQL("CREATE TABLE server (\r\n    _id INTEGER NOT NULL PRIMARY KEY,\r\n    uuid TEXT,\r\n    customLabel TEXT,\r\n    hostName TEXT,\r\n    localHostAddress TEXT,\r\n    distantHostAddress TEXT,\r\n    distantPortSocket INTEGER DEFAULT 8090,\r\n    distantPortWebService INTEGER DEFAULT 8443,\r\n    hardwareType INTEGER,\r\n    osType INTEGER,\r\n    softwareType INTEGER,\r\n    pinned INTEGER DEFAULT 0,\r\n    lastAccess INTEGER DEFAULT 0\r\n)");
			database.execSQL("CREATE TABLE useraccess (\r\n    _id INTEGER NOT NULL PRIMARY KEY,\r\n    old_uid INTEGER DEFAULT -1,\r\n    server_uid INTEGER DEFAULT -1,\r\n    site_key TEXT NOT NULL,\r\n    site_label TEXT,\r\n    site_picture_key TEXT,\r\n    user_key TEXT NOT NULL,\r\n    user_name TEXT,\r\n    user_picture_key TEXT,\r\n    easylifeEnabled INTEGER DEFAULT 0,\r\n    autoconnect INTEGER DEFAULT 0,\r\n    favorite INTEGER DEFAULT 0,\r\n    password TEXT,\r\n    position INTEGER,\r\n    lastAccess INTEGER DEFAULT 0\r\n)");
	        database.execSQL("CREATE TABLE device_action (\r\n    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\r\n    prop_clsid TEXT,\r\n    action_clsid TEXT NOT NULL,\r\n    label TEXT,\r\n    device_id INTEGER NOT NULL)");
	        database.execSQL("CREATE TABLE state (\r\n    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\r\n    state_clsid TEXT NOT NULL,\r\n    type TEXT,\r\n    value TEXT,\r\n    unit TEXT,\r\n    device_id INTEGER NOT NULL)");
		}
		// The account, session, scenario and device tables appear only in onCreate; no step here
		// creates or alters them.
		if (oldVersion < 4) {
			database.execSQL("CREATE TABLE ssid (\r\n    _id INTEGER NOT NULL PRIMARY KEY,\r\n    name TEXT NOT NULL,\r\n    priorized_server_uid INTEGER DEFAULT -1\r\n)");
	        database.execSQL("CREATE TABLE serverssid (\r\n    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\r\n    server_uid INTEGER DEFAULT -1,\r\n    ssid_uid INTEGER DEFAULT -1,\r\n    connection_type TEXT\r\n)");
		}
	}
}
