/*
 * An immutable row of the account table. SQLDelight's generated AccountModel.Factory gets the
 * private constructor as its creator, and its select-all mapper builds one instance per cursor row
 * through it. Every field is final and is only returned by its getter, so a mapped row never
 * changes.
 */
package data.account;

import com.belritix.business.app.AccountModel;

import com.squareup.sqldelight.RowMapper;

/**
 * A row of the account table.
 */
public final class AccountDAO implements AccountModel {

	/**
	 * The constructor reference must fit the creator type that AccountModel's factory expects, so
	 * the constructor's parameter order and types follow that creator.
	 */
	private static final AccountModel.Factory<AccountDAO> FACTORY = new AccountModel.Factory<AccountDAO>(AccountDAO::new);

	/**
	 * Built once, when the class loads, and shared by every caller that reads account rows.
	 */
	public static final RowMapper<AccountDAO> SELECT_ALL_MAPPER = FACTORY.selectAllMapper();

	private final long _id;
	private final String site_key;
	private final String site_label;
	private final String site_picture_key;
	private final String user_key;
	private final String user_name;
	private final String user_picture_key;
	private final String server_uuid;
	/**
	 * The three flags are boxed Booleans and can hold null besides true and false; unboxing a null
	 * one throws a NullPointerException.
	 */
	private final Boolean easylifeEnabled;
	private final Boolean autoconnect;
	private final Boolean favorite;
	private final String internalAccess;
	private final String externalAccess;
	private final String externalPort;
	private final String password;
	/**
	 * position is a boxed Long and can hold null, unlike the primitive _id.
	 */
	private final Long position;

	/**
	 * Within this class, only the factory's creator calls this; it stores each value as given,
	 * with no check.
	 */
	private AccountDAO(long _id, String site_key, String site_label, String site_picture_key, String user_key, String user_name, String user_picture_key, String server_uuid, Boolean easylifeEnabled, Boolean autoconnect, Boolean favorite, String internalAccess, String externalAccess, String externalPort, String password, Long position) {
		this._id = _id;
		this.site_key = site_key;
		this.site_label = site_label;
		this.site_picture_key = site_picture_key;
		this.user_key = user_key;
		this.user_name = user_name;
		this.user_picture_key = user_picture_key;
		this.server_uuid = server_uuid;
		this.easylifeEnabled = easylifeEnabled;
		this.autoconnect = autoconnect;
		this.favorite = favorite;
		this.internalAccess = internalAccess;
		this.externalAccess = externalAccess;
		this.externalPort = externalPort;
		this.password = password;
		this.position = position;
	}

	@Override
	public long _id() {
		return _id;
	}

	@Override
	public String site_key() {
		return site_key;
	}

	@Override
	public String site_label() {
		return site_label;
	}

	@Override
	public String site_picture_key() {
		return site_picture_key;
	}

	@Override
	public String user_key() {
		return user_key;
	}

	@Override
	public String user_name() {
		return user_name;
	}

	@Override
	public String user_picture_key() {
		return user_picture_key;
	}

	@Override
	public String server_uuid() {
		return server_uuid;
	}

	@Override
	public Boolean easylifeEnabled() {
		return easylifeEnabled;
	}

	@Override
	public Boolean autoconnect() {
		return autoconnect;
	}

	@Override
	public Boolean favorite() {
		return favorite;
	}

	@Override
	public String internalAccess() {
		return internalAccess;
	}

	@Override
	public String externalAccess() {
		return externalAccess;
	}

	@Override
	public String externalPort() {
		return externalPort;
	}

	@Override
	public String password() {
		return password;
	}

	@Override
	public Long position() {
		return position;
	}

}
