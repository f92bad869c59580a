package com.belritix.smartlib.model;

import java.util.List;

/**
 * The JSON login reply: an error code and message (null on success), the session key and the
 * user's rooms, scenarios and rights, each list nested as {"room":[...]}, {"scenario":[...]} and
 * {"right":[...]} like the XML reply.
 */
public class LoginInfosDescriptor {
	private String code;
	private String message;
	private String session_key;
	private Rooms rooms;
	private Scenarios scenarios;
	private Rights rights;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getSession_key() {
		return session_key;
	}

	public Rooms getRooms() {
		return rooms;
	}

	public Scenarios getScenarios() {
		return scenarios;
	}

	public Rights getRights() {
		return rights;
	}

	public static class Rooms {
		private List<Room> room;

		public List<Room> getRoom() {
			return room;
		}
	}

	public static class Scenarios {
		private List<Scenario> scenario;

		public List<Scenario> getScenario() {
			return scenario;
		}
	}

	public static class Rights {
		private List<String> right;

		public List<String> getRight() {
			return right;
		}
	}
}
