package model.group;

/**
 * Family of a group as the box names it (the group's family element). toString() is the
 * constant's name, the text stored for a group and mapped back with getEnumFromString.
 */
public enum FamilyGroupEnum {
	DETECTOR,
	DIMMER,
	HEATCOLD,
	LIGHTING,
	MOTOR,
	MOTOR_HORIZONTAL,
	MOTOR_VERTICAL,
	NONE,
	SENSOR,
	TOR
}
