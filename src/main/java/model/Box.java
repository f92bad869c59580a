/*
 * Plain mutable holder for one discovered box; it has no logic of its own, and each field is set
 * through its setter after the no-argument constructor.
 */
package model;

/**
 * A box found on the local network: its address and ports, the name, type and versions it
 * announces, and its uuid.
 */
public class Box {
	private String hostname;
	/**
	 * The ports are primitive ints, so they read 0 until their setters run, while the String
	 * fields stay null until set.
	 */
	private int portSocket;
	private int portWebService;
	private String friendlyName;
	private String boxType;
	private String systemVersion;
	private String softwareType;
	private String uuid;

	public Box() {}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public void setPortSocket(int portSocket) {
		this.portSocket = portSocket;
	}

	public void setPortWebService(int portWebService) {
		this.portWebService = portWebService;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public void setBoxType(String boxType) {
		this.boxType = boxType;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public void setSoftwareType(String softwareType) {
		this.softwareType = softwareType;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
