package model.protection.tyxalplus;

import java.io.Serializable;

/**
 * How many faults of each category the alarm panel reports, and how many events wait for an
 * acknowledgement.
 */
public class XxdAlarmFaultsStatisticsDescriptor implements Serializable {
	private static final long serialVersionUID = 1L;

	private int inhibitions;
	private int openEntrance;
	private int others;
	private int selfProtection;
	private int unacknowledgedEvents;

	public int getInhibitions() {
		return inhibitions;
	}

	public int getOpenEntrance() {
		return openEntrance;
	}

	public int getOthers() {
		return others;
	}

	public int getSelfProtection() {
		return selfProtection;
	}

	public int getUnacknowledgedEvents() {
		return unacknowledgedEvents;
	}
}
