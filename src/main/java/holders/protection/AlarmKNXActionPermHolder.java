package holders.protection;

import holders.ActionPermHolder;

import model.action.IActionDescriptor;

/**
 * Permissions of a KNX alarm central: its keypad (actionEnableEnabled) works when the central
 * offers any action the app knows, the activation itself going through the alarm web service.
 */
public class AlarmKNXActionPermHolder extends ActionPermHolder {

    public boolean actionEnableEnabled;

    @Override
    protected void clearPermissions() {
        actionEnableEnabled = false;
    }

    @Override
    protected boolean managePermission(IActionDescriptor action) {
        if (action.getProp_clsid() == null || action.getAction_clsid() == null) {
            return false;
        }
        actionEnableEnabled = true;
        return true;
    }

    @Override
    protected void enableDemoPermissions() {
        actionEnableEnabled = true;
    }
}
