package model.consumption.rt;

import model.core.MonthEnum;

/**
 * A day a consumption chart is asked for: year, month and day of the month.
 */
public class LdDateDescriptor {
	private int year;
	private MonthEnum month;
	private int dayInMonth;

	public LdDateDescriptor() {}

	public void setYear(int year) {
		this.year = year;
	}

	public void setMonth(MonthEnum month) {
		this.month = month;
	}

	public void setDayInMonth(int dayInMonth) {
		this.dayInMonth = dayInMonth;
	}
}
