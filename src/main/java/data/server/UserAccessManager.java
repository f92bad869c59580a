/*
 * Reads and writes access rows through the ContentResolver given at construction, which is the
 * only state it holds. Every read goes through query, which turns a cursor into UserAccessDAO
 * objects with AppContractUtils and always closes the cursor; first reduces such a list to its
 * head or null. createUserAccess writes every column, then reads the new row back through the URI
 * the insert returns. updateById writes only the columns whose arguments are non-null, and
 * updateById and delete address one row by appending its id to the contract URI.
 */
package data.server;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.belritix.business.app.UserAccessModel;

import core.provider.AppContract;
import core.provider.AppContractUtils;

import java.util.List;

/**
 * Reads and writes the provider's useraccess rows. old_uid links an access to the site_id of the
 * old Site table.
 */
public class UserAccessManager {

	private final ContentResolver contentResolver;

	public UserAccessManager(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	public List<UserAccessDAO> getUserAccessList() {
		return query(AppContract.UserAccessContract.URI, null);
	}

	/**
	 * The accesses of the older TYDOM app; empty when that app's provider is absent.
	 */
	public List<UserAccessDAO> getTydomUserAccessList() {
		return query(AppContract.UserAccessContract.URI_TYDOM, null);
	}

	/**
	 * Null when no access has this old_uid.
	 */
	public UserAccessDAO getUserAccessByOldId(long oldUid) {
		// The id is bound as a string argument to the "?" placeholder rather than spliced into the
		// selection; if several rows share an old_uid, the first one the provider returns wins.
		return first(query(AppContract.UserAccessContract.URI, UserAccessModel.OLD_UID + " = ?", String.valueOf(oldUid)));
	}

	/**
	 * Stores the values as given (a null is stored as NULL) and returns the new row, or null when
	 * the insert fails (site_key and user_key must not be null).
	 */
	public UserAccessDAO createUserAccess(Long old_uid, Long server_uid, String site_key, String site_label, String site_picture_key,
			String user_key, String user_name, String user_picture_key, Boolean easylifeEnabled, Boolean autoconnect, Boolean favorite,
			String password, Long lastAccess) {
		ContentValues values = UserAccessDAO.FACTORY.marshal()
				.old_uid(old_uid)
				.server_uid(server_uid)
				.site_key(site_key)
				.site_label(site_label)
				.site_picture_key(site_picture_key)
				.user_key(user_key)
				.user_name(user_name)
				.user_picture_key(user_picture_key)
				.easylifeEnabled(easylifeEnabled)
				.autoconnect(autoconnect)
				.favorite(favorite)
				.password(password)
				.lastAccess(lastAccess)
				.asContentValues();
		// The provider answers with the URI of the new row, or null when the insert fails.
		Uri uri = contentResolver.insert(AppContract.UserAccessContract.URI, values);
		// Querying that URI returns the row as the provider stored it, so the caller gets values
		// the provider set, such as the id, and not just the values it passed in.
		return uri == null ? null : first(query(uri, null));
	}

	/**
	 * A null argument leaves its column unchanged.
	 */
	public void updateById(long id, Long old_uid, Long server_uid, String site_key, String site_label, String site_picture_key,
			String user_key, String user_name, String user_picture_key, Boolean easylifeEnabled, Boolean autoconnect, Boolean favorite,
			String password, Long lastAccess) {
		UserAccessModel.Marshal marshal = UserAccessDAO.FACTORY.marshal();
		if (old_uid != null) marshal.old_uid(old_uid);
		if (server_uid != null) marshal.server_uid(server_uid);
		if (site_key != null) marshal.site_key(site_key);
		if (site_label != null) marshal.site_label(site_label);
		if (site_picture_key != null) marshal.site_picture_key(site_picture_key);
		if (user_key != null) marshal.user_key(user_key);
		if (user_name != null) marshal.user_name(user_name);
		if (user_picture_key != null) marshal.user_picture_key(user_picture_key);
		if (easylifeEnabled != null) marshal.easylifeEnabled(easylifeEnabled);
		if (autoconnect != null) marshal.autoconnect(autoconnect);
		if (favorite != null) marshal.favorite(favorite);
		if (password != null) marshal.password(password);
		if (lastAccess != null) marshal.lastAccess(lastAccess);
		ContentValues values = marshal.asContentValues();
		// When every optional argument is null the marshal holds no values, and the update is
		// skipped entirely, so updateById(5, null, …, null) leaves row 5 untouched.
		if (values.size() > 0) {
			contentResolver.update(ContentUris.withAppendedId(AppContract.UserAccessContract.URI, id), values, null, null);
		}
	}

	public void delete(long id) {
		contentResolver.delete(ContentUris.withAppendedId(AppContract.UserAccessContract.URI, id), null, null);
	}

	private List<UserAccessDAO> query(Uri uri, String selection, String... selectionArgs) {
		// Selection arguments are passed only alongside a selection; with no selection the empty
		// varargs array is replaced by null.
		Cursor cursor = contentResolver.query(uri, null, selection, selection == null ? null : selectionArgs, null);
		try {
			return AppContractUtils.getUserAccessFromCursor(cursor);
		} finally {
			// The cursor can be null, and it is closed in finally even when the conversion throws.
			if (cursor != null) cursor.close();
		}
	}

	private static UserAccessDAO first(List<UserAccessDAO> accesses) {
		// An empty list gives null, which getUserAccessByOldId and createUserAccess pass on to
		// their callers.
		return accesses.isEmpty() ? null : accesses.get(0);
	}
}
