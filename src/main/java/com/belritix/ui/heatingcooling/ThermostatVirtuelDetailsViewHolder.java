/*
 * Shows a thermostat's heat mode in a collapsible mode panel, along with its heating flag, room
 * temperature and comfort set-point, and sends mode taps and set-point changes as actions. Both
 * refresh methods store the latest state and permission holders in fields. showModes also runs
 * later, from the parameters button through the panel's callback, and reads them there. mode()
 * derives the effective mode from those fields and treats a stopped regulation as Off. A tap on a
 * collapsed panel only toggles it; on an expanded panel a permitted mode is sent before the panel
 * collapses.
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

/**
 * Detail control of a virtual thermostat (layout control_thermostat_virtuel): its mode
 * (THERMOSTAT_MODE, off while the regulation is stopped) in the buttons 1 to 5, Comfort, Eco,
 * Reduced and Frost protection (ENVIRONMENTTHERMOSTAT_VA_HEATMODE) and Off (ENVIRONMENTTHERMOSTAT_STOP);
 * collapsed, only the current mode shows and the parameters button opens the others, as the
 * thermostats' heating/cooling choice does. The flag over the icon shows while it heats; the room
 * temperature, and the comfort set-point in 0.5 steps within the device's limits.
 */
public abstract class ThermostatVirtuelDetailsViewHolder extends DetailsViewHolder<HeatingCoolingStateHolder, ThermostatActionPermHolder> {

    protected ViewGroup llContainerThermMode;
    protected View ivStateIconFlagOver;
    protected LinearLayout llContainerMode1, llContainerConsigne;
    protected ImageButton ibMode1, ibMode2, ibMode3, ibMode4, ibMode5, ibMinus, ibPlus;
    protected TextView tvTemperature, tvConsigne;
    protected ImageView ivParams;

    private SetPointStepper setPoint;
    /**
     * Created with setPoint in bindHelpers; its callback redraws the modes through showModes.
     */
    private ThermModePanel modePanel;
    /**
     * The last holders passed to either refresh; both are null until then, which showModes checks.
     */
    private HeatingCoolingStateHolder stateHolder;
    private ThermostatActionPermHolder actionPermHolder;

    public ThermostatVirtuelDetailsViewHolder(boolean forwardInteractions) {
        super(forwardInteractions);
    }

    private void bindHelpers() {
        if (setPoint == null) {
            setPoint = new SetPointStepper(ibMinus, ibPlus, tvConsigne);
            modePanel = new ThermModePanel(ivParams, new Runnable() {
                @Override
                public void run() {
                    showModes();
                }
            });
        }
    }

    /** The current mode: Off while the regulation is stopped. */
    private HeatModeEnum mode() {
        // Only an explicit FALSE forces Off; a null isRegulationOn falls back to the reported
        // mode. For example, isRegulationOn FALSE with thermostatMode ECO gives OFF, so the Off
        // button is drawn as current and the set-point is cleared.
        return Boolean.FALSE.equals(stateHolder.isRegulationOn) ? HeatModeEnum.OFF : stateHolder.thermostatMode;
    }

    @Override
    public void refreshView(Context context, IDeviceDescriptor device, HeatingCoolingStateHolder stateHolder, ThermostatActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }
        bindHelpers();
        this.stateHolder = stateHolder;
        this.actionPermHolder = actionPermHolder;
        showModes();

        // The heating flag needs isOn to be exactly TRUE and the effective mode not to be Off; a
        // null isOn hides it.
        ivStateIconFlagOver.setVisibility(Boolean.TRUE.equals(stateHolder.isOn) && mode() != HeatModeEnum.OFF ? View.VISIBLE : View.GONE);
        tvTemperature.setText(SetPointStepper.format(stateHolder.temperature, stateHolder.temperatureUnit));
        setPoint.setValue(mode() == HeatModeEnum.OFF ? null : stateHolder.confortTemperature, stateHolder.confortTemperatureUnit);
        setPoint.setEnabled(mode() != HeatModeEnum.OFF);
        // The set-point row shows if either the comfort or the general set-point state is enabled.
        llContainerConsigne.setVisibility(stateHolder.stateConfTempEnabled || stateHolder.stateSetPointEnabled ? View.VISIBLE : View.GONE);
    }

    private void showModes() {
        // The panel callback can fire before any refresh has stored a state holder; nothing is
        // drawn then.
        if (stateHolder == null) {
            return;
        }
        HeatModeEnum mode = mode();
        // The five arrays are parallel, one index per button: Comfort, Eco, Reduced, Frost, Off.
        ImageButton[] buttons = {ibMode1, ibMode2, ibMode3, ibMode4, ibMode5};
        boolean[] offered = {actionPermHolder.actionHMComfortEnabled, actionPermHolder.actionHMEcoEnabled, actionPermHolder.actionHMReducedEnabled,
                actionPermHolder.actionHMFrostEnabled, actionPermHolder.actionPowerStopEnabled};
        boolean[] current = {mode == HeatModeEnum.CONFORT, mode == HeatModeEnum.ECO, mode == HeatModeEnum.REDUCED, mode == HeatModeEnum.FREEZEOUT, mode == HeatModeEnum.OFF};
        int[] on = {R.drawable.thermo_x3d_selector_comfort_on, R.drawable.thermo_x3d_selector_eco_on, R.drawable.thermo_mode_reduced_on,
                R.drawable.thermo_x3d_selector_hors_gel_on, R.drawable.thermo_x3d_selector_power_on};
        int[] off = {R.drawable.thermo_x3d_selector_comfort_off, R.drawable.thermo_x3d_selector_eco_off, R.drawable.thermo_mode_reduced_off,
                R.drawable.thermo_x3d_selector_hors_gel_off, R.drawable.thermo_x3d_selector_power_off};
        boolean any = false;
        // The loop sets only selection and image; showing or hiding each button is left to
        // modePanel.show. The whole container hides only when no mode is permitted or current.
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setSelected(current[i]);
            buttons[i].setImageResource(current[i] ? on[i] : off[i]);
            any |= offered[i] || current[i];
        }
        modePanel.show(buttons, offered, current);
        llContainerThermMode.setVisibility(any ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refreshViewAction(Context context, IDeviceDescriptor device, HeatingCoolingStateHolder stateHolder, final ThermostatActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }
        bindHelpers();
        this.stateHolder = stateHolder;
        this.actionPermHolder = actionPermHolder;
        String heatMode = DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE.toString();
        onClick(ibMode1, actionPermHolder.actionHMComfortEnabled, heatMode, DeviceActionEnum.HEATMODE_COMFORT);
        onClick(ibMode2, actionPermHolder.actionHMEcoEnabled, heatMode, DeviceActionEnum.HEATMODE_ECONOMIC);
        onClick(ibMode3, actionPermHolder.actionHMReducedEnabled, heatMode, DeviceActionEnum.HEATMODE_REDUCED);
        onClick(ibMode4, actionPermHolder.actionHMFrostEnabled, heatMode, DeviceActionEnum.HEATMODE_FROST);
        // Off is sent on the stop property, not as a heat mode.
        onClick(ibMode5, actionPermHolder.actionPowerStopEnabled, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_STOP.toString(), DeviceActionEnum.OFF);

        setPoint.setLimits(actionPermHolder.min, actionPermHolder.max);
        // Either set-point permission makes the stepper active. When both are granted, the comfort
        // set-point property is the one written, and the permission is read at the time of each
        // change.
        boolean settable = actionPermHolder.actionConfortConstEnabled || actionPermHolder.actionGeneralConstEnabled;
        setPoint.bind(!settable ? null : new SetPointStepper.OnSetPointListener() {
            @Override
            public void onSetPoint(float value, String argsXml) {
                executeAction(actionPermHolder.actionConfortConstEnabled ? DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_COMFORTCONST.toString()
                        : DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST.toString(), DeviceActionEnum.VALUE.toString(), 0, argsXml);
            }

            @Override
            public void onInteraction(boolean started) {
                if (started) startInteraction(); else stopInteraction();
            }
        });
    }

    /** Collapsed, a tap on the current mode opens the others; open, a tap sends the mode and closes. */
    private void onClick(ImageButton button, final boolean offered, final String property, final DeviceActionEnum action) {
        // A listener is set even for modes that are not permitted, because tapping any button must
        // still open or close the panel.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isExpanded is read before toggle, so the action is sent only when the tap lands
                // on an open panel. On a mode that is not permitted, the tap just collapses the
                // panel.
                if (modePanel.isExpanded() && offered) {
                    executeAction(property, action.toString(), 0, null);
                }
                modePanel.toggle();
            }
        });
    }
}
