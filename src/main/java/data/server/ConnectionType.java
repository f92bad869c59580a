package data.server;

/**
 * How a server is reached on a wifi network: LOCAL on its LAN address, REMOTE on its distant
 * address. Stored as the constant name.
 */
public enum ConnectionType {
	LOCAL,
	REMOTE
}
