package data.server;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.belritix.business.app.SsidModel;

import core.provider.AppContract;
import core.provider.AppContractUtils;

/**
 * Reads and writes the provider's ssid rows: the wifi networks on which boxes were discovered.
 */
public class SsidManager {

	private final ContentResolver contentResolver;

	public SsidManager(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	/**
	 * Null when no ssid has this name.
	 */
	public SsidDAO getSsidByName(String name) {
		return first(AppContract.SsidContract.URI, SsidModel.NAME + " = ?", new String[] { name });
	}

	/**
	 * Returns the new row, or null when the insert fails.
	 */
	public SsidDAO createSsid(String name) {
		Uri uri = contentResolver.insert(AppContract.SsidContract.URI, SsidDAO.FACTORY.marshal().name(name).asContentValues());
		return uri == null ? null : first(uri, null, null);
	}

	private SsidDAO first(Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
		try {
			return AppContractUtils.getFirstSsidFromCursor(cursor);
		} finally {
			if (cursor != null) cursor.close();
		}
	}
}
