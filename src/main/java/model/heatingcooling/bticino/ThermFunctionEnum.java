package model.heatingcooling.bticino;

/**
 * Function of a thermoregulation unit (THERMOSTAT_FUNCTION state). toString() is the constant's
 * name, the state value text.
 */
public enum ThermFunctionEnum {
	TERMFUNC_MANUAL
}
