package model.heatingcooling.x3d;

/**
 * Six-position set point of a thermostat (SETPOINT_6POS state). toString() is the constant's
 * name, the state value text.
 */
public enum ThermSetPoint6PosEnum {
	ANTI_FROST,
	COMFORT,
	MEDIO,
	MODERATO,
	REDUCED,
	STOP
}
