package model.heatingcooling;

/**
 * Mode of an air conditioner (CLIM_MODE state). toString() is the constant's name, the state
 * value text.
 */
public enum ClimModeEnum {
	AUTO,
	COOL,
	DRY,
	FAN,
	HEAT
}
