/*
 * An immutable row of the session table. SQLDelight's generated factory gets the private
 * constructor as its creator, and the select-all mapper builds one instance per cursor row through
 * it.
 */
package data.account;

import com.belritix.business.app.SessionModel;

import com.squareup.sqldelight.RowMapper;

/**
 * A row of the session table.
 */
public final class SessionDAO implements SessionModel {

	private static final SessionModel.Factory<SessionDAO> FACTORY = new SessionModel.Factory<SessionDAO>(SessionDAO::new);

	public static final RowMapper<SessionDAO> SELECT_ALL_MAPPER = FACTORY.selectAllMapper();

	private final long _id;
	/**
	 * account_uid is a primitive long, so it is never null, unlike the text columns.
	 */
	private final long account_uid;
	private final String networkAccessType;
	private final String hostname;
	/**
	 * Both ports are held as text, while Session keeps portWS as an int, so moving a value between
	 * them needs a parse or a conversion.
	 */
	private final String portWS;
	private final String portSocket;
	private final String sessionKey;

	private SessionDAO(long _id, long account_uid, String networkAccessType, String hostname, String portWS, String portSocket, String sessionKey) {
		this._id = _id;
		this.account_uid = account_uid;
		this.networkAccessType = networkAccessType;
		this.hostname = hostname;
		this.portWS = portWS;
		this.portSocket = portSocket;
		this.sessionKey = sessionKey;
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
	public String networkAccessType() {
		return networkAccessType;
	}

	@Override
	public String hostname() {
		return hostname;
	}

	@Override
	public String portWS() {
		return portWS;
	}

	@Override
	public String portSocket() {
		return portSocket;
	}

	@Override
	public String sessionKey() {
		return sessionKey;
	}

}
