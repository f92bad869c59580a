package model.heatingcooling;

/**
 * Heat mode of a thermostat, as the box gives it in the HEATMODE state. toString() is the
 * constant's name, the state value text.
 */
public enum HeatModeEnum {
	AWAY,
	CONFORT,
	CONFORT_MINUS_1,
	CONFORT_MINUS_2,
	ECO,
	FREEZEOUT,
	MANUAL,
	OFF,
	PROGRAM,
	PROTECT,
	REDUCED,
	REDUCED_2
}
