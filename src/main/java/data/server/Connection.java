package data.server;

/**
 * One row of the provider's connection query: a user access, its server, and an ssid on which that
 * server is known, with the connection type and state.
 */
public final class Connection {

	private final Long uidAccess;
	private final Long uidServer;
	private final ConnectionState state;
	private final ConnectionType type;
	private final String ssid;

	private Connection(Long uidAccess, Long uidServer, ConnectionState state, ConnectionType type, String ssid) {
		this.uidAccess = uidAccess;
		this.uidServer = uidServer;
		this.state = state;
		this.type = type;
		this.ssid = ssid;
	}

	public static Connection create(Long uidAccess, Long uidServer, ConnectionState state, ConnectionType type, String ssid) {
		return new Connection(uidAccess, uidServer, state, type, ssid);
	}
}
