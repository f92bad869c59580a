package holders.heatingcooling;

/**
 * Mode of a Z-Wave thermostat, as its THERM_MODE state reports it (the text is the constant's
 * name).
 */
public enum ZwaveThermostatModeEnum {
    OFF,
    HEAT,
    COOL,
    AUTO,
    ENERGY_HEAT,
    ENERGY_COOL,
    AWAY
}
