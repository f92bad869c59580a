/*
 * Maps the action descriptors of a group to flags for group-wide GLOBAL_* actions and for older
 * per-device actions, plus the thermostat setpoint bounds. authorizationManagement stores the
 * group's family and then calls the base version. managePermission tries the GLOBAL_* action ids
 * first and sends any other action id to manageDeviceAction, which matches property, then action.
 * enableDemoPermissions reads the stored family, so it depends on authorizationManagement having
 * stored it for the same group. clearPermissions resets every flag to false and all three bounds
 * to NaN.
 */
package holders.group;

import holders.ActionPermHolder;

import model.action.IActionDescriptor;
import model.group.FamilyGroupEnum;
import model.group.GroupDescriptor;

/**
 * What a group screen may send. Recent boxes offer group-wide actions (GLOBAL_*, whatever their
 * property); older ones the device actions the group parser keeps, the "old" flags: the heat
 * modes on ENVIRONMENTTHERMOSTAT_VA_HEATMODE, ON/OFF on DIMMER_SW and TOR_SW, OPEN/CLOSE/UP/DOWN
 * on MOTOR_UD and VALUE on DIMMER_VA_POS, MOTOR_VA_POS and MOTOR_VA_SLAT_ANGLE_180. The
 * setpoint bounds come from the GLOBAL_THERMOSTAT_SETPOINT descriptor (NaN when not given).
 */
public class GroupActionPermHolder extends ActionPermHolder {

    /**
     * The GLOBAL_THERMOSTAT_* flags are set from the action id alone; the property id is never
     * read for them.
     */
    public boolean actionThermostatHotEnabled;
    public boolean actionThermostatColdEnabled;
    public boolean actionThermostatEcoEnabled;
    public boolean actionThermostatFrostEnabled;
    public boolean actionThermostatReducedEnabled;
    public boolean actionThermostatConfortEnabled;
    public boolean actionThermostatOffEnabled;
    public boolean actionThermostatSetTempEnabled;
    /**
     * The old heater flags come from HEATMODE_* actions on ENVIRONMENTTHERMOSTAT_VA_HEATMODE. They
     * are kept apart from the GLOBAL_THERMOSTAT_* flags, so one group can hold both sets.
     */
    public boolean actionOldHeaterComfortEnabled;
    public boolean actionOldHeaterReduceEnabled;
    public boolean actionOldHeaterEcoEnabled;
    public boolean actionOldHeaterFrostEnabled;
    public boolean actionDimmerSetPosEnabled;
    public boolean actionOldDimmerVaPosEnabled;
    public boolean actionMotorSetPosEnabled;
    public boolean actionOldMotorVaPosEnabled;
    public boolean actionOldMotorVaSlatAngle180Enabled;
    public boolean actionMotorOpenEnabled;
    public boolean actionMotorCloseEnabled;
    public boolean actionMotorStopEnabled;
    public boolean actionOldMotorOpenEnabled;
    public boolean actionOldMotorCloseEnabled;
    public boolean actionOldMotorUpEnabled;
    public boolean actionOldMotorDownEnabled;
    public boolean actionLightOnEnabled;
    public boolean actionLightOffEnabled;
    public boolean actionOldDimmerOnEnabled;
    public boolean actionOldDimmerOffEnabled;
    public boolean actionTOROnEnabled;
    public boolean actionTOROffEnabled;
    public boolean actionOldTorOnEnabled;
    public boolean actionOldTorOffEnabled;
    public boolean actionDtAlarmOnEnabled;
    public boolean actionDtAlarmOffEnabled;

    /**
     * These bounds start at NaN and clearPermissions resets them to NaN. Only a
     * GLOBAL_THERMOSTAT_SETPOINT descriptor overwrites them. NaN compares false with every number,
     * so test them with Float.isNaN rather than with comparisons.
     */
    public float setpoint_min = Float.NaN;
    public float setpoint_max = Float.NaN;
    public float setpoint_deft = Float.NaN;

    /** Family of the group last checked, for demo mode. */
    private FamilyGroupEnum family;

    @Override
    public boolean authorizationManagement(GroupDescriptor group, boolean isDemo) {
        // enableDemoPermissions takes no group and reads this field, so the family is stored
        // before the call to super. A null group leaves family null, which matches none of the
        // demo branches.
        family = group != null ? group.getFamily() : null;
        return super.authorizationManagement(group, isDemo);
    }

    @Override
    protected void clearPermissions() {
        actionThermostatHotEnabled = false;
        actionThermostatColdEnabled = false;
        actionThermostatEcoEnabled = false;
        actionThermostatFrostEnabled = false;
        actionThermostatReducedEnabled = false;
        actionThermostatConfortEnabled = false;
        actionThermostatOffEnabled = false;
        actionThermostatSetTempEnabled = false;
        actionOldHeaterComfortEnabled = false;
        actionOldHeaterReduceEnabled = false;
        actionOldHeaterEcoEnabled = false;
        actionOldHeaterFrostEnabled = false;
        actionDimmerSetPosEnabled = false;
        actionOldDimmerVaPosEnabled = false;
        actionMotorSetPosEnabled = false;
        actionOldMotorVaPosEnabled = false;
        actionOldMotorVaSlatAngle180Enabled = false;
        actionMotorOpenEnabled = false;
        actionMotorCloseEnabled = false;
        actionMotorStopEnabled = false;
        actionOldMotorOpenEnabled = false;
        actionOldMotorCloseEnabled = false;
        actionOldMotorUpEnabled = false;
        actionOldMotorDownEnabled = false;
        actionLightOnEnabled = false;
        actionLightOffEnabled = false;
        actionOldDimmerOnEnabled = false;
        actionOldDimmerOffEnabled = false;
        actionTOROnEnabled = false;
        actionTOROffEnabled = false;
        actionOldTorOnEnabled = false;
        actionOldTorOffEnabled = false;
        actionDtAlarmOnEnabled = false;
        actionDtAlarmOffEnabled = false;
        setpoint_min = Float.NaN;
        setpoint_max = Float.NaN;
        setpoint_deft = Float.NaN;
    }

    @Override
    protected boolean managePermission(IActionDescriptor action) {
        // Switching on a null enum throws NullPointerException. manageDeviceAction also switches
        // on the action id and relies on this check having been done here.
        if (action.getAction_clsid() == null) {
            return false;
        }
        switch (action.getAction_clsid()) {
            case GLOBAL_THERMOSTAT_HOT: actionThermostatHotEnabled = true; return true;
            case GLOBAL_THERMOSTAT_COLD: actionThermostatColdEnabled = true; return true;
            case GLOBAL_THERMOSTAT_ECO: actionThermostatEcoEnabled = true; return true;
            case GLOBAL_THERMOSTAT_FROST: actionThermostatFrostEnabled = true; return true;
            case GLOBAL_THERMOSTAT_REDUCED: actionThermostatReducedEnabled = true; return true;
            case GLOBAL_THERMOSTAT_CONFORT: actionThermostatConfortEnabled = true; return true;
            case GLOBAL_THERMOSTAT_OFF: actionThermostatOffEnabled = true; return true;
            // Setpoint is the only action here that carries data: the min, max and default read
            // from the descriptor replace the current values. If several setpoint descriptors
            // arrive, the bounds of the last one are kept.
            case GLOBAL_THERMOSTAT_SETPOINT:
                actionThermostatSetTempEnabled = true;
                setpoint_min = descriptorMin(action);
                setpoint_max = descriptorMax(action);
                setpoint_deft = descriptorDefault(action);
                return true;
            case GLOBAL_DIMMER_SETPOS: actionDimmerSetPosEnabled = true; return true;
            case GLOBAL_MOTOR_SETPOS: actionMotorSetPosEnabled = true; return true;
            case GLOBAL_MOTOR_OPEN: actionMotorOpenEnabled = true; return true;
            case GLOBAL_MOTOR_CLOSE: actionMotorCloseEnabled = true; return true;
            case GLOBAL_MOTOR_STOP: actionMotorStopEnabled = true; return true;
            case GLOBAL_LIGHT_ON: actionLightOnEnabled = true; return true;
            case GLOBAL_LIGHT_OFF: actionLightOffEnabled = true; return true;
            case GLOBAL_TOR_ON: actionTOROnEnabled = true; return true;
            case GLOBAL_TOR_OFF: actionTOROffEnabled = true; return true;
            case GLOBAL_DT_ALARM_ON: actionDtAlarmOnEnabled = true; return true;
            case GLOBAL_DT_ALARM_OFF: actionDtAlarmOffEnabled = true; return true;
            // Every action id outside the GLOBAL_* cases goes to manageDeviceAction. Its result
            // becomes this method's result, so an action it does not know returns false.
            default:
                return manageDeviceAction(action);
        }
    }

    /**
     * Handles the per-device actions that older boxes send for groups. It matches the property id
     * first and then the action id, and sets a flag only for the actions listed under each
     * property.
     */
    private boolean manageDeviceAction(IActionDescriptor action) {
        // This check is needed because the outer switch looked only at the action id. A null
        // property id cannot be switched on and is not recognised.
        if (action.getProp_clsid() == null) {
            return false;
        }
        switch (action.getProp_clsid()) {
            case ENVIRONMENTTHERMOSTAT_VA_HEATMODE:
                switch (action.getAction_clsid()) {
                    case HEATMODE_COMFORT: actionOldHeaterComfortEnabled = true; return true;
                    case HEATMODE_REDUCED: actionOldHeaterReduceEnabled = true; return true;
                    case HEATMODE_ECONOMIC: actionOldHeaterEcoEnabled = true; return true;
                    case HEATMODE_FROST: actionOldHeaterFrostEnabled = true; return true;
                    default: return false;
                }
            case DIMMER_SW:
                switch (action.getAction_clsid()) {
                    case ON: actionOldDimmerOnEnabled = true; return true;
                    case OFF: actionOldDimmerOffEnabled = true; return true;
                    default: return false;
                }
            case TOR_SW:
                switch (action.getAction_clsid()) {
                    case ON: actionOldTorOnEnabled = true; return true;
                    case OFF: actionOldTorOffEnabled = true; return true;
                    default: return false;
                }
            // MOTOR_UD has four separate flags. OPEN is kept apart from UP, and CLOSE from DOWN,
            // so a screen can tell which of them the group was offered.
            case MOTOR_UD:
                switch (action.getAction_clsid()) {
                    case OPEN: actionOldMotorOpenEnabled = true; return true;
                    case CLOSE: actionOldMotorCloseEnabled = true; return true;
                    case UP: actionOldMotorUpEnabled = true; return true;
                    case DOWN: actionOldMotorDownEnabled = true; return true;
                    default: return false;
                }
            // The three VALUE flags differ only by property: DIMMER_VA_POS, MOTOR_VA_POS and
            // MOTOR_VA_SLAT_ANGLE_180 each set their own flag.
            case DIMMER_VA_POS:
                switch (action.getAction_clsid()) {
                    case VALUE: actionOldDimmerVaPosEnabled = true; return true;
                    default: return false;
                }
            case MOTOR_VA_POS:
                switch (action.getAction_clsid()) {
                    case VALUE: actionOldMotorVaPosEnabled = true; return true;
                    default: return false;
                }
            case MOTOR_VA_SLAT_ANGLE_180:
                switch (action.getAction_clsid()) {
                    case VALUE: actionOldMotorVaSlatAngle180Enabled = true; return true;
                    default: return false;
                }
            default:
                return false;
        }
    }

    /**
     * The demo groups answer to ON, OFF and a level: lighting groups get the dimmer commands, on/off
     * groups the TOR ones.
     */
    @Override
    protected void enableDemoPermissions() {
        // LIGHTING and DIMMER groups get dimmer on, off and level. TOR groups get on and off only.
        // Any other family, or a null one, gets no flag.
        if (family == FamilyGroupEnum.LIGHTING || family == FamilyGroupEnum.DIMMER) {
            actionOldDimmerOnEnabled = true;
            actionOldDimmerOffEnabled = true;
            actionOldDimmerVaPosEnabled = true;
        } else if (family == FamilyGroupEnum.TOR) {
            actionOldTorOnEnabled = true;
            actionOldTorOffEnabled = true;
        }
    }
}
