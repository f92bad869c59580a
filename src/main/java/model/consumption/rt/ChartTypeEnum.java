package model.consumption.rt;

/**
 * The chart a period is drawn with: one bar per hour (DAY), per day (WEEK, MONTH), per month
 * (YEAR) or per year (TOTAL).
 */
public enum ChartTypeEnum {
	DAY,
	WEEK,
	MONTH,
	YEAR,
	TOTAL
}
