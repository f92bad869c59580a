package model.heatingcooling.bticino;

/**
 * Function of a thermoregulation unit (THERMOSTAT_FUNCTION state, TEMPCTRLUNIT_FUNCTION of a central
 * unit). toString() is the constant's name, the state value text.
 */
public enum ThermFunctionEnum {
	TERMFUNC_AUTO,
	TERMFUNC_MANUAL,
	TERMFUNC_PROTECTION,
	TERMFUNC_OFF
}
