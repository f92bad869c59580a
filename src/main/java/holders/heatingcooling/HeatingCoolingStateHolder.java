/*
 * Turns the states one heating or cooling device reports into public fields that its screens read;
 * clearStates puts every field back to null or false, and readStates fills them from a device
 * through the inherited getValue, hasState, getEnum and getBoolean helpers. Where a screen must
 * know that a state exists, readStates also sets a matching enabled flag. The shown setpoint,
 * confortTemperature, can come from several sources that are read in a fixed order, and the last
 * one found wins. The Synco step runs last because it switches on the mode fields read before it.
 */
package holders.heatingcooling;

import holders.StateHolder;

import model.device.IDeviceLightDescriptor;
import model.heatingcooling.ClimModeEnum;
import model.heatingcooling.HeatModeEnum;
import model.heatingcooling.ThermModeEnum;
import model.heatingcooling.nest.AwayModeEnum;
import model.heatingcooling.nest.HvacModeEnum;
import model.heatingcooling.x3d.ThermSetPoint3PosEnum;
import model.heatingcooling.x3d.ThermSetPoint6PosEnum;
import model.state.DeviceStateEnum;
import model.state.ValueDescriptor;

/**
 * State of a thermostat, radiator, air conditioner or heating central unit, read as the flat
 * thermostat screen reads it:
 * <ul>
 * <li>temperature: TEMPERATURE or AMBIANT_TEMPERATURE, cut to one decimal (stateTempEnabled);
 * confortTemperature: COMFORT_TEMPERATURE or COMFORT_CONS_TEMPERATURE (stateConfTempEnabled),
 * SETPOINT_TEMPERATURE (stateSetPointEnabled); on a Synco thermostat (TEMP_*CONST* states) the
 * constant of the current heat mode, HIGH when warming and LOW when cooling, replaces it;
 * confortHighTemperature/confortLowTemperature: TEMP_CONFORTCONSTHIGH/LOW
 * (stateConstHighAndLowEnabled when both are there); humidity: HUMIDITY.</li>
 * <li>modes: THERMOSTAT_MODE or MODE (thermMode, and thermostatMode for the virtual and universal
 * thermostats), THERM_MODE (zwaveThermostatMode), HEATMODE, SETPOINT_6POS, SETPOINT_3POS,
 * CLIM_MODE, HVAC_MODE, HVAC_CAPABILITIES, AWAY_MODE.</li>
 * <li>isRegulationOn: THERMOSTAT; isOn: the heater output STATE_HEATER, else THERMOSTAT
 * (stateOnOffEnabled); isStarted: STARTED.</li>
 * </ul>
 */
public class HeatingCoolingStateHolder extends StateHolder {

    /**
     * Temperatures read through oneDecimal keep at most one decimal. Each unit field is set only
     * together with its value, so it stays null when that state is missing.
     */
    public Float temperature;
    public String temperatureUnit;
    public Float confortTemperature;
    public String confortTemperatureUnit;
    public Float confortHighTemperature;
    public String confortHighTemperatureUnit;
    public Float confortLowTemperature;
    public String confortLowTemperatureUnit;
    public Float humidity;
    public String humidityUnit;

    public HvacModeEnum hvacMode;
    public HvacModeEnum hvacCapabilities;
    public AwayModeEnum awayMode;
    public ThermSetPoint6PosEnum setPoint6Pos;
    public ThermSetPoint3PosEnum setPoint3Pos;
    public HeatModeEnum heatMode;
    public ThermModeEnum thermMode;
    public ClimModeEnum climMode;
    public ZwaveThermostatModeEnum zwaveThermostatMode;
    public HeatModeEnum thermostatMode;

    public Boolean isOn;
    public Boolean isStarted;
    public Boolean isRegulationOn;

    /**
     * These are primitive flags, so unlike the nullable values above they read false, not null,
     * when a state is absent or after clearStates.
     */
    public boolean stateOnOffEnabled;
    public boolean stateTempEnabled;
    public boolean stateConfTempEnabled;
    public boolean stateSetPointEnabled;
    public boolean stateConstHighAndLowEnabled;

    public HeatingCoolingStateHolder() {
        super();
    }

    public HeatingCoolingStateHolder(DeviceStateEnum... filter) {
        super(filter);
    }

    @Override
    protected void clearStates() {
        temperature = null;
        temperatureUnit = null;
        confortTemperature = null;
        confortTemperatureUnit = null;
        confortHighTemperature = null;
        confortHighTemperatureUnit = null;
        confortLowTemperature = null;
        confortLowTemperatureUnit = null;
        humidity = null;
        humidityUnit = null;
        hvacMode = null;
        hvacCapabilities = null;
        awayMode = null;
        setPoint6Pos = null;
        setPoint3Pos = null;
        heatMode = null;
        thermMode = null;
        climMode = null;
        zwaveThermostatMode = null;
        thermostatMode = null;
        isOn = null;
        isStarted = null;
        isRegulationOn = null;
        stateOnOffEnabled = false;
        stateTempEnabled = false;
        stateConfTempEnabled = false;
        stateSetPointEnabled = false;
        stateConstHighAndLowEnabled = false;
    }

    @Override
    protected void readStates(IDeviceLightDescriptor device) {
        // TEMPERATURE is preferred; AMBIANT_TEMPERATURE is read only when getValue gives nothing
        // for TEMPERATURE.
        ValueDescriptor value = getValue(device, DeviceStateEnum.TEMPERATURE);
        if (value == null) {
            value = getValue(device, DeviceStateEnum.AMBIANT_TEMPERATURE);
        }
        if (value != null) {
            temperature = oneDecimal(toFloat(value));
            temperatureUnit = value.getUnit();
            stateTempEnabled = true;
        }

        // The comfort state, then the setpoint state, then the Synco constant all write
        // confortTemperature through readSetpoint. A device with COMFORT_TEMPERATURE at 20 and
        // SETPOINT_TEMPERATURE at 22 therefore shows 22, with both enabled flags true.
        value = getValue(device, DeviceStateEnum.COMFORT_TEMPERATURE);
        if (value == null) {
            value = getValue(device, DeviceStateEnum.COMFORT_CONS_TEMPERATURE);
        }
        if (value != null) {
            readSetpoint(value);
            stateConfTempEnabled = true;
        }
        value = getValue(device, DeviceStateEnum.SETPOINT_TEMPERATURE);
        if (value != null) {
            readSetpoint(value);
            stateSetPointEnabled = true;
        }

        value = getValue(device, DeviceStateEnum.TEMP_CONFORTCONSTHIGH);
        if (value != null) {
            confortHighTemperature = oneDecimal(toFloat(value));
            confortHighTemperatureUnit = value.getUnit();
        }
        value = getValue(device, DeviceStateEnum.TEMP_CONFORTCONSTLOW);
        if (value != null) {
            confortLowTemperature = oneDecimal(toFloat(value));
            confortLowTemperatureUnit = value.getUnit();
        }
        // This follows hasState for both constants, not whether the two fields above were filled.
        stateConstHighAndLowEnabled = hasState(device, DeviceStateEnum.TEMP_CONFORTCONSTHIGH)
                && hasState(device, DeviceStateEnum.TEMP_CONFORTCONSTLOW);

        // Humidity is kept as read; it is not cut to one decimal like the temperatures.
        value = getValue(device, DeviceStateEnum.HUMIDITY);
        if (value != null) {
            humidity = toFloat(value);
            humidityUnit = value.getUnit();
        }

        // THERMOSTAT_MODE wins over MODE when the device has it. The chosen state is read twice,
        // once as a ThermModeEnum and once as a HeatModeEnum, so each field holds whatever getEnum
        // makes of the same value for that type.
        DeviceStateEnum modeState = hasState(device, DeviceStateEnum.THERMOSTAT_MODE) ? DeviceStateEnum.THERMOSTAT_MODE : DeviceStateEnum.MODE;
        thermMode = getEnum(device, modeState, ThermModeEnum.class);
        thermostatMode = getEnum(device, modeState, HeatModeEnum.class);
        zwaveThermostatMode = getEnum(device, DeviceStateEnum.THERM_MODE, ZwaveThermostatModeEnum.class);
        heatMode = getEnum(device, DeviceStateEnum.HEATMODE, HeatModeEnum.class);
        setPoint6Pos = getEnum(device, DeviceStateEnum.SETPOINT_6POS, ThermSetPoint6PosEnum.class);
        setPoint3Pos = getEnum(device, DeviceStateEnum.SETPOINT_3POS, ThermSetPoint3PosEnum.class);
        climMode = getEnum(device, DeviceStateEnum.CLIM_MODE, ClimModeEnum.class);
        hvacMode = getEnum(device, DeviceStateEnum.HVAC_MODE, HvacModeEnum.class);
        hvacCapabilities = getEnum(device, DeviceStateEnum.HVAC_CAPABILITIES, HvacModeEnum.class);
        awayMode = getEnum(device, DeviceStateEnum.AWAY_MODE, AwayModeEnum.class);

        // isOn follows the heater output STATE_HEATER when it has a value; otherwise the
        // regulation flag stands in. stateOnOffEnabled is true only when one of the two gave a
        // value.
        isRegulationOn = getBoolean(device, DeviceStateEnum.THERMOSTAT);
        isOn = getBoolean(device, DeviceStateEnum.STATE_HEATER);
        if (isOn == null) {
            isOn = isRegulationOn;
        }
        stateOnOffEnabled = isOn != null;
        isStarted = getBoolean(device, DeviceStateEnum.STARTED);

        // This call must stay last: it needs thermMode and heatMode set above, and it overrides
        // any comfort or setpoint value already stored.
        readSyncoSetpoint(device);
    }

    /**
     * Value and unit are written together, so a later source never leaves behind the unit of an
     * earlier one.
     */
    private void readSetpoint(ValueDescriptor value) {
        confortTemperature = oneDecimal(toFloat(value));
        confortTemperatureUnit = value.getUnit();
    }

    /**
     * Synco thermostats keep one setpoint per heat mode, HIGH ones for warming and LOW ones for
     * cooling; the one of the current modes is the setpoint shown.
     */
    private void readSyncoSetpoint(IDeviceLightDescriptor device) {
        // A constant can only be picked with both modes known; with either missing, the earlier
        // setpoint stays.
        if (thermMode == null || heatMode == null) {
            return;
        }
        // Example: thermMode TERMMODE_COOL with heatMode ECO picks TEMP_ECOCONSTLOW. Any other
        // thermMode or heat mode leaves constant null, and nothing changes.
        DeviceStateEnum constant = null;
        switch (thermMode) {
            case TERMMODE_WARM:
                switch (heatMode) {
                    case CONFORT: constant = DeviceStateEnum.TEMP_CONFORTCONSTHIGH; break;
                    case ECO: constant = DeviceStateEnum.TEMP_ECOCONSTHIGH; break;
                    case REDUCED: constant = DeviceStateEnum.TEMP_REDUCEDCONSTHIGH; break;
                    case FREEZEOUT: constant = DeviceStateEnum.TEMP_FREEZECONSTHIGH; break;
                    default: break;
                }
                break;
            case TERMMODE_COOL:
                switch (heatMode) {
                    case CONFORT: constant = DeviceStateEnum.TEMP_CONFORTCONSTLOW; break;
                    case ECO: constant = DeviceStateEnum.TEMP_ECOCONSTLOW; break;
                    case REDUCED: constant = DeviceStateEnum.TEMP_REDUCEDCONSTLOW; break;
                    case FREEZEOUT: constant = DeviceStateEnum.TEMP_FREEZECONSTLOW; break;
                    default: break;
                }
                break;
            default:
                break;
        }
        // If the chosen constant has no value, confortTemperature keeps what the comfort or
        // setpoint state gave. stateConfTempEnabled and stateSetPointEnabled are never changed
        // here.
        ValueDescriptor value = constant != null ? getValue(device, constant) : null;
        if (value != null) {
            readSetpoint(value);
        }
    }

    /** Cuts to one decimal toward zero, as the thermostat screens show it: 21.57 gives 21.5. */
    private static Float oneDecimal(Float value) {
        // The int cast truncates toward zero, so negative values move up: -3.27 gives -32.7, cut
        // to -32, then -3.2. A null value stays null.
        return value != null ? ((int) (value * 10)) / 10f : null;
    }
}
