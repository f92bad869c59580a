package holders.sensor;

import holders.StateHolder;

import model.device.IDeviceLightDescriptor;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.ValueDescriptor;

/**
 * State of a Netatmo station module or home coach: TEMPERATURE and HUMIDITY with their units,
 * and the home coach's health index (state "CLSID-DEVC-STATE-HEALTH-INDEX", which has no
 * DeviceStateEnum constant; stateHealthIndexEnabled when the device has it).
 */
public class SensorNetatmoStateHolder extends StateHolder {

    static final String HEALTH_INDEX_STATE = "CLSID-DEVC-STATE-HEALTH-INDEX";

    public Float temperature;
    public String temperatureUnit;
    public Float humidity;
    public String humidityUnit;
    public boolean stateHealthIndexEnabled;
    public HealthIndexEnum healthIndex;

    @Override
    protected void clearStates() {
        temperature = null;
        temperatureUnit = null;
        humidity = null;
        humidityUnit = null;
        stateHealthIndexEnabled = false;
        healthIndex = null;
    }

    @Override
    protected void readStates(IDeviceLightDescriptor device) {
        ValueDescriptor value = getValue(device, DeviceStateEnum.TEMPERATURE);
        if (value != null) {
            temperature = toFloat(value);
            temperatureUnit = value.getUnit();
        }
        value = getValue(device, DeviceStateEnum.HUMIDITY);
        if (value != null) {
            humidity = toFloat(value);
            humidityUnit = value.getUnit();
        }
        IStateDescriptor health = device.getState(HEALTH_INDEX_STATE);
        if (health != null) {
            stateHealthIndexEnabled = true;
            healthIndex = HealthIndexEnum.fromValue(text(firstValue(health)));
        }
    }
}
