/*
 * Immutable row of the device_action table, built by SQLDelight's ActionModel.Factory from the
 * private constructor. SELECT_ALL_MAPPER turns result rows into instances, and each accessor
 * returns the stored column as it is.
 */
package data.device;

import com.belritix.business.app.ActionModel;

import com.squareup.sqldelight.RowMapper;

/**
 * A row of the device_action table.
 */
public final class ActionDAO implements ActionModel {

	/**
	 * Takes the constructor reference, so the argument order of the constructor must match the
	 * order in which the factory passes the columns.
	 */
	private static final ActionModel.Factory<ActionDAO> FACTORY = new ActionModel.Factory<ActionDAO>(ActionDAO::new);

	public static final RowMapper<ActionDAO> SELECT_ALL_MAPPER = FACTORY.selectAllMapper();

	private final long _id;
	private final String prop_clsid;
	private final String action_clsid;
	private final String label;
	private final long device_id;

	/**
	 * Private, so instances come only through FACTORY and its mapper.
	 */
	private ActionDAO(long _id, String prop_clsid, String action_clsid, String label, long device_id) {
		this._id = _id;
		this.prop_clsid = prop_clsid;
		this.action_clsid = action_clsid;
		this.label = label;
		this.device_id = device_id;
	}

	@Override
	public long _id() {
		return _id;
	}

	@Override
	public String prop_clsid() {
		return prop_clsid;
	}

	@Override
	public String action_clsid() {
		return action_clsid;
	}

	@Override
	public String label() {
		return label;
	}

	@Override
	public long device_id() {
		return device_id;
	}

}
