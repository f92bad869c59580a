/*
 * Turns the action descriptors of a media-centre remote into one flag per key, plus touchEnabled.
 * managePermission rejects anything that is not an AV action. It then tests the property text
 * against each key name in turn through isProperty and sets the flag of the first match.
 * touchEnabled is raised along with any key flag, so it tells whether at least one key is offered.
 * clearPermissions resets all twenty-two flags, and enableDemoPermissions sets them all.
 */
package holders.audiovideo;

import holders.ActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;

/**
 * What a media-centre remote (XBMC, Plex) may send: one AV action per key, the key being the
 * action's property ("CLSID-DEVC-PROP-" + SELECT, LEFT, RIGHT, UP, DOWN, PLAY, PAUSE, STOP, BACK,
 * PREVIOUS, REWIND, FORWARD, NEXT, HOME, REVERSE, TV, VIDEO, MUSIC, PICTURES, INFO, MENU), the same
 * texts the remote's keys carry as tags. touchEnabled: at least one key is offered.
 */
public class XBMCActionPermHolder extends ActionPermHolder {

    public boolean actionSelectEnabled;
    public boolean actionLeftEnabled;
    public boolean actionRightEnabled;
    public boolean actionUpEnabled;
    public boolean actionDownEnabled;
    public boolean actionPlayEnabled;
    public boolean actionPauseEnabled;
    public boolean actionStopEnabled;
    public boolean actionBackEnabled;
    public boolean actionPrevEnabled;
    public boolean actionRewindEnabled;
    public boolean actionForwardEnabled;
    public boolean actionNextEnabled;
    public boolean actionHomeEnabled;
    /**
     * touchEnabled is not a key of its own. managePermission and enableDemoPermissions set it
     * together with key flags, and clearPermissions resets it with them.
     */
    public boolean touchEnabled;
    public boolean actionReverseEnabled;
    public boolean actionTvEnabled;
    public boolean actionVideoEnabled;
    public boolean actionMusicEnabled;
    public boolean actionPicturesEnabled;
    public boolean actionInfoEnabled;
    public boolean actionMenuEnabled;

    @Override
    protected void clearPermissions() {
        actionSelectEnabled = false;
        actionLeftEnabled = false;
        actionRightEnabled = false;
        actionUpEnabled = false;
        actionDownEnabled = false;
        actionPlayEnabled = false;
        actionPauseEnabled = false;
        actionStopEnabled = false;
        actionBackEnabled = false;
        actionPrevEnabled = false;
        actionRewindEnabled = false;
        actionForwardEnabled = false;
        actionNextEnabled = false;
        actionHomeEnabled = false;
        touchEnabled = false;
        actionReverseEnabled = false;
        actionTvEnabled = false;
        actionVideoEnabled = false;
        actionMusicEnabled = false;
        actionPicturesEnabled = false;
        actionInfoEnabled = false;
        actionMenuEnabled = false;
    }

    @Override
    protected boolean managePermission(IActionDescriptor action) {
        // The != comparison also rejects a null action id, so no separate null check is needed
        // before the property tests.
        if (action.getAction_clsid() != DeviceActionEnum.AV) {
            return false;
        }
        // known starts true and only the final else clears it, so it is true exactly when one
        // branch of the chain matched. For example, property "PLAY" sets actionPlayEnabled and
        // leaves known true, so touchEnabled is set and true is returned. A property matching no
        // key name reaches the else and returns false, with no flag changed.
        boolean known = true;
        // The else-if chain stops at the first name that isProperty accepts, so each call sets at
        // most one key flag.
        if (isProperty(action, "SELECT")) actionSelectEnabled = true;
        else if (isProperty(action, "LEFT")) actionLeftEnabled = true;
        else if (isProperty(action, "RIGHT")) actionRightEnabled = true;
        else if (isProperty(action, "UP")) actionUpEnabled = true;
        else if (isProperty(action, "DOWN")) actionDownEnabled = true;
        else if (isProperty(action, "PLAY")) actionPlayEnabled = true;
        else if (isProperty(action, "PAUSE")) actionPauseEnabled = true;
        else if (isProperty(action, "STOP")) actionStopEnabled = true;
        else if (isProperty(action, "BACK")) actionBackEnabled = true;
        else if (isProperty(action, "PREVIOUS")) actionPrevEnabled = true;
        else if (isProperty(action, "REWIND")) actionRewindEnabled = true;
        else if (isProperty(action, "FORWARD")) actionForwardEnabled = true;
        else if (isProperty(action, "NEXT")) actionNextEnabled = true;
        else if (isProperty(action, "HOME")) actionHomeEnabled = true;
        else if (isProperty(action, "REVERSE")) actionReverseEnabled = true;
        else if (isProperty(action, "TV")) actionTvEnabled = true;
        else if (isProperty(action, "VIDEO")) actionVideoEnabled = true;
        else if (isProperty(action, "MUSIC")) actionMusicEnabled = true;
        else if (isProperty(action, "PICTURES")) actionPicturesEnabled = true;
        else if (isProperty(action, "INFO")) actionInfoEnabled = true;
        else if (isProperty(action, "MENU")) actionMenuEnabled = true;
        else known = false;
        // Only a recognised key raises touchEnabled. A non-AV action or an unknown key leaves
        // touchEnabled as it was.
        if (known) {
            touchEnabled = true;
        }
        return known;
    }

    /** The demo media players show every key. */
    @Override
    protected void enableDemoPermissions() {
        actionSelectEnabled = true;
        actionLeftEnabled = true;
        actionRightEnabled = true;
        actionUpEnabled = true;
        actionDownEnabled = true;
        actionPlayEnabled = true;
        actionPauseEnabled = true;
        actionStopEnabled = true;
        actionBackEnabled = true;
        actionPrevEnabled = true;
        actionRewindEnabled = true;
        actionForwardEnabled = true;
        actionNextEnabled = true;
        actionHomeEnabled = true;
        // In demo mode touchEnabled is set directly, together with every key flag.
        touchEnabled = true;
        actionReverseEnabled = true;
        actionTvEnabled = true;
        actionVideoEnabled = true;
        actionMusicEnabled = true;
        actionPicturesEnabled = true;
        actionInfoEnabled = true;
        actionMenuEnabled = true;
    }
}
