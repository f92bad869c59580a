/*
 * Records which universal-remote keys the box offers, one public flag per key plus touchEnabled.
 * The screens read these flags after the permission pass. clearPermissions turns every flag off.
 * managePermission turns on at most one key flag per action and never turns any back off, so flags
 * build up across the actions until the next clear. enableDemoPermissions turns all of them on at
 * once.
 */
package holders.remotecontrol;

import holders.ActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;

/**
 * What a universal remote may send: one AV action per key, the key being the action's property
 * ("CLSID-DEVC-PROP-" + PLAY, PAUSE, STOP, SKIP-UP, SKIP-DOWN, POWER, VOLUME-UP, VOLUME-DOWN,
 * CHANNEL-UP, CHANNEL-DOWN, MUTE, ZONE-UP, ZONE-DOWN), the texts its keys carry.
 * touchEnabled: at least one key is offered.
 */
public class RemoteUniverselActionPermHolder extends ActionPermHolder {

    public boolean actionPlayEnabled;
    public boolean actionPauseEnabled;
    public boolean actionStopEnabled;
    public boolean actionSkipUpEnabled;
    public boolean actionSkipDownEnabled;
    public boolean actionPowerEnabled;
    public boolean actionVolumeUpEnabled;
    public boolean actionVolumeDownEnabled;
    public boolean actionChannelUpEnabled;
    public boolean actionChannelDownEnabled;
    public boolean actionMuteEnabled;
    public boolean actionZoneUpEnabled;
    public boolean actionZoneDownEnabled;
    public boolean touchEnabled;

    @Override
    protected void clearPermissions() {
        actionPlayEnabled = false;
        actionPauseEnabled = false;
        actionStopEnabled = false;
        actionSkipUpEnabled = false;
        actionSkipDownEnabled = false;
        actionPowerEnabled = false;
        actionVolumeUpEnabled = false;
        actionVolumeDownEnabled = false;
        actionChannelUpEnabled = false;
        actionChannelDownEnabled = false;
        actionMuteEnabled = false;
        actionZoneUpEnabled = false;
        actionZoneDownEnabled = false;
        touchEnabled = false;
    }

    @Override
    protected boolean managePermission(IActionDescriptor action) {
        // Only AV actions can light a key. A null action_clsid also fails this test, so the method
        // returns false before any property is looked at.
        if (action.getAction_clsid() != DeviceActionEnum.AV) {
            return false;
        }
        // known starts true and only the final else sets it false. The else-if chain stops at the
        // first matching property, so one action turns on one flag. For example, an AV action on
        // VOLUME-UP fails the first six tests, sets actionVolumeUpEnabled, and returns true. An AV
        // action on any other property changes nothing and returns false.
        boolean known = true;
        if (isProperty(action, "PLAY")) actionPlayEnabled = true;
        else if (isProperty(action, "PAUSE")) actionPauseEnabled = true;
        else if (isProperty(action, "STOP")) actionStopEnabled = true;
        else if (isProperty(action, "SKIP-UP")) actionSkipUpEnabled = true;
        else if (isProperty(action, "SKIP-DOWN")) actionSkipDownEnabled = true;
        else if (isProperty(action, "POWER")) actionPowerEnabled = true;
        else if (isProperty(action, "VOLUME-UP")) actionVolumeUpEnabled = true;
        else if (isProperty(action, "VOLUME-DOWN")) actionVolumeDownEnabled = true;
        else if (isProperty(action, "CHANNEL-UP")) actionChannelUpEnabled = true;
        else if (isProperty(action, "CHANNEL-DOWN")) actionChannelDownEnabled = true;
        else if (isProperty(action, "MUTE")) actionMuteEnabled = true;
        else if (isProperty(action, "ZONE-UP")) actionZoneUpEnabled = true;
        else if (isProperty(action, "ZONE-DOWN")) actionZoneDownEnabled = true;
        else known = false;
        // touchEnabled follows the key flags and is only ever set here. An AV action with an
        // unknown property therefore leaves it as it was.
        if (known) {
            touchEnabled = true;
        }
        return known;
    }

    /** The demo remote shows every key. */
    @Override
    protected void enableDemoPermissions() {
        actionPlayEnabled = true;
        actionPauseEnabled = true;
        actionStopEnabled = true;
        actionSkipUpEnabled = true;
        actionSkipDownEnabled = true;
        actionPowerEnabled = true;
        actionVolumeUpEnabled = true;
        actionVolumeDownEnabled = true;
        actionChannelUpEnabled = true;
        actionChannelDownEnabled = true;
        actionMuteEnabled = true;
        actionZoneUpEnabled = true;
        actionZoneDownEnabled = true;
        touchEnabled = true;
    }
}
