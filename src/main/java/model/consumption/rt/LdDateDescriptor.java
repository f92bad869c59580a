package model.consumption.rt;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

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

	/**
	 * The day in the default locale's medium date format ("Jan 5, 2024"), as the counter shows its
	 * reset date.
	 */
	@Override
	public String toString() {
		Calendar day = new GregorianCalendar(year, month == null ? 0 : month.ordinal(), dayInMonth);
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(day.getTime());
	}
}
