/*
 * Shows a thermostat's reported mode, its room temperature and separate heating and cooling
 * set-points, and sends set-point changes as VALUE actions. Both refresh methods first call
 * bindHelpers, so the two steppers exist whichever refresh runs first. refreshView sets values,
 * enablement and visibility. refreshViewAction sets limits and binds one listener per set-point,
 * each made by sender().
 */
package com.belritix.ui.heatingcooling;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.ui.DetailsViewHolder;

import butterknife.BindView;

import holders.heatingcooling.ThermostatUnivActionPermHolder;
import holders.heatingcooling.ThermostatUnivStateHolder;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;
import model.heatingcooling.HeatModeEnum;

/**
 * Detail control of a universal thermostat (layout smart_control_thermostat_univ, its views bound
 * by ButterKnife in the subclass): the mode it reports (THERMOSTAT_MODE), the room temperature, and
 * its heating set-point (TEMP_CONFORTCONSTLOW, sent on ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTLOW) and
 * cooling set-point (TEMP_CONFORTCONSTHIGH, on ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTHIGH), each in
 * 0.5 steps between 5 and 28 °C; a set-point the device does not take is hidden, and both are
 * greyed while the thermostat is off.
 */
public abstract class ThermostatUnivDetailsViewHolder extends DetailsViewHolder<ThermostatUnivStateHolder, ThermostatUnivActionPermHolder> {

    @BindView(R.id.tvMode) TextView tvMode;
    @BindView(R.id.tvTemperature) TextView tvTemperature;
    @BindView(R.id.llContainerHeating) ViewGroup llContainerHeating;
    @BindView(R.id.ibMinusHeating) ImageButton ibMinusHeating;
    @BindView(R.id.tvSetPointHeating) TextView tvSetPointHeating;
    @BindView(R.id.ibPlusHeating) ImageButton ibPlusHeating;
    @BindView(R.id.llContainerCooling) ViewGroup llContainerCooling;
    @BindView(R.id.ibMinusCooling) ImageButton ibMinusCooling;
    @BindView(R.id.tvSetPointCooling) TextView tvSetPointCooling;
    @BindView(R.id.ibPlusCooling) ImageButton ibPlusCooling;

    /**
     * Created together by bindHelpers, which tests only heating, so the two are either both null
     * or both set.
     */
    private SetPointStepper heating, cooling;

    public ThermostatUnivDetailsViewHolder(boolean forwardInteractions) {
        super(forwardInteractions);
    }

    private void bindHelpers() {
        if (heating == null) {
            heating = new SetPointStepper(ibMinusHeating, ibPlusHeating, tvSetPointHeating);
            cooling = new SetPointStepper(ibMinusCooling, ibPlusCooling, tvSetPointCooling);
        }
    }

    /** The label of a mode, as the mode's own string (e.g. heating_mode_confort). */
    static String modeLabel(Context context, HeatModeEnum mode) {
        // A null mode gives an empty label.
        if (mode == null) {
            return "";
        }
        // The resource name is the enum name lower-cased with Locale.ROOT, so the device language
        // cannot change it: CONFORT looks up heating_mode_confort. getIdentifier returns 0 when no
        // such string exists, and the raw enum name is shown instead.
        int id = context.getResources().getIdentifier("heating_mode_" + mode.name().toLowerCase(java.util.Locale.ROOT), "string", context.getPackageName());
        return id != 0 ? context.getString(id) : mode.name();
    }

    @Override
    public void refreshView(Context context, IDeviceDescriptor device, ThermostatUnivStateHolder stateHolder, ThermostatUnivActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }
        bindHelpers();
        tvMode.setText(modeLabel(context, stateHolder.thermostatMode));
        tvTemperature.setText(SetPointStepper.format(stateHolder.temperature, stateHolder.temperatureUnit));
        heating.setValue(stateHolder.setPointHeating, stateHolder.setPointHeatingUnit);
        cooling.setValue(stateHolder.setPointCooling, stateHolder.setPointCoolingUnit);
        // Only OFF disables the steppers; any other mode, including a null mode, leaves them
        // enabled.
        boolean off = stateHolder.thermostatMode == HeatModeEnum.OFF;
        heating.setEnabled(!off);
        cooling.setEnabled(!off);
        // A set-point row stays visible when the device reports a value even if it cannot be
        // changed. It hides only when the set-point is neither permitted nor reported.
        llContainerHeating.setVisibility(actionPermHolder.actionSetpointHeatingValueEnabled || stateHolder.setPointHeating != null ? View.VISIBLE : View.GONE);
        llContainerCooling.setVisibility(actionPermHolder.actionSetpointCoolingValueEnabled || stateHolder.setPointCooling != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refreshViewAction(Context context, IDeviceDescriptor device, ThermostatUnivStateHolder stateHolder, ThermostatUnivActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }
        bindHelpers();
        // Both steppers get NaN for the lower and upper limit rather than bounds from the
        // permission holder.
        heating.setLimits(Float.NaN, Float.NaN);
        cooling.setLimits(Float.NaN, Float.NaN);
        // A set-point that is not permitted gets no listener.
        heating.bind(actionPermHolder.actionSetpointHeatingValueEnabled ? sender(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTLOW) : null);
        cooling.bind(actionPermHolder.actionSetpointCoolingValueEnabled ? sender(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTHIGH) : null);
    }

    /**
     * The listener sends the stepper's argsXml as a VALUE action on the given property and ignores
     * the float value. It also forwards interaction start and stop to the base holder.
     */
    private SetPointStepper.OnSetPointListener sender(final DevicePropertyEnum property) {
        return new SetPointStepper.OnSetPointListener() {
            @Override
            public void onSetPoint(float value, String argsXml) {
                executeAction(property.toString(), DeviceActionEnum.VALUE.toString(), 0, argsXml);
            }

            @Override
            public void onInteraction(boolean started) {
                if (started) startInteraction(); else stopInteraction();
            }
        };
    }
}
