package data.server;

/**
 * State of a connection row of the provider's connection query: PRIORIZED when the server is the
 * one the ssid prefers (ssid.priorized_server_uid), AVAILABLE otherwise. Sent as the constant name.
 */
public enum ConnectionState {
	PRIORIZED,
	AVAILABLE
}
