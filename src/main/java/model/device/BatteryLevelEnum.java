package model.device;

/**
 * Battery level a state holder reads from a device's BATTERY state. Only compared by identity.
 */
public enum BatteryLevelEnum {
	FULL,
	MEDIUM,
	LOW,
	NO_STATUS_AVAILABLE
}
