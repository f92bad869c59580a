/*
 * Immutable mapping of one ssid row: a network name and the server it prefers.
 */
package data.server;

import com.belritix.business.app.SsidModel;

import com.squareup.sqldelight.RowMapper;

/**
 * A row of the ssid table.
 */
public final class SsidDAO implements SsidModel {

	public static final SsidModel.Factory<SsidDAO> FACTORY = new SsidModel.Factory<SsidDAO>(SsidDAO::new);

	public static final RowMapper<SsidDAO> SELECT_ALL_MAPPER = FACTORY.selectAllMapper();

	private final long _id;
	private final String name;
	/**
	 * Nullable; createSsid sets only the name, so a new ssid has no preferred server until
	 * something else writes this column.
	 */
	private final Long priorized_server_uid;

	private SsidDAO(long _id, String name, Long priorized_server_uid) {
		this._id = _id;
		this.name = name;
		this.priorized_server_uid = priorized_server_uid;
	}

	@Override
	public long _id() {
		return _id;
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public Long priorized_server_uid() {
		return priorized_server_uid;
	}

}
