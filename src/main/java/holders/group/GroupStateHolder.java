package holders.group;

import java.util.List;

import helpers.EnumHelper;

import holders.StateHolder;

import model.device.IDeviceLightDescriptor;
import model.group.DeviceGroup;
import model.group.GroupDescriptor;
import model.state.DeviceStateEnum;
import model.state.PosStateEnum;
import model.state.ValueDescriptor;

/**
 * State of a group. The box sums up on/off, detector and motor groups in group-wide states:
 * isAtLeastOn (GLOBAL_TOR_ATLEASTON), isTriggered (GLOBAL_DT_TRIGGERED) and position
 * (GLOBAL_MOTOR_POSITION, read as the motor group row reads it). For sensor groups min, max and
 * avg are worked out here over the group's devices, from each one's first measurement (the
 * temperature, humidity… of {@link #MEASUREMENTS}); each unit is that of the device the value
 * comes from, the average's that of the first device.
 */
public class GroupStateHolder extends StateHolder {

    static final DeviceStateEnum[] MEASUREMENTS = {
            DeviceStateEnum.TEMPERATURE, DeviceStateEnum.AMBIANT_TEMPERATURE, DeviceStateEnum.HUMIDITY,
            DeviceStateEnum.VALUE, DeviceStateEnum.GENERAL_VALUE, DeviceStateEnum.REALTIME_VALUE};

    public Boolean isAtLeastOn;
    public Boolean isTriggered;
    public PosStateEnum position;
    public Double min;
    public Double max;
    public Double avg;
    public String min_unity;
    public String max_unity;
    public String avg_unity;

    @Override
    protected void clearStates() {
        isAtLeastOn = null;
        isTriggered = null;
        position = null;
        min = null;
        max = null;
        avg = null;
        min_unity = null;
        max_unity = null;
        avg_unity = null;
    }

    @Override
    protected void readStates(IDeviceLightDescriptor device) {
    }

    @Override
    protected void readGroupStates(GroupDescriptor group) {
        isAtLeastOn = toBoolean(firstValue(group.getState(DeviceStateEnum.GLOBAL_TOR_ATLEASTON.toString())));
        isTriggered = toBoolean(firstValue(group.getState(DeviceStateEnum.GLOBAL_DT_TRIGGERED.toString())));
        String motorPosition = text(firstValue(group.getState(DeviceStateEnum.GLOBAL_MOTOR_POSITION.toString())));
        if (motorPosition != null) {
            position = EnumHelper.getEnumFromString(PosStateEnum.class, motorPosition);
        }

        List<DeviceGroup> devices = group.getDevices_groups();
        if (devices == null) {
            return;
        }
        double sum = 0;
        int count = 0;
        for (DeviceGroup device : devices) {
            ValueDescriptor value = measurement(device);
            Float number = toFloat(value);
            if (number == null) {
                continue;
            }
            double reading = number.doubleValue();
            if (min == null || reading < min) {
                min = reading;
                min_unity = value.getUnit();
            }
            if (max == null || reading > max) {
                max = reading;
                max_unity = value.getUnit();
            }
            if (count == 0) {
                avg_unity = value.getUnit();
            }
            sum += reading;
            count++;
        }
        if (count > 0) {
            avg = sum / count;
        }
    }

    private static ValueDescriptor measurement(IDeviceLightDescriptor device) {
        if (device == null) {
            return null;
        }
        for (DeviceStateEnum state : MEASUREMENTS) {
            ValueDescriptor value = firstValue(device.getState(state.toString()));
            if (value != null && value.getValue() != null) {
                return value;
            }
        }
        return null;
    }
}
