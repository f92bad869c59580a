/*
 * Maps the action descriptors of a multiroom player to twelve permission flags. managePermission
 * handles two shapes of descriptor. One has no property id and is matched by its property text
 * through isProperty. The other has a property id and is matched first on the property, then on
 * the action. The method returns true only when it has set a flag. clearPermissions resets every
 * flag, and enableDemoPermissions raises the five playback flags and the mute toggle.
 */
package holders.audiovideo;

import holders.ActionPermHolder;

import model.action.IActionDescriptor;

/**
 * What a Sonos / multiroom player may send: PLAY, PAUSE, STOP, NEXT, PREVIOUS and VOLUME_GROUP
 * with the AV action, ON and OFF on POWER, ON, OFF and TOGGLE on MUTE_GROUP, and TOGGLE on the
 * player's own mute ("MUTE", no DevicePropertyEnum constant).
 */
public class SonosActionPermHolder extends ActionPermHolder {

    public boolean actionPowerOnEnabled;
    public boolean actionPowerOffEnabled;
    public boolean actionVolumeGroupEnabled;
    public boolean actionPlayEnabled;
    public boolean actionPauseEnabled;
    public boolean actionStopEnabled;
    public boolean actionMuteGroupOnEnabled;
    public boolean actionMuteGroupOffEnabled;
    public boolean actionMuteGroupToggleEnabled;
    public boolean actionNextEnabled;
    public boolean actionPreviousEnabled;
    public boolean actionMuteToggleEnabled;

    @Override
    protected void clearPermissions() {
        actionPowerOnEnabled = false;
        actionPowerOffEnabled = false;
        actionVolumeGroupEnabled = false;
        actionPlayEnabled = false;
        actionPauseEnabled = false;
        actionStopEnabled = false;
        actionMuteGroupOnEnabled = false;
        actionMuteGroupOffEnabled = false;
        actionMuteGroupToggleEnabled = false;
        actionNextEnabled = false;
        actionPreviousEnabled = false;
        actionMuteToggleEnabled = false;
    }

    @Override
    protected boolean managePermission(IActionDescriptor action) {
        // Only the action id is required up front. A null property id is handled as a case of its
        // own below, not rejected.
        if (action.getAction_clsid() == null) {
            return false;
        }
        // The player's own mute has no property enum constant, so it can only be recognised by its
        // text. This branch therefore accepts TOGGLE when isProperty matches "MUTE". Any other
        // action with no property id is rejected.
        if (action.getProp_clsid() == null) {
            switch (action.getAction_clsid()) {
                case TOGGLE:
                    if (isProperty(action, "MUTE")) {
                        actionMuteToggleEnabled = true;
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }
        switch (action.getProp_clsid()) {
            // PLAY, PAUSE, STOP, NEXT, PREVIOUS and VOLUME_GROUP all use the AV action. The
            // property id carries the key, so the outer switch decides which flag is set.
            case PLAY:
                switch (action.getAction_clsid()) {
                    case AV: actionPlayEnabled = true; return true;
                    default: return false;
                }
            case PAUSE:
                switch (action.getAction_clsid()) {
                    case AV: actionPauseEnabled = true; return true;
                    default: return false;
                }
            case STOP:
                switch (action.getAction_clsid()) {
                    case AV: actionStopEnabled = true; return true;
                    default: return false;
                }
            case NEXT:
                switch (action.getAction_clsid()) {
                    case AV: actionNextEnabled = true; return true;
                    default: return false;
                }
            case PREVIOUS:
                switch (action.getAction_clsid()) {
                    case AV: actionPreviousEnabled = true; return true;
                    default: return false;
                }
            case VOLUME_GROUP:
                switch (action.getAction_clsid()) {
                    case AV: actionVolumeGroupEnabled = true; return true;
                    default: return false;
                }
            case POWER:
                switch (action.getAction_clsid()) {
                    case ON: actionPowerOnEnabled = true; return true;
                    case OFF: actionPowerOffEnabled = true; return true;
                    default: return false;
                }
            // MUTE_GROUP has three separate flags for on, off and toggle, while the player's own
            // mute has only the toggle flag.
            case MUTE_GROUP:
                switch (action.getAction_clsid()) {
                    case ON: actionMuteGroupOnEnabled = true; return true;
                    case OFF: actionMuteGroupOffEnabled = true; return true;
                    case TOGGLE: actionMuteGroupToggleEnabled = true; return true;
                    default: return false;
                }
            default:
                return false;
        }
    }

    /** The demo player shows its playback controls. */
    @Override
    protected void enableDemoPermissions() {
        // Demo mode leaves the power, volume group and group-mute flags unset.
        actionPlayEnabled = true;
        actionPauseEnabled = true;
        actionStopEnabled = true;
        actionNextEnabled = true;
        actionPreviousEnabled = true;
        actionMuteToggleEnabled = true;
    }
}
