package core.provider;

import android.net.Uri;

import com.belritix.business.app.FavoriteModel;
import com.belritix.business.app.ServerModel;
import com.belritix.business.app.ServerSsidModel;
import com.belritix.business.app.SsidModel;
import com.belritix.business.app.UserAccessModel;

/**
 * The URIs of AppContentProvider. Each table is reached at content://AUTHORITY/&lt;table&gt;, one
 * row at content://AUTHORITY/&lt;table&gt;/&lt;_id&gt;. The URI_TYDOM variants name the same tables
 * in the older TYDOM app's provider, which the migration reads.
 */
public final class AppContract {

	/** Authority of this app's provider, as declared in AndroidManifest.xml. */
	public static final String AUTHORITY = "com.belritix.phone.android.app.provider";

	/** Authority of the older TYDOM app's provider (the same provider class, built as that app). */
	public static final String AUTHORITY_TYDOM = "com.telletor.itydom.app.provider";

	private static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
	private static final Uri BASE_URI_TYDOM = Uri.parse("content://" + AUTHORITY_TYDOM);

	private AppContract() {
	}

	public static final class ServerContract {
		public static final Uri URI = Uri.withAppendedPath(BASE_URI, ServerModel.TABLE_NAME);
		public static final Uri URI_TYDOM = Uri.withAppendedPath(BASE_URI_TYDOM, ServerModel.TABLE_NAME);
	}

	public static final class UserAccessContract {
		public static final Uri URI = Uri.withAppendedPath(BASE_URI, UserAccessModel.TABLE_NAME);
		public static final Uri URI_TYDOM = Uri.withAppendedPath(BASE_URI_TYDOM, UserAccessModel.TABLE_NAME);
	}

	public static final class FavoriteContract {
		public static final Uri URI = Uri.withAppendedPath(BASE_URI, FavoriteModel.TABLE_NAME);
		public static final Uri URI_TYDOM = Uri.withAppendedPath(BASE_URI_TYDOM, FavoriteModel.TABLE_NAME);
	}

	public static final class SsidContract {
		public static final Uri URI = Uri.withAppendedPath(BASE_URI, SsidModel.TABLE_NAME);
	}

	public static final class ServerSsidContract {
		public static final Uri URI = Uri.withAppendedPath(BASE_URI, ServerSsidModel.TABLE_NAME);
	}

	/**
	 * Read-only join, one row per user access and ssid on which its server is known. Columns in
	 * this order, as AppContractUtils.getConnectionsFromCursor reads them: access _id, server _id,
	 * ConnectionState name, ConnectionType name, ssid name.
	 */
	public static final class ConnectionContract {
		static final String PATH = "connection";
		public static final Uri URI = Uri.withAppendedPath(BASE_URI, PATH);
	}
}
