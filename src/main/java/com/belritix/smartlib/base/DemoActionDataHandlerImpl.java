/*
 * Carries out a single device, group or scenario action. In demo mode it writes the state values
 * the action would produce straight into local demo tables and sends no request. Outside demo mode
 * it asks for a password and sends the action through ExecuteOneActionRequest. The single-action
 * ProcessDemoActionData is the entry point: target keys starting with "SCNR_" go to the scenario
 * handler, keys found in the demo device table go to the device-type handler, and every other key
 * goes to the group handler. Each handler opens its own DAL instances, writes with update(value,
 * key, state), and closes them in finally blocks. The only field is a weak reference to the
 * dashboard activity, which serves as the Context for dialogs and DALs.
 */
package com.belritix.smartlib.base;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.v2_DashBoardActivity;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.db.dao.DEMODeviceDAL;
import com.belritix.smartlib.db.dao.DEMOGroupDAL;
import com.belritix.smartlib.db.dao.DEMOScenarioDAL;
import com.belritix.smartlib.db.dao.DEMOValueDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.model.enumerations.PostState;

import core.LocaleManager;

import data.Session;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.heatingcooling.HeatModeEnum;
import model.heatingcooling.x3d.ThermAuthEnum;
import model.heatingcooling.x3d.ThermSetPoint6PosEnum;
import model.protection.tyxalplus.OperatingModeEnum;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.ValueDescriptor;

import net.business.action.request.ExecuteActionUserListRequest;
import net.business.action.request.ExecuteActionUserRequest;
import net.business.coreservices.request.ExecuteOneActionRequest;
import net.request.DemoActionDataHandler;
import net.request.RequestArgs;
import net.request.RequestResponse;

/**
 * For DEMO Action Data Handler Implementation
 */
public class DemoActionDataHandlerImpl extends DemoActionDataHandler {
    /**
     * Held weakly so this handler does not keep the dashboard activity from being collected. It is
     * read once at the start of each single-action call, and that one instance is passed to the
     * dialog, the inflater and every DAL for that call.
     */
    private WeakReference<v2_DashBoardActivity> activityReference;

    public DemoActionDataHandlerImpl(v2_DashBoardActivity activity) {
        this.activityReference = new WeakReference<v2_DashBoardActivity>(activity);
    }

    /**
     * Outside demo mode nothing is written locally: the password dialog is the only result, and
     * the request goes out only if the user confirms with a non-empty password. In demo mode the
     * target key picks the handler. The "SCNR_" prefix is tested first, so a scenario key never
     * reaches the device-table lookup.
     */
    @Override
    protected void ProcessDemoActionData(final ExecuteOneActionRequest.ExecuteOneActionArgs args) {
        v2_DashBoardActivity dashboardActivity = activityReference.get();
        // The mode is read from the session on every call, so a mode change takes effect on the
        // next action without rebuilding this handler.
        if (!Session.getInstance().isDemo()) {// Not in demo mode: ask for the password
            AlertDialog.Builder builder = new AlertDialog.Builder(dashboardActivity, R.style.Belritix_Dialog_Alert);
            builder.setTitle(R.string.CLSID_LBL_PASSWORD);

            LayoutInflater inflater = LayoutInflater.from(dashboardActivity);
            // Inflated with a null root because the dialog supplies the parent once setView
            // attaches the content.
            View addView = inflater.inflate(R.layout.dialog_password_alert, null);

            // Declared final so the click listener can still read the field after this method has
            // returned.
            final EditText etPassword = (EditText) addView.findViewById(R.id.etPassword);
            etPassword.setHint(R.string.CLSID_LBL_PASSWORD);
            builder.setView(addView);

            builder.setPositiveButton(R.string.CLSID_LBL_OK,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An empty entry sends nothing, yet the dialog is still closed below.
                            // The password is set on the same args object the caller passed in, so
                            // the request keeps its original target, action and descriptor.
                            if (!TextUtils.isEmpty(etPassword.getText().toString())) {
                                String password = etPassword.getText().toString();
                                args.setPassword(password);
                                ExecuteOneActionRequest.executeAsync(args);
                            }
                            // Runs whether or not a request was sent, so the confirm button always
                            // closes the dialog.
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(LocaleManager.getLocalizedString("{CLSID-LBL-CANCEL}", dashboardActivity), null);

            AlertDialog dialog = builder.create();
            // show() returns at once. The request is sent later from onClick, so this method
            // finishes before any network call starts.
            dialog.show();
        } else {// If DEMO Mode
            if (args.target_key.startsWith("SCNR_")) {// Command through SCENARIO
                executeActionOnDemoScenario(dashboardActivity, args);
            } else {
                DeviceDescriptor device;
                // This DAL is used only for the lookup and is closed before a handler opens its
                // own DALs. No two device-table connections are open at the same time.
                DEMODeviceDAL deviceDAL = new DEMODeviceDAL(dashboardActivity);
                device = deviceDAL.getDeviceByKey(args.target_key);
                deviceDAL.close();

                // Any key that is neither a scenario nor a known device is treated as a group. The
                // group handler recognizes only fixed keys, so any other key changes no state.
                if (device != null) {// Command through DEVICE
                    executeActionOnDemoDevice(dashboardActivity, args, device);
                } else {// Command through GROUP
                    executeActionOnDemoGroup(dashboardActivity, args);
                }
            }
        }
    }

    /**
     * Maps the device's class id text to DeviceTypeEnum and writes the state values the action
     * implies. Each case opens a new DEMOValueDAL, writes one or more states for args.target_key,
     * and closes it in a finally block. Exceptions thrown inside those try blocks are printed and
     * swallowed, so writes made before a failure stay in place. Device types with no case here
     * change nothing.
     */
    private void executeActionOnDemoDevice(Context context, ExecuteOneActionRequest.ExecuteOneActionArgs args, DeviceDescriptor device) {
        DeviceTypeEnum deviceType = Global.getEnumFromString(DeviceTypeEnum.class, device.getDevc_clsid_cdata());

        // A null type returns here because a switch on a null enum would throw
        // NullPointerException.
        if (deviceType == null) return;

        int percent;
        // Shared by every case. Each case assigns its own instance, and its finally block closes
        // whatever instance the variable holds at that moment.
        DEMOValueDAL valueDAL = null;
        switch (deviceType) {
            case LED_RVB:
                try {
                    valueDAL = new DEMOValueDAL(context);

                    // The descriptor holds one name/value pair. The three replaces reduce
                    // "<Args><Arg><name>N</name><value>V</value></Arg></Args>" to "N:V". For
                    // example, a value of 40 under name N gives "N:40", which splits into ["N",
                    // "40"].
                    if (args.descriptor != null) {
                        String command = args.descriptor
                                .replace("<Args><Arg><name>", "")
                                .replace("</name><value>", ":")
                                .replace("</value></Arg></Args>", "");

                        // Exactly two parts are required. A value that contains ':' gives three
                        // parts, and an empty value gives one part because split drops trailing
                        // empty strings. In both cases nothing is written.
                        String[] commandArgs = command.split(":");
                        if (commandArgs != null && commandArgs.length == 2 &&
                                commandArgs[0] != null && commandArgs[1] != null) {
                            // A percentage sets the same dimming value on all three channels. A
                            // colour command writes only the channel selected by prop_clsid.
                            if (commandArgs[0].equals(PropertyValueEnum.PERCENTAGE.toString())) {
                                valueDAL.update(commandArgs[1], args.target_key, DeviceStateEnum.DIMMING_LED_RED);
                                valueDAL.update(commandArgs[1], args.target_key, DeviceStateEnum.DIMMING_LED_GREEN);
                                valueDAL.update(commandArgs[1], args.target_key, DeviceStateEnum.DIMMING_LED_BLUE);
                            } else if (commandArgs[0].equals(PropertyValueEnum.COLOR.toString())) {
                                // If the lookup returns null, the switch below throws
                                // NullPointerException. The catch prints it and no channel is
                                // written.
                                DevicePropertyEnum property_clsid = Global.getEnumFromString(DevicePropertyEnum.class, args.prop_clsid);
                                switch (property_clsid) {
                                    case LEDRGB_VA_R:
                                        valueDAL.update(commandArgs[1], args.target_key, DeviceStateEnum.VALUE_LED_RED);
                                        break;
                                    case LEDRGB_VA_G:
                                        valueDAL.update(commandArgs[1], args.target_key, DeviceStateEnum.VALUE_LED_GREEN);
                                        break;
                                    case LEDRGB_VA_B:
                                        valueDAL.update(commandArgs[1], args.target_key, DeviceStateEnum.VALUE_LED_BLUE);
                                        break;
                                }
                            }
                        }
                    } else {
                        // With no descriptor this is a plain on/off. Only an action id equal to
                        // ON's string gives "true"; every other id gives "false".
                        valueDAL.update(args.action_clsid.equals(DeviceActionEnum.ON.toString()) ? "true" : "false",
                                args.target_key, DeviceStateEnum.LED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (valueDAL != null)
                        valueDAL.close();
                }
                break;
            // This case follows the same on/off rule as the LED fallback: "true" only for ON,
            // "false" for any other action. A null action_clsid throws inside the try and writes
            // nothing.
            case PRISES_ELECTRIQUES:
                try {
                    valueDAL = new DEMOValueDAL(context);
                    valueDAL.update(args.action_clsid.equals(DeviceActionEnum.ON.toString()) ? "true" : "false",
                            args.target_key, DeviceStateEnum.SOCKET);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (valueDAL != null)
                        valueDAL.close();
                }
                break;
            case ECLAIRAGE:
                try {
                    valueDAL = new DEMOValueDAL(context);
                    valueDAL.update(args.action_clsid.equals(DeviceActionEnum.ON.toString()) ? "true" : "false",
                            args.target_key, DeviceStateEnum.LIGHT);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (valueDAL != null)
                        valueDAL.close();
                }
                break;
            case VARIATEUR_1_10V:
            case VARIATEUR_230V:
                // Dimmers map ON to 100 and OFF to 0. Any other action takes the percentage from
                // the descriptor. The null checks let a null action fall through to the descriptor
                // path instead of throwing.
                if (args.action_clsid != null && args.action_clsid.equals(DeviceActionEnum.ON.toString())) {
                    percent = 100;
                } else if (args.action_clsid != null && args.action_clsid.equals(DeviceActionEnum.OFF.toString())) {
                    percent = 0;
                } else {
                    if (args.descriptor != null) {
                        // Removes the fixed wrapper around the percentage name. For example,
                        // "<Args><Arg><name>P</name><value>65</value></Arg></Args>", with P being
                        // PERCENTAGE's string, becomes "65" and then 65.
                        String percentage = args.descriptor
                                .replace("<Args><Arg><name>" + PropertyValueEnum.PERCENTAGE.toString() + "</name><value>", "")
                                .replace("</value></Arg></Args>", "");

                        // This parse runs outside any try. A non-numeric or decimal value such as
                        // "65.5" throws NumberFormatException out through ProcessDemoActionData.
                        percent = Integer.parseInt(percentage);
                    } else {
                        // -1 means there is nothing to write, so the guard below skips opening a
                        // DAL altogether.
                        percent = -1;
                    }
                }

                if (percent >= 0) {
                    try {
                        valueDAL = new DEMOValueDAL(context);
                        valueDAL.update(String.valueOf(percent), args.target_key, DeviceStateEnum.POSITION_PERCENTAGE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (valueDAL != null)
                            valueDAL.close();
                    }
                }
                break;
            case THERMOSTAT_D_AMBIANCE:
                // Without a descriptor the action selects a mode or authorization. With a
                // descriptor, a temperature is written instead.
                if (args.descriptor == null) {
                    try {
                        valueDAL = new DEMOValueDAL(context);
                        // The action is matched on its ordinal in DeviceActionEnum
                        int actionOrdinal = Global.getEnumFromString(DeviceActionEnum.class, args.action_clsid).ordinal();
                        switch (actionOrdinal) {
                            case 13:
                                valueDAL.update("false", args.target_key, DeviceStateEnum.THERMOSTAT);
                                break;
                            case 2:
                                valueDAL.update(HeatModeEnum.CONFORT.toString(), args.target_key, DeviceStateEnum.HEATMODE);
                                break;
                            case 4:
                                valueDAL.update(HeatModeEnum.FREEZEOUT.toString(), args.target_key, DeviceStateEnum.HEATMODE);
                                break;
                            case 5:
                                valueDAL.update(HeatModeEnum.REDUCED.toString(), args.target_key, DeviceStateEnum.HEATMODE);
                                break;
                            case 3:
                                valueDAL.update(HeatModeEnum.ECO.toString(), args.target_key, DeviceStateEnum.HEATMODE);
                                break;
                            // Two of these authorization cases also write AUTH_HEAT. The other two
                            // set only AUTH_4POS, so AUTH_HEAT keeps its previous value.
                            case 102:
                                valueDAL.update(ThermAuthEnum.REVOKED.toString(), args.target_key, DeviceStateEnum.AUTH_4POS);
                                valueDAL.update("false", args.target_key, DeviceStateEnum.AUTH_HEAT);
                                break;
                            case 103:
                                valueDAL.update(ThermAuthEnum.HEATING.toString(), args.target_key, DeviceStateEnum.AUTH_4POS);
                                valueDAL.update("true", args.target_key, DeviceStateEnum.AUTH_HEAT);
                                break;
                            case 104:
                                valueDAL.update(ThermAuthEnum.COOLING.toString(), args.target_key, DeviceStateEnum.AUTH_4POS);
                                break;
                            case 105:
                                valueDAL.update(ThermAuthEnum.AUTO.toString(), args.target_key, DeviceStateEnum.AUTH_4POS);
                                break;
                            case 90:
                                valueDAL.update(ThermSetPoint6PosEnum.COMFORT.toString(), args.target_key, DeviceStateEnum.SETPOINT_6POS);
                                break;
                            case 91:
                                valueDAL.update(ThermSetPoint6PosEnum.REDUCED.toString(), args.target_key, DeviceStateEnum.SETPOINT_6POS);
                                break;
                            case 92:
                                valueDAL.update(ThermSetPoint6PosEnum.ANTI_FROST.toString(), args.target_key, DeviceStateEnum.SETPOINT_6POS);
                                break;
                            case 93:
                                valueDAL.update(ThermSetPoint6PosEnum.STOP.toString(), args.target_key, DeviceStateEnum.SETPOINT_6POS);
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (valueDAL != null)
                            valueDAL.close();
                    }
                } else {
                    try {
                        valueDAL = new DEMOValueDAL(context);
                        // After the wrapper is removed, '.' is replaced by ',' before storing, so
                        // "21.5" is stored as "21,5". The same string goes to both the comfort and
                        // set-point states, and the thermostat flag is set to "true".
                        String temperature = args.descriptor
                                .replace("<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>", "")
                                .replace("</value></Arg></Args>", "")
                                .replace('.', ',');

                        valueDAL.update(temperature, args.target_key, DeviceStateEnum.COMFORT_TEMPERATURE);
                        valueDAL.update(temperature, args.target_key, DeviceStateEnum.SETPOINT_TEMPERATURE);
                        valueDAL.update("true", args.target_key, DeviceStateEnum.THERMOSTAT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (valueDAL != null)
                            valueDAL.close();
                    }
                }
                break;
            case ELECTROVANNE:
            case VOLET_DE_PISCINE:
            case ECRAN_DE_CINEMA:
            case STORE:
            case VOLET_ROULANT:
            case STORE_BANNE:
            case PORTE_DE_GARAGE:
            case PORTE_ELECTRIQUE:
            case PORTAIL_ELECTRIQUE:
                try {
                    valueDAL = new DEMOValueDAL(context);
                    // Open/up stores POSITION_UD "false", 3-position HIGH and percentage "0".
                    // Close/down stores "true", LOW and "100". In this store, 0 percent goes with
                    // open and 100 with closed. A null action_clsid throws here and is caught.
                    if (args.action_clsid.equals(DeviceActionEnum.OPEN.toString())
                            || args.action_clsid.equals(DeviceActionEnum.UP.toString())) {
                        valueDAL.update("false", args.target_key, DeviceStateEnum.POSITION_UD);
                        valueDAL.update(PostState.POSSTATE_HIGH.toString(), args.target_key, DeviceStateEnum.POSITION_3POS);
                        valueDAL.update("0", args.target_key, DeviceStateEnum.POSITION_PERCENTAGE);
                    } else if (args.action_clsid.equals(DeviceActionEnum.CLOSE.toString())
                            || args.action_clsid.equals(DeviceActionEnum.DOWN.toString())) {
                        valueDAL.update("true", args.target_key, DeviceStateEnum.POSITION_UD);
                        valueDAL.update(PostState.POSSTATE_LOW.toString(), args.target_key, DeviceStateEnum.POSITION_3POS);
                        valueDAL.update("100", args.target_key, DeviceStateEnum.POSITION_PERCENTAGE);
                    } else {
                        // Only the VALUE action with a descriptor is parsed, into "name:value" as
                        // in the LED case. POSITION writes the percentage and ANGLE writes the
                        // blade incline. Any other name, or any other action, changes nothing.
                        if (args.action_clsid.equals(DeviceActionEnum.VALUE.toString())
                                && args.descriptor != null) {
                            String command = args.descriptor
                                    .replace("<Args><Arg><name>", "")
                                    .replace("</name><value>", ":")
                                    .replace("</value></Arg></Args>", "");

                            String[] commandArgs = command.split(":");
                            if (commandArgs != null && commandArgs.length == 2 &&
                                    commandArgs[0] != null && commandArgs[1] != null) {
                                if (commandArgs[0].equals(PropertyValueEnum.POSITION.toString())) {
                                    valueDAL.update(commandArgs[1], args.target_key, DeviceStateEnum.POSITION_PERCENTAGE);
                                } else if (commandArgs[0].equals(PropertyValueEnum.ANGLE.toString())) {
                                    valueDAL.update(commandArgs[1], args.target_key, DeviceStateEnum.BLADE_INCLINE);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (valueDAL != null)
                        valueDAL.close();
                }
                break;
            case VMC:
            case VMC_HELIOS:
                try {
                    valueDAL = new DEMOValueDAL(context);
                    // A null lookup makes the switch throw NullPointerException, which the catch
                    // below prints.
                    DeviceActionEnum action_clsid = Global.getEnumFromString(DeviceActionEnum.class, args.action_clsid);
                    switch (action_clsid) {
                        case SPEED:
                            if (args.descriptor != null) {
                                String speed = args.descriptor
                                        .replace("<Args><Arg><name>" + PropertyValueEnum.CURRENT_FAN_SPEED.toString() + "</name><value>", "")
                                        .replace("</value></Arg></Args>", "");
                                // Round-tripping through parseInt normalizes the number, so "03"
                                // is stored as "3". A non-numeric speed throws and nothing is
                                // written.
                                valueDAL.update(String.valueOf(Integer.parseInt(speed)), args.target_key, DeviceStateEnum.CURRENT_SPEED);
                            }
                            break;
                        case START:
                            valueDAL.update("true", args.target_key, DeviceStateEnum.STARTED);
                            break;
                        case STOP:
                            valueDAL.update("false", args.target_key, DeviceStateEnum.STARTED);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (valueDAL != null)
                        valueDAL.close();
                }
                break;
            case FILTRATION_PISCINE:
                try {
                    valueDAL = new DEMOValueDAL(context);
                    valueDAL.update(args.action_clsid.equals(DeviceActionEnum.ON.toString()) ? "true" : "false",
                            args.target_key, DeviceStateEnum.STATE_FILTRATION);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (valueDAL != null)
                        valueDAL.close();
                }
                break;
            case ELECTROLYSEUR:
                try {
                    valueDAL = new DEMOValueDAL(context);
                    valueDAL.update(args.action_clsid.equals(DeviceActionEnum.ON.toString()) ? "true" : "false",
                            args.target_key, DeviceStateEnum.STATE_ELECTROLYSER);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (valueDAL != null)
                        valueDAL.close();
                }
                break;
            case RADIATEUR:
                try {
                    valueDAL = new DEMOValueDAL(context);
                    valueDAL.update(args.action_clsid.equals(DeviceActionEnum.ON.toString()) ? "true" : "false",
                            args.target_key, DeviceStateEnum.STATE_HEATER);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (valueDAL != null)
                        valueDAL.close();
                }
                break;
            case DESHUMIDIFICATEUR:
                try {
                    valueDAL = new DEMOValueDAL(context);
                    valueDAL.update(args.action_clsid.equals(DeviceActionEnum.ON.toString()) ? "true" : "false",
                            args.target_key, DeviceStateEnum.STATE_DEHUMIDIFIER);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (valueDAL != null)
                        valueDAL.close();
                }
                break;
            case SECHE_SERVIETTE:
                try {
                    valueDAL = new DEMOValueDAL(context);
                    valueDAL.update(args.action_clsid.equals(DeviceActionEnum.ON.toString()) ? "true" : "false",
                            args.target_key, DeviceStateEnum.STATE_TOWELRAIL);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (valueDAL != null)
                        valueDAL.close();
                }
                break;
            case CONTRE_COURANT:
                try {
                    valueDAL = new DEMOValueDAL(context);
                    valueDAL.update(args.action_clsid.equals(DeviceActionEnum.ON.toString()) ? "true" : "false",
                            args.target_key, DeviceStateEnum.STATE_AGAINST_RIDE);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (valueDAL != null)
                        valueDAL.close();
                }
                break;
            case CHAUDIERE:
                try {
                    valueDAL = new DEMOValueDAL(context);
                    valueDAL.update(args.action_clsid.equals(DeviceActionEnum.ON.toString()) ? "true" : "false",
                            args.target_key, DeviceStateEnum.STATE_FURNACE);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (valueDAL != null)
                        valueDAL.close();
                }
                break;
            case REGULATEUR_PH:
                try {
                    valueDAL = new DEMOValueDAL(context);
                    valueDAL.update(args.action_clsid.equals(DeviceActionEnum.ON.toString()) ? "true" : "false",
                            args.target_key, DeviceStateEnum.STATE_REGULATOR);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (valueDAL != null)
                        valueDAL.close();
                }
                break;
            case HYGROSTAT:
                // The level is parsed before the action is checked, so every hygrostat action
                // needs a descriptor. If the descriptor is null or the level is not a number, the
                // exception is caught and nothing is written, even for ON/OFF.
                int levelHygrostat = 0;
                try {
                    String levelHygro = args.descriptor
                            .replace("<Args><Arg><name>" + PropertyValueEnum.VALUE.toString() + "</name><value>", "")
                            .replace("</value></Arg></Args>", "");
                    // Parsed as a float and cast, which truncates toward zero: "55.9" becomes 55
                    // and "-0.5" becomes 0.
                    levelHygrostat = (int) Float.parseFloat(levelHygro);
                    valueDAL = new DEMOValueDAL(context);
                    DeviceActionEnum action_clsid = Global.getEnumFromString(DeviceActionEnum.class, args.action_clsid);
                    switch (action_clsid) {
                        case ON:
                        case OFF:
                            // ON/OFF sets the lock flag and OPEN/CLOSE sets the working flag, with
                            // OPEN as "true". Only VALUE stores the parsed level.
                            valueDAL.update(args.action_clsid.equals(DeviceActionEnum.ON.toString()) ? "true" : "false",
                                    args.target_key, DeviceStateEnum.STATE_HYGROSTAT_LOCK);
                            break;
                        case OPEN:
                        case CLOSE:
                            valueDAL.update(args.action_clsid.equals(DeviceActionEnum.OPEN.toString()) ? "true" : "false",
                                    args.target_key, DeviceStateEnum.STATE_HYGROSTAT_WORKING);
                            break;
                        case VALUE:
                            valueDAL.update(String.valueOf(levelHygrostat),
                                    args.target_key, DeviceStateEnum.STATE_HYGROSTAT_CONSIGNE);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (valueDAL != null)
                        valueDAL.close();
                }
                break;
            case RIDEAU_VERTICAL:
                try {
                    valueDAL = new DEMOValueDAL(context);

                    // A null lookup throws in the switch and is caught. MOTOR_UD maps UP to
                    // "false" and any other action to "true". Every other property reads a
                    // position from the descriptor.
                    DevicePropertyEnum prop_clsid = Global.getEnumFromString(DevicePropertyEnum.class, args.prop_clsid);
                    switch (prop_clsid) {
                        case MOTOR_UD:
                            // Because the finally block closes only the instance the variable
                            // currently holds, the first instance must be closed here before the
                            // variable is reassigned.
                            valueDAL.close();
                            valueDAL = new DEMOValueDAL(context);
                            valueDAL.update(args.action_clsid.equals(DeviceActionEnum.UP.toString()) ? "false" : "true",
                                    args.target_key, DeviceStateEnum.POSITION_UD);
                            break;
                        default:
                            String position = args.descriptor
                                    .replace("<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() + "</name><value>", "")
                                    .replace("</value></Arg></Args>", "");
                            // If parsing fails, the exception is thrown before the reopen, and the
                            // finally block closes the first instance.
                            int positionPercent = Integer.parseInt(position);
                            valueDAL.close();
                            valueDAL = new DEMOValueDAL(context);
                            valueDAL.update(String.valueOf(positionPercent),
                                    args.target_key, DeviceStateEnum.POSITION_PERCENTAGE);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (valueDAL != null)
                        valueDAL.close();
                }
                break;
            case VELUX:
            case RIDEAU_HORIZONTAL:
                try {
                    valueDAL = new DEMOValueDAL(context);

                    // Same handling as the vertical curtain case, including closing and reopening
                    // the DAL before the write.
                    DevicePropertyEnum prop_clsid = Global.getEnumFromString(DevicePropertyEnum.class, args.prop_clsid);
                    switch (prop_clsid) {
                        case MOTOR_UD:
                            valueDAL.close();
                            valueDAL = new DEMOValueDAL(context);
                            valueDAL.update(args.action_clsid.equals(DeviceActionEnum.UP.toString()) ? "false" : "true",
                                    args.target_key, DeviceStateEnum.POSITION_UD);
                            break;
                        default:
                            String position = args.descriptor
                                    .replace("<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() + "</name><value>", "")
                                    .replace("</value></Arg></Args>", "");
                            int positionPercent = Integer.parseInt(position);
                            valueDAL.close();
                            valueDAL = new DEMOValueDAL(context);
                            valueDAL.update(String.valueOf(positionPercent),
                                    args.target_key, DeviceStateEnum.POSITION_PERCENTAGE);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (valueDAL != null)
                        valueDAL.close();
                }
                break;
            case ALARME_TYXAL_PLUS:
                valueDAL = null;
                try {
                    valueDAL = new DEMOValueDAL(context);
                    DeviceActionEnum action_clsid = Global.getEnumFromString(DeviceActionEnum.class, args.action_clsid);
                    switch (action_clsid) {
                        case ALARM_FULL_ARMING:
                            // The full-arming and stop cases use the three-argument update with no
                            // zone index, unlike the zone cases below.
                            valueDAL.update("true",
                                    args.target_key, DeviceStateEnum.ALARM_ZONESTATUS);
                            valueDAL.update(OperatingModeEnum.FULL_ARMING.toString(),
                                    args.target_key, DeviceStateEnum.OPERATING_MODE);
                            break;
                        case ALARM_STOP:
                            valueDAL.update("false",
                                    args.target_key, DeviceStateEnum.ALARM_ZONESTATUS);
                            valueDAL.update(OperatingModeEnum.STOP.toString(),
                                    args.target_key, DeviceStateEnum.OPERATING_MODE);
                            break;
                        case ALARM_MAINTENANCE:
                            valueDAL.update(OperatingModeEnum.MAINTENANCE.toString(),
                                    args.target_key, DeviceStateEnum.OPERATING_MODE);
                            break;
                        case ALARM_ZONE_ENABLE:
                            if (args.descriptor != null) {
                                // Cuts the descriptor from the first occurrence of INDEX's string,
                                // then removes the name prefix and the closing tags. If INDEX's
                                // string is absent, indexOf returns -1, substring throws, and the
                                // catch leaves everything unchanged. String.replace is
                                // case-sensitive, so only the lowercase closing tags are removed.
                                String zone_index_str = args.descriptor.substring(args.descriptor.indexOf(PropertyValueEnum.INDEX.toString()))
                                        .replace(PropertyValueEnum.INDEX.toString() + "</name><value>", "")
                                        .replace("</value></arg></args>", "");

                                valueDAL.update("true",
                                        args.target_key, DeviceStateEnum.ALARM_ZONESTATUS, zone_index_str);

                                // After one zone is updated, every stored zone status of the
                                // device is read back and counted. Only a value
                                // Boolean.parseBoolean reads as true counts as enabled; anything
                                // else, null included, counts as disabled. For example, statuses
                                // true, true, false give 2 enabled and 1 disabled, which means
                                // PARTIAL_ARMING.
                                ArrayList<ValueDescriptor> alarmStates = valueDAL.getAllFromState(args.target_key, DeviceStateEnum.ALARM_ZONESTATUS);
                                if (alarmStates != null) {
                                    int alarmEnabledCounter = 0;
                                    int alarmDisabledCounter = 0;

                                    for (ValueDescriptor alarmStatus : alarmStates) {
                                        boolean isZoneEnabled = Boolean.parseBoolean(alarmStatus.getValue());
                                        if (isZoneEnabled) {
                                            ++alarmEnabledCounter;
                                        } else {
                                            ++alarmDisabledCounter;
                                        }
                                    }

                                    // With no zone statuses, both counters stay 0 and the
                                    // operating mode is left unchanged. All enabled gives
                                    // FULL_ARMING, all disabled gives STOP, and a mix gives
                                    // PARTIAL_ARMING.
                                    if (alarmEnabledCounter > 0 || alarmDisabledCounter > 0) {
                                        if (alarmDisabledCounter == 0) {
                                            valueDAL.update(OperatingModeEnum.FULL_ARMING.toString(),
                                                    args.target_key, DeviceStateEnum.OPERATING_MODE);
                                        } else if (alarmEnabledCounter == 0) {
                                            valueDAL.update(OperatingModeEnum.STOP.toString(),
                                                    args.target_key, DeviceStateEnum.OPERATING_MODE);
                                        } else {
                                            valueDAL.update(OperatingModeEnum.PARTIAL_ARMING.toString(),
                                                    args.target_key, DeviceStateEnum.OPERATING_MODE);
                                        }
                                    }
                                }
                            }
                            break;
                        case ALARM_ZONE_DISABLE:
                            if (args.descriptor != null) {
                                String zone_index_str = args.descriptor.substring(args.descriptor.indexOf(PropertyValueEnum.INDEX.toString()))
                                        .replace(PropertyValueEnum.INDEX.toString() + "</name><value>", "")
                                        .replace("</value></arg></args>", "");
                                // Mirrors the enable case with "false", then applies the same
                                // recount, so disabling the last enabled zone switches the mode to
                                // STOP.
                                valueDAL.update("false",
                                        args.target_key, DeviceStateEnum.ALARM_ZONESTATUS, zone_index_str);

                                ArrayList<ValueDescriptor> alarmStates = valueDAL.getAllFromState(args.target_key, DeviceStateEnum.ALARM_ZONESTATUS);
                                if (alarmStates != null) {
                                    int alarmEnabledCounter = 0;
                                    int alarmDisabledCounter = 0;

                                    for (ValueDescriptor alarmStatus : alarmStates) {
                                        boolean isZoneEnabled = Boolean.parseBoolean(alarmStatus.getValue());
                                        if (isZoneEnabled) {
                                            ++alarmEnabledCounter;
                                        } else {
                                            ++alarmDisabledCounter;
                                        }
                                    }

                                    if (alarmEnabledCounter > 0 || alarmDisabledCounter > 0) {
                                        if (alarmDisabledCounter == 0) {
                                            valueDAL.update(OperatingModeEnum.FULL_ARMING.toString(),
                                                    args.target_key, DeviceStateEnum.OPERATING_MODE);
                                        } else if (alarmEnabledCounter == 0) {
                                            valueDAL.update(OperatingModeEnum.STOP.toString(),
                                                    args.target_key, DeviceStateEnum.OPERATING_MODE);
                                        } else {
                                            valueDAL.update(OperatingModeEnum.PARTIAL_ARMING.toString(),
                                                    args.target_key, DeviceStateEnum.OPERATING_MODE);
                                        }
                                    }
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (valueDAL != null)
                        valueDAL.close();
                }
                break;
        }
    }

    /**
     * Loads the devices of the scenario named by target_key and writes fixed values chosen by
     * device type and, for some types, by which scenario key was given. One DEMOValueDAL serves
     * every device. An exception stops the loop at that device and keeps the writes already made.
     */
    private void executeActionOnDemoScenario(Context context, ExecuteOneActionRequest.ExecuteOneActionArgs args) {
        DEMOValueDAL valueDAL = null;
        DEMOScenarioDAL scenarioDAL = null;
        try {
            scenarioDAL = new DEMOScenarioDAL(context);
            valueDAL = new DEMOValueDAL(context);
            for (DeviceDescriptor deviceDescriptor : scenarioDAL.getDevicesFromScenario(args.target_key)) {
                // Devices with no type are skipped because the switch below would throw on a null
                // enum.
                if (deviceDescriptor.getDevc_clsid() == null) continue;
                switch (deviceDescriptor.getDevc_clsid()) {
                    case ECLAIRAGE:
                    case VARIATEUR_1_10V:
                    case VARIATEUR_230V:
                        // For lights and dimmers, each state the device already has decides the
                        // write: a LIGHT state sets the flag and a POSITION_PERCENTAGE state sets
                        // the level. For example, a dimmer holding only a percentage state gets
                        // "100" under the first scenario key. The key checks ignore case, and a
                        // key can match at most one of the three.
                        for (Map.Entry entry : deviceDescriptor.getStates().entrySet()) {
                            IStateDescriptor value = (IStateDescriptor) entry.getValue();
                            DeviceStateEnum state_clsid = value.getState_clsid();
                            if (state_clsid != null) {
                                if (args.target_key.equalsIgnoreCase("SCNR_00000000000000000000000000000000001")) {
                                    switch (state_clsid) {
                                        case LIGHT:
                                            valueDAL.update("true", deviceDescriptor.getDevice_key(), DeviceStateEnum.LIGHT);
                                            break;
                                        case POSITION_PERCENTAGE:
                                            valueDAL.update("100", deviceDescriptor.getDevice_key(), DeviceStateEnum.POSITION_PERCENTAGE);
                                            break;
                                    }
                                }
                                if (args.target_key.equalsIgnoreCase("SCNR_00000000000000000000000000000000002")) {
                                    switch (state_clsid) {
                                        case LIGHT:
                                            valueDAL.update("false", deviceDescriptor.getDevice_key(), DeviceStateEnum.LIGHT);
                                            break;
                                        case POSITION_PERCENTAGE:
                                            valueDAL.update("0", deviceDescriptor.getDevice_key(), DeviceStateEnum.POSITION_PERCENTAGE);
                                            break;
                                    }
                                }
                                if (args.target_key.equalsIgnoreCase("SCNR_00000000000000000000000000000000003")) {
                                    switch (state_clsid) {
                                        case LIGHT:
                                            valueDAL.update("false", deviceDescriptor.getDevice_key(), DeviceStateEnum.LIGHT);
                                            break;
                                        case POSITION_PERCENTAGE:
                                            valueDAL.update("0", deviceDescriptor.getDevice_key(), DeviceStateEnum.POSITION_PERCENTAGE);
                                            break;
                                    }
                                }
                            }
                        }
                        break;
                    case PRISES_ELECTRIQUES:
                        // Only these two scenario keys change sockets. Every other scenario leaves
                        // them as they are.
                        if (args.target_key.equalsIgnoreCase("SCNR_00000000000000000000000000000000003"))
                            valueDAL.update("true", deviceDescriptor.getDevice_key(), DeviceStateEnum.SOCKET);
                        if (args.target_key.equalsIgnoreCase("SCNR_00000000000000000000000000000000005"))
                            valueDAL.update("false", deviceDescriptor.getDevice_key(), DeviceStateEnum.SOCKET);
                        break;
                    case VOLET_DE_PISCINE:
                    case STORE:
                    case VOLET_ROULANT:
                    case STORE_BANNE:
                    case PORTE_DE_GARAGE:
                    case PORTAIL_ELECTRIQUE:
                        // This ignores the scenario key, so every scenario writes the same values.
                        // STORE and PORTAIL_ELECTRIQUE reach this case but match neither branch,
                        // so they are left unchanged.
                        if (deviceDescriptor.getDevc_clsid() == DeviceTypeEnum.VOLET_ROULANT
                                || deviceDescriptor.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE
                                || deviceDescriptor.getDevc_clsid() == DeviceTypeEnum.PORTE_DE_GARAGE) {
                            valueDAL.update("100", deviceDescriptor.getDevice_key(), DeviceStateEnum.POSITION_PERCENTAGE);
                        } else if (deviceDescriptor.getDevc_clsid() == DeviceTypeEnum.VOLET_DE_PISCINE) {
                            valueDAL.update("true", deviceDescriptor.getDevice_key(), DeviceStateEnum.POSITION_UD);
                        }
                        break;
                    case ECRAN_DE_CINEMA:
                        valueDAL.update("true",
                                deviceDescriptor.getDevice_key(), DeviceStateEnum.POSITION_UD);
                        break;
                    // The LED on/off flag depends on the scenario key, but the three channel
                    // values are written for every scenario that includes the LED.
                    case LED_RVB:
                        if (args.target_key.equalsIgnoreCase("SCNR_00000000000000000000000000000000001")) {
                            valueDAL.update("true", deviceDescriptor.getDevice_key(), DeviceStateEnum.LED);
                        } else if (args.target_key.equalsIgnoreCase("SCNR_00000000000000000000000000000000002")) {
                            valueDAL.update("false", deviceDescriptor.getDevice_key(), DeviceStateEnum.LED);
                        }
                        valueDAL.update("255", deviceDescriptor.getDevice_key(), DeviceStateEnum.VALUE_LED_BLUE);
                        valueDAL.update("211", deviceDescriptor.getDevice_key(), DeviceStateEnum.VALUE_LED_GREEN);
                        valueDAL.update("116", deviceDescriptor.getDevice_key(), DeviceStateEnum.VALUE_LED_RED);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The two DALs are closed one after the other, so a null for one does not stop the
            // other from being closed.
            if (valueDAL != null)
                valueDAL.close();
            if (scenarioDAL != null)
                scenarioDAL.close();
        }
    }

    /**
     * Two group keys are recognized, each mapped in code to three fixed device keys. The inner try
     * covers the value writes, and the outer try closes the group DAL. Any other group key opens
     * and closes both DALs without writing.
     */
    private void executeActionOnDemoGroup(Context context, ExecuteOneActionRequest.ExecuteOneActionArgs args) {
        DEMOGroupDAL groupDAL = null;
        try {
            groupDAL = new DEMOGroupDAL(context);
            DEMOValueDAL valueDAL = null;
            try {
                valueDAL = new DEMOValueDAL(context);
                if (args.target_key.equalsIgnoreCase("GRPE_00000000000000000000000000000000001")) {
                    // Unlike the device handler, ON is compared here ignoring case. Any other
                    // action gives "false", and a null action throws and is caught.
                    valueDAL.update(args.action_clsid.equalsIgnoreCase(DeviceActionEnum.ON.toString()) ? "true" : "false",
                            "DEVC_00000000000000000000000000000000030", DeviceStateEnum.LIGHT);
                    valueDAL.update(args.action_clsid.equalsIgnoreCase(DeviceActionEnum.ON.toString()) ? "true" : "false",
                            "DEVC_00000000000000000000000000000000037", DeviceStateEnum.LIGHT);
                    valueDAL.update(args.action_clsid.equalsIgnoreCase(DeviceActionEnum.ON.toString()) ? "true" : "false",
                            "DEVC_00000000000000000000000000000000041", DeviceStateEnum.LIGHT);
                } else if (args.target_key.equalsIgnoreCase("GRPE_00000000000000000000000000000000002")) {
                    // Same mapping as the dimmer case: ON gives 100, OFF gives 0, and any other
                    // action parses the descriptor. Here the descriptor is not checked for null
                    // and the parse runs inside the try, so a null descriptor or a bad number is
                    // caught and none of the three devices is written.
                    int percent = 0;
                    if (args.action_clsid != null && args.action_clsid.equals(DeviceActionEnum.ON.toString())) {
                        percent = 100;
                    } else if (args.action_clsid != null && args.action_clsid.equals(DeviceActionEnum.OFF.toString())) {
                        percent = 0;
                    } else {
                        String percentage = args.descriptor
                                .replace("<Args><Arg><name>" + PropertyValueEnum.PERCENTAGE.toString() + "</name><value>", "")
                                .replace("</value></Arg></Args>", "");
                        percent = Integer.parseInt(percentage);
                    }
                    // The value is computed once and written to all three devices, so for example
                    // a parsed 30 sets each of them to "30".
                    valueDAL.update(String.valueOf(percent), "DEVC_00000000000000000000000000000000048", DeviceStateEnum.POSITION_PERCENTAGE);
                    valueDAL.update(String.valueOf(percent), "DEVC_00000000000000000000000000000000049", DeviceStateEnum.POSITION_PERCENTAGE);
                    valueDAL.update(String.valueOf(percent), "DEVC_00000000000000000000000000000000056", DeviceStateEnum.POSITION_PERCENTAGE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (valueDAL != null)
                    valueDAL.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (groupDAL != null)
                groupDAL.close();
        }
    }

    /**
     * Action lists do nothing in this handler. No state is written for them in demo mode.
     */
    @Override
    protected void ProcessDemoActionData(ExecuteActionUserListRequest.ExecuteActionUserListArgs executeActionUserListArgs) {

    }

    /**
     * Per-user actions are also ignored here and change no demo state.
     */
    @Override
    protected void ProcessDemoActionData(ExecuteActionUserRequest.ExecuteActionUserArgs executeActionUserArgs) {

    }

    /**
     * Returns null for any generic request, so callers of this path get no response object.
     */
    @Override
    protected RequestResponse processDemoData(RequestArgs args) {
        return null;
    }
}
