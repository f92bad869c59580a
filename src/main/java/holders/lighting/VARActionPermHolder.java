/*
 * Keeps four flags for the commands a dimmer accepts, split by property: switching commands come
 * from DIMMER_SW and the level from DIMMER_VA_POS. managePermission sets flags to true one
 * descriptor at a time, and clearPermissions resets them all.
 */
package holders.lighting;

import holders.ActionPermHolder;

import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;

/**
 * What a dimmer may send: ON, OFF or TOGGLE on DIMMER_SW, a level (VALUE) on DIMMER_VA_POS.
 */
public class VARActionPermHolder extends ActionPermHolder {

    public boolean actionToggleEnabled;
    public boolean actionOnEnabled;
    public boolean actionOffEnabled;
    public boolean actionValueEnabled;

    @Override
    protected void clearPermissions() {
        actionToggleEnabled = false;
        actionOnEnabled = false;
        actionOffEnabled = false;
        actionValueEnabled = false;
    }

    @Override
    protected boolean managePermission(IActionDescriptor action) {
        // Both ids are null-checked because switching on a null enum throws NullPointerException.
        if (action.getProp_clsid() == null || action.getAction_clsid() == null) {
            return false;
        }
        switch (action.getProp_clsid()) {
            case DIMMER_SW:
                switch (action.getAction_clsid()) {
                    // ON, OFF or TOGGLE arriving on DIMMER_VA_POS, or VALUE on DIMMER_SW, matches
                    // no inner case and returns false, so the property decides which flag an
                    // action may set.
                    case TOGGLE: actionToggleEnabled = true; return true;
                    case ON: actionOnEnabled = true; return true;
                    case OFF: actionOffEnabled = true; return true;
                    default: return false;
                }
            case DIMMER_VA_POS:
                switch (action.getAction_clsid()) {
                    case VALUE: actionValueEnabled = true; return true;
                    default: return false;
                }
            default:
                return false;
        }
    }

    /** The demo dimmers answer to ON, OFF and a level. */
    @Override
    protected void enableDemoPermissions() {
        actionToggleEnabled = true;
        actionOnEnabled = true;
        actionOffEnabled = true;
        actionValueEnabled = true;
    }
}
