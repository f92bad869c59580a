/*
 * Turns Android Cursor query results into lists of DAO and Connection objects, with one pair of
 * static methods per kind of row. Each list method walks the cursor from its first row to its
 * last, hands every row to that DAO's SELECT_ALL_MAPPER, and returns an empty list rather than
 * null for a null or empty cursor. Each getFirst method calls its list method and returns element
 * 0, or null when the list is empty. Only getConnectionsFromCursor reads columns itself, by
 * position. None of the methods close the cursor, which stays with the caller.
 */
package core.provider;

import android.database.Cursor;

import data.account.AccountDAO;
import data.account.FavoriteDAO;
import data.account.SessionDAO;
import data.device.ActionDAO;
import data.device.DeviceDAO;
import data.device.StateDAO;
import data.scenario.ScenarioDAO;
import data.server.Connection;
import data.server.ConnectionState;
import data.server.ConnectionType;
import data.server.ServerDAO;
import data.server.ServerSsidDAO;
import data.server.SsidDAO;
import data.server.UserAccessDAO;

import helpers.EnumHelper;

import java.util.ArrayList;
import java.util.List;

public class AppContractUtils {

	/**
	 * The cursor's rows must carry the columns SsidDAO.SELECT_ALL_MAPPER reads. The cursor is
	 * moved to its first row whatever its position on entry and is left past the last row, so a
	 * caller reusing it must reposition it.
	 */
	public static List<SsidDAO> getSsidFromCursor(final Cursor cursor) {
		final List<SsidDAO> ssids = new ArrayList<SsidDAO>();
		// The count check comes before moveToFirst because the do-while maps a row before testing
		// anything; with zero rows the mapper would read from an invalid position.
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			do {
				// Only this list method checks its mapper for null; when it is null nothing is
				// added, the list comes back empty and getFirstSsidFromCursor returns null.
				if (SsidDAO.SELECT_ALL_MAPPER != null) {
					ssids.add(SsidDAO.SELECT_ALL_MAPPER.map(cursor));
				}
			} while (cursor.moveToNext());
		}
		return ssids;
	}
	
	
	/**
	 * Every row is mapped before index 0 is taken, so the cost grows with the cursor's row count
	 * although only one object is returned.
	 */
	public static SsidDAO getFirstSsidFromCursor(final Cursor cursor) {
		final List<SsidDAO> ssids = getSsidFromCursor(cursor);
		if (ssids.size() > 0) {
			return ssids.get(0);	
		} else {
			return null;
		}
	}
	
	
	public static List<ServerDAO> getServersFromCursor(final Cursor cursor) {
		final List<ServerDAO> servers = new ArrayList<ServerDAO>();
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			do {
				servers.add(ServerDAO.SELECT_ALL_MAPPER.map(cursor));
			} while (cursor.moveToNext());
		}
		return servers;
	}
	
	
	public static ServerDAO getFirstServerFromCursor(final Cursor cursor) {
		final List<ServerDAO> servers = getServersFromCursor(cursor);
		if (servers.size() > 0) {
			return servers.get(0);	
		} else {
			return null;
		}
	}
	
	
	public static List<ServerSsidDAO> getServerSsidFromCursor(final Cursor cursor) {
		final List<ServerSsidDAO> serverSsids = new ArrayList<ServerSsidDAO>();
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			do {
				serverSsids.add(ServerSsidDAO.SELECT_ALL_MAPPER.map(cursor));
			} while (cursor.moveToNext());
		}
		return serverSsids;
	}
	
	
	public static ServerSsidDAO getFirstServerSsidFromCursor(final Cursor cursor) {
		final List<ServerSsidDAO> serverSsids = getServerSsidFromCursor(cursor);
		if (serverSsids.size() > 0) {
			return serverSsids.get(0);	
		} else {
			return null;
		}
	}
	
	
	public static List<UserAccessDAO> getUserAccessFromCursor(final Cursor cursor) {
		final List<UserAccessDAO> userAccesss = new ArrayList<UserAccessDAO>();
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			do {
				userAccesss.add(UserAccessDAO.SELECT_ALL_MAPPER.map(cursor));
			} while (cursor.moveToNext());
		}
		return userAccesss;
	}
	
	
	public static UserAccessDAO getFirstUserAccessFromCursor(final Cursor cursor) {
		final List<UserAccessDAO> userAccesses = getUserAccessFromCursor(cursor);
		if (userAccesses.size() > 0) {
			return userAccesses.get(0);	
		} else {
			return null;
		}
	}
	
	
	/**
	 * The cursor must supply five columns in this order: access uid, server uid, connection state
	 * text, connection type text and ssid. They are read by index, not by name, so reordering the
	 * query's columns changes what each value means; a row (7, 3, ...) yields uidAccess 7 and
	 * uidServer 3 for Connection.create.
	 */
	public static List<Connection> getConnectionsFromCursor(final Cursor cursor) {
		final List<Connection> connections = new ArrayList<Connection>();
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			do {
				Long uidAccess = cursor.getLong(0);
				Long uidServer = cursor.getLong(1);
				ConnectionState state = EnumHelper.getEnumFromString(ConnectionState.class, cursor.getString(2));
				ConnectionType type = EnumHelper.getEnumFromString(ConnectionType.class, cursor.getString(3));
				String ssid = cursor.getString(4);
				if (uidAccess == null) break;
				if (uidServer == null) break;
				connections.add(Connection.create(uidAccess, uidServer, state, type, ssid));
			} while (cursor.moveToNext());
		}
		return connections;
	}
	
	
	/**
	 * Returns the Connection built from the cursor's first row, or null when the cursor is null or
	 * empty.
	 */
	public static Connection getFirstConnectionFromCursor(final Cursor cursor) {
		final List<Connection> connections = getConnectionsFromCursor(cursor);
		if (connections.size() > 0) {
			return connections.get(0);	
		} else {
			return null;
		}
	}
	
	
	/**
	 * Each row becomes its own AccountDAO, so duplicate rows give duplicate entries, and the list
	 * keeps the cursor's row order.
	 */
	public static List<AccountDAO> getAccountsFromCursor(final Cursor cursor) {
		final List<AccountDAO> accounts = new ArrayList<AccountDAO>();
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			do {
				accounts.add(AccountDAO.SELECT_ALL_MAPPER.map(cursor));
			} while (cursor.moveToNext());
		}
		return accounts;
	}
	
	
	public static AccountDAO getFirstAccountFromCursor(final Cursor cursor) {
		final List<AccountDAO> accounts = getAccountsFromCursor(cursor);
		if (accounts.size() > 0) {
			return accounts.get(0);	
		} else {
			return null;
		}
	}
	
	
	public static List<SessionDAO> getSessionsFromCursor(final Cursor cursor) {
		final List<SessionDAO> sessions = new ArrayList<SessionDAO>();
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			do {
				sessions.add(SessionDAO.SELECT_ALL_MAPPER.map(cursor));
			} while (cursor.moveToNext());
		}
		return sessions;
	}
	
	
	/**
	 * Callers must check for null, which comes back whenever the cursor is null or has no rows.
	 */
	public static SessionDAO getFirstSessionFromCursor(final Cursor cursor) {
		final List<SessionDAO> sessions = getSessionsFromCursor(cursor);
		if (sessions.size() > 0) {
			return sessions.get(0);	
		} else {
			return null;
		}
	}
	
	
	public static List<ScenarioDAO> getScenariosFromCursor(final Cursor cursor) {
		final List<ScenarioDAO> scenarios = new ArrayList<ScenarioDAO>();
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			do {
				scenarios.add(ScenarioDAO.SELECT_ALL_MAPPER.map(cursor));
			} while (cursor.moveToNext());
		}
		return scenarios;
	}
	
	
	public static ScenarioDAO getFirstScenarioFromCursor(final Cursor cursor) {
		final List<ScenarioDAO> scenarios = getScenariosFromCursor(cursor);
		if (scenarios.size() > 0) {
			return scenarios.get(0);	
		} else {
			return null;
		}
	}
	
	
	/**
	 * Despite the singular name, returns one DeviceDAO per row, as the plural methods do.
	 */
	public static List<DeviceDAO> getDeviceFromCursor(final Cursor cursor) {
		final List<DeviceDAO> devices = new ArrayList<DeviceDAO>();
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			do {
				devices.add(DeviceDAO.SELECT_ALL_MAPPER.map(cursor));
			} while (cursor.moveToNext());
		}
		return devices;
	}
	
	
	public static DeviceDAO getFirstDeviceFromCursor(final Cursor cursor) {
		final List<DeviceDAO> devices = getDeviceFromCursor(cursor);
		if (devices.size() > 0) {
			return devices.get(0);	
		} else {
			return null;
		}
	}

	
	public static List<FavoriteDAO> getFavoriteFromCursor(final Cursor cursor) {
		final List<FavoriteDAO> favorites = new ArrayList<FavoriteDAO>();
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			do {
				favorites.add(FavoriteDAO.SELECT_ALL_MAPPER.map(cursor));
			} while (cursor.moveToNext());
		}
		return favorites;
	}
	
	
	public static FavoriteDAO getFirstFavoriteFromCursor(final Cursor cursor) {
		final List<FavoriteDAO> favorites = getFavoriteFromCursor(cursor);
		if (favorites.size() > 0) {
			return favorites.get(0);	
		} else {
			return null;
		}
	}
	
	
	/**
	 * Any ordering of the actions has to come from the query, since the loop adds rows in cursor
	 * order and never sorts.
	 */
	public static List<ActionDAO> getActionFromCursor(final Cursor cursor) {
		final List<ActionDAO> actions = new ArrayList<ActionDAO>();
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			do {
				actions.add(ActionDAO.SELECT_ALL_MAPPER.map(cursor));
			} while (cursor.moveToNext());
		}
		return actions;
	}
	
	
	public static ActionDAO getFirstActionFromCursor(final Cursor cursor) {
		final List<ActionDAO> actions = getActionFromCursor(cursor);
		if (actions.size() > 0) {
			return actions.get(0);	
		} else {
			return null;
		}
	}
	
	
	public static List<StateDAO> getStateFromCursor(final Cursor cursor) {
		final List<StateDAO> states = new ArrayList<StateDAO>();
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			do {
				states.add(StateDAO.SELECT_ALL_MAPPER.map(cursor));
			} while (cursor.moveToNext());
		}
		return states;
	}
	
	
	/**
	 * Like every getFirst method, this passes the cursor through its list method, so the cursor
	 * also ends up past its last row here.
	 */
	public static StateDAO getFirstStateFromCursor(final Cursor cursor) {
		final List<StateDAO> states = getStateFromCursor(cursor);
		if (states.size() > 0) {
			return states.get(0);	
		} else {
			return null;
		}
	}
}
