package holders.universal;

import holders.ActionPermHolder;

import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;
import model.action.DeviceActionEnum;

/**
 * What a universal control may send: a setpoint (VALUE on CONTROL_VA_CONS), between the min and
 * max its descriptor gives (NaN when not given).
 */
public class UniversalControlActionPermHolder extends ActionPermHolder {

    public float min = Float.NaN;
    public float max = Float.NaN;
    public boolean actionConsValueEnable;

    @Override
    protected void clearPermissions() {
        min = Float.NaN;
        max = Float.NaN;
        actionConsValueEnable = false;
    }

    @Override
    protected boolean managePermission(IActionDescriptor action) {
        if (!is(action, DevicePropertyEnum.CONTROL_VA_CONS, DeviceActionEnum.VALUE)) {
            return false;
        }
        actionConsValueEnable = true;
        min = descriptorMin(action);
        max = descriptorMax(action);
        return true;
    }

    @Override
    protected void enableDemoPermissions() {
        actionConsValueEnable = true;
    }
}
