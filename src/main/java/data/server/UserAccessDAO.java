/*
 * Immutable mapping of one user access row, read back through the UserAccessModel getters; nothing
 * is computed here.
 */
package data.server;

import com.belritix.business.app.UserAccessModel;

import com.squareup.sqldelight.RowMapper;

/**
 * A row of the useraccess table.
 */
public final class UserAccessDAO implements UserAccessModel {

	/**
	 * Public, so other classes can marshal useraccess values through it.
	 */
	public static final UserAccessModel.Factory<UserAccessDAO> FACTORY = new UserAccessModel.Factory<UserAccessDAO>(UserAccessDAO::new);

	/**
	 * Maps each cursor row of the select-all query to a UserAccessDAO through FACTORY's
	 * constructor reference.
	 */
	public static final RowMapper<UserAccessDAO> SELECT_ALL_MAPPER = FACTORY.selectAllMapper();

	/**
	 * The only column that is never null; every other field is boxed and may be null.
	 */
	private final long _id;
	private final Long old_uid;
	private final Long server_uid;
	private final String site_key;
	private final String site_label;
	private final String site_picture_key;
	private final String user_key;
	private final String user_name;
	private final String user_picture_key;
	/**
	 * These Booleans are nullable, so unboxing one that is null throws NullPointerException;
	 * compare with Boolean.TRUE when null should count as false.
	 */
	private final Boolean easylifeEnabled;
	private final Boolean autoconnect;
	private final Boolean favorite;
	private final String password;
	private final Long position;
	private final Long lastAccess;

	/**
	 * The parameter order must follow the order in which the generated factory passes values. The
	 * six Strings from site_key to user_picture_key share a type, as do the three Booleans and the
	 * Long pairs old_uid, server_uid and position, lastAccess. Swapping neighbours therefore
	 * compiles but mixes the values.
	 */
	private UserAccessDAO(long _id, Long old_uid, Long server_uid, String site_key, String site_label, String site_picture_key, String user_key, String user_name, String user_picture_key, Boolean easylifeEnabled, Boolean autoconnect, Boolean favorite, String password, Long position, Long lastAccess) {
		this._id = _id;
		this.old_uid = old_uid;
		this.server_uid = server_uid;
		this.site_key = site_key;
		this.site_label = site_label;
		this.site_picture_key = site_picture_key;
		this.user_key = user_key;
		this.user_name = user_name;
		this.user_picture_key = user_picture_key;
		this.easylifeEnabled = easylifeEnabled;
		this.autoconnect = autoconnect;
		this.favorite = favorite;
		this.password = password;
		this.position = position;
		this.lastAccess = lastAccess;
	}

	@Override
	public long _id() {
		return _id;
	}

	@Override
	public Long old_uid() {
		return old_uid;
	}

	@Override
	public Long server_uid() {
		return server_uid;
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
	public String password() {
		return password;
	}

	@Override
	public Long position() {
		return position;
	}

	@Override
	public Long lastAccess() {
		return lastAccess;
	}

}
