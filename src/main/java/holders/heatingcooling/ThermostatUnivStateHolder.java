/*
 * Fills the thermostat fields from a device's states: clearStates nulls every field, and
 * readStates copies each state it finds. A state the device lacks leaves its field as it was,
 * which is null after clearStates.
 */
package holders.heatingcooling;

import holders.StateHolder;

import model.device.IDeviceLightDescriptor;
import model.heatingcooling.HeatModeEnum;
import model.state.DeviceStateEnum;
import model.state.ValueDescriptor;

/**
 * State of a universal thermostat: its mode (THERMOSTAT_MODE, else MODE), the temperature
 * (TEMPERATURE), the heating setpoint (TEMP_CONFORTCONSTLOW) and the cooling setpoint
 * (TEMP_CONFORTCONSTHIGH), each with its unit.
 */
public class ThermostatUnivStateHolder extends StateHolder {

    public HeatModeEnum thermostatMode;
    public Float temperature;
    public String temperatureUnit;
    public Float setPointHeating;
    public String setPointHeatingUnit;
    public Float setPointCooling;
    public String setPointCoolingUnit;

    @Override
    protected void clearStates() {
        thermostatMode = null;
        temperature = null;
        temperatureUnit = null;
        setPointHeating = null;
        setPointHeatingUnit = null;
        setPointCooling = null;
        setPointCoolingUnit = null;
    }

    @Override
    protected void readStates(IDeviceLightDescriptor device) {
        thermostatMode = getEnum(device, DeviceStateEnum.THERMOSTAT_MODE, HeatModeEnum.class);
        // MODE is read only when THERMOSTAT_MODE gives null, so a device that has both reports the
        // THERMOSTAT_MODE value.
        if (thermostatMode == null) {
            thermostatMode = getEnum(device, DeviceStateEnum.MODE, HeatModeEnum.class);
        }
        // One ValueDescriptor variable is reused for the three readings. Each number and its unit
        // come from the same descriptor, and both stay untouched when getValue returns null.
        ValueDescriptor value = getValue(device, DeviceStateEnum.TEMPERATURE);
        if (value != null) {
            temperature = toFloat(value);
            temperatureUnit = value.getUnit();
        }
        value = getValue(device, DeviceStateEnum.TEMP_CONFORTCONSTLOW);
        if (value != null) {
            setPointHeating = toFloat(value);
            setPointHeatingUnit = value.getUnit();
        }
        value = getValue(device, DeviceStateEnum.TEMP_CONFORTCONSTHIGH);
        if (value != null) {
            setPointCooling = toFloat(value);
            setPointCoolingUnit = value.getUnit();
        }
    }
}
