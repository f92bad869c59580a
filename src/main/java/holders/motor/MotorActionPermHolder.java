/*
 * Collects the commands a motor device accepts into twenty flags, each chosen by pairing the
 * descriptor's property with its action id. managePermission handles one descriptor at a time,
 * sets at most one flag to true and returns whether it did; clearPermissions resets every flag,
 * and enableDemoPermissions switches on a fixed set. The same action id maps to different flags
 * under different properties. For example, OPEN on MOTOR_UD sets actionOpenEnabled, while OPEN on
 * TOR_SW sets actionTOROpenEnabled, so callers can tell which property a command must target.
 */
package holders.motor;

import holders.ActionPermHolder;

import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;

/**
 * What a motor screen (shutter, blind, curtain, gate, door, lock) may send: up/down/open/close on
 * MOTOR_UD, stop on MOTOR_SW_STOP, a position on MOTOR_VA_POS, slat angles, a push on
 * MOTOR_ON_OFF, the lock commands on MOTOR_ON_OFF and the on/off/open/close of a TOR_SW output.
 */
public class MotorActionPermHolder extends ActionPermHolder {

    public boolean actionUpEnabled;
    public boolean actionDownEnabled;
    public boolean actionOpenEnabled;
    public boolean actionCloseEnabled;
    public boolean actionStopEnabled;
    public boolean actionPosEnabled;
    /**
     * Slat angle on MOTOR_VA_SLAT_ANGLE; actionAngle180Enabled is the separate flag for
     * MOTOR_VA_SLAT_ANGLE_180, and both may be true for the same device.
     */
    public boolean actionAngleEnabled;
    public boolean actionAngle180Enabled;
    public boolean actionTOROnEnabled;
    public boolean actionTOROffEnabled;
    public boolean actionTOROpenEnabled;
    public boolean actionTORCloseEnabled;
    public boolean actionOnOffPushEnable;
    /**
     * Stepwise slat tilt: ANGLE_PLUS and ANGLE_MOINS on MOTOR_VA_SLAT_ANGLE_PM.
     */
    public boolean actionPMAnglePlusEnable;
    public boolean actionPMAngleMoinsEnable;
    /**
     * The five lock flags, like actionOnOffPushEnable, are all set from MOTOR_ON_OFF, each by its
     * own action id.
     */
    public boolean actionLockEnable;
    public boolean actionUnlockEnable;
    public boolean actionDefaultUnlockEnable;
    public boolean actionLockReleaseEnable;
    public boolean actionLockDefaultActivationEnable;

    @Override
    protected void clearPermissions() {
        actionUpEnabled = false;
        actionDownEnabled = false;
        actionOpenEnabled = false;
        actionCloseEnabled = false;
        actionStopEnabled = false;
        actionPosEnabled = false;
        actionAngleEnabled = false;
        actionAngle180Enabled = false;
        actionTOROnEnabled = false;
        actionTOROffEnabled = false;
        actionTOROpenEnabled = false;
        actionTORCloseEnabled = false;
        actionOnOffPushEnable = false;
        actionPMAnglePlusEnable = false;
        actionPMAngleMoinsEnable = false;
        actionLockEnable = false;
        actionUnlockEnable = false;
        actionDefaultUnlockEnable = false;
        actionLockReleaseEnable = false;
        actionLockDefaultActivationEnable = false;
    }

    @Override
    protected boolean managePermission(IActionDescriptor action) {
        // The property is read once into a local. A null property or action id returns false
        // before either switch, which would otherwise throw NullPointerException.
        DevicePropertyEnum property = action.getProp_clsid();
        if (property == null || action.getAction_clsid() == null) {
            return false;
        }
        switch (property) {
            // Every inner case returns, so no outer case falls through into the next one; an
            // action id not listed under its property gives false and changes no flag.
            case MOTOR_UD:
                switch (action.getAction_clsid()) {
                    case UP: actionUpEnabled = true; return true;
                    case DOWN: actionDownEnabled = true; return true;
                    case OPEN: actionOpenEnabled = true; return true;
                    case CLOSE: actionCloseEnabled = true; return true;
                    default: return false;
                }
            case MOTOR_SW_STOP:
                switch (action.getAction_clsid()) {
                    case STOP: actionStopEnabled = true; return true;
                    default: return false;
                }
            case MOTOR_VA_POS:
                switch (action.getAction_clsid()) {
                    // VALUE means a different setting under each property: a position here, and a
                    // slat angle under the two angle properties.
                    case VALUE: actionPosEnabled = true; return true;
                    default: return false;
                }
            case MOTOR_VA_SLAT_ANGLE:
                switch (action.getAction_clsid()) {
                    case VALUE: actionAngleEnabled = true; return true;
                    default: return false;
                }
            case MOTOR_VA_SLAT_ANGLE_180:
                switch (action.getAction_clsid()) {
                    case VALUE: actionAngle180Enabled = true; return true;
                    default: return false;
                }
            case MOTOR_VA_SLAT_ANGLE_PM:
                switch (action.getAction_clsid()) {
                    case ANGLE_PLUS: actionPMAnglePlusEnable = true; return true;
                    case ANGLE_MOINS: actionPMAngleMoinsEnable = true; return true;
                    default: return false;
                }
            case MOTOR_ON_OFF:
                switch (action.getAction_clsid()) {
                    case PUSH: actionOnOffPushEnable = true; return true;
                    case LOCK: actionLockEnable = true; return true;
                    case UNLOCK: actionUnlockEnable = true; return true;
                    case DEFAULT_UNLOCK: actionDefaultUnlockEnable = true; return true;
                    case LOCK_RELEASE: actionLockReleaseEnable = true; return true;
                    case LOCK_DEFAULT_ACTIVATION: actionLockDefaultActivationEnable = true; return true;
                    default: return false;
                }
            // TOR_SW commands get their own TOR flags rather than the MOTOR_UD open/close ones,
            // and TOGGLE is not accepted here.
            case TOR_SW:
                switch (action.getAction_clsid()) {
                    case ON: actionTOROnEnabled = true; return true;
                    case OFF: actionTOROffEnabled = true; return true;
                    case OPEN: actionTOROpenEnabled = true; return true;
                    case CLOSE: actionTORCloseEnabled = true; return true;
                    default: return false;
                }
            default:
                return false;
        }
    }

    /**
     * The demo motors answer to up/down/open/close (MOTOR_UD), a position and a slat angle; stop
     * is shown as well. Push, TOR and lock stay off: they would replace the position controls.
     */
    @Override
    protected void enableDemoPermissions() {
        // The 180° angle and the plus/minus slat steps are not enabled either; only the seven
        // flags set here change.
        actionUpEnabled = true;
        actionDownEnabled = true;
        actionOpenEnabled = true;
        actionCloseEnabled = true;
        actionStopEnabled = true;
        actionPosEnabled = true;
        actionAngleEnabled = true;
    }
}
