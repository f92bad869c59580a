/*
 * Maps the action descriptors of a ventilation unit to twelve permission flags. clearPermissions
 * sets every flag false. managePermission looks first at the property id and then at the action
 * id, and sets at most one flag per call. enableDemoPermissions sets three flags without reading
 * any descriptor. Outside clearPermissions, no code sets a flag back to false, so after a clear a
 * flag stays true once any descriptor has asked for it.
 */
package holders.airtreatment;

import holders.ActionPermHolder;

import model.action.IActionDescriptor;

/**
 * What a ventilation unit may send: its modes (VMC_MODE_AUTO/MANUAL/ECONOMIC/SCHEDULE/OFF with the
 * matching VMCMODE_* action), START and STOP on VMC_SW_START, TOGGLE on TOR_SW, the low and high
 * speeds (SPEED_V0, SPEED_V2 on VMC_SW_SPEED), a speed (SPEED on VMC_VA_CURRENTSPEED) and a
 * ventilation rate (VALUE on VMC_VA_VENTILATION_RATE).
 */
public class VMCActionPermHolder extends ActionPermHolder {

    /**
     * Each of the five VMC_MODE_* properties pairs with exactly one VMCMODE_* action. A mode
     * property that arrives with any other action sets nothing and returns false.
     */
    public boolean actionModeAutoEnabled;
    public boolean actionModeManualEnabled;
    public boolean actionModeEcoEnabled;
    public boolean actionModeScheduleEnabled;
    public boolean actionModeOffEnabled;
    public boolean actionStartEnabled;
    public boolean actionStopEnabled;
    public boolean actionToggleEnabled;
    /**
     * actionSetSpeedEnabled comes from SPEED on VMC_VA_CURRENTSPEED. The low and high flags come
     * from SPEED_V0 and SPEED_V2 on VMC_SW_SPEED, and any other action on that property is not
     * recognised.
     */
    public boolean actionSetSpeedEnabled;
    public boolean actionLowSpeedEnabled;
    public boolean actionHighSpeedEnabled;
    public boolean actionVentilationRateEnabled;

    @Override
    protected void clearPermissions() {
        actionModeAutoEnabled = false;
        actionModeManualEnabled = false;
        actionModeEcoEnabled = false;
        actionModeScheduleEnabled = false;
        actionModeOffEnabled = false;
        actionStartEnabled = false;
        actionStopEnabled = false;
        actionToggleEnabled = false;
        actionSetSpeedEnabled = false;
        actionLowSpeedEnabled = false;
        actionHighSpeedEnabled = false;
        actionVentilationRateEnabled = false;
    }

    @Override
    protected boolean managePermission(IActionDescriptor action) {
        // Both ids are required before the nested switches, since switching on a null enum throws
        // NullPointerException.
        if (action.getProp_clsid() == null || action.getAction_clsid() == null) {
            return false;
        }
        switch (action.getProp_clsid()) {
            case VMC_MODE_AUTO:
                switch (action.getAction_clsid()) {
                    case VMCMODE_AUTO: actionModeAutoEnabled = true; return true;
                    default: return false;
                }
            case VMC_MODE_MANUAL:
                switch (action.getAction_clsid()) {
                    case VMCMODE_MANUAL: actionModeManualEnabled = true; return true;
                    default: return false;
                }
            case VMC_MODE_ECONOMIC:
                switch (action.getAction_clsid()) {
                    case VMCMODE_ECONOMIC: actionModeEcoEnabled = true; return true;
                    default: return false;
                }
            case VMC_MODE_SCHEDULE:
                switch (action.getAction_clsid()) {
                    case VMCMODE_SCHEDULE: actionModeScheduleEnabled = true; return true;
                    default: return false;
                }
            case VMC_MODE_OFF:
                switch (action.getAction_clsid()) {
                    case VMCMODE_OFF: actionModeOffEnabled = true; return true;
                    default: return false;
                }
            case VMC_SW_START:
                switch (action.getAction_clsid()) {
                    case START: actionStartEnabled = true; return true;
                    case STOP: actionStopEnabled = true; return true;
                    default: return false;
                }
            // For this unit, TOR_SW accepts only TOGGLE. An ON or OFF on TOR_SW returns false and
            // sets no flag.
            case TOR_SW:
                switch (action.getAction_clsid()) {
                    case TOGGLE: actionToggleEnabled = true; return true;
                    default: return false;
                }
            case VMC_SW_SPEED:
                switch (action.getAction_clsid()) {
                    case SPEED_V0: actionLowSpeedEnabled = true; return true;
                    case SPEED_V2: actionHighSpeedEnabled = true; return true;
                    default: return false;
                }
            case VMC_VA_CURRENTSPEED:
                switch (action.getAction_clsid()) {
                    case SPEED: actionSetSpeedEnabled = true; return true;
                    default: return false;
                }
            case VMC_VA_VENTILATION_RATE:
                switch (action.getAction_clsid()) {
                    case VALUE: actionVentilationRateEnabled = true; return true;
                    default: return false;
                }
            default:
                return false;
        }
    }

    /** The demo ventilation units answer to START, STOP and a speed. */
    @Override
    protected void enableDemoPermissions() {
        // Demo mode sets only the start, stop and set-speed flags. The mode, toggle, low speed,
        // high speed and ventilation-rate flags are left as they were.
        actionStartEnabled = true;
        actionStopEnabled = true;
        actionSetSpeedEnabled = true;
    }
}
