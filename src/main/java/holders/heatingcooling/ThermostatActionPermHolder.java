/*
 * Turns each action a thermostat offers into a public flag through managePermission, and for
 * setpoint actions also into the bounds the screens use. clearPermissions puts every flag back to
 * false and every bound back to NaN. Each managePermission call handles one property and action
 * pair and returns whether it was recognised. completePermissions then corrects the Netatmo flags
 * from the whole set, because a frost, manual or off action on its own does not show which kind of
 * thermostat it is.
 */
package holders.heatingcooling;

import holders.ActionPermHolder;

import model.action.IActionDescriptor;

/**
 * What a room thermostat screen (KNX, X3D, Synco, Nest, Z-Wave, Netatmo, BTicino) may send, all on
 * the ENVIRONMENTTHERMOSTAT_* properties:
 * <ul>
 * <li>setpoints (VALUE) on GENERALCONST, COMFORTCONST, CONFORTCONSTHIGH, CONFORTCONSTLOW, and
 * HEATMODE_MANUAL on MANUALCONST; their descriptors give the bounds: min/max from the general,
 * comfort or manual setpoint, min_high/max_high and min_low/max_low from the high and low ones
 * (NaN when not given, the screens then keep 5-28 °C);</li>
 * <li>the KNX heat modes on VA_HEATMODE: HEATMODE_COMFORT, HEATMODE_REDUCED, HEATMODE_ECONOMIC and
 * HEATMODE_FROST (actionHM*Enabled);</li>
 * <li>HVAC modes (WARMMODE, COOLMODE, OFF, WARM_AND_COOL_MODE on VA_HVAC_MODE), home/away
 * (HOME_MODE, AWAY_MODE on VA_AWAY_MODE), STOP (OFF), the 6- and 3-position setpoints and the
 * heating/cooling authorisations;</li>
 * <li>the Netatmo heat modes on VA_HEATMODE: away (AWAY_MODE), frost (HEATMODE_FROST), manual
 * (HEATMODE_MANUAL), off (OFF) and program ("HEATMODE-PROGRAM", no DeviceActionEnum constant).
 * They count only on a thermostat that offers away or program, which plain heat-mode thermostats
 * do not: the list row takes any of them as "this is a Netatmo".</li>
 * </ul>
 */
public class ThermostatActionPermHolder extends ActionPermHolder {

    /**
     * This is matched case-insensitively against the action's cdata, because the program heat mode
     * has no DeviceActionEnum constant to switch on.
     */
    private static final String ACTION_HEATMODE_PROGRAM = "CLSID-ACTION-HEATMODE-PROGRAM";

    /**
     * These are primitive floats where NaN means that no bound was given. Test them with
     * Float.isNaN, since NaN compares unequal to everything, itself included.
     */
    public float min = Float.NaN;
    public float max = Float.NaN;
    public float min_low = Float.NaN;
    public float max_low = Float.NaN;
    public float min_high = Float.NaN;
    public float max_high = Float.NaN;

    /**
     * There is one flag per recognised property and action pair. Each stays false until
     * managePermission meets that pair, and completePermissions may clear the Netatmo frost,
     * manual and off flags again.
     */
    public boolean actionHvacWarmModeEnabled;
    public boolean actionHvacCoolModeEnabled;
    public boolean actionHvacOffModeEnabled;
    public boolean actionHvacWarmNCoolModeEnabled;
    public boolean actionHomeModeEnabled;
    public boolean actionAwayModeEnabled;
    public boolean actionGeneralConstEnabled;
    public boolean actionConfortConstEnabled;
    public boolean actionConfortConstHighEnabled;
    public boolean actionConfortConstLowEnabled;
    public boolean actionSetPoint6PosComfortEnabled;
    public boolean actionSetPoint6PosReducedEnabled;
    public boolean actionSetPoint6PosAntiFrostEnabled;
    public boolean actionSetPoint6PosStopEnabled;
    public boolean actionSetPoint3PosAutoEnabled;
    public boolean actionSetPoint3PosAntiFrostEnabled;
    public boolean actionSetPoint3PosStopEnabled;
    public boolean actionPowerStopEnabled;
    /**
     * The Auth4Pos flags come from the single four-position VA_AUTH_4POS property; the AuthHeat
     * and AuthCool flags come from the separate SW_AUTH_HEAT and SW_AUTH_COOL switches.
     */
    public boolean actionAuth4PosRevokedEnabled;
    public boolean actionAuth4PosHeatingEnabled;
    public boolean actionAuth4PosCoolingEnabled;
    public boolean actionAuthHeatRevokedEnabled;
    public boolean actionAuthHeatHeatingEnabled;
    public boolean actionAuthCoolRevokedEnabled;
    public boolean actionAuthCoolCoolingEnabled;
    public boolean actionHMManualEnabled;
    public boolean actionHMComfortEnabled;
    public boolean actionHMReducedEnabled;
    public boolean actionHMEcoEnabled;
    public boolean actionHMFrostEnabled;
    public boolean actionNetatmoHeatModeAwayEnabled;
    public boolean actionNetatmoHeatModeFrostEnabled;
    public boolean actionNetatmoHeatModeManualEnabled;
    public boolean actionNetatmoHeatModeOffEnabled;
    public boolean actionNetatmoHeatModeProgramEnabled;

    /**
     * This decision needs the flags of every action, so it only gives the right result once all
     * actions have gone through managePermission. Example: a KNX thermostat offering
     * HEATMODE_FROST and HEATMODE_COMFORT on VA_HEATMODE, but neither away nor program, ends with
     * actionHMFrostEnabled true and actionNetatmoHeatModeFrostEnabled false.
     */
    @Override
    protected void completePermissions() {
        if (!actionNetatmoHeatModeAwayEnabled && !actionNetatmoHeatModeProgramEnabled) {
            actionNetatmoHeatModeFrostEnabled = false;
            actionNetatmoHeatModeManualEnabled = false;
            actionNetatmoHeatModeOffEnabled = false;
        }
    }

    @Override
    protected void clearPermissions() {
        // The bounds go back to NaN, not zero, so readBounds treats them as unset again.
        min = Float.NaN;
        max = Float.NaN;
        min_low = Float.NaN;
        max_low = Float.NaN;
        min_high = Float.NaN;
        max_high = Float.NaN;
        actionHvacWarmModeEnabled = false;
        actionHvacCoolModeEnabled = false;
        actionHvacOffModeEnabled = false;
        actionHvacWarmNCoolModeEnabled = false;
        actionHomeModeEnabled = false;
        actionAwayModeEnabled = false;
        actionGeneralConstEnabled = false;
        actionConfortConstEnabled = false;
        actionConfortConstHighEnabled = false;
        actionConfortConstLowEnabled = false;
        actionSetPoint6PosComfortEnabled = false;
        actionSetPoint6PosReducedEnabled = false;
        actionSetPoint6PosAntiFrostEnabled = false;
        actionSetPoint6PosStopEnabled = false;
        actionSetPoint3PosAutoEnabled = false;
        actionSetPoint3PosAntiFrostEnabled = false;
        actionSetPoint3PosStopEnabled = false;
        actionPowerStopEnabled = false;
        actionAuth4PosRevokedEnabled = false;
        actionAuth4PosHeatingEnabled = false;
        actionAuth4PosCoolingEnabled = false;
        actionAuthHeatRevokedEnabled = false;
        actionAuthHeatHeatingEnabled = false;
        actionAuthCoolRevokedEnabled = false;
        actionAuthCoolCoolingEnabled = false;
        actionHMManualEnabled = false;
        actionHMComfortEnabled = false;
        actionHMReducedEnabled = false;
        actionHMEcoEnabled = false;
        actionHMFrostEnabled = false;
        actionNetatmoHeatModeAwayEnabled = false;
        actionNetatmoHeatModeFrostEnabled = false;
        actionNetatmoHeatModeManualEnabled = false;
        actionNetatmoHeatModeOffEnabled = false;
        actionNetatmoHeatModeProgramEnabled = false;
    }

    @Override
    protected boolean managePermission(IActionDescriptor action) {
        // A switch over a null enum throws NullPointerException, so a missing property is rejected
        // here, and a missing action clsid is handled separately before the main switch.
        if (action.getProp_clsid() == null) {
            return false;
        }
        // An action with a null action clsid can still be the program heat mode, recognised only
        // by its cdata text; on any other property such an action is not managed.
        if (action.getAction_clsid() == null) {
            switch (action.getProp_clsid()) {
                case ENVIRONMENTTHERMOSTAT_VA_HEATMODE:
                    if (ACTION_HEATMODE_PROGRAM.equalsIgnoreCase(action.getAction_clsid_cdata())) {
                        actionNetatmoHeatModeProgramEnabled = true;
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }
        switch (action.getProp_clsid()) {
            case ENVIRONMENTTHERMOSTAT_VA_GENERALCONST:
                switch (action.getAction_clsid()) {
                    // The general, comfort and manual setpoints share min and max through
                    // readBounds, so only the first of them that gives bounds sets them.
                    case VALUE: actionGeneralConstEnabled = true; readBounds(action); return true;
                    default: return false;
                }
            case ENVIRONMENTTHERMOSTAT_VA_COMFORTCONST:
                switch (action.getAction_clsid()) {
                    case VALUE: actionConfortConstEnabled = true; readBounds(action); return true;
                    default: return false;
                }
            case ENVIRONMENTTHERMOSTAT_VA_MANUALCONST:
                switch (action.getAction_clsid()) {
                    case HEATMODE_MANUAL: actionHMManualEnabled = true; readBounds(action); return true;
                    default: return false;
                }
            // The high and low setpoints write their own bounds directly, with no first-wins
            // guard, so a later descriptor for the same property replaces earlier bounds.
            case ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTHIGH:
                switch (action.getAction_clsid()) {
                    case VALUE:
                        actionConfortConstHighEnabled = true;
                        min_high = descriptorMin(action);
                        max_high = descriptorMax(action);
                        return true;
                    default: return false;
                }
            case ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTLOW:
                switch (action.getAction_clsid()) {
                    case VALUE:
                        actionConfortConstLowEnabled = true;
                        min_low = descriptorMin(action);
                        max_low = descriptorMax(action);
                        return true;
                    default: return false;
                }
            case ENVIRONMENTTHERMOSTAT_VA_HVAC_MODE:
                switch (action.getAction_clsid()) {
                    case WARMMODE: actionHvacWarmModeEnabled = true; return true;
                    case COOLMODE: actionHvacCoolModeEnabled = true; return true;
                    case OFF: actionHvacOffModeEnabled = true; return true;
                    case WARM_AND_COOL_MODE: actionHvacWarmNCoolModeEnabled = true; return true;
                    default: return false;
                }
            // AWAY_MODE here, on VA_AWAY_MODE, is the home/away switch; the same action on
            // VA_HEATMODE below sets the Netatmo away flag instead.
            case ENVIRONMENTTHERMOSTAT_VA_AWAY_MODE:
                switch (action.getAction_clsid()) {
                    case HOME_MODE: actionHomeModeEnabled = true; return true;
                    case AWAY_MODE: actionAwayModeEnabled = true; return true;
                    default: return false;
                }
            // STOP accepts only OFF, which becomes actionPowerStopEnabled. This is separate from
            // the HVAC off on VA_HVAC_MODE and the Netatmo off on VA_HEATMODE.
            case ENVIRONMENTTHERMOSTAT_STOP:
                switch (action.getAction_clsid()) {
                    case OFF: actionPowerStopEnabled = true; return true;
                    default: return false;
                }
            case ENVIRONMENTTHERMOSTAT_VA_SETPOINT_6POS:
                switch (action.getAction_clsid()) {
                    case SETPOINT_6POS_COMFORT: actionSetPoint6PosComfortEnabled = true; return true;
                    case SETPOINT_6POS_REDUCED: actionSetPoint6PosReducedEnabled = true; return true;
                    case SETPOINT_6POS_ANTI_FROST: actionSetPoint6PosAntiFrostEnabled = true; return true;
                    case SETPOINT_6POS_STOP: actionSetPoint6PosStopEnabled = true; return true;
                    default: return false;
                }
            case ENVIRONMENTTHERMOSTAT_VA_SETPOINT_3POS:
                switch (action.getAction_clsid()) {
                    case SETPOINT_3POS_AUTO: actionSetPoint3PosAutoEnabled = true; return true;
                    case SETPOINT_3POS_ANTI_FROST: actionSetPoint3PosAntiFrostEnabled = true; return true;
                    case SETPOINT_3POS_STOP: actionSetPoint3PosStopEnabled = true; return true;
                    default: return false;
                }
            case ENVIRONMENTTHERMOSTAT_VA_AUTH_4POS:
                switch (action.getAction_clsid()) {
                    case AUTH_REVOKED: actionAuth4PosRevokedEnabled = true; return true;
                    case AUTH_HEATING: actionAuth4PosHeatingEnabled = true; return true;
                    case AUTH_COOLING: actionAuth4PosCoolingEnabled = true; return true;
                    default: return false;
                }
            case ENVIRONMENTTHERMOSTAT_SW_AUTH_HEAT:
                switch (action.getAction_clsid()) {
                    case AUTH_REVOKED: actionAuthHeatRevokedEnabled = true; return true;
                    case AUTH_HEATING: actionAuthHeatHeatingEnabled = true; return true;
                    default: return false;
                }
            case ENVIRONMENTTHERMOSTAT_SW_AUTH_COOL:
                switch (action.getAction_clsid()) {
                    case AUTH_REVOKED: actionAuthCoolRevokedEnabled = true; return true;
                    case AUTH_COOLING: actionAuthCoolCoolingEnabled = true; return true;
                    default: return false;
                }
            // HEATMODE_FROST sets both the KNX and the Netatmo frost flags. completePermissions
            // later drops the Netatmo one unless away or program was also seen.
            case ENVIRONMENTTHERMOSTAT_VA_HEATMODE:
                switch (action.getAction_clsid()) {
                    case AWAY_MODE: actionNetatmoHeatModeAwayEnabled = true; return true;
                    case HEATMODE_COMFORT: actionHMComfortEnabled = true; return true;
                    case HEATMODE_REDUCED: actionHMReducedEnabled = true; return true;
                    case HEATMODE_ECONOMIC: actionHMEcoEnabled = true; return true;
                    case HEATMODE_FROST: actionHMFrostEnabled = true; actionNetatmoHeatModeFrostEnabled = true; return true;
                    case HEATMODE_MANUAL: actionNetatmoHeatModeManualEnabled = true; return true;
                    case OFF: actionNetatmoHeatModeOffEnabled = true; return true;
                    // A known action clsid that matches none of the cases above can still be the
                    // program heat mode, identified by its cdata.
                    default:
                        if (ACTION_HEATMODE_PROGRAM.equalsIgnoreCase(action.getAction_clsid_cdata())) {
                            actionNetatmoHeatModeProgramEnabled = true;
                            return true;
                        }
                        return false;
                }
            default:
                return false;
        }
    }

    /** Keeps the first setpoint bounds given. */
    private void readBounds(IActionDescriptor action) {
        // Bounds are taken only while both are still NaN. Example: GENERALCONST with bounds 7 and
        // 30, followed by COMFORTCONST with 10 and 25, leaves min 7 and max 30. If the first
        // descriptor gives neither bound, the next one fills them.
        if (Float.isNaN(min) && Float.isNaN(max)) {
            min = descriptorMin(action);
            max = descriptorMax(action);
        }
    }

    /**
     * The demo thermostats answer to a comfort setpoint, STOP, the KNX heat modes, the 6-position
     * setpoints and the authorisations.
     */
    @Override
    protected void enableDemoPermissions() {
        // No bounds are set here, so min and max stay NaN. The HVAC, home/away, 3-position and
        // Netatmo flags stay false.
        actionConfortConstEnabled = true;
        actionPowerStopEnabled = true;
        actionHMComfortEnabled = true;
        actionHMReducedEnabled = true;
        actionHMEcoEnabled = true;
        actionHMFrostEnabled = true;
        actionSetPoint6PosComfortEnabled = true;
        actionSetPoint6PosReducedEnabled = true;
        actionSetPoint6PosAntiFrostEnabled = true;
        actionSetPoint6PosStopEnabled = true;
        actionAuth4PosRevokedEnabled = true;
        actionAuth4PosHeatingEnabled = true;
        actionAuth4PosCoolingEnabled = true;
    }
}
