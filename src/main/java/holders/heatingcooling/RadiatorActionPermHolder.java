/*
 * Records which radiator actions the device offers, as one public flag per recognised property and
 * action pair. managePermission sets each flag, and clearPermissions resets them all.
 */
package holders.heatingcooling;

import holders.ActionPermHolder;

import model.action.IActionDescriptor;

/**
 * What an electric radiator may send: ON, OFF or TOGGLE on its TOR_SW output, and ON/OFF of its
 * child lock (RADIATOR_SW_CHILD_LOCK).
 */
public class RadiatorActionPermHolder extends ActionPermHolder {

    public boolean actionLockOnEnabled;
    public boolean actionLockOffEnabled;
    public boolean actionOnEnabled;
    public boolean actionOffEnabled;
    public boolean actionToggleEnabled;

    @Override
    protected void clearPermissions() {
        actionLockOnEnabled = false;
        actionLockOffEnabled = false;
        actionOnEnabled = false;
        actionOffEnabled = false;
        actionToggleEnabled = false;
    }

    @Override
    protected boolean managePermission(IActionDescriptor action) {
        // Both clsids are checked first because a switch over a null enum throws
        // NullPointerException; an action missing either one is not managed.
        if (action.getProp_clsid() == null || action.getAction_clsid() == null) {
            return false;
        }
        switch (action.getProp_clsid()) {
            // TOGGLE counts only on TOR_SW. The child lock has no toggle flag, so a TOGGLE on
            // RADIATOR_SW_CHILD_LOCK returns false.
            case TOR_SW:
                switch (action.getAction_clsid()) {
                    case ON: actionOnEnabled = true; return true;
                    case OFF: actionOffEnabled = true; return true;
                    case TOGGLE: actionToggleEnabled = true; return true;
                    default: return false;
                }
            case RADIATOR_SW_CHILD_LOCK:
                switch (action.getAction_clsid()) {
                    case ON: actionLockOnEnabled = true; return true;
                    case OFF: actionLockOffEnabled = true; return true;
                    default: return false;
                }
            default:
                return false;
        }
    }

    /** The demo radiator answers to ON and OFF. */
    @Override
    protected void enableDemoPermissions() {
        // Toggle and both lock flags stay false in demo mode.
        actionOnEnabled = true;
        actionOffEnabled = true;
    }
}
