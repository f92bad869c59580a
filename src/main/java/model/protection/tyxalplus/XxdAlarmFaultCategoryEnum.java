package model.protection.tyxalplus;

/**
 * Category of alarm faults a fault list shows. toString() is the constant's name, which the
 * list's arguments carry.
 */
public enum XxdAlarmFaultCategoryEnum {
	INHIBITIONS,
	OPEN_ENTRANCE,
	OTHERS,
	SELF_PROTECTIONS
}
