/*
 * Three privilege levels, with no values or behaviour attached.
 */
package com.belritix.smartlib.model.enumerations;

/**
 * User privileges
 */
public enum UserPrivileges {
	SYSTEM,
	ADMIN,
	USER
}
