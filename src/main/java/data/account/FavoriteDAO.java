/*
 * An immutable row of the favorite table, built by the select-all mapper through the private
 * constructor passed to SQLDelight's generated factory.
 */
package data.account;

import com.belritix.business.app.FavoriteModel;

import com.squareup.sqldelight.RowMapper;

/**
 * A row of the favorite table.
 */
public final class FavoriteDAO implements FavoriteModel {

	/**
	 * Public, unlike the account and session rows, because FavoriteManager also uses its marshal()
	 * to build the ContentValues of an insert.
	 */
	public static final FavoriteModel.Factory<FavoriteDAO> FACTORY = new FavoriteModel.Factory<FavoriteDAO>(FavoriteDAO::new);

	public static final RowMapper<FavoriteDAO> SELECT_ALL_MAPPER = FACTORY.selectAllMapper();

	private final long _id;
	private final long access_uid;
	private final String target_key;
	private final String target_type;
	/**
	 * Nullable; FavoriteManager.createFavorite writes -1 here for no order.
	 */
	private final Long position;

	private FavoriteDAO(long _id, long access_uid, String target_key, String target_type, Long position) {
		this._id = _id;
		this.access_uid = access_uid;
		this.target_key = target_key;
		this.target_type = target_type;
		this.position = position;
	}

	@Override
	public long _id() {
		return _id;
	}

	@Override
	public long access_uid() {
		return access_uid;
	}

	@Override
	public String target_key() {
		return target_key;
	}

	@Override
	public String target_type() {
		return target_type;
	}

	@Override
	public Long position() {
		return position;
	}

}
