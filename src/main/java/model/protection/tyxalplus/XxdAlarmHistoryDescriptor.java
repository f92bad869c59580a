package model.protection.tyxalplus;

import java.util.List;

/**
 * An entry of the alarm panel's history: its label (a label clsid the app localizes), when it
 * happened (epoch milliseconds), who caused it (id, name, type) and the zones concerned.
 */
public class XxdAlarmHistoryDescriptor {
	private String label;
	private long timestamp;
	private String originatorId;
	private String originatorName;
	private String originatorType;
	private List<String> zones;

	public String getLabel() {
		return label;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getOriginatorId() {
		return originatorId;
	}

	public String getOriginatorName() {
		return originatorName;
	}

	public String getOriginatorType() {
		return originatorType;
	}

	public List<String> getZones() {
		return zones;
	}
}
