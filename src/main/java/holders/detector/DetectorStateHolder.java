package holders.detector;

import holders.StateHolder;

import model.device.IDeviceLightDescriptor;
import model.state.DeviceStateEnum;
import model.state.ValueDescriptor;

/**
 * State of a detector or sensor: isTriggerred (TRIGGERRED), isAlarm (DT_ALARM), and the
 * measurements, the first two the device has of {@link #MEASUREMENTS} in that order, shown as
 * "value1 unit1 [separator value2 unit2]" (title1, title2: their labels); tempMin and tempMax
 * are the bounds of the thermometer gauge.
 */
public class DetectorStateHolder extends StateHolder {

    /** Measurement states in display order (heating energy before water energy, as the icons go). */
    static final DeviceStateEnum[] MEASUREMENTS = {
            DeviceStateEnum.VALUE, DeviceStateEnum.TEMPERATURE, DeviceStateEnum.AMBIANT_TEMPERATURE,
            DeviceStateEnum.HUMIDITY, DeviceStateEnum.GENERAL_VALUE, DeviceStateEnum.REALTIME_VALUE,
            DeviceStateEnum.TYWATT_HEATINGENERGY, DeviceStateEnum.TYWATT_WATERENERGY,
            DeviceStateEnum.POWER_ACTIVE, DeviceStateEnum.POWER, DeviceStateEnum.VOLTAGE,
            DeviceStateEnum.AMPERAGE, DeviceStateEnum.FREQUENCY};

    static final String SEPARATOR = " / ";

    public String value1;
    public String unit1;
    public String title1;
    public String value2;
    public String unit2;
    public String title2;
    public String separator;
    public double tempMin = -10;
    public double tempMax = 50;
    public Boolean isTriggerred;
    public Boolean isAlarm;

    @Override
    protected void clearStates() {
        value1 = null;
        unit1 = null;
        title1 = null;
        value2 = null;
        unit2 = null;
        title2 = null;
        separator = null;
        isTriggerred = null;
        isAlarm = null;
    }

    @Override
    protected void readStates(IDeviceLightDescriptor device) {
        isTriggerred = getBoolean(device, DeviceStateEnum.TRIGGERRED);
        isAlarm = getBoolean(device, DeviceStateEnum.DT_ALARM);

        for (DeviceStateEnum state : MEASUREMENTS) {
            ValueDescriptor value = getValue(device, state);
            if (value == null || value.getValue() == null) {
                continue;
            }
            if (value1 == null) {
                value1 = value.getValue();
                unit1 = value.getUnit();
                title1 = value.getLabel();
            } else {
                value2 = value.getValue();
                unit2 = value.getUnit();
                title2 = value.getLabel();
                separator = SEPARATOR;
                break;
            }
        }
    }
}
