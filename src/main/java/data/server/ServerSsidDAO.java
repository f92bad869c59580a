/*
 * Immutable mapping of one link between a server row and an ssid row, along with how that server
 * is reached on that network.
 */
package data.server;

import com.belritix.business.app.ServerSsidModel;

import com.squareup.sqldelight.EnumColumnAdapter;
import com.squareup.sqldelight.RowMapper;

/**
 * A row of the serverssid table. The connection type is stored as its constant name.
 */
public final class ServerSsidDAO implements ServerSsidModel {

	/**
	 * The EnumColumnAdapter converts connection_type to and from its constant name, so renaming
	 * LOCAL or REMOTE would leave stored rows unreadable.
	 */
	public static final ServerSsidModel.Factory<ServerSsidDAO> FACTORY = new ServerSsidModel.Factory<ServerSsidDAO>(ServerSsidDAO::new, EnumColumnAdapter.create(ConnectionType.class));

	public static final RowMapper<ServerSsidDAO> SELECT_ALL_MAPPER = FACTORY.selectAllMapper();

	private final long _id;
	/**
	 * Nullable Longs; getServerSsid looks a link up by both ids together.
	 */
	private final Long server_uid;
	private final Long ssid_uid;
	private final ConnectionType connection_type;

	private ServerSsidDAO(long _id, Long server_uid, Long ssid_uid, ConnectionType connection_type) {
		this._id = _id;
		this.server_uid = server_uid;
		this.ssid_uid = ssid_uid;
		this.connection_type = connection_type;
	}

	@Override
	public long _id() {
		return _id;
	}

	@Override
	public Long server_uid() {
		return server_uid;
	}

	@Override
	public Long ssid_uid() {
		return ssid_uid;
	}

	@Override
	public ConnectionType connection_type() {
		return connection_type;
	}

}
