package model.heatingcooling;

/**
 * Thermal mode of a reversible thermostat (THERM_MODE state). toString() is the constant's name,
 * the state value text.
 */
public enum ThermModeEnum {
	TERMMODE_COOL,
	TERMMODE_WARM
}
