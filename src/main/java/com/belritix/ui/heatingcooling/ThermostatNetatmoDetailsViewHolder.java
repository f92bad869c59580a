/*
 * Shows a thermostat's heat mode, room temperature, set-point and battery alarm, and turns taps
 * into actions on the heat-mode property. refreshView draws the state and refreshViewAction wires
 * the mode buttons and the set-point stepper to executeAction; both return early until the views
 * are initialised. The two methods share one SetPointStepper, which setPoint() creates lazily. The
 * Manual button reads that stepper's current value, so manual mode carries the set-point shown,
 * and changes made on the stepper are also sent as manual mode.
 */
package com.belritix.ui.heatingcooling;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.ui.DetailsViewHolder;

import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.ThermostatActionPermHolder;

import model.action.DeviceActionEnum;
import model.device.BatteryLevelEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;
import model.heatingcooling.HeatModeEnum;

/**
 * Detail control of a Netatmo thermostat (layout control_thermostat_netatmo): its heat modes on
 * ENVIRONMENTTHERMOSTAT_VA_HEATMODE, Program (HEATMODE-PROGRAM), Away, Frost protection, Manual and
 * Off in the buttons 1 to 5 (the sixth is unused), the room temperature, and the set-point, which
 * steps by 0.5 within the device's limits and is sent as a manual set-point (HEATMODE_MANUAL with
 * the temperature). The alarm icon shows a low or medium battery.
 */
public abstract class ThermostatNetatmoDetailsViewHolder extends DetailsViewHolder<HeatingCoolingStateHolder, ThermostatActionPermHolder> {

    static final String ACTION_HEATMODE_PROGRAM = "CLSID-ACTION-HEATMODE-PROGRAM";

    protected ImageView ivAlarme;
    protected LinearLayout llContainerMode1, llContainerMode2, llContainerValues, llContainerConsigne;
    protected ImageButton ibMode1, ibMode2, ibMode3, ibMode4, ibMode5, ibMode6, ibMinus, ibPlus;
    protected TextView tvTemperature, tvConsigne;

    /**
     * Built on first use by setPoint(); until that call the field is null, so code that reads the
     * field directly must run after it.
     */
    private SetPointStepper setPoint;

    public ThermostatNetatmoDetailsViewHolder(boolean forwardInteractions) {
        super(forwardInteractions);
    }

    private SetPointStepper setPoint() {
        if (setPoint == null) {
            setPoint = new SetPointStepper(ibMinus, ibPlus, tvConsigne);
        }
        return setPoint;
    }

    @Override
    public void refreshView(Context context, IDeviceDescriptor device, HeatingCoolingStateHolder stateHolder, ThermostatActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }
        HeatModeEnum mode = stateHolder.heatMode;
        // Each mode() call shows its button only when the mode is offered or current, and returns
        // that result. The results are combined with |=, which, unlike ||, still runs every call,
        // so every button gets updated. The first row hides when none of Program, Away and Frost
        // is visible.
        boolean any = mode(ibMode1, actionPermHolder.actionNetatmoHeatModeProgramEnabled, mode == HeatModeEnum.PROGRAM, R.drawable.thermo_mode_program_on, R.drawable.thermo_netatmo_program_off);
        any |= mode(ibMode2, actionPermHolder.actionNetatmoHeatModeAwayEnabled, mode == HeatModeEnum.AWAY, R.drawable.thermo_x3d_selector_abscence_on, R.drawable.thermo_x3d_selector_abscence_off);
        any |= mode(ibMode3, actionPermHolder.actionNetatmoHeatModeFrostEnabled, mode == HeatModeEnum.FREEZEOUT, R.drawable.thermo_x3d_selector_hors_gel_on, R.drawable.thermo_x3d_selector_hors_gel_off);
        llContainerMode1.setVisibility(any ? View.VISIBLE : View.GONE);
        // Plain assignment restarts the tally for the second row. For example, with Manual not
        // permitted, Off permitted and mode PROGRAM, the result is true, so the row shows with
        // only Off.
        any = mode(ibMode4, actionPermHolder.actionNetatmoHeatModeManualEnabled, mode == HeatModeEnum.MANUAL, R.drawable.thermo_mode_manual_on, R.drawable.thermo_netatmo_manual_off);
        any |= mode(ibMode5, actionPermHolder.actionNetatmoHeatModeOffEnabled, mode == HeatModeEnum.OFF, R.drawable.thermo_x3d_selector_power_on, R.drawable.thermo_x3d_selector_power_off);
        ibMode6.setVisibility(View.GONE);
        llContainerMode2.setVisibility(any ? View.VISIBLE : View.GONE);

        llContainerValues.setVisibility(stateHolder.stateTempEnabled ? View.VISIBLE : View.GONE);
        tvTemperature.setText(SetPointStepper.format(stateHolder.temperature, stateHolder.temperatureUnit));

        // When the mode is OFF the stepper gets null instead of the comfort temperature. This
        // setPoint() call must come before the setEnabled call below, which reads the field
        // directly and would find null on a first refresh.
        setPoint().setValue(mode == HeatModeEnum.OFF ? null : stateHolder.confortTemperature, stateHolder.confortTemperatureUnit);
        llContainerConsigne.setVisibility(stateHolder.stateConfTempEnabled ? View.VISIBLE : View.GONE);
        setPoint.setEnabled(mode != HeatModeEnum.OFF);

        BatteryLevelEnum battery = stateHolder.getBatteryLevel();
        // LOW and MEDIUM raise the alarm, each with its own icon; any other level, including null,
        // hides it.
        boolean low = battery == BatteryLevelEnum.LOW || battery == BatteryLevelEnum.MEDIUM;
        ivAlarme.setVisibility(low ? View.VISIBLE : View.GONE);
        if (low) {
            ivAlarme.setImageResource(battery == BatteryLevelEnum.LOW ? R.drawable.thermo_battery_low : R.drawable.thermo_battery_medium);
        }
    }

    /**
     * A mode that is not permitted still shows while it is current, drawn selected with its on
     * image.
     */
    private static boolean mode(ImageButton button, boolean offered, boolean current, int onRes, int offRes) {
        button.setVisibility(offered || current ? View.VISIBLE : View.GONE);
        button.setSelected(current);
        button.setImageResource(current ? onRes : offRes);
        return offered || current;
    }

    @Override
    public void refreshViewAction(Context context, IDeviceDescriptor device, HeatingCoolingStateHolder stateHolder, ThermostatActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }
        // Only the Manual button passes true for the set-point flag, so only Manual sends the
        // stepper's value with its action.
        onClick(ibMode1, actionPermHolder.actionNetatmoHeatModeProgramEnabled, ACTION_HEATMODE_PROGRAM, false);
        onClick(ibMode2, actionPermHolder.actionNetatmoHeatModeAwayEnabled, DeviceActionEnum.AWAY_MODE.toString(), false);
        onClick(ibMode3, actionPermHolder.actionNetatmoHeatModeFrostEnabled, DeviceActionEnum.HEATMODE_FROST.toString(), false);
        onClick(ibMode4, actionPermHolder.actionNetatmoHeatModeManualEnabled, DeviceActionEnum.HEATMODE_MANUAL.toString(), true);
        onClick(ibMode5, actionPermHolder.actionNetatmoHeatModeOffEnabled, DeviceActionEnum.OFF.toString(), false);

        // Limits come from the permission holder on each action refresh. This setPoint() call also
        // creates the stepper before the next line uses the field.
        setPoint().setLimits(actionPermHolder.min, actionPermHolder.max);
        // No listener is bound unless manual mode is permitted. A set-point change goes out as
        // HEATMODE_MANUAL with the stepper's argsXml, and the float value is not used. Interaction
        // start and stop are forwarded to the base holder.
        setPoint.bind(!actionPermHolder.actionNetatmoHeatModeManualEnabled ? null : new SetPointStepper.OnSetPointListener() {
            @Override
            public void onSetPoint(float value, String argsXml) {
                executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE.toString(), DeviceActionEnum.HEATMODE_MANUAL.toString(), 0, argsXml);
            }

            @Override
            public void onInteraction(boolean started) {
                if (started) startInteraction(); else stopInteraction();
            }
        });
    }

    /** A mode sent on ENVIRONMENTTHERMOSTAT_VA_HEATMODE; manual takes the set-point shown. */
    private void onClick(ImageButton button, boolean offered, final String action, final boolean withSetPoint) {
        // A mode that is not permitted gets a null listener, which replaces one set by an earlier
        // refresh.
        button.setOnClickListener(!offered ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is read at tap time. If the stepper holds none, the action is sent
                // with null arguments.
                Float value = withSetPoint ? setPoint().getValue() : null;
                executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE.toString(), action, 0, value != null ? SetPointStepper.args(value) : null);
            }
        });
    }
}
