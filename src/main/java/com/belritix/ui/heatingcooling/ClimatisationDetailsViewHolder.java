/*
 * Draws an air conditioner's state into its detail layout and wires its controls to box actions.
 * refreshView fills the switch, fan, mode, louver and set-point parts and records louverPosition,
 * dual and drawing for the listeners to read. refreshViewAction attaches listeners that call
 * executeAction, with XML arguments built either by args or by the steppers. Like refreshView, it
 * waits until the views are bound and creates both steppers through bindHelpers. Each listener
 * reads the shared fields when it fires, so a tap acts on what the last refreshView drew.
 */
package com.belritix.ui.heatingcooling;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.ui.DetailsViewHolder;

import holders.heatingcooling.ClimatisationActionPermHolder;
import holders.heatingcooling.HeatingCoolingStateHolder;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;
import model.heatingcooling.ClimModeEnum;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

/**
 * Detail control of an air conditioner (layout control_climatisation): started or stopped
 * (STARTED, ON/OFF on TOR_SW) with the room temperature, the fan speed 1 to 4 (FAN_SPEED, SPEED on
 * VMC_VA_CURRENTSPEED), the mode Auto, Heat, Cool, Fan or Dry (CLIM_MODE), the louver position
 * (LOUVER_POSITION, the button moves it to the next of five) and the set-point: one
 * (COMFORT_CONS_TEMPERATURE, VALUE on CONTROL_VA_CONS) or, in Auto with a high and a low one, two
 * (TEMP_CONFORTCONSTHIGH/LOW, on ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTHIGH/LOW), each stepping by 0.5
 * between 5 and 28 °C; none in Fan. A part shows when the unit reports its state.
 */
public abstract class ClimatisationDetailsViewHolder extends DetailsViewHolder<HeatingCoolingStateHolder, ClimatisationActionPermHolder> {

    /** Properties the box gives an air conditioner's mode and louver; the value goes as the action's argument. */
    static final String PROPERTY_CLIM_MODE = "CLSID-DEVC-PROP-CLIM-VA-MODE";
    /**
     * Louver positions run from 1 to 5, and the button's next position wraps from 5 back to 1.
     */
    static final String PROPERTY_LOUVER_POSITION = "CLSID-DEVC-PROP-CLIM-VA-LOUVER-POSITION";
    static final int LOUVER_POSITIONS = 5;
    /** Each fan speed and mode button's picture, selected and not. */
    private static final int[] FAN_ON = {R.drawable.clim_fan_1_on, R.drawable.clim_fan_2_on, R.drawable.clim_fan_3_on, R.drawable.clim_fan_4_on};
    /**
     * Index i holds fan speed i + 1.
     */
    private static final int[] FAN_OFF = {R.drawable.clim_fan_1_off, R.drawable.clim_fan_2_off, R.drawable.clim_fan_3_off, R.drawable.clim_fan_4_off};
    /**
     * The order Auto, Heat, Cool, Fan, Dry must match the button and value arrays in both refresh
     * methods.
     */
    private static final int[] MODE_ON = {R.drawable.climmode_auto_on, R.drawable.climmode_heat_on, R.drawable.climmode_cool_on, R.drawable.climmode_fan_on, R.drawable.climmode_dry_on};
    private static final int[] MODE_OFF = {R.drawable.climmode_auto_off, R.drawable.climmode_heat_off, R.drawable.climmode_cool_off, R.drawable.climmode_fan_off, R.drawable.climmode_dry_off};

    protected View llContainerOnOff, llContainerClimfan, llContainerClimmode, llContainerLouverPosition, llContainerConsigne, llContainerConsigne2;
    protected TextView tvValue, tvConsigne, tvConsigne2;
    protected CompoundButton swStarted;
    protected ImageButton ibClimFan1, ibClimFan2, ibClimFan3, ibClimFan4;
    protected ImageButton ibClimModeAuto, ibClimModeHeat, ibClimModeCool, ibClimModeFan, ibClimModeDry;
    protected ImageButton ibMinus, ibPlus, ibMinus2, ibPlus2;
    protected Button bLouverPosition;

    private SetPointStepper setPoint, setPoint2;
    /**
     * Position read by the last refreshView. While it is null, the louver button sends nothing.
     */
    private Integer louverPosition;
    /**
     * True only in Auto with both a high and a low comfort temperature. The first stepper's
     * listener reads it to pick the property it sets.
     */
    private boolean dual;
    /** Set while the switch is drawn from the state, so that only the user's change is sent. */
    private boolean drawing;

    public ClimatisationDetailsViewHolder(boolean forwardInteractions) {
        super(forwardInteractions);
    }

    private void bindHelpers() {
        if (setPoint == null) {
            setPoint = new SetPointStepper(ibMinus, ibPlus, tvConsigne);
            setPoint2 = new SetPointStepper(ibMinus2, ibPlus2, tvConsigne2);
        }
    }

    /**
     * Parses the state's first value and rounds it to the nearest whole number: "2.6" gives 3 and
     * "3" gives 3. Returns null when the state or its value is missing, or when parse gives null.
     */
    private static Integer number(IDeviceDescriptor device, DeviceStateEnum state) {
        IStateDescriptor descriptor = device.getState(state.toString());
        Float value = descriptor != null && descriptor.getValue(0) != null ? SetPointStepper.parse(descriptor.getValue(0).getValue()) : null;
        return value != null ? Math.round(value) : null;
    }

    /**
     * Inserts the value unchanged, with the enum's text as the name. For example, fan speed 2
     * becomes <Args><Arg><name>…</name><value>2</value></Arg></Args>.
     */
    private static String args(PropertyValueEnum name, String value) {
        return "<Args><Arg><name>" + name.toString() + "</name><value>" + value + "</value></Arg></Args>";
    }

    @Override
    public void refreshView(Context context, IDeviceDescriptor device, HeatingCoolingStateHolder stateHolder, ClimatisationActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }
        bindHelpers();
        // The row shows when either the started state or the temperature is known. The switch
        // itself shows only when a started state is known.
        llContainerOnOff.setVisibility(stateHolder.isStarted != null || stateHolder.stateTempEnabled ? View.VISIBLE : View.GONE);
        swStarted.setVisibility(stateHolder.isStarted != null ? View.VISIBLE : View.GONE);
        // setChecked calls the change listener at once when the checked state changes, so the flag
        // must be raised around the call. A null started state draws as unchecked.
        drawing = true;
        swStarted.setChecked(Boolean.TRUE.equals(stateHolder.isStarted));
        drawing = false;
        tvValue.setText(SetPointStepper.format(stateHolder.temperature, stateHolder.temperatureUnit));

        Integer fan = number(device, DeviceStateEnum.FAN_SPEED);
        ImageButton[] fans = {ibClimFan1, ibClimFan2, ibClimFan3, ibClimFan4};
        for (int i = 0; i < fans.length; i++) {
            // fan is checked for null before it is unboxed. A speed outside 1 to 4 selects no
            // button, but the container still shows.
            boolean current = fan != null && fan == i + 1;
            fans[i].setSelected(current);
            fans[i].setImageResource(current ? FAN_ON[i] : FAN_OFF[i]);
        }
        llContainerClimfan.setVisibility(fan != null ? View.VISIBLE : View.GONE);

        ClimModeEnum mode = stateHolder.climMode;
        ImageButton[] modes = {ibClimModeAuto, ibClimModeHeat, ibClimModeCool, ibClimModeFan, ibClimModeDry};
        ClimModeEnum[] values = {ClimModeEnum.AUTO, ClimModeEnum.HEAT, ClimModeEnum.COOL, ClimModeEnum.FAN, ClimModeEnum.DRY};
        for (int i = 0; i < modes.length; i++) {
            modes[i].setSelected(mode == values[i]);
            modes[i].setImageResource(mode == values[i] ? MODE_ON[i] : MODE_OFF[i]);
        }
        // A null mode leaves every mode button off and hides the row.
        llContainerClimmode.setVisibility(mode != null ? View.VISIBLE : View.GONE);

        louverPosition = number(device, DeviceStateEnum.LOUVER_POSITION);
        llContainerLouverPosition.setVisibility(louverPosition != null ? View.VISIBLE : View.GONE);
        bLouverPosition.setText(louverPosition != null ? context.getString(R.string.clim_louver_position, louverPosition) : "");

        // Example: Auto with high 24 and low 20 fills both steppers. Auto with only a comfort
        // temperature of 22 is single, and its changes go to CONTROL_VA_CONS.
        dual = mode == ClimModeEnum.AUTO && stateHolder.confortHighTemperature != null && stateHolder.confortLowTemperature != null;
        if (dual) {
            setPoint.setValue(stateHolder.confortHighTemperature, stateHolder.confortHighTemperatureUnit);
            setPoint2.setValue(stateHolder.confortLowTemperature, stateHolder.confortLowTemperatureUnit);
        } else {
            // Outside dual mode, setPoint2 keeps whatever it last showed, but its container is
            // hidden.
            setPoint.setValue(stateHolder.confortTemperature, stateHolder.confortTemperatureUnit);
        }
        // The first stepper is hidden in Fan mode, and also when there is neither a dual pair nor
        // a comfort temperature to show.
        llContainerConsigne.setVisibility(mode != ClimModeEnum.FAN && (dual || stateHolder.confortTemperature != null) ? View.VISIBLE : View.GONE);
        llContainerConsigne2.setVisibility(dual ? View.VISIBLE : View.GONE);
    }

    @Override
    public void refreshViewAction(Context context, IDeviceDescriptor device, HeatingCoolingStateHolder stateHolder, ClimatisationActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }
        bindHelpers();
        swStarted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (drawing) {
                    return;
                }
                // Only the user's toggles reach this call, because the drawing flag filters out
                // changes made by refreshView.
                executeAction(DevicePropertyEnum.TOR_SW.toString(), (isChecked ? DeviceActionEnum.ON : DeviceActionEnum.OFF).toString(), 0, null);
            }
        });

        ImageButton[] fans = {ibClimFan1, ibClimFan2, ibClimFan3, ibClimFan4};
        for (int i = 0; i < fans.length; i++) {
            // A new final variable in each pass gives every listener its own speed.
            final int speed = i + 1;
            fans[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    executeAction(DevicePropertyEnum.VMC_VA_CURRENTSPEED.toString(), DeviceActionEnum.SPEED.toString(), 0,
                            args(PropertyValueEnum.CURRENT_FAN_SPEED, String.valueOf(speed)));
                }
            });
        }

        ImageButton[] modes = {ibClimModeAuto, ibClimModeHeat, ibClimModeCool, ibClimModeFan, ibClimModeDry};
        ClimModeEnum[] values = {ClimModeEnum.AUTO, ClimModeEnum.HEAT, ClimModeEnum.COOL, ClimModeEnum.FAN, ClimModeEnum.DRY};
        for (int i = 0; i < modes.length; i++) {
            final ClimModeEnum mode = values[i];
            modes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mode goes out as its enum text in a VALUE argument on the mode property.
                    executeAction(PROPERTY_CLIM_MODE, DeviceActionEnum.VALUE.toString(), 0, args(PropertyValueEnum.VALUE, mode.toString()));
                }
            });
        }

        bLouverPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (louverPosition != null) {
                    // Example: 3 gives 4, 5 gives 1, and 0 gives 1.
                    int next = louverPosition % LOUVER_POSITIONS + 1;
                    executeAction(PROPERTY_LOUVER_POSITION, DeviceActionEnum.VALUE.toString(), 0, args(PropertyValueEnum.POSITION, String.valueOf(next)));
                }
            }
        });

        setPoint.setLimits(Float.NaN, Float.NaN);
        setPoint2.setLimits(Float.NaN, Float.NaN);
        setPoint.bind(new SetPointStepper.OnSetPointListener() {
            @Override
            public void onSetPoint(float value, String argsXml) {
                // dual is read when the change fires, so the target follows the last refreshView:
                // the high set-point in dual mode, the single set-point otherwise.
                executeAction(dual ? DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTHIGH.toString() : DevicePropertyEnum.CONTROL_VA_CONS.toString(),
                        DeviceActionEnum.VALUE.toString(), 0, argsXml);
            }

            @Override
            public void onInteraction(boolean started) {
                if (started) startInteraction(); else stopInteraction();
            }
        });
        // The second stepper shows only in dual mode, so its changes always go to the low
        // set-point.
        setPoint2.bind(new SetPointStepper.OnSetPointListener() {
            @Override
            public void onSetPoint(float value, String argsXml) {
                executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTLOW.toString(), DeviceActionEnum.VALUE.toString(), 0, argsXml);
            }

            @Override
            public void onInteraction(boolean started) {
                if (started) startInteraction(); else stopInteraction();
            }
        });
    }
}
