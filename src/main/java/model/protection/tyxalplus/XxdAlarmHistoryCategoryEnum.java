package model.protection.tyxalplus;

/**
 * Filter of the alarm history list. toString() is the constant's name, which the list's arguments
 * carry.
 */
public enum XxdAlarmHistoryCategoryEnum {
	ALL,
	ON_OFF,
	UNACKNOWLEDGED,
	WITHOUT_ON_OFF
}
