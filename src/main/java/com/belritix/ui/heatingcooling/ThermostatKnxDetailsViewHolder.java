/*
 * Shows and edits a room thermostat's temperature, set-point, heat mode and heating/cooling mode.
 * Both refresh methods first build the stepper and the mode panel once, then store the latest
 * state and permission holders in fields. The panel's timed collapse redraws through
 * showThermMode, which has no arguments of its own and needs those stored fields. refreshView sets
 * visibility and selection, and refreshViewAction attaches the listeners and chooses which
 * set-point property the stepper writes.
 */
package com.belritix.ui.heatingcooling;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.ui.DetailsViewHolder;

import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.ThermostatActionPermHolder;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;
import model.heatingcooling.HeatModeEnum;
import model.heatingcooling.ThermModeEnum;

/**
 * Detail control of a KNX room thermostat (layout control_thermostat_knx): the room temperature,
 * the set-point in 0.5 steps within the device's limits (the comfort set-point, the general one,
 * or the manual one while the thermostat is in manual), the heat modes Comfort, Reduced, Eco and
 * Frost protection (ENVIRONMENTTHERMOSTAT_VA_HEATMODE), Manual (the manual set-point), and
 * heating/cooling behind the parameters button. A mode button shows when the device takes it or
 * when it is the current mode; the current one is selected.
 */
public abstract class ThermostatKnxDetailsViewHolder extends DetailsViewHolder<HeatingCoolingStateHolder, ThermostatActionPermHolder> {

    protected ImageView ivThermModeChaud, ivThermModeFroid, ivParams;
    protected ViewGroup llContainerThermMode;
    protected LinearLayout llContainerMode, llContainerConsigne, llContainerValues;
    protected ImageButton ibModeConfort, ibModeReduit, ibModeEco, ibModeHortGel, ibModeAuto, ibModeMan;
    protected ImageButton ibMinus, ibPlus;
    protected TextView tvConsigne, tvTemperature;

    /**
     * Each refresh overwrites these holders; showThermMode reads them when the panel toggles or
     * collapses on its own.
     */
    private SetPointStepper setPoint;
    private ThermModePanel thermModePanel;
    private HeatingCoolingStateHolder stateHolder;
    private ThermostatActionPermHolder actionPermHolder;

    public ThermostatKnxDetailsViewHolder(boolean forwardInteractions) {
        super(forwardInteractions);
    }

    /**
     * A non-null setPoint means both helpers exist, since they are built together. Building the
     * panel also makes ivParams toggle it.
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

    @Override
    public void refreshView(Context context, IDeviceDescriptor device, HeatingCoolingStateHolder stateHolder, ThermostatActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }
        bindHelpers();
        this.stateHolder = stateHolder;
        this.actionPermHolder = actionPermHolder;

        llContainerValues.setVisibility(stateHolder.stateTempEnabled ? View.VISIBLE : View.GONE);
        tvTemperature.setText(SetPointStepper.format(stateHolder.temperature, stateHolder.temperatureUnit));

        setPoint.setValue(stateHolder.confortTemperature, stateHolder.confortTemperatureUnit);
        // The row shows when the device reports either set-point state or a value; the value alone
        // is enough.
        boolean setPointShown = stateHolder.stateConfTempEnabled || stateHolder.stateSetPointEnabled || stateHolder.confortTemperature != null;
        llContainerConsigne.setVisibility(setPointShown ? View.VISIBLE : View.GONE);

        HeatModeEnum mode = stateHolder.heatMode;
        // Combined with |=, which does not short-circuit, so every button is updated, and the row
        // hides only when none of the six shows.
        boolean anyMode = showMode(ibModeConfort, actionPermHolder.actionHMComfortEnabled, mode == HeatModeEnum.CONFORT, R.drawable.thermo_x3d_selector_comfort_on, R.drawable.thermo_x3d_selector_comfort_off);
        anyMode |= showMode(ibModeReduit, actionPermHolder.actionHMReducedEnabled, mode == HeatModeEnum.REDUCED, R.drawable.thermo_mode_reduced_on, R.drawable.thermo_mode_reduced_off);
        anyMode |= showMode(ibModeEco, actionPermHolder.actionHMEcoEnabled, mode == HeatModeEnum.ECO, R.drawable.thermo_x3d_selector_eco_on, R.drawable.thermo_x3d_selector_eco_off);
        anyMode |= showMode(ibModeHortGel, actionPermHolder.actionHMFrostEnabled, mode == HeatModeEnum.FREEZEOUT, R.drawable.thermo_x3d_selector_hors_gel_on, R.drawable.thermo_x3d_selector_hors_gel_off);
        // Program is never offered and has no click listener, so this button shows only while the
        // thermostat is already in program mode.
        anyMode |= showMode(ibModeAuto, false, mode == HeatModeEnum.PROGRAM, R.drawable.thermo_mode_program_on, R.drawable.thermo_knx_program_off);
        anyMode |= showMode(ibModeMan, actionPermHolder.actionHMManualEnabled, mode == HeatModeEnum.MANUAL, R.drawable.thermo_mode_manual_on, R.drawable.thermo_knx_manual_off);
        llContainerMode.setVisibility(anyMode ? View.VISIBLE : View.GONE);

        showThermMode();
    }

    /** Shows a mode button when it may be sent or is current; true when it shows. */
    private static boolean showMode(ImageButton button, boolean offered, boolean current, int onRes, int offRes) {
        button.setVisibility(offered || current ? View.VISIBLE : View.GONE);
        button.setSelected(current);
        button.setImageResource(current ? onRes : offRes);
        return offered || current;
    }

    private void showThermMode() {
        // Returns until a refresh has stored the holders; once stateHolder is set, thermModePanel
        // exists too, because bindHelpers runs before the assignment.
        if (stateHolder == null) {
            return;
        }
        ThermModeEnum thermMode = stateHolder.thermMode;
        boolean warm = thermMode == ThermModeEnum.TERMMODE_WARM, cool = thermMode == ThermModeEnum.TERMMODE_COOL;
        boolean offersWarm = actionPermHolder.actionHvacWarmModeEnabled, offersCool = actionPermHolder.actionHvacCoolModeEnabled;
        // The row stays visible if a mode is current or offered. Example: current cooling that is
        // not offered still shows its icon.
        llContainerThermMode.setVisibility(warm || cool || offersWarm || offersCool ? View.VISIBLE : View.GONE);
        ivThermModeChaud.setImageResource(warm ? R.drawable.thermo_x3d_selector_mode_chaud_on : R.drawable.thermo_x3d_selector_mode_chaud_off);
        ivThermModeFroid.setImageResource(cool ? R.drawable.thermo_x3d_selector_mode_froid_on : R.drawable.thermo_x3d_selector_mode_froid_off);
        // The panel chooses visibility: collapsed, only the current icon; expanded, offered or
        // current ones. It also restarts its 3.6 s collapse timer.
        thermModePanel.show(new ImageView[]{ivThermModeChaud, ivThermModeFroid}, new boolean[]{offersWarm, offersCool}, new boolean[]{warm, cool});
    }

    @Override
    public void refreshViewAction(Context context, IDeviceDescriptor device, final HeatingCoolingStateHolder stateHolder, final ThermostatActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }
        bindHelpers();
        this.stateHolder = stateHolder;
        this.actionPermHolder = actionPermHolder;

        heatModeOnClick(ibModeConfort, actionPermHolder.actionHMComfortEnabled, DeviceActionEnum.HEATMODE_COMFORT);
        heatModeOnClick(ibModeReduit, actionPermHolder.actionHMReducedEnabled, DeviceActionEnum.HEATMODE_REDUCED);
        heatModeOnClick(ibModeEco, actionPermHolder.actionHMEcoEnabled, DeviceActionEnum.HEATMODE_ECONOMIC);
        heatModeOnClick(ibModeHortGel, actionPermHolder.actionHMFrostEnabled, DeviceActionEnum.HEATMODE_FROST);
        ibModeAuto.setOnClickListener(null);
        ibModeMan.setOnClickListener(!actionPermHolder.actionHMManualEnabled ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to manual sends the stepper's current value, possibly an unsent edit;
                // with no value known, it is sent without arguments.
                Float value = setPoint.getValue();
                executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MANUALCONST.toString(), DeviceActionEnum.HEATMODE_MANUAL.toString(), 0,
                        value != null ? SetPointStepper.args(value) : null);
            }
        });

        thermModeOnClick(ivThermModeChaud, actionPermHolder.actionHvacWarmModeEnabled, DeviceActionEnum.WARMMODE);
        thermModeOnClick(ivThermModeFroid, actionPermHolder.actionHvacCoolModeEnabled, DeviceActionEnum.COOLMODE);

        // NaN limits fall back to 5 to 28, or 41 to 83 in °F, using the unit refreshView last gave
        // the stepper.
        setPoint.setLimits(actionPermHolder.min, actionPermHolder.max);
        // With none of the three set-point actions, bind(null) hides the minus and plus buttons.
        boolean settable = actionPermHolder.actionConfortConstEnabled || actionPermHolder.actionGeneralConstEnabled || actionPermHolder.actionHMManualEnabled;
        setPoint.bind(!settable ? null : new SetPointStepper.OnSetPointListener() {
            @Override
            public void onSetPoint(float value, String argsXml) {
                // The manual set-point is used when the device takes it and either the thermostat
                // is in manual or no comfort or general set-point is offered; otherwise comfort is
                // preferred to general. Example: manual and comfort offered with heatMode ECO
                // writes the comfort set-point. stateHolder here is the parameter captured at
                // binding, not the field.
                if (actionPermHolder.actionHMManualEnabled && (stateHolder.heatMode == HeatModeEnum.MANUAL || !actionPermHolder.actionConfortConstEnabled && !actionPermHolder.actionGeneralConstEnabled)) {
                    executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MANUALCONST.toString(), DeviceActionEnum.HEATMODE_MANUAL.toString(), 0, argsXml);
                } else {
                    executeAction(actionPermHolder.actionConfortConstEnabled ? DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_COMFORTCONST.toString()
                            : DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST.toString(), DeviceActionEnum.VALUE.toString(), 0, argsXml);
                }
            }

            @Override
            public void onInteraction(boolean started) {
                if (started) startInteraction(); else stopInteraction();
            }
        });
    }

    private void heatModeOnClick(ImageButton button, boolean offered, final DeviceActionEnum action) {
        // A null listener drops any earlier binding when the mode is no longer offered.
        button.setOnClickListener(!offered ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE.toString(), action.toString(), 0, null);
            }
        });
    }

    /** A tap on a mode icon sends it while the panel is open, then the panel closes. */
    private void thermModeOnClick(ImageView icon, final boolean offered, final DeviceActionEnum action) {
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a collapsed panel only opens it. A tap on an open panel sends the mode
                // if it was offered at binding, then closes the panel through toggle either way.
                if (thermModePanel.isExpanded() && offered) {
                    executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HVAC_MODE.toString(), action.toString(), 0, null);
                }
                thermModePanel.toggle();
            }
        });
    }
}
