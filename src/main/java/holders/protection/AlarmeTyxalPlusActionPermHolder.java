package holders.protection;

import holders.ActionPermHolder;

import model.action.IActionDescriptor;

/**
 * What a Tyxal+ alarm may send, each with the code typed on its keypad: full arming, stop and
 * maintenance (ALARM_FULL_ARMING, ALARM_STOP, ALARM_MAINTENANCE on ALARM_OPERATING_MODE), a zone's
 * arming and disarming (ALARM_ZONE_ENABLE, ALARM_ZONE_DISABLE on ALARM_ZONE_SW), and the event
 * acknowledgement. The keypad (actionEnableEnabled) works when any of them is offered.
 */
public class AlarmeTyxalPlusActionPermHolder extends ActionPermHolder {

    public boolean actionModeFullArmingEnable;
    public boolean actionModeStopEnable;
    public boolean actionModeMaintenanceEnable;
    public boolean actionZoneEnableEnable;
    public boolean actionZoneDisableEnable;
    public boolean actionEnableEnabled;

    @Override
    protected void clearPermissions() {
        actionModeFullArmingEnable = false;
        actionModeStopEnable = false;
        actionModeMaintenanceEnable = false;
        actionZoneEnableEnable = false;
        actionZoneDisableEnable = false;
        actionEnableEnabled = false;
    }

    @Override
    protected boolean managePermission(IActionDescriptor action) {
        if (action.getProp_clsid() == null || action.getAction_clsid() == null) {
            return false;
        }
        boolean known = false;
        switch (action.getProp_clsid()) {
            case ALARM_OPERATING_MODE:
                switch (action.getAction_clsid()) {
                    case ALARM_FULL_ARMING: actionModeFullArmingEnable = true; known = true; break;
                    case ALARM_STOP: actionModeStopEnable = true; known = true; break;
                    case ALARM_MAINTENANCE: actionModeMaintenanceEnable = true; known = true; break;
                    default: break;
                }
                break;
            case ALARM_ZONE_SW:
                switch (action.getAction_clsid()) {
                    case ALARM_ZONE_ENABLE: actionZoneEnableEnable = true; known = true; break;
                    case ALARM_ZONE_DISABLE: actionZoneDisableEnable = true; known = true; break;
                    default: break;
                }
                break;
            case ALARM_ACKNOWLEDGE_EVENTS:
                switch (action.getAction_clsid()) {
                    case ALARM_ACKNOWLEDGE_EVENTS: known = true; break;
                    default: break;
                }
                break;
            default:
                break;
        }
        if (known) {
            actionEnableEnabled = true;
        }
        return known;
    }

    /** The demo alarm answers to every mode and zone command. */
    @Override
    protected void enableDemoPermissions() {
        actionModeFullArmingEnable = true;
        actionModeStopEnable = true;
        actionModeMaintenanceEnable = true;
        actionZoneEnableEnable = true;
        actionZoneDisableEnable = true;
        actionEnableEnabled = true;
    }
}
