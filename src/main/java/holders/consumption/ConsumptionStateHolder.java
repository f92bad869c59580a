package holders.consumption;

import holders.StateHolder;

import model.device.IDeviceLightDescriptor;
import model.state.DeviceStateEnum;
import model.state.ValueDescriptor;

/**
 * State of a meter: mainValue, its main reading followed by its unit ("1250W"), the first the device
 * has of the real-time value, the active power, the power, the meter value and the energies.
 */
public class ConsumptionStateHolder extends StateHolder {

    static final DeviceStateEnum[] READINGS = {
            DeviceStateEnum.REALTIME_VALUE, DeviceStateEnum.POWER_ACTIVE, DeviceStateEnum.POWER,
            DeviceStateEnum.VALUE, DeviceStateEnum.GENERAL_VALUE,
            DeviceStateEnum.TYWATT_HEATINGENERGY, DeviceStateEnum.TYWATT_WATERENERGY,
            DeviceStateEnum.VOLTAGE, DeviceStateEnum.AMPERAGE, DeviceStateEnum.FREQUENCY};

    public String mainValue;

    @Override
    protected void clearStates() {
        mainValue = null;
    }

    @Override
    protected void readStates(IDeviceLightDescriptor device) {
        for (DeviceStateEnum state : READINGS) {
            ValueDescriptor value = getValue(device, state);
            if (value != null && value.getValue() != null) {
                mainValue = value.getValue() + (value.getUnit() != null ? value.getUnit() : "");
                return;
            }
        }
    }
}
