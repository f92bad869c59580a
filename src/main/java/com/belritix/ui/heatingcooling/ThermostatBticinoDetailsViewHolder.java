/*
 * Shows and edits the thermostat's function, set-point, dial offset and room temperature.
 * refreshView copies the device state into the mode buttons, the stepper and the text fields.
 * refreshViewAction enables the mode buttons, sets the stepper's limits and connects the stepper's
 * listener. Both methods share one lazily built SetPointStepper, whose held value wins over device
 * reports while the user edits, so the shown set-point and the set-point with offset both follow
 * the edit.
 */
package com.belritix.ui.heatingcooling;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.ui.DetailsViewHolder;

import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.ThermostatActionPermHolder;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;
import model.heatingcooling.bticino.ThermFunctionEnum;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

/**
 * Detail control of a Bticino thermostat (layout control_thermostat_bticino): automatic or manual
 * function (THERMOSTAT_FUNCTION, TERMFUNC_MANUAL being manual), the set-point, the offset the
 * thermostat's own dial adds (THERMOSTAT_OFFSET) and the set-point with that offset, and the room
 * temperature. Automatic is HEATMODE-PROGRAM on ENVIRONMENTTHERMOSTAT_VA_HEATMODE, when the device offers
 * it; Manual takes the shown set-point (HEATMODE_MANUAL on ENVIRONMENTTHERMOSTAT_VA_MANUALCONST);
 * the set-point steps by 0.5 within the device's limits and is sent as the manual set-point, or as
 * the general one when the device takes no manual set-point.
 */
public abstract class ThermostatBticinoDetailsViewHolder extends DetailsViewHolder<HeatingCoolingStateHolder, ThermostatActionPermHolder> {

    protected LinearLayout llContainerMode, llContainerConsigne, llContainerValues;
    protected ImageButton ibModeAuto, ibModeMan, ibMinus, ibPlus;
    protected TextView tvConsigne, tvOffset, tvConsigneWithOffset, tvTemperature;

    /**
     * Built on first use by either refresh method, so both methods act on the same pending edit;
     * callers reach it only after isViewInited passes, when the minus, plus and text views exist.
     */
    private SetPointStepper setPoint;

    public ThermostatBticinoDetailsViewHolder(boolean forwardInteractions) {
        super(forwardInteractions);
    }

    private SetPointStepper setPoint() {
        if (setPoint == null) {
            setPoint = new SetPointStepper(ibMinus, ibPlus, tvConsigne);
        }
        return setPoint;
    }

    /** The offset in degrees and its unit, null when the device reports none. */
    private static Object[] offset(IDeviceDescriptor device) {
        IStateDescriptor state = device.getState(DeviceStateEnum.THERMOSTAT_OFFSET.toString());
        if (state == null || state.getValue(0) == null || state.getValue(0).getValue() == null) {
            return null;
        }
        try {
            return new Object[]{Float.valueOf(state.getValue(0).getValue().trim().replace(',', '.')), state.getValue(0).getUnit()};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Anything other than a TERMFUNC_MANUAL function, compared without case, including a missing
     * state, counts as automatic and selects the Auto button.
     */
    private static boolean isManual(IDeviceDescriptor device) {
        IStateDescriptor state = device.getState(DeviceStateEnum.THERMOSTAT_FUNCTION.toString());
        return state != null && state.getValue(0) != null && ThermFunctionEnum.TERMFUNC_MANUAL.toString().equalsIgnoreCase(state.getValue(0).getValue());
    }

    @Override
    public void refreshView(Context context, IDeviceDescriptor device, HeatingCoolingStateHolder stateHolder, ThermostatActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }
        boolean manual = isManual(device);
        ibModeAuto.setSelected(!manual);
        ibModeMan.setSelected(manual);
        ibModeAuto.setImageResource(!manual ? R.drawable.thermo_bticino_auto_on : R.drawable.thermo_bticino_auto_off);
        ibModeMan.setImageResource(manual ? R.drawable.thermo_bticino_manual_on : R.drawable.thermo_bticino_manual_off);

        setPoint().setValue(stateHolder.confortTemperature, stateHolder.confortTemperatureUnit);
        // Read back from the stepper, not from stateHolder: while a press or send is pending,
        // setValue ignores the device's value, so the sum below uses the value being edited.
        Float shown = setPoint.getValue();
        Object[] offset = offset(device);
        tvOffset.setVisibility(offset != null ? View.VISIBLE : View.GONE);
        tvConsigneWithOffset.setVisibility(offset != null ? View.VISIBLE : View.GONE);
        if (offset != null) {
            float value = (Float) offset[0];
            // Only a positive offset gets a "+"; zero shows without a sign, and a negative one
            // keeps its own minus.
            tvOffset.setText((value > 0 ? "+" : "") + SetPointStepper.format(value, (String) offset[1]));
            // Worked case: shown 21.0 with offset -1.5 gives 19.5, written in the set-point's unit
            // rather than the offset's; an unknown set-point shows "--".
            tvConsigneWithOffset.setText(SetPointStepper.format(shown != null ? shown + value : null, stateHolder.confortTemperatureUnit));
        }
        llContainerConsigne.setVisibility(stateHolder.confortTemperature != null ? View.VISIBLE : View.GONE);

        llContainerValues.setVisibility(stateHolder.stateTempEnabled ? View.VISIBLE : View.GONE);
        // The text is filled even while its container is hidden; a null temperature shows "--".
        tvTemperature.setText(SetPointStepper.format(stateHolder.temperature, stateHolder.temperatureUnit));
    }

    @Override
    public void refreshViewAction(Context context, final IDeviceDescriptor device, HeatingCoolingStateHolder stateHolder, final ThermostatActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }
        ibModeAuto.setEnabled(actionPermHolder.actionNetatmoHeatModeProgramEnabled);
        // Without the program heat mode the button is disabled and loses its listener, so a
        // listener from an earlier binding cannot fire.
        ibModeAuto.setOnClickListener(!actionPermHolder.actionNetatmoHeatModeProgramEnabled ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE.toString(), CentralThermoDetailsViewHolder.ACTION_HEATMODE_PROGRAM, 0, null);
            }
        });
        ibModeMan.setEnabled(actionPermHolder.actionHMManualEnabled);
        ibModeMan.setOnClickListener(!actionPermHolder.actionHMManualEnabled ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the stepper's current value, which may be an edit not yet sent; with no
                // value known, the action goes out without arguments.
                Float value = setPoint().getValue();
                executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MANUALCONST.toString(), DeviceActionEnum.HEATMODE_MANUAL.toString(), 0,
                        value != null ? SetPointStepper.args(value) : null);
            }
        });
        llContainerMode.setVisibility(View.VISIBLE);

        // If either limit is NaN, the stepper falls back to 5 to 28, or 41 to 83 for the °F unit
        // that refreshView last passed to setValue; before any refreshView the unit is empty and
        // the Celsius range is used.
        setPoint().setLimits(actionPermHolder.min, actionPermHolder.max);
        boolean settable = actionPermHolder.actionHMManualEnabled || actionPermHolder.actionGeneralConstEnabled;
        // A null listener hides both stepper buttons and removes their touch handling.
        setPoint.bind(!settable ? null : new SetPointStepper.OnSetPointListener() {
            @Override
            public void onSetPoint(float value, String argsXml) {
                // The permission holder is the one captured at bind time, so a later
                // refreshViewAction rebinds with fresh permissions.
                if (actionPermHolder.actionHMManualEnabled) {
                    executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MANUALCONST.toString(), DeviceActionEnum.HEATMODE_MANUAL.toString(), 0, argsXml);
                } else {
                    executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST.toString(), DeviceActionEnum.VALUE.toString(), 0, argsXml);
                }
            }

            @Override
            public void onInteraction(boolean started) {
                if (started) startInteraction(); else stopInteraction();
            }
        });
    }
}
