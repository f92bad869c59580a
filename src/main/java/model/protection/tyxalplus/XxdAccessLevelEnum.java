package model.protection.tyxalplus;

/**
 * Access level the alarm panel grants the user.
 */
public enum XxdAccessLevelEnum {
	DENIED,
	MASTER
}
