/*
 * Shows a thermostat's current mode among seven buttons, its room temperature and humidity, and
 * one or two set-points, and sends mode taps and set-point changes as actions. refreshView draws
 * from the state holder. refreshViewAction binds the buttons and picks limits and target
 * properties from the mode seen at that moment, so both methods should run against the same state.
 * Outside Auto the first stepper carries the single set-point and the second is cleared and
 * disabled. In Auto the first stepper carries the high set-point and the second the low one.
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
import holders.heatingcooling.ZwaveThermostatModeEnum;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;

/**
 * Detail control of a Z-Wave thermostat (layout control_thermostat_zwave): its seven modes
 * (THERM_MODE) in the buttons 1 to 7, Off, Heat, Cool, Auto, Energy heat, Energy cool and Away;
 * the first four go out as HVAC modes (OFF, WARMMODE, COOLMODE, WARM_AND_COOL_MODE) and Away on the
 * away mode, the energy-saving ones show only while current. The room temperature and humidity,
 * and, as ThermostatNestDetailsViewHolder does, one set-point outside Auto and two in Auto (cooling
 * above, heating below), each stepping by 0.5 within its limits; Off greys both.
 */
public abstract class ThermostatZwaveDetailsViewHolder extends DetailsViewHolder<HeatingCoolingStateHolder, ThermostatActionPermHolder> {

    protected LinearLayout llContainerMode1, llContainerMode2, llContainerValues, llContainerConsigne, llContainerConsigne2;
    protected ImageButton ibMode1, ibMode2, ibMode3, ibMode4, ibMode5, ibMode6, ibMode7;
    protected ImageButton ibMinus, ibPlus, ibMinus2, ibPlus2;
    protected TextView tvTemperature, tvHumidity, tvConsigne, tvConsigne2;

    /**
     * Both are created together in bindHelpers, which each refresh calls before using them.
     */
    private SetPointStepper setPoint, setPoint2;

    public ThermostatZwaveDetailsViewHolder(boolean forwardInteractions) {
        super(forwardInteractions);
    }

    private void bindHelpers() {
        if (setPoint == null) {
            setPoint = new SetPointStepper(ibMinus, ibPlus, tvConsigne);
            setPoint2 = new SetPointStepper(ibMinus2, ibPlus2, tvConsigne2);
        }
    }

    @Override
    public void refreshView(Context context, IDeviceDescriptor device, HeatingCoolingStateHolder stateHolder, ThermostatActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }
        bindHelpers();
        ZwaveThermostatModeEnum mode = stateHolder.zwaveThermostatMode;
        // |= is used rather than || so that every mode() call runs and every button is updated. A
        // row hides when none of its buttons is offered or current.
        boolean any = mode(ibMode1, actionPermHolder.actionHvacOffModeEnabled, mode == ZwaveThermostatModeEnum.OFF, R.drawable.thermo_x3d_selector_power_on, R.drawable.thermo_x3d_selector_power_off);
        any |= mode(ibMode2, actionPermHolder.actionHvacWarmModeEnabled, mode == ZwaveThermostatModeEnum.HEAT, R.drawable.thermo_x3d_selector_mode_chaud_on, R.drawable.thermo_x3d_selector_mode_chaud_off);
        any |= mode(ibMode3, actionPermHolder.actionHvacCoolModeEnabled, mode == ZwaveThermostatModeEnum.COOL, R.drawable.thermo_x3d_selector_mode_froid_on, R.drawable.thermo_x3d_selector_mode_froid_off);
        any |= mode(ibMode4, actionPermHolder.actionHvacWarmNCoolModeEnabled, mode == ZwaveThermostatModeEnum.AUTO, R.drawable.thermo_x3d_selector_mode_auto_on, R.drawable.thermo_x3d_selector_mode_auto_off);
        llContainerMode1.setVisibility(any ? View.VISIBLE : View.GONE);
        // Energy heat and Energy cool pass false for offered, so they appear only while current.
        any = mode(ibMode5, false, mode == ZwaveThermostatModeEnum.ENERGY_HEAT, R.drawable.thermo_zwave_energy_heat_on, R.drawable.thermo_zwave_energy_heat_off);
        any |= mode(ibMode6, false, mode == ZwaveThermostatModeEnum.ENERGY_COOL, R.drawable.thermo_zwave_energy_cool_on, R.drawable.thermo_zwave_energy_cool_off);
        any |= mode(ibMode7, actionPermHolder.actionAwayModeEnabled, mode == ZwaveThermostatModeEnum.AWAY, R.drawable.thermo_x3d_selector_abscence_on, R.drawable.thermo_x3d_selector_abscence_off);
        llContainerMode2.setVisibility(any ? View.VISIBLE : View.GONE);

        // The values row shows if the temperature state is enabled or any humidity value exists.
        llContainerValues.setVisibility(stateHolder.stateTempEnabled || stateHolder.humidity != null ? View.VISIBLE : View.GONE);
        tvTemperature.setText(SetPointStepper.format(stateHolder.temperature, stateHolder.temperatureUnit));
        tvHumidity.setVisibility(stateHolder.humidity != null ? View.VISIBLE : View.GONE);
        // Humidity is rounded, and the unit is appended only when present: 45.6 with unit % shows
        // 46%, and with a null unit just 46.
        tvHumidity.setText(stateHolder.humidity != null ? Math.round(stateHolder.humidity) + (stateHolder.humidityUnit != null ? stateHolder.humidityUnit : "") : "");

        // Off: first stepper null and disabled, second stepper null and disabled. Auto: high in
        // the first and low in the second, both enabled. Any other mode: comfort in the first,
        // null and disabled in the second.
        boolean auto = mode == ZwaveThermostatModeEnum.AUTO, off = mode == ZwaveThermostatModeEnum.OFF;
        setPoint.setValue(off ? null : auto ? stateHolder.confortHighTemperature : stateHolder.confortTemperature,
                auto ? stateHolder.confortHighTemperatureUnit : stateHolder.confortTemperatureUnit);
        setPoint2.setValue(auto ? stateHolder.confortLowTemperature : null, stateHolder.confortLowTemperatureUnit);
        setPoint.setEnabled(!off);
        setPoint2.setEnabled(auto);
        // The first row also shows when only a high set-point is reported, as in Auto without the
        // comfort state enabled.
        llContainerConsigne.setVisibility(stateHolder.stateConfTempEnabled || stateHolder.confortHighTemperature != null ? View.VISIBLE : View.GONE);
        llContainerConsigne2.setVisibility(stateHolder.stateConstHighAndLowEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * The button shows when its mode is offered or current, and the return value tells the caller
     * whether it is visible.
     */
    private static boolean mode(ImageButton button, boolean offered, boolean current, int onRes, int offRes) {
        button.setVisibility(offered || current ? View.VISIBLE : View.GONE);
        button.setSelected(current);
        button.setImageResource(current ? onRes : offRes);
        return offered || current;
    }

    @Override
    public void refreshViewAction(Context context, IDeviceDescriptor device, HeatingCoolingStateHolder stateHolder, final ThermostatActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }
        bindHelpers();
        String hvac = DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HVAC_MODE.toString();
        onClick(ibMode1, actionPermHolder.actionHvacOffModeEnabled, hvac, DeviceActionEnum.OFF);
        onClick(ibMode2, actionPermHolder.actionHvacWarmModeEnabled, hvac, DeviceActionEnum.WARMMODE);
        onClick(ibMode3, actionPermHolder.actionHvacCoolModeEnabled, hvac, DeviceActionEnum.COOLMODE);
        onClick(ibMode4, actionPermHolder.actionHvacWarmNCoolModeEnabled, hvac, DeviceActionEnum.WARM_AND_COOL_MODE);
        // Buttons 5 and 6 have no action, so any listener left on them is cleared.
        ibMode5.setOnClickListener(null);
        ibMode6.setOnClickListener(null);
        onClick(ibMode7, actionPermHolder.actionAwayModeEnabled, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_AWAY_MODE.toString(), DeviceActionEnum.AWAY_MODE);

        // The mode is read at action time. If it later moves into or out of Auto, limits and
        // targets stay as set here until this method runs again.
        boolean auto = stateHolder.zwaveThermostatMode == ZwaveThermostatModeEnum.AUTO;
        if (auto) {
            setPoint.setLimits(actionPermHolder.min_high, actionPermHolder.max_high);
        } else {
            setPoint.setLimits(actionPermHolder.min, actionPermHolder.max);
        }
        setPoint2.setLimits(actionPermHolder.min_low, actionPermHolder.max_low);
        // The general set-point property takes precedence over the comfort one; the result is null
        // when neither is permitted.
        String general = actionPermHolder.actionGeneralConstEnabled ? DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST.toString()
                : actionPermHolder.actionConfortConstEnabled ? DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_COMFORTCONST.toString() : null;
        // In Auto the first stepper writes the high set-point only if that is permitted, never the
        // general one. The low stepper is bound only in Auto and only with its own permission.
        String first = auto ? (actionPermHolder.actionConfortConstHighEnabled ? DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTHIGH.toString() : null) : general;
        setPoint.bind(sender(first));
        setPoint2.bind(sender(auto && actionPermHolder.actionConfortConstLowEnabled ? DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTLOW.toString() : null));
    }

    /**
     * Returns null for a null property, so bind receives no listener. Otherwise the listener sends
     * argsXml as a VALUE action and forwards interaction start and stop.
     */
    private SetPointStepper.OnSetPointListener sender(final String property) {
        return property == null ? null : new SetPointStepper.OnSetPointListener() {
            @Override
            public void onSetPoint(float value, String argsXml) {
                executeAction(property, DeviceActionEnum.VALUE.toString(), 0, argsXml);
            }

            @Override
            public void onInteraction(boolean started) {
                if (started) startInteraction(); else stopInteraction();
            }
        };
    }

    /**
     * A mode that is not permitted gets a null listener, which replaces any earlier one.
     */
    private void onClick(ImageButton button, boolean offered, final String property, final DeviceActionEnum action) {
        button.setOnClickListener(!offered ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeAction(property, action.toString(), 0, null);
            }
        });
    }
}
