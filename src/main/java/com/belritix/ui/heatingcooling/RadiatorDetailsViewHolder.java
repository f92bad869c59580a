package com.belritix.ui.heatingcooling;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.ui.DetailsViewHolder;

import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.RadiatorActionPermHolder;
import holders.lighting.LightingStateHolder;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;
import model.heatingcooling.HeatModeEnum;

/**
 * Detail control of an electric radiator on a pilot wire (layout control_radiator): On and Off
 * (ON/OFF on TOR_SW, or TOGGLE when the radiator takes only that), or, on a radiator that only
 * takes its child lock, Lock and Unlock (ON/OFF on RADIATOR_SW_CHILD_LOCK); the six pilot-wire
 * orders Comfort, Comfort -1, Comfort -2, Eco, Frost protection and Off (HEATMODE, sent on
 * ENVIRONMENTTHERMOSTAT_VA_HEATMODE) when it reports them; and its comfort set-point in 0.5 steps
 * between 5 and 28 °C when it reports one. While the user works the set-point, or for 3 s after an
 * action, the subclass keeps the state it shows.
 */
public abstract class RadiatorDetailsViewHolder extends DetailsViewHolder<HeatingCoolingStateHolder, RadiatorActionPermHolder> {

    /** The pilot-wire orders Comfort -1 and Comfort -2, which have no DeviceActionEnum constant. */
    static final String ACTION_HEATMODE_COMFORT_1 = "CLSID-ACTION-HEATMODE-COMFORT-1";
    static final String ACTION_HEATMODE_COMFORT_2 = "CLSID-ACTION-HEATMODE-COMFORT-2";

    protected View llCcontainerOnOff, llContainerConsigne;
    protected ViewGroup llCcontainerHeatmode;
    protected Button bOn, bOff;
    protected ImageButton ibHeatMode1, ibHeatMode2, ibHeatMode3, ibHeatMode4, ibHeatMode5, ibHeatMode6, ibMinus, ibPlus;
    protected TextView tvConsigne;

    /** True while a finger is on the set-point's buttons. */
    protected boolean isInteractionStarted;
    /** When the last action was sent (ms), 0 before any. */
    protected long lastSend;

    private SetPointStepper setPoint;

    private static final HeatModeEnum[] HEAT_MODES = {HeatModeEnum.CONFORT, HeatModeEnum.CONFORT_MINUS_1, HeatModeEnum.CONFORT_MINUS_2,
            HeatModeEnum.ECO, HeatModeEnum.FREEZEOUT, HeatModeEnum.OFF};
    /** Each heat mode button's picture, selected and not. */
    private static final int[] HEAT_MODE_ON = {R.drawable.thermo_x3d_selector_comfort_on, R.drawable.thermo_x3d_selector_comfort_1_on, R.drawable.thermo_x3d_selector_comfort_2_on,
            R.drawable.thermo_x3d_selector_eco_on, R.drawable.thermo_x3d_selector_hors_gel_on, R.drawable.thermo_x3d_selector_power_on};
    private static final int[] HEAT_MODE_OFF = {R.drawable.thermo_x3d_selector_comfort_off, R.drawable.thermo_x3d_selector_comfort_1_off, R.drawable.thermo_x3d_selector_comfort_2_off,
            R.drawable.thermo_x3d_selector_eco_off, R.drawable.thermo_x3d_selector_hors_gel_off, R.drawable.thermo_x3d_selector_power_off};
    private static final String[] HEAT_MODE_ACTIONS = {DeviceActionEnum.HEATMODE_COMFORT.toString(), ACTION_HEATMODE_COMFORT_1, ACTION_HEATMODE_COMFORT_2,
            DeviceActionEnum.HEATMODE_ECONOMIC.toString(), DeviceActionEnum.HEATMODE_FROST.toString(), DeviceActionEnum.OFF.toString()};

    public RadiatorDetailsViewHolder(boolean forwardInteractions) {
        super(forwardInteractions);
    }

    private ImageButton[] heatModeButtons() {
        return new ImageButton[]{ibHeatMode1, ibHeatMode2, ibHeatMode3, ibHeatMode4, ibHeatMode5, ibHeatMode6};
    }

    private SetPointStepper setPoint() {
        if (setPoint == null) {
            setPoint = new SetPointStepper(ibMinus, ibPlus, tvConsigne);
        }
        return setPoint;
    }

    @Override
    protected void executeAction(String property, String action, int index, String value) {
        lastSend = System.currentTimeMillis();
        super.executeAction(property, action, index, value);
    }

    @Override
    public void refreshView(Context context, IDeviceDescriptor device, HeatingCoolingStateHolder stateHolder, RadiatorActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }
        // The buttons are the output's, else the child lock's (Lock and Unlock), marked from its state.
        Boolean on = stateHolder.isOn;
        if (!(actionPermHolder.actionOnEnabled && actionPermHolder.actionOffEnabled || actionPermHolder.actionToggleEnabled)) {
            LightingStateHolder lock = new LightingStateHolder();
            lock.stateManagement(device);
            on = lock.isLocked;
        }
        bOn.setSelected(Boolean.TRUE.equals(on));
        bOff.setSelected(Boolean.FALSE.equals(on));

        ImageButton[] buttons = heatModeButtons();
        for (int i = 0; i < buttons.length; i++) {
            boolean current = stateHolder.heatMode == HEAT_MODES[i];
            buttons[i].setSelected(current);
            buttons[i].setImageResource(current ? HEAT_MODE_ON[i] : HEAT_MODE_OFF[i]);
        }
        llCcontainerHeatmode.setVisibility(stateHolder.heatMode != null ? View.VISIBLE : View.GONE);

        setPoint().setValue(stateHolder.confortTemperature, stateHolder.confortTemperatureUnit);
        llContainerConsigne.setVisibility(stateHolder.confortTemperature != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refreshViewAction(Context context, IDeviceDescriptor device, final HeatingCoolingStateHolder stateHolder, final RadiatorActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }
        final boolean power = actionPermHolder.actionOnEnabled && actionPermHolder.actionOffEnabled || actionPermHolder.actionToggleEnabled;
        final boolean lock = actionPermHolder.actionLockOnEnabled && actionPermHolder.actionLockOffEnabled;
        llCcontainerOnOff.setVisibility(power || lock ? View.VISIBLE : View.GONE);
        bOn.setOnClickListener(!power && !lock ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(power, lock, actionPermHolder, stateHolder, true);
            }
        });
        bOff.setOnClickListener(!power && !lock ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(power, lock, actionPermHolder, stateHolder, false);
            }
        });

        ImageButton[] buttons = heatModeButtons();
        for (int i = 0; i < buttons.length; i++) {
            final String action = HEAT_MODE_ACTIONS[i];
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE.toString(), action, 0, null);
                }
            });
        }

        setPoint().setLimits(Float.NaN, Float.NaN);
        setPoint.bind(new SetPointStepper.OnSetPointListener() {
            @Override
            public void onSetPoint(float value, String argsXml) {
                executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_COMFORTCONST.toString(), DeviceActionEnum.VALUE.toString(), 0, argsXml);
            }

            @Override
            public void onInteraction(boolean started) {
                isInteractionStarted = started;
                if (started) startInteraction(); else stopInteraction();
            }
        });
    }

    /** On (true) or Off: the output when the radiator takes it, else its child lock. */
    private void send(boolean power, boolean lock, RadiatorActionPermHolder actionPermHolder, HeatingCoolingStateHolder stateHolder, boolean on) {
        if (power) {
            boolean toggle = on ? !actionPermHolder.actionOnEnabled : !actionPermHolder.actionOffEnabled;
            if (!toggle) {
                executeAction(DevicePropertyEnum.TOR_SW.toString(), (on ? DeviceActionEnum.ON : DeviceActionEnum.OFF).toString(), 0, null);
            } else if (on != Boolean.TRUE.equals(stateHolder.isOn)) {
                executeAction(DevicePropertyEnum.TOR_SW.toString(), DeviceActionEnum.TOGGLE.toString(), 0, null);
            }
        } else if (lock) {
            executeAction(DevicePropertyEnum.RADIATOR_SW_CHILD_LOCK.toString(), (on ? DeviceActionEnum.ON : DeviceActionEnum.OFF).toString(), 0, null);
        }
    }
}
