/*
 * Immutable row of the device table, built by SQLDelight's DeviceModel.Factory from the private
 * constructor. SELECT_ALL_MAPPER maps result rows to instances, and each accessor returns its
 * column as stored.
 */
package data.device;

import com.belritix.business.app.DeviceModel;

import com.squareup.sqldelight.RowMapper;

/**
 * A row of the device table.
 */
public final class DeviceDAO implements DeviceModel {

	/**
	 * Holds the constructor reference; the factory passes the columns positionally, so reordering
	 * the constructor parameters would mix up the values of same-typed columns.
	 */
	private static final DeviceModel.Factory<DeviceDAO> FACTORY = new DeviceModel.Factory<DeviceDAO>(DeviceDAO::new);

	public static final RowMapper<DeviceDAO> SELECT_ALL_MAPPER = FACTORY.selectAllMapper();

	private final long _id;
	private final long account_uid;
	private final String device_key;
	private final String device_clsid;
	private final String room_label;
	private final String category_clsid;
	private final String label;
	private final String picture_key;
	private final String prot_clsid;
	/**
	 * Boxed Boolean, so this and feedback_enabl can be null, unlike the primitive long columns;
	 * callers unboxing them must check for null first.
	 */
	private final Boolean alarm;
	private final Boolean feedback_enabl;

	/**
	 * Private, so rows come only through FACTORY; eight of the parameters are Strings and are
	 * matched only by position.
	 */
	private DeviceDAO(long _id, long account_uid, String device_key, String device_clsid, String room_label, String category_clsid, String label, String picture_key, String prot_clsid, Boolean alarm, Boolean feedback_enabl) {
		this._id = _id;
		this.account_uid = account_uid;
		this.device_key = device_key;
		this.device_clsid = device_clsid;
		this.room_label = room_label;
		this.category_clsid = category_clsid;
		this.label = label;
		this.picture_key = picture_key;
		this.prot_clsid = prot_clsid;
		this.alarm = alarm;
		this.feedback_enabl = feedback_enabl;
	}

	@Override
	public long _id() {
		return _id;
	}

	@Override
	public long account_uid() {
		return account_uid;
	}

	@Override
	public String device_key() {
		return device_key;
	}

	@Override
	public String device_clsid() {
		return device_clsid;
	}

	@Override
	public String room_label() {
		return room_label;
	}

	@Override
	public String category_clsid() {
		return category_clsid;
	}

	@Override
	public String label() {
		return label;
	}

	@Override
	public String picture_key() {
		return picture_key;
	}

	@Override
	public String prot_clsid() {
		return prot_clsid;
	}

	@Override
	public Boolean alarm() {
		return alarm;
	}

	@Override
	public Boolean feedback_enabl() {
		return feedback_enabl;
	}

}
