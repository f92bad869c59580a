package model.core;

/**
 * Months of the year, in calendar order.
 */
public enum MonthEnum {
	JANUARY,
	FEBRUARY,
	MARCH,
	APRIL,
	MAY,
	JUNE,
	JULY,
	AUGUST,
	SEPTEMBER,
	OCTOBER,
	NOVEMBER,
	DECEMBER;

	/**
	 * The month of a java.util.Calendar MONTH field (0 for January), or null outside 0..11.
	 */
	public static MonthEnum getMonth(int calendarMonth) {
		if (calendarMonth < 0 || calendarMonth >= values().length)
			return null;
		return values()[calendarMonth];
	}
}
