package holders.motor;

import helpers.EnumHelper;

import holders.StateHolder;

import model.device.IDeviceLightDescriptor;
import model.state.DeviceStateEnum;
import model.state.PosStateEnum;
import model.state.IStateDescriptor;
import model.state.StateDataTypeEnum;
import model.state.ValueDescriptor;

/**
 * Position of a motor, read as the motor list rows read it: the first of POSITION_PERCENTAGE,
 * POSITION_3POS and POSITION_UD that the device has gives, by its data type, a percentage
 * (NUMERIC, 0 = up/open), a three-position state (POSITION_STATE) or up/down (BOOLEAN, "true" =
 * down). Only without any of them is MOTOR_ACTIONSTATE read (1 opening, 2 closing). OPENED and
 * LOCKED (or LOCKED_ACTIVATED) give the open and lock states, BLADE_INCLINE_180 (or
 * BLADE_INCLINE) the slat angle, on the 180° scale the screens use whenever the device has it.
 */
public class MotorStateHolder extends StateHolder {

    public Integer percentage;
    public String percentage_unity;
    public PosStateEnum posState;
    public Boolean isUp;
    public Boolean isOpened;
    public Boolean isLocked;
    public Integer actionState;
    public Integer angle;
    public String angle_unity;

    @Override
    protected void clearStates() {
        percentage = null;
        percentage_unity = null;
        posState = null;
        isUp = null;
        isOpened = null;
        isLocked = null;
        actionState = null;
        angle = null;
        angle_unity = null;
    }

    @Override
    protected void readStates(IDeviceLightDescriptor device) {
        IStateDescriptor position = getState(device, DeviceStateEnum.POSITION_PERCENTAGE);
        if (position == null) {
            position = getState(device, DeviceStateEnum.POSITION_3POS);
        }
        if (position == null) {
            position = getState(device, DeviceStateEnum.POSITION_UD);
        }

        ValueDescriptor value = firstValue(position);
        if (value != null && value.getValue() != null && position.getData_type() != null) {
            if (position.getData_type() == StateDataTypeEnum.POSITION_STATE) {
                posState = EnumHelper.getEnumFromString(PosStateEnum.class, value.getValue());
            } else if (position.getData_type() == StateDataTypeEnum.NUMERIC) {
                percentage = toInteger(value);
                percentage_unity = value.getUnit();
            } else if (position.getData_type() == StateDataTypeEnum.BOOLEAN) {
                isUp = !toBoolean(value);
            }
        } else if (value == null) {
            actionState = getInteger(device, DeviceStateEnum.MOTOR_ACTIONSTATE);
        }

        isOpened = getBoolean(device, DeviceStateEnum.OPENED);
        isLocked = getBoolean(device, DeviceStateEnum.LOCKED);
        if (isLocked == null) {
            isLocked = getBoolean(device, DeviceStateEnum.LOCKED_ACTIVATED);
        }

        IStateDescriptor blade = getState(device, DeviceStateEnum.BLADE_INCLINE_180);
        if (blade == null) {
            blade = getState(device, DeviceStateEnum.BLADE_INCLINE);
        }
        ValueDescriptor bladeValue = firstValue(blade);
        if (bladeValue != null) {
            angle = toInteger(bladeValue);
            angle_unity = bladeValue.getUnit();
        }
    }
}
