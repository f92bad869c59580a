/*
 * Maps a push-button remote's actions to seven flags, one per property and action pair it accepts.
 * A nested switch on property, then on action, sets the matching flag and returns at once.
 * clearPermissions resets all seven flags.
 */
package holders.remotecontrol;

import holders.ActionPermHolder;

import model.action.IActionDescriptor;

/**
 * What a push-button remote may send: PUSH and RELEASE on MOTOR_ON_OFF, PUSH on MOTOR_OFF_ON, and
 * PUSH, UP, DOWN and RELEASE on REMOTE_AUX.
 */
public class TelecommandeActionPermHolder extends ActionPermHolder {

    public boolean actionOnOffPushEnable;
    public boolean actionOffOnPushEnable;
    public boolean actionOnOffReleaseEnable;
    public boolean actionAuxPushEnable;
    public boolean actionAuxUpEnable;
    public boolean actionAuxDownEnable;
    public boolean actionAuxReleaseEnable;

    @Override
    protected void clearPermissions() {
        actionOnOffPushEnable = false;
        actionOffOnPushEnable = false;
        actionOnOffReleaseEnable = false;
        actionAuxPushEnable = false;
        actionAuxUpEnable = false;
        actionAuxDownEnable = false;
        actionAuxReleaseEnable = false;
    }

    @Override
    protected boolean managePermission(IActionDescriptor action) {
        // Switching on a null enum throws a NullPointerException, so both clsids are checked
        // first. A null clsid just counts as unknown.
        if (action.getProp_clsid() == null || action.getAction_clsid() == null) {
            return false;
        }
        // Every branch returns straight from the method, so no case falls through. Pairs that are
        // not listed, such as RELEASE on MOTOR_OFF_ON, return false and leave every flag
        // unchanged.
        switch (action.getProp_clsid()) {
            case MOTOR_ON_OFF:
                switch (action.getAction_clsid()) {
                    case PUSH: actionOnOffPushEnable = true; return true;
                    case RELEASE: actionOnOffReleaseEnable = true; return true;
                    default: return false;
                }
            case MOTOR_OFF_ON:
                switch (action.getAction_clsid()) {
                    case PUSH: actionOffOnPushEnable = true; return true;
                    default: return false;
                }
            case REMOTE_AUX:
                switch (action.getAction_clsid()) {
                    case PUSH: actionAuxPushEnable = true; return true;
                    case UP: actionAuxUpEnable = true; return true;
                    case DOWN: actionAuxDownEnable = true; return true;
                    case RELEASE: actionAuxReleaseEnable = true; return true;
                    default: return false;
                }
            default:
                return false;
        }
    }

    /** The demo push button answers to a push and its release. */
    @Override
    protected void enableDemoPermissions() {
        // Sets only the two MOTOR_ON_OFF flags. The other five flags are not touched here, so they
        // keep whatever value they already had.
        actionOnOffPushEnable = true;
        actionOnOffReleaseEnable = true;
    }
}
