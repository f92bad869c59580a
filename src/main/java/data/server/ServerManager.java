package data.server;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.belritix.business.app.ServerModel;
import com.belritix.business.app.ServerSsidModel;

import core.provider.AppContract;
import core.provider.AppContractUtils;

import java.util.List;

/**
 * Reads and writes the provider's server rows, and the serverssid links of a server to the ssids
 * it was discovered on.
 */
public class ServerManager {

	private final ContentResolver contentResolver;

	public ServerManager(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	public List<ServerDAO> getServerList() {
		return query(AppContract.ServerContract.URI, null);
	}

	/**
	 * The servers of the older TYDOM app; empty when that app's provider is absent.
	 */
	public List<ServerDAO> getTydomServerList() {
		return query(AppContract.ServerContract.URI_TYDOM, null);
	}

	/**
	 * Null when no server has this uuid, or when uuid is null (a site without uuid matches none).
	 */
	public ServerDAO getServerByUuid(String uuid) {
		return uuid == null ? null : first(query(AppContract.ServerContract.URI, ServerModel.UUID + " = ?", uuid));
	}

	/**
	 * Matches the local host address. Null when none matches, or when internalAccess is null.
	 */
	public ServerDAO getServerByInternalAccess(String internalAccess) {
		return internalAccess == null ? null : first(query(AppContract.ServerContract.URI, ServerModel.LOCALHOSTADDRESS + " = ?", internalAccess));
	}

	public ServerDAO getServer(Long id) {
		return id == null ? null : first(query(ContentUris.withAppendedId(AppContract.ServerContract.URI, id), null));
	}

	/**
	 * Stores the values as given (a null is stored as NULL) and returns the new row, or null when
	 * the insert fails.
	 */
	public ServerDAO createServer(String uuid, String customLabel, String hostName, String localHostAddress, String distantHostAddress,
			Long distantPortSocket, Long distantPortWebService, Long hardwareType, Long osType, Long softwareType, Boolean pinned) {
		ContentValues values = ServerDAO.FACTORY.marshal()
				.uuid(uuid)
				.customLabel(customLabel)
				.hostName(hostName)
				.localHostAddress(localHostAddress)
				.distantHostAddress(distantHostAddress)
				.distantPortSocket(distantPortSocket)
				.distantPortWebService(distantPortWebService)
				.hardwareType(hardwareType)
				.osType(osType)
				.softwareType(softwareType)
				.pinned(pinned)
				.asContentValues();
		Uri uri = contentResolver.insert(AppContract.ServerContract.URI, values);
		return uri == null ? null : getServer(ContentUris.parseId(uri));
	}

	/**
	 * A null argument leaves its column unchanged.
	 */
	public void updateById(long id, String uuid, String customLabel, String hostName, String localHostAddress, String distantHostAddress,
			Long distantPortSocket, Long distantPortWebService, Long hardwareType, Long osType, Long softwareType, Boolean pinned, Long lastAccess) {
		ServerModel.Marshal marshal = ServerDAO.FACTORY.marshal();
		if (uuid != null) marshal.uuid(uuid);
		if (customLabel != null) marshal.customLabel(customLabel);
		if (hostName != null) marshal.hostName(hostName);
		if (localHostAddress != null) marshal.localHostAddress(localHostAddress);
		if (distantHostAddress != null) marshal.distantHostAddress(distantHostAddress);
		if (distantPortSocket != null) marshal.distantPortSocket(distantPortSocket);
		if (distantPortWebService != null) marshal.distantPortWebService(distantPortWebService);
		if (hardwareType != null) marshal.hardwareType(hardwareType);
		if (osType != null) marshal.osType(osType);
		if (softwareType != null) marshal.softwareType(softwareType);
		if (pinned != null) marshal.pinned(pinned);
		if (lastAccess != null) marshal.lastAccess(lastAccess);
		ContentValues values = marshal.asContentValues();
		if (values.size() > 0) {
			contentResolver.update(ContentUris.withAppendedId(AppContract.ServerContract.URI, id), values, null, null);
		}
	}

	/**
	 * Null when the server and the ssid are not linked.
	 */
	public ServerSsidDAO getServerSsid(long serverId, long ssidId) {
		Cursor cursor = contentResolver.query(AppContract.ServerSsidContract.URI, null,
				ServerSsidModel.SERVER_UID + " = ? AND " + ServerSsidModel.SSID_UID + " = ?",
				new String[] { String.valueOf(serverId), String.valueOf(ssidId) }, null);
		try {
			return AppContractUtils.getFirstServerSsidFromCursor(cursor);
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	public void createServerSsid(long serverId, long ssidId, ConnectionType type) {
		contentResolver.insert(AppContract.ServerSsidContract.URI,
				ServerSsidDAO.FACTORY.marshal().server_uid(serverId).ssid_uid(ssidId).connection_type(type).asContentValues());
	}

	private List<ServerDAO> query(Uri uri, String selection, String... selectionArgs) {
		Cursor cursor = contentResolver.query(uri, null, selection, selection == null ? null : selectionArgs, null);
		try {
			return AppContractUtils.getServersFromCursor(cursor);
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	private static ServerDAO first(List<ServerDAO> servers) {
		return servers.isEmpty() ? null : servers.get(0);
	}
}
