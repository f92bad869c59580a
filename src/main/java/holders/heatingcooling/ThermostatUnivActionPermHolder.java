/*
 * Records which setpoint commands a universal thermostat accepts, as two flags: managePermission
 * sets one flag per matching action descriptor, clearPermissions resets both, and
 * enableDemoPermissions sets a fixed subset.
 */
package holders.heatingcooling;

import holders.ActionPermHolder;

import model.action.IActionDescriptor;

/**
 * What a universal thermostat may send: its heating setpoint (VALUE on
 * ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTLOW, the low bound of the comfort band) and its cooling
 * setpoint (VALUE on ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTHIGH).
 */
public class ThermostatUnivActionPermHolder extends ActionPermHolder {

    public boolean actionSetpointCoolingValueEnabled;
    public boolean actionSetpointHeatingValueEnabled;

    @Override
    protected void clearPermissions() {
        actionSetpointCoolingValueEnabled = false;
        actionSetpointHeatingValueEnabled = false;
    }

    @Override
    protected boolean managePermission(IActionDescriptor action) {
        // Both ids are checked first because a switch on a null enum throws NullPointerException,
        // so such a descriptor is just reported as not handled.
        if (action.getProp_clsid() == null || action.getAction_clsid() == null) {
            return false;
        }
        switch (action.getProp_clsid()) {
            case ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTLOW:
                switch (action.getAction_clsid()) {
                    // Each inner case returns, so control never falls through into the next outer
                    // case; the return value tells whether this descriptor set a flag.
                    case VALUE: actionSetpointHeatingValueEnabled = true; return true;
                    default: return false;
                }
            case ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTHIGH:
                switch (action.getAction_clsid()) {
                    case VALUE: actionSetpointCoolingValueEnabled = true; return true;
                    default: return false;
                }
            default:
                return false;
        }
    }

    @Override
    protected void enableDemoPermissions() {
        // Only the heating flag is set here; the cooling flag keeps its current value.
        actionSetpointHeatingValueEnabled = true;
    }
}
