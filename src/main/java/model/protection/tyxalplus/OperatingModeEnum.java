package model.protection.tyxalplus;

/**
 * Operating mode of an alarm panel (OPERATING_MODE state). toString() is the constant's name, the
 * state value text.
 */
public enum OperatingModeEnum {
	FULL_ARMING,
	MAINTENANCE,
	PARTIAL_ARMING,
	STOP
}
