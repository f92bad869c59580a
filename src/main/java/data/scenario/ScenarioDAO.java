/*
 * Immutable mapping of one scenario row, built only by the private FACTORY from its constructor
 * and read back through the ScenarioModel getters.
 */
package data.scenario;

import com.belritix.business.app.ScenarioModel;

import com.squareup.sqldelight.RowMapper;

/**
 * A row of the scenario table.
 */
public final class ScenarioDAO implements ScenarioModel {

	/**
	 * Private, unlike the server classes' factories, so other classes can read scenario rows
	 * through SELECT_ALL_MAPPER but cannot marshal values for them through this class.
	 */
	private static final ScenarioModel.Factory<ScenarioDAO> FACTORY = new ScenarioModel.Factory<ScenarioDAO>(ScenarioDAO::new);

	/**
	 * Turns each cursor row of the select-all query into a ScenarioDAO by handing its columns to
	 * the constructor through FACTORY.
	 */
	public static final RowMapper<ScenarioDAO> SELECT_ALL_MAPPER = FACTORY.selectAllMapper();

	/**
	 * A primitive long, so the row id is always present; every boxed field below may be null when
	 * its column is.
	 */
	private final long _id;
	private final long account_uid;
	private final String site_key;
	private final String user_key;
	/**
	 * These Booleans are nullable, so unboxing one that is null throws NullPointerException;
	 * compare with Boolean.TRUE when null should count as false.
	 */
	private final Boolean activated;
	private final Boolean disable_auth;
	private final Boolean enable_auth;
	private final String label;
	private final String last_exec;
	private final String next_exe_date;
	private final String picture_key;
	private final String resume;
	private final String scenario_clsid;
	private final String scenario_key;
	private final String start_type;
	private final String trigger_key;
	private final Boolean favorite;
	private final Boolean livingScenario;
	private final Boolean visible;
	private final Boolean outdated;

	/**
	 * The parameter order must match the order in which the generated factory passes values. Many
	 * neighbours share a type: the three Booleans after user_key, and the nine Strings from label
	 * to trigger_key. A swap among them still compiles but silently mixes the values.
	 */
	private ScenarioDAO(long _id, long account_uid, String site_key, String user_key, Boolean activated, Boolean disable_auth, Boolean enable_auth, String label, String last_exec, String next_exe_date, String picture_key, String resume, String scenario_clsid, String scenario_key, String start_type, String trigger_key, Boolean favorite, Boolean livingScenario, Boolean visible, Boolean outdated) {
		this._id = _id;
		this.account_uid = account_uid;
		this.site_key = site_key;
		this.user_key = user_key;
		this.activated = activated;
		this.disable_auth = disable_auth;
		this.enable_auth = enable_auth;
		this.label = label;
		this.last_exec = last_exec;
		this.next_exe_date = next_exe_date;
		this.picture_key = picture_key;
		this.resume = resume;
		this.scenario_clsid = scenario_clsid;
		this.scenario_key = scenario_key;
		this.start_type = start_type;
		this.trigger_key = trigger_key;
		this.favorite = favorite;
		this.livingScenario = livingScenario;
		this.visible = visible;
		this.outdated = outdated;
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
	public String site_key() {
		return site_key;
	}

	@Override
	public String user_key() {
		return user_key;
	}

	@Override
	public Boolean activated() {
		return activated;
	}

	@Override
	public Boolean disable_auth() {
		return disable_auth;
	}

	@Override
	public Boolean enable_auth() {
		return enable_auth;
	}

	@Override
	public String label() {
		return label;
	}

	@Override
	public String last_exec() {
		return last_exec;
	}

	@Override
	public String next_exe_date() {
		return next_exe_date;
	}

	@Override
	public String picture_key() {
		return picture_key;
	}

	@Override
	public String resume() {
		return resume;
	}

	@Override
	public String scenario_clsid() {
		return scenario_clsid;
	}

	@Override
	public String scenario_key() {
		return scenario_key;
	}

	@Override
	public String start_type() {
		return start_type;
	}

	@Override
	public String trigger_key() {
		return trigger_key;
	}

	@Override
	public Boolean favorite() {
		return favorite;
	}

	@Override
	public Boolean livingScenario() {
		return livingScenario;
	}

	@Override
	public Boolean visible() {
		return visible;
	}

	@Override
	public Boolean outdated() {
		return outdated;
	}

}
