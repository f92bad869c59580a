/*
 * Turns each action descriptor of a hygrostat into one of three permission flags. clearPermissions
 * resets the flags, managePermission sets the one flag that matches a property and action pair,
 * and enableDemoPermissions raises all three without reading any descriptor. managePermission
 * returns true only when it has set a flag, so a caller can tell a recognised action from one that
 * is ignored.
 */
package holders.airtreatment;

import holders.ActionPermHolder;

import model.action.IActionDescriptor;

/**
 * What a hygrostat may send: ON and OFF on TOR_SW (its lock) and a humidity setpoint (VALUE on
 * HYGROSTAT_VA_CONSIGNE).
 */
public class HygrostatActionPermHolder extends ActionPermHolder {

    public boolean actionOnEnabled;
    public boolean actionOffEnabled;
    public boolean actionValueEnabled;

    @Override
    protected void clearPermissions() {
        actionOnEnabled = false;
        actionOffEnabled = false;
        actionValueEnabled = false;
    }

    @Override
    protected boolean managePermission(IActionDescriptor action) {
        // Both ids must be present before switching, because a switch on a null enum throws
        // NullPointerException. An action that lacks either id is simply not recognised.
        if (action.getProp_clsid() == null || action.getAction_clsid() == null) {
            return false;
        }
        switch (action.getProp_clsid()) {
            case TOR_SW:
                switch (action.getAction_clsid()) {
                    case ON: actionOnEnabled = true; return true;
                    case OFF: actionOffEnabled = true; return true;
                    default: return false;
                }
            case HYGROSTAT_VA_CONSIGNE:
                switch (action.getAction_clsid()) {
                    case VALUE: actionValueEnabled = true; return true;
                    default: return false;
                }
            default:
                return false;
        }
    }

    /** The demo hygrostat answers to ON, OFF and a setpoint. */
    @Override
    protected void enableDemoPermissions() {
        actionOnEnabled = true;
        actionOffEnabled = true;
        actionValueEnabled = true;
    }
}
