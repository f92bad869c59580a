package model.heatingcooling.bticino;

/**
 * Offset of a thermoregulation unit (THERMOSTAT_OFFSET state), mapped from the state value text.
 * No offset value is named by the app, so none is listed: every value maps to null.
 */
public enum ThermOffsetEnum {
}
