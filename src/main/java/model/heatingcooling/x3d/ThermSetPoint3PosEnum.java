package model.heatingcooling.x3d;

/**
 * Three-position set point of a thermostat (SETPOINT_3POS state). toString() is the constant's
 * name, the state value text.
 */
public enum ThermSetPoint3PosEnum {
	ANTI_FROST,
	AUTO,
	STOP
}
