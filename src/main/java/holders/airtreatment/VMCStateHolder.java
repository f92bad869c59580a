package holders.airtreatment;

import holders.StateHolder;

import model.airtreatment.vmc.VMCModeEnum;
import model.device.IDeviceLightDescriptor;
import model.state.DeviceStateEnum;

/**
 * State of a ventilation unit: its mode (MODE), whether it runs (STARTED), its speed and the
 * number of speeds it has (CURRENT_SPEED: 8 speeds; CURRENT_SPEED_2: a two-speed unit, 1 slow, 2
 * fast; 0 when neither is reported) and its ventilation rate (VALUE).
 */
public class VMCStateHolder extends StateHolder {

    public VMCModeEnum vmc_mode;
    public Integer speed;
    public int speedCount;
    public Integer ventilation_rate;
    public Boolean isStarted;

    @Override
    protected void clearStates() {
        vmc_mode = null;
        speed = null;
        speedCount = 0;
        ventilation_rate = null;
        isStarted = null;
    }

    @Override
    protected void readStates(IDeviceLightDescriptor device) {
        vmc_mode = getEnum(device, DeviceStateEnum.MODE, VMCModeEnum.class);
        isStarted = getBoolean(device, DeviceStateEnum.STARTED);

        speed = getInteger(device, DeviceStateEnum.CURRENT_SPEED);
        if (speed != null) {
            speedCount = 8;
        } else {
            speed = getInteger(device, DeviceStateEnum.CURRENT_SPEED_2);
            if (speed != null) {
                speedCount = 2;
            }
        }
        ventilation_rate = getInteger(device, DeviceStateEnum.VALUE);
    }
}
