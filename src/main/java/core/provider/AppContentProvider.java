package core.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.belritix.business.app.AccountModel;
import com.belritix.business.app.ActionModel;
import com.belritix.business.app.DeviceModel;
import com.belritix.business.app.FavoriteModel;
import com.belritix.business.app.ScenarioModel;
import com.belritix.business.app.ServerModel;
import com.belritix.business.app.ServerSsidModel;
import com.belritix.business.app.SessionModel;
import com.belritix.business.app.SsidModel;
import com.belritix.business.app.StateModel;
import com.belritix.business.app.UserAccessModel;

import core.database.AppSQLiteOpenHelper;

import data.server.ConnectionState;

/**
 * Serves the tables of AppSQLiteOpenHelper at content://authority/&lt;table&gt; and
 * content://authority/&lt;table&gt;/&lt;_id&gt;, plus the read-only connection join (see
 * AppContract.ConnectionContract). URIs under AppContract.AUTHORITY use the file
 * AppSQLiteOpenHelper.DB_NAME. URIs under AppContract.AUTHORITY_TYDOM reach this class only where it
 * is registered as the older TYDOM app's provider; it serves them from a second file, DB_NAME_TYDOM.
 */
public class AppContentProvider extends ContentProvider {

	static final String DB_NAME_TYDOM = "tydom_app.db";

	// Table at code 2*i, one of its rows at 2*i+1.
	private static final String[] TABLES = {
			SsidModel.TABLE_NAME, ServerModel.TABLE_NAME, ServerSsidModel.TABLE_NAME, UserAccessModel.TABLE_NAME,
			AccountModel.TABLE_NAME, SessionModel.TABLE_NAME, ScenarioModel.TABLE_NAME, DeviceModel.TABLE_NAME,
			FavoriteModel.TABLE_NAME, ActionModel.TABLE_NAME, StateModel.TABLE_NAME };
	private static final int CONNECTION = 2 * TABLES.length;

	/**
	 * The state is PRIORIZED (first parameter) when the ssid prefers the access's server, else
	 * AVAILABLE (second parameter). The caller's selection and order apply to this join.
	 */
	private static final String CONNECTION_QUERY = "SELECT useraccess._id, useraccess.server_uid,"
			+ " CASE WHEN ssid.priorized_server_uid = useraccess.server_uid THEN ? ELSE ? END,"
			+ " serverssid.connection_type, ssid.name"
			+ " FROM useraccess JOIN serverssid ON serverssid.server_uid = useraccess.server_uid"
			+ " JOIN ssid ON ssid._id = serverssid.ssid_uid";

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		for (String authority : new String[] { AppContract.AUTHORITY, AppContract.AUTHORITY_TYDOM }) {
			for (int i = 0; i < TABLES.length; i++) {
				MATCHER.addURI(authority, TABLES[i], 2 * i);
				MATCHER.addURI(authority, TABLES[i] + "/#", 2 * i + 1);
			}
			MATCHER.addURI(authority, AppContract.ConnectionContract.PATH, CONNECTION);
		}
	}

	private static SQLiteOpenHelper oldOpenHelper;

	private AppSQLiteOpenHelper openHelper;
	private AppSQLiteOpenHelper tydomOpenHelper;

	/**
	 * Holds the helper of the old store (the Site and Favorite tables that SiteDAL and FavoriteDAL
	 * copy into this provider). SplashScreen sets it before that copy and before the migration.
	 */
	public static void setOldOpenHelper(SQLiteOpenHelper helper) {
		oldOpenHelper = helper;
	}

	@Override
	public boolean onCreate() {
		// Nothing is opened here: each file is opened, and created or upgraded, on its first use.
		openHelper = new AppSQLiteOpenHelper(getContext(), AppSQLiteOpenHelper.DB_NAME, null);
		tydomOpenHelper = new AppSQLiteOpenHelper(getContext(), DB_NAME_TYDOM, null);
		return true;
	}

	@Override
	public String getType(Uri uri) {
		int code = match(uri);
		if (code == CONNECTION) {
			return "vnd.android.cursor.dir/vnd." + AppContract.AUTHORITY + "." + AppContract.ConnectionContract.PATH;
		}
		return (code % 2 == 0 ? "vnd.android.cursor.dir/vnd." : "vnd.android.cursor.item/vnd.")
				+ AppContract.AUTHORITY + "." + TABLES[code / 2];
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int code = match(uri);
		SQLiteDatabase db = helperFor(uri).getReadableDatabase();
		if (code == CONNECTION) {
			String sql = CONNECTION_QUERY + (selection != null ? " WHERE " + selection : "")
					+ (sortOrder != null ? " ORDER BY " + sortOrder : "");
			return db.rawQuery(sql, concat(new String[] { ConnectionState.PRIORIZED.name(), ConnectionState.AVAILABLE.name() }, selectionArgs));
		}
		return db.query(TABLES[code / 2], projection, rowSelection(code, selection), rowArgs(uri, code, selectionArgs), null, null, sortOrder);
	}

	/**
	 * Returns the new row's URI, or null when the insert fails (for example a NOT NULL column left
	 * null).
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int code = writableMatch(uri);
		if (code % 2 == 1) {
			throw new IllegalArgumentException("Insert into a row URI: " + uri);
		}
		long id = helperFor(uri).getWritableDatabase().insert(TABLES[code / 2], null, values);
		return id == -1 ? null : ContentUris.withAppendedId(uri, id);
	}

	/**
	 * Writes exactly the columns present in values; the others keep their stored values.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int code = writableMatch(uri);
		return helperFor(uri).getWritableDatabase().update(TABLES[code / 2], values, rowSelection(code, selection), rowArgs(uri, code, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int code = writableMatch(uri);
		return helperFor(uri).getWritableDatabase().delete(TABLES[code / 2], rowSelection(code, selection), rowArgs(uri, code, selectionArgs));
	}

	private static int match(Uri uri) {
		int code = MATCHER.match(uri);
		if (code == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return code;
	}

	private static int writableMatch(Uri uri) {
		int code = match(uri);
		if (code == CONNECTION) {
			throw new IllegalArgumentException("Read-only URI: " + uri);
		}
		return code;
	}

	private AppSQLiteOpenHelper helperFor(Uri uri) {
		return AppContract.AUTHORITY_TYDOM.equals(uri.getAuthority()) ? tydomOpenHelper : openHelper;
	}

	/**
	 * A row URI narrows the caller's selection to its _id, which goes first among the arguments.
	 */
	private static String rowSelection(int code, String selection) {
		if (code % 2 == 0) {
			return selection;
		}
		return "_id = ?" + (selection != null ? " AND (" + selection + ")" : "");
	}

	private static String[] rowArgs(Uri uri, int code, String[] selectionArgs) {
		if (code % 2 == 0) {
			return selectionArgs;
		}
		return concat(new String[] { uri.getLastPathSegment() }, selectionArgs);
	}

	private static String[] concat(String[] first, String[] second) {
		if (second == null) {
			return first;
		}
		String[] all = new String[first.length + second.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(second, 0, all, first.length, second.length);
		return all;
	}
}
