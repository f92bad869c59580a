package model.heatingcooling.x3d;

/**
 * Heating/cooling authorisation of a thermostat (AUTH_4POS state). toString() is the constant's
 * name, the state value text.
 */
public enum ThermAuthEnum {
	AUTO,
	COOLING,
	HEATING,
	REVOKED
}
