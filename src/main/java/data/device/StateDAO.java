/*
 * Immutable row of the state table, built by SQLDelight's StateModel.Factory from the private
 * constructor. SELECT_ALL_MAPPER maps result rows to instances, and the accessors return the
 * columns unchanged.
 */
package data.device;

import com.belritix.business.app.StateModel;

import com.squareup.sqldelight.RowMapper;

/**
 * A row of the state table.
 */
public final class StateDAO implements StateModel {

	private static final StateModel.Factory<StateDAO> FACTORY = new StateModel.Factory<StateDAO>(StateDAO::new);

	public static final RowMapper<StateDAO> SELECT_ALL_MAPPER = FACTORY.selectAllMapper();

	private final long _id;
	private final String state_clsid;
	private final String type;
	/**
	 * Kept as text next to type and unit; no conversion happens here, so callers parse it.
	 */
	private final String value;
	private final String unit;
	private final long device_id;

	/**
	 * Private, and filled positionally by FACTORY; the four String parameters must keep the
	 * factory's column order.
	 */
	private StateDAO(long _id, String state_clsid, String type, String value, String unit, long device_id) {
		this._id = _id;
		this.state_clsid = state_clsid;
		this.type = type;
		this.value = value;
		this.unit = unit;
		this.device_id = device_id;
	}

	@Override
	public long _id() {
		return _id;
	}

	@Override
	public String state_clsid() {
		return state_clsid;
	}

	@Override
	public String type() {
		return type;
	}

	@Override
	public String value() {
		return value;
	}

	@Override
	public String unit() {
		return unit;
	}

	@Override
	public long device_id() {
		return device_id;
	}

}
