/*
 * Maps the action descriptors of a detector to two alarm flags. managePermission sets one of them
 * when the property is DT_ALARM and the action is ALERT_ON or ALERT_OFF. clearPermissions resets
 * both flags, and enableDemoPermissions sets both.
 */
package holders.detector;

import holders.ActionPermHolder;

import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;

/**
 * What a detector may send: switch its alarm on or off (ALERT_ON, ALERT_OFF on DT_ALARM).
 */
public class DetectorActionPermHolder extends ActionPermHolder {

    public boolean actionAlarmOnEnabled;
    public boolean actionAlarmOffEnabled;

    @Override
    protected void clearPermissions() {
        actionAlarmOnEnabled = false;
        actionAlarmOffEnabled = false;
    }

    @Override
    protected boolean managePermission(IActionDescriptor action) {
        // The != comparison rejects a null property id as well as any other property. The action
        // id still needs its own null check, because the switch below would throw on null.
        if (action.getProp_clsid() != DevicePropertyEnum.DT_ALARM || action.getAction_clsid() == null) {
            return false;
        }
        switch (action.getAction_clsid()) {
            case ALERT_ON: actionAlarmOnEnabled = true; return true;
            case ALERT_OFF: actionAlarmOffEnabled = true; return true;
            default: return false;
        }
    }

    @Override
    protected void enableDemoPermissions() {
        actionAlarmOnEnabled = true;
        actionAlarmOffEnabled = true;
    }
}
