package model.heatingcooling.nest;

/**
 * HVAC mode of a thermostat (HVAC_MODE and HVAC_CAPABILITIES states). toString() is the
 * constant's name, the state value text.
 */
public enum HvacModeEnum {
	COOL,
	HEAT,
	HEAT_AND_COOL,
	OFF
}
