package holders.remotecontrol;

import holders.ActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;

/**
 * Permissions of a Varuna door entry unit: its screens read no single flag, only whether access
 * is granted, which it is when the device offers its one command, EXECUTE on CODE_ACCESS (a code
 * and a strike number).
 */
public class VarunaActionPermHolder extends ActionPermHolder {

    @Override
    protected void clearPermissions() {
    }

    @Override
    protected boolean managePermission(IActionDescriptor action) {
        return is(action, DevicePropertyEnum.CODE_ACCESS, DeviceActionEnum.EXECUTE);
    }

    @Override
    protected void enableDemoPermissions() {
    }
}
