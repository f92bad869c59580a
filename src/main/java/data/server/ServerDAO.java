/*
 * Immutable mapping of one server row; ServerManager builds the values it inserts and updates
 * through this class's FACTORY.
 */
package data.server;

import com.belritix.business.app.ServerModel;

import com.squareup.sqldelight.RowMapper;

/**
 * A row of the server table.
 */
public final class ServerDAO implements ServerModel {

	/**
	 * Public because ServerManager builds its insert and update ContentValues from
	 * FACTORY.marshal().
	 */
	public static final ServerModel.Factory<ServerDAO> FACTORY = new ServerModel.Factory<ServerDAO>(ServerDAO::new);

	public static final RowMapper<ServerDAO> SELECT_ALL_MAPPER = FACTORY.selectAllMapper();

	private final long _id;
	private final String uuid;
	private final String customLabel;
	private final String hostName;
	private final String localHostAddress;
	private final String distantHostAddress;
	/**
	 * Ports and the hardware, OS and software types are boxed Longs; createServer stores a null as
	 * NULL, so these can come back null.
	 */
	private final Long distantPortSocket;
	private final Long distantPortWebService;
	private final Long hardwareType;
	private final Long osType;
	private final Long softwareType;
	/**
	 * Nullable. updateById treats a null argument as "leave unchanged", so no update can reset
	 * this or any other column to NULL.
	 */
	private final Boolean pinned;
	/**
	 * createServer never sets lastAccess, so a new server row leaves it unset; only updateById
	 * writes it.
	 */
	private final Long lastAccess;

	/**
	 * The order must follow the values the generated factory passes in. The five Strings after _id
	 * and the five Longs after distantHostAddress share types, so a swap still compiles but mixes
	 * the values.
	 */
	private ServerDAO(long _id, String uuid, String customLabel, String hostName, String localHostAddress, String distantHostAddress, Long distantPortSocket, Long distantPortWebService, Long hardwareType, Long osType, Long softwareType, Boolean pinned, Long lastAccess) {
		this._id = _id;
		this.uuid = uuid;
		this.customLabel = customLabel;
		this.hostName = hostName;
		this.localHostAddress = localHostAddress;
		this.distantHostAddress = distantHostAddress;
		this.distantPortSocket = distantPortSocket;
		this.distantPortWebService = distantPortWebService;
		this.hardwareType = hardwareType;
		this.osType = osType;
		this.softwareType = softwareType;
		this.pinned = pinned;
		this.lastAccess = lastAccess;
	}

	@Override
	public long _id() {
		return _id;
	}

	@Override
	public String uuid() {
		return uuid;
	}

	@Override
	public String customLabel() {
		return customLabel;
	}

	@Override
	public String hostName() {
		return hostName;
	}

	@Override
	public String localHostAddress() {
		return localHostAddress;
	}

	@Override
	public String distantHostAddress() {
		return distantHostAddress;
	}

	@Override
	public Long distantPortSocket() {
		return distantPortSocket;
	}

	@Override
	public Long distantPortWebService() {
		return distantPortWebService;
	}

	@Override
	public Long hardwareType() {
		return hardwareType;
	}

	@Override
	public Long osType() {
		return osType;
	}

	@Override
	public Long softwareType() {
		return softwareType;
	}

	@Override
	public Boolean pinned() {
		return pinned;
	}

	@Override
	public Long lastAccess() {
		return lastAccess;
	}

}
