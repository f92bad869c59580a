/*
 * Draws a heating central unit's state into its detail layout and wires the buttons to box
 * actions. refreshView turns the device's mode, function and program states into button pictures,
 * container visibility and the set-point stepper. refreshViewAction attaches the click and stepper
 * listeners, which call executeAction. Both methods return early until the views are bound, then
 * call bindHelpers, so the stepper and the mode panel exist whichever method runs first. thermMode
 * is shared: refreshView sets it, and showThermMode draws from it, including when thermModePanel's
 * callback runs it.
 */
package com.belritix.ui.heatingcooling;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.helpers.Global;
import com.belritix.ui.DetailsViewHolder;

import holders.heatingcooling.CentraleThermoActionPermHolder;
import holders.heatingcooling.HeatingCoolingStateHolder;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;
import model.heatingcooling.ThermModeEnum;
import model.heatingcooling.bticino.ThermFunctionEnum;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

/**
 * Detail control of a heating central unit (layout control_centralthermo_bticino), which sets the
 * whole site's heating: heating or cooling (TEMPCTRLUNIT_MODE, behind the parameters button, sent as
 * WARMMODE/COOLMODE on ENVIRONMENTTHERMOSTAT_VA_HVAC_MODE), and its function (TEMPCTRLUNIT_FUNCTION):
 * Automatic runs one of the three weekly programs (HEATMODE-PROGRAM on ENVIRONMENTTHERMOSTAT_VA_HEATMODE,
 * the program's number as index), Manual holds a set-point (HEATMODE_MANUAL on
 * ENVIRONMENTTHERMOSTAT_VA_MANUALCONST with the temperature, stepping by 0.5 between 5 and 28 °C), Protection
 * keeps frost away (HEATMODE_FROST) and Off stops it (OFF). The set-point shown is the one the unit
 * runs (TEMPCTRLUNIT_PROGRAM, else COMFORT_TEMPERATURE); the programs show in Automatic, the
 * set-point in Manual.
 */
public abstract class CentralThermoDetailsViewHolder extends DetailsViewHolder<HeatingCoolingStateHolder, CentraleThermoActionPermHolder> {

    /**
     * Action id sent by Automatic and by the three program buttons. executeAction's index argument
     * carries the program number, 1 to 3.
     */
    static final String ACTION_HEATMODE_PROGRAM = "CLSID-ACTION-HEATMODE-PROGRAM";

    protected ImageView ivThermModeChaud, ivThermModeFroid, ivParams;
    protected ViewGroup llContainerThermMode, llContainerMode, llContainerProgNConsigne, llCcontainerProg, llContainerConsigne, vgContainerAmbiance;
    protected ImageButton ibModeAuto, ibModeMan, ibModeProtec, ibModeOff, ibModeProg1, ibModeProg2, ibModeProg3, ibMinus, ibPlus;
    protected TextView tvConsigne;
    protected Button bAmbiance;

    private SetPointStepper setPoint;
    private ThermModePanel thermModePanel;
    /**
     * Mode read by the last refreshView. It stays null until the first refresh, which keeps
     * showThermMode from drawing before then.
     */
    private ThermModeEnum thermMode;

    public CentralThermoDetailsViewHolder(boolean forwardInteractions) {
        super(forwardInteractions);
    }

    /**
     * Creates both helpers once, over views that must already be bound. Only setPoint is tested
     * because the two helpers are always created together.
     */
    private void bindHelpers() {
        if (setPoint == null) {
            setPoint = new SetPointStepper(ibMinus, ibPlus, tvConsigne);
            thermModePanel = new ThermModePanel(ivParams, new Runnable() {
                @Override
                public void run() {
                    showThermMode();
                }
            });
        }
    }

    /**
     * Returns the state's first value as text, or null when the state or its first value is
     * missing. device must not be null.
     */
    private static String text(IDeviceDescriptor device, DeviceStateEnum state) {
        IStateDescriptor descriptor = device.getState(state.toString());
        return descriptor != null && descriptor.getValue(0) != null ? descriptor.getValue(0).getValue() : null;
    }

    @Override
    public void refreshView(Context context, IDeviceDescriptor device, HeatingCoolingStateHolder stateHolder, CentraleThermoActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }
        bindHelpers();
        // Only TERMMODE_COOL is cooling; anything else, or no mode, is heating (as the unit's row reads it).
        thermMode = ThermModeEnum.TERMMODE_COOL.toString().equalsIgnoreCase(text(device, DeviceStateEnum.TEMPCTRLUNIT_MODE))
                ? ThermModeEnum.TERMMODE_COOL : ThermModeEnum.TERMMODE_WARM;
        showThermMode();

        String function = text(device, DeviceStateEnum.TEMPCTRLUNIT_FUNCTION);
        // When the function matches none of the four, every button shows its off picture and all
        // three containers below are hidden.
        ThermFunctionEnum current = Global.getEnumFromString(ThermFunctionEnum.class, function);
        select(ibModeAuto, current == ThermFunctionEnum.TERMFUNC_AUTO, R.drawable.thermo_mode_program_on, R.drawable.thermo_central_auto_off);
        select(ibModeMan, current == ThermFunctionEnum.TERMFUNC_MANUAL, R.drawable.thermo_mode_manual_on, R.drawable.thermo_central_manual_off);
        select(ibModeProtec, current == ThermFunctionEnum.TERMFUNC_PROTECTION, R.drawable.thermo_x3d_selector_hors_gel_on, R.drawable.thermo_x3d_selector_hors_gel_off);
        select(ibModeOff, current == ThermFunctionEnum.TERMFUNC_OFF, R.drawable.thermo_x3d_selector_power_on, R.drawable.thermo_x3d_selector_power_off);

        llCcontainerProg.setVisibility(current == ThermFunctionEnum.TERMFUNC_AUTO ? View.VISIBLE : View.GONE);
        llContainerConsigne.setVisibility(current == ThermFunctionEnum.TERMFUNC_MANUAL ? View.VISIBLE : View.GONE);
        llContainerProgNConsigne.setVisibility(current == ThermFunctionEnum.TERMFUNC_AUTO || current == ThermFunctionEnum.TERMFUNC_MANUAL ? View.VISIBLE : View.GONE);

        String program = text(device, DeviceStateEnum.TEMPCTRLUNIT_PROGRAM);
        Float value = program != null ? SetPointStepper.parse(program) : null;
        // A non-null program means the state and its first value exist, so this second lookup for
        // the unit cannot hit a missing state.
        String unit = program != null ? device.getState(DeviceStateEnum.TEMPCTRLUNIT_PROGRAM.toString()).getValue(0).getUnit() : null;
        // When TEMPCTRLUNIT_PROGRAM is missing, or SetPointStepper.parse gives null for it, the
        // comfort temperature and its unit from the state holder are shown instead.
        if (value == null) {
            value = stateHolder.confortTemperature;
            unit = stateHolder.confortTemperatureUnit;
        }
        setPoint.setValue(value, unit);
        // The ambiance container is hidden whatever the state.
        vgContainerAmbiance.setVisibility(View.GONE);
    }

    /**
     * Keeps the selected state and the picture in step, so a button is either selected with its on
     * picture or unselected with its off picture.
     */
    private static void select(ImageButton button, boolean current, int onRes, int offRes) {
        button.setSelected(current);
        button.setImageResource(current ? onRes : offRes);
    }

    private void showThermMode() {
        // showThermMode can run before refreshView has set thermMode, for example through
        // thermModePanel's callback. It then draws nothing.
        if (thermMode == null) {
            return;
        }
        boolean warm = thermMode == ThermModeEnum.TERMMODE_WARM;
        ivThermModeChaud.setImageResource(warm ? R.drawable.thermo_x3d_selector_mode_chaud_on : R.drawable.thermo_x3d_selector_mode_chaud_off);
        ivThermModeFroid.setImageResource(!warm ? R.drawable.thermo_x3d_selector_mode_froid_on : R.drawable.thermo_x3d_selector_mode_froid_off);
        // Hands the panel both icons. The current mode's icon is the one flagged true in the last
        // array.
        thermModePanel.show(new ImageView[]{ivThermModeChaud, ivThermModeFroid}, new boolean[]{true, true}, new boolean[]{warm, !warm});
    }

    @Override
    public void refreshViewAction(Context context, IDeviceDescriptor device, HeatingCoolingStateHolder stateHolder, CentraleThermoActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }
        bindHelpers();
        final String heatMode = DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE.toString();
        // setOnClickListener replaces any earlier listener, so repeated calls leave one listener
        // per button. Automatic and Program 1 both send program 1, so choosing Automatic starts
        // the first program.
        onClick(ibModeAuto, heatMode, ACTION_HEATMODE_PROGRAM, 1, false);
        onClick(ibModeProg1, heatMode, ACTION_HEATMODE_PROGRAM, 1, false);
        onClick(ibModeProg2, heatMode, ACTION_HEATMODE_PROGRAM, 2, false);
        onClick(ibModeProg3, heatMode, ACTION_HEATMODE_PROGRAM, 3, false);
        // Manual sends the stepper's current value as the action's arguments, or no arguments when
        // the stepper holds no value.
        onClick(ibModeMan, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MANUALCONST.toString(), DeviceActionEnum.HEATMODE_MANUAL.toString(), 0, true);
        onClick(ibModeProtec, heatMode, DeviceActionEnum.HEATMODE_FROST.toString(), 0, false);
        onClick(ibModeOff, heatMode, DeviceActionEnum.OFF.toString(), 0, false);

        thermModeOnClick(ivThermModeChaud, DeviceActionEnum.WARMMODE);
        thermModeOnClick(ivThermModeFroid, DeviceActionEnum.COOLMODE);

        setPoint.setLimits(Float.NaN, Float.NaN);
        // Each set-point change sends HEATMODE_MANUAL with the stepper's arguments, so adjusting
        // the set-point puts or keeps the unit in Manual. onInteraction brackets the change with
        // the base class's startInteraction and stopInteraction.
        setPoint.bind(new SetPointStepper.OnSetPointListener() {
            @Override
            public void onSetPoint(float value, String argsXml) {
                executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MANUALCONST.toString(), DeviceActionEnum.HEATMODE_MANUAL.toString(), 0, argsXml);
            }

            @Override
            public void onInteraction(boolean started) {
                if (started) startInteraction(); else stopInteraction();
            }
        });
    }

    private void onClick(ImageButton button, final String property, final String action, final int index, final boolean withSetPoint) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Float value = withSetPoint ? setPoint.getValue() : null;
                executeAction(property, action, index, value != null ? SetPointStepper.args(value) : null);
            }
        });
    }

    /**
     * A tap sends WARMMODE or COOLMODE only while thermModePanel.isExpanded() is true, and then
     * toggles the panel either way. With the panel not expanded, a tap only toggles it.
     */
    private void thermModeOnClick(ImageView icon, final DeviceActionEnum action) {
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thermModePanel.isExpanded()) {
                    executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HVAC_MODE.toString(), action.toString(), 0, null);
                }
                thermModePanel.toggle();
            }
        });
    }
}
