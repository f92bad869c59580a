package holders.heatingcooling;

import holders.ActionPermHolder;

import model.action.IActionDescriptor;

/**
 * Permissions of an air conditioner: its screens read no single flag, only whether access is granted, which
 * it is when the device offers any action the app knows (a known property and action clsid).
 */
public class ClimatisationActionPermHolder extends ActionPermHolder {

    @Override
    protected void clearPermissions() {
    }

    @Override
    protected boolean managePermission(IActionDescriptor action) {
        return action.getProp_clsid() != null && action.getAction_clsid() != null;
    }

    @Override
    protected void enableDemoPermissions() {
    }
}
