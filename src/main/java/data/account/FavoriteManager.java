package data.account;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.belritix.business.app.FavoriteModel;

import core.provider.AppContract;
import core.provider.AppContractUtils;

import java.util.List;

/**
 * Reads and writes the provider's favorite rows, each tied to a user access by access_uid.
 */
public class FavoriteManager {

	private final ContentResolver contentResolver;

	public FavoriteManager(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	public List<FavoriteDAO> getFavoriteList(long accessUid) {
		return query(AppContract.FavoriteContract.URI, FavoriteModel.ACCESS_UID + " = ?", String.valueOf(accessUid));
	}

	/**
	 * The favourites of an access of the older TYDOM app; empty when that app's provider is absent.
	 */
	public List<FavoriteDAO> getTydomFavoriteList(long tydomAccessUid) {
		return query(AppContract.FavoriteContract.URI_TYDOM, FavoriteModel.ACCESS_UID + " = ?", String.valueOf(tydomAccessUid));
	}

	/**
	 * position -1 means no order.
	 */
	public void createFavorite(long accessUid, String targetKey, String targetType, long position) {
		contentResolver.insert(AppContract.FavoriteContract.URI, FavoriteDAO.FACTORY.marshal()
				.access_uid(accessUid)
				.target_key(targetKey)
				.target_type(targetType)
				.position(position)
				.asContentValues());
	}

	/**
	 * Null when the access has no favourite with this key.
	 */
	public FavoriteDAO getFavoriteByIds(long accessUid, String targetKey) {
		List<FavoriteDAO> favorites = query(AppContract.FavoriteContract.URI,
				FavoriteModel.ACCESS_UID + " = ? AND " + FavoriteModel.TARGET_KEY + " = ?", String.valueOf(accessUid), targetKey);
		return favorites.isEmpty() ? null : favorites.get(0);
	}

	public void deleteAll(long accessUid) {
		contentResolver.delete(AppContract.FavoriteContract.URI, FavoriteModel.ACCESS_UID + " = ?", new String[] { String.valueOf(accessUid) });
	}

	private List<FavoriteDAO> query(Uri uri, String selection, String... selectionArgs) {
		Cursor cursor = contentResolver.query(uri, null, selection, selectionArgs, null);
		try {
			return AppContractUtils.getFavoriteFromCursor(cursor);
		} finally {
			if (cursor != null) cursor.close();
		}
	}
}
