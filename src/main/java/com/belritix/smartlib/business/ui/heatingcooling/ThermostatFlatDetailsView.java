/*
 * Shows a thermostat control panel for one stocked device and sends the user's commands through
 * executeAction. stateManagement copies the device's state map into fields: set point, measured
 * temperature, position selectors, authorisation, flags and faults. refreshViewImpl turns those
 * fields into icons and visibility, and refreshViewAction attaches listeners using the same state
 * flags and the permission holder. The set point is edited locally: each plus or minus press steps
 * it by 0.5 and keeps repeating every 200 ms while held, and onStopTrackingTouch sends the value
 * one second after release. A task on a shared scheduled executor folds the expanded mode selector
 * back after a delay, and a ticket counter makes older tasks do nothing.
 */
package com.belritix.smartlib.business.ui.heatingcooling;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.ScheduledThreadPoolExecutor2;
import com.belritix.smartlib.model.StockedDevice;

import holders.ActionPermHolder;
import holders.heatingcooling.ThermostatActionPermHolder;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.heatingcooling.HeatModeEnum;
import model.heatingcooling.ThermModeEnum;
import model.heatingcooling.bticino.ThermFunctionEnum;
import model.heatingcooling.bticino.ThermOffsetEnum;
import model.heatingcooling.x3d.ThermAuthEnum;
import model.heatingcooling.x3d.ThermSetPoint3PosEnum;
import model.heatingcooling.x3d.ThermSetPoint6PosEnum;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.StateDescriptor;
import model.state.ValueDescriptor;

/**
 * Vue de contrôle de base d'un thermostat
 */
@Deprecated
public class ThermostatFlatDetailsView extends BaseDetailView {

    /*
     * Temperature
     */
    private float mode_temperature;
    /**
     * Unit suffix shown after mode_temperature. It is always read from the same state value that
     * supplied mode_temperature, so the number and its unit stay paired.
     */
    private String mode_temperature_unit = "";
    /**
     * Measured temperature, cut to one decimal in stateManagement. It is written to the display
     * only while stateTempEnabled is set.
     */
    private float temperature;
    private String temperature_unit = "";

    /*
     * Consigne
     */
    private float temp_min = 5.0f;
    /**
     * Together with temp_min, this is the range that plus, minus and the repeat runnables clamp
     * the set point to. authorizationManagement replaces both defaults (5 to 28) only when the
     * permission holder supplies a number for both bounds.
     */
    private float temp_max = 28.0f;
    /**
     * Read from the THERMOSTAT state. It picks the power icon and the ON/OFF text, and it decides
     * whether a tap on ibMode1 sends the stop action or the general set point.
     */
    private boolean isPowerOn = true;

    /**
     * getActionPermHolder returns this instance. Its flags decide which listeners are attached and
     * which set point action is sent, and its min and max can replace the default range.
     */
    ThermostatActionPermHolder actionPermHolder = new ThermostatActionPermHolder();

    /**
     * stateManagement clears each of these flags at its start and sets one only when the matching
     * state is present with a non-null first value, so the flags always describe the latest state
     * snapshot.
     */
    private boolean stateOnOffEnabled = false;
    private boolean stateThermModeEnabled = false;
    private boolean stateHeatModeEnabled = false;
    private boolean stateTempEnabled = false;
    private boolean stateConfTempEnabled = false;
    /**
     * The four set point variants are checked in a fixed order in both refresh methods:
     * 6-position, then 3-position, then numeric set point, then on/off alone. Only the first
     * variant present is drawn and wired.
     */
    private boolean stateSetPointEnabled = false;
    private boolean stateSetPoint6PosEnabled = false;
    private boolean stateSetPoint3PosEnabled = false;
    private boolean stateAuth4PosEnabled = false;
    /**
     * The three authorisation flags are also checked in order (4-position, heat only, cool only)
     * by refreshViewAction and manageThermModeDisplay.
     */
    private boolean stateAuthHeatEnabled = false;
    private boolean stateAuthCoolEnabled = false;
    /**
     * Set by any of the two flags or three faults. refreshViewImpl uses it to decide whether the
     * flag container stays visible.
     */
    private boolean stateFlagOrFaultEnabled = false;

    /**
     * Used with heatmode to choose which Synco set point state feeds mode_temperature. The Synco
     * lookup returns early when either one is null.
     */
    private ThermModeEnum thermmode = ThermModeEnum.TERMMODE_WARM;
    private ThermSetPoint6PosEnum setPoint6Pos;
    private ThermSetPoint3PosEnum setPoint3Pos;
    /**
     * Stays null until an AUTH_4POS state arrives. In manageThermModeDisplay, null falls into the
     * branch that lights the off icon.
     */
    private ThermAuthEnum thermAuth;
    private HeatModeEnum heatmode = HeatModeEnum.CONFORT;
    /**
     * When it equals TERMFUNC_MANUAL and the manual permission is granted, the delayed send uses
     * the manual set point property instead of the general or comfort one.
     */
    private ThermFunctionEnum thermfunction = null;
    private ThermOffsetEnum thermoffset = null;

     /*
     * Flag et fault
     */
    private boolean isHeatCoolOn = false;
    /**
     * isHeatCoolOn, declared just above, is written by both AUTH_HEAT and AUTH_COOL. The two flags
     * and three faults here only drive the three flag icons, and the three faults share ivFlag3.
     */
    private boolean flagAntiFrost = false;
    private boolean flagEntrance = false;
    private boolean faultTSR = false;
    private boolean faultTSSC = false;
    private boolean faultTSOC = false;

    /*
     * UI
     */
    private LinearLayout llContainerSate;
    /**
     * The constructor fills these views by id from the inflated layout. Only ivFlag1, tvConsigne
     * in the repeat runnables, ibPlus and ibMinus are null-checked before use.
     */
    private TextView tvPowerState;
    private LinearLayout llContainerFlags;
    private ImageView ivFlag1;
    private ImageView ivFlag2;
    private ImageView ivFlag3;
    private LinearLayout llContainerMode;
    private LinearLayout llContainerConsigne;
    /**
     * What these four buttons mean depends on the variant. With 6 positions they are comfort,
     * reduced, anti-frost and stop. With 3 positions they are auto, anti-frost and stop, and
     * ibMode4 is hidden. Otherwise ibMode1 alone is the power toggle.
     */
    private ImageButton ibMode1;
    private ImageButton ibMode2;
    private ImageButton ibMode3;
    private ImageButton ibMode4;
    private TextView tvConsigne;
    private TextView tvCurrentTemperature;
    private ImageButton ibMinus;
    private ImageButton ibPlus;

    /*
    * X3D
    */
    protected boolean isX3d = false;
    /**
     * Tapping this icon toggles isThermModeExpanded. While the selector is expanded the icon is
     * hidden and the heat, cool and off icons take its place.
     */
    private ImageView ivParams;
    private ImageView ivThermModeOff;
    private ImageView ivThermModeFroid;
    private ImageView ivThermModeChaud;
    private ImageView ivThermModeAuto;
    /**
     * Set when any of eight high or low Synco set point states exists. It enables the lookup at
     * the end of stateManagement that picks mode_temperature from the current mode and heat mode.
     */
    protected boolean isSynco = false;
    /**
     * Shared by the listeners, manageThermModeDisplay, manageFlagAndFaultDisplay and the
     * auto-collapse task. While it is true, the flag icons are hidden and the mode icons are
     * shown.
     */
    private boolean isThermModeExpanded = false;
    /**
     * The pending auto-collapse task, or null once stopThermModeTimer has cancelled it.
     */
    private ScheduledFuture<Void> scheduledThermModeTimerFuture;

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that builds this
     * view. The repeat runnables run there.
     */
    private Handler incrementationHandler = new Handler();
    /**
     * Set on a plus or minus ACTION_DOWN and cleared by onStopTrackingTouch. The repeat runnables
     * stop re-posting themselves once it is false.
     */
    private boolean touched = false;
    /**
     * Holds the delayed send scheduled on release. It is kept in a field so that a new repeat step
     * or a new release can cancel a send that has not fired yet.
     */
    private Timer incrementationTimer;
    private TimerTask incrementationTimerTask;
    /**
     * Incremented by every setThermModeTimer call. A scheduled task acts only if the counter still
     * equals the value it captured, so superseded tasks do nothing.
     */
    private int currentThermModeTicket = 0;
    /**
     * Repeat step for a held plus button. Each run first cancels any pending send, then adds 0.5
     * clamped to temp_max and re-posts itself after 200 ms. Example with temp_max 28: 27.8 becomes
     * min(28, 28.3) = 28, and the next run stops because 28 is not below 28.
     */
    private Runnable updateIncrement = new Runnable() {

        @Override
        public void run() {
            // Cancelling here keeps a send scheduled by an earlier release from firing while the
            // user is still changing the value.
            if (incrementationTimer != null) incrementationTimer.cancel();
            if (incrementationTimerTask != null)  incrementationTimerTask.cancel();
            if (touched && mode_temperature < temp_max) {
                mode_temperature = Math.min(temp_max, mode_temperature+0.5f);
                if (tvConsigne != null)
                    tvConsigne.setText(Global.Round(mode_temperature, "1") + mode_temperature_unit);
                incrementationHandler.postDelayed(updateIncrement, 200);
            }
        }
    };

    /**
     * Mirror of updateIncrement for the minus button. Example with temp_min 5: 5.2 becomes max(5,
     * 4.7) = 5, and the repeating ends there.
     */
    private Runnable updateDecrement = new Runnable() {

        @Override
        public void run() {
            if (incrementationTimer != null) incrementationTimer.cancel();
            if (incrementationTimerTask != null)  incrementationTimerTask.cancel();
            if (touched &&  mode_temperature > temp_min) {
                mode_temperature = Math.max(temp_min, mode_temperature - 0.5f);
                if (tvConsigne != null)
                    tvConsigne.setText(Global.Round( mode_temperature, "1") +  mode_temperature_unit);
                incrementationHandler.postDelayed(updateDecrement, 200);
            }
        }
    };

    /**
     * True only when authorizationManagement took both bounds from the permission holder.
     */
    private boolean custom_minmax = false;

    /**
     * Calls authorizationManagement before anything reads temp_min and temp_max. It then inflates
     * the layout, looks up every view, draws the state and wires the listeners, in that order.
     */
    public ThermostatFlatDetailsView(StockedDevice device, DeviceDescriptor deviceDescriptor, Context context) {
        super(device, deviceDescriptor, context);

        authorizationManagement(); // Gère les autorisations. Fait en premier pour initialiser correctement les enabled

        // The layout is inflated with no parent and then added as a child, so this view holds the
        // panel as its only direct child.
        addView(LayoutInflater.from(context).inflate(R.layout.control_thermostat_flat, null)); // Charge la vue
        setBackgroundColor(Color.TRANSPARENT); // Fond global transparent, le fond est déclaré dans les layouts enfants

        /*
        * Récupération des composants
        */
        ivThermModeChaud = (ImageView) findViewById(R.id.ivThermModeChaud);
        // Every lookup must finish before refreshView and refreshViewAction, because both
        // dereference these fields directly.
        ivThermModeFroid = (ImageView) findViewById(R.id.ivThermModeFroid);
        ivThermModeOff = (ImageView) findViewById(R.id.ivThermModeOff);
        ivThermModeAuto = (ImageView) findViewById(R.id.ivThermModeAuto);
        llContainerFlags = (LinearLayout) findViewById(R.id.llContainerFlags);
        llContainerMode = (LinearLayout) findViewById(R.id.llContainerMode);
        llContainerConsigne = (LinearLayout) findViewById(R.id.llContainerConsigne);
        llContainerSate = (LinearLayout) findViewById(R.id.llContainerSate);
        ibMode1 = (ImageButton) findViewById(R.id.ibMode1);
        ibMode2 = (ImageButton) findViewById(R.id.ibMode2);
        ibMode3 = (ImageButton) findViewById(R.id.ibMode3);
        ibMode4 = (ImageButton) findViewById(R.id.ibMode4);
        ibMinus = (ImageButton) findViewById(R.id.ibMinus);
        tvConsigne = (TextView) findViewById(R.id.tvConsigne);
        ibPlus = (ImageButton) findViewById(R.id.ibPlus);
        ivFlag1 = (ImageView) findViewById(R.id.ivFlag1);
        ivFlag2 = (ImageView) findViewById(R.id.ivFlag2);
        ivFlag3 = (ImageView) findViewById(R.id.ivFlag3);
        tvPowerState = (TextView) findViewById(R.id.tvPowerState);
        tvCurrentTemperature = (TextView) findViewById(R.id.tvTemperature);
        ivParams = (ImageView) findViewById(R.id.ivParams);

        // The display refresh runs before the listener wiring. Both read the same state flags and
        // permission holder.
        refreshView(); // Met à jour la vue en fonction des états
        refreshViewAction(); // Configure les actions de la vue
    }

    /**
     * Chooses one set point variant by priority and sets the button icons. It records whether the
     * mode and set point containers received any content, then hides the empty ones. This method
     * only ever hides containers and mode buttons; nothing in this class makes them visible again,
     * except tvPowerState.
     */
    @Override
    public void refreshViewImpl() {

        // Without a device nothing is drawn, and the views keep their layout defaults.
        if (device != null) {

            /*
            * Temperature
            */
            if (stateTempEnabled) tvCurrentTemperature.setText(Global.Round(temperature, "1") + temperature_unit);

            /*
            * Consigne
            */
            boolean consigneHasVisibleComponent = false;
            // Both start false, and the chosen variant branch or the general-constant permission
            // sets them. After the mode display and flags are handled, they decide which
            // containers are set to GONE.
            boolean statesModeHasVisibleComponent = false;
            // ibMode1 covers three comfort positions with distinct icons (COMFORT, MEDIO,
            // MODERATO) and shows the off icon for any other position. The remaining buttons each
            // light up for one position: REDUCED, ANTI_FROST or STOP.
            if (stateSetPoint6PosEnabled) {

                if (setPoint6Pos == ThermSetPoint6PosEnum.COMFORT) ibMode1.setImageResource(R.drawable.thermo_x3d_selector_comfort_on);
                else if (setPoint6Pos == ThermSetPoint6PosEnum.MEDIO) ibMode1.setImageResource(R.drawable.thermo_x3d_selector_comfort_1_on);
                else if (setPoint6Pos == ThermSetPoint6PosEnum.MODERATO) ibMode1.setImageResource(R.drawable.thermo_x3d_selector_comfort_2_on);
                else ibMode1.setImageResource(R.drawable.thermo_x3d_selector_comfort_off);
                ibMode2.setImageResource(setPoint6Pos == ThermSetPoint6PosEnum.REDUCED ? R.drawable.thermo_x3d_selector_eco_on : R.drawable.thermo_x3d_selector_eco_off);
                ibMode3.setImageResource(setPoint6Pos == ThermSetPoint6PosEnum.ANTI_FROST ? R.drawable.thermo_x3d_selector_hors_gel_on : R.drawable.thermo_x3d_selector_hors_gel_off );
                ibMode4.setImageResource(setPoint6Pos == ThermSetPoint6PosEnum.STOP ? R.drawable.thermo_x3d_selector_power_on : R.drawable.thermo_x3d_selector_power_off);
                // The set point container starts out hidden for position selectors. The
                // general-constant check below can still turn it back on.
                consigneHasVisibleComponent = false;
                statesModeHasVisibleComponent = true;

            } else if (stateSetPoint3PosEnabled) {

                // The 3-position selector uses three buttons: AUTO lights ibMode1, ANTI_FROST
                // lights ibMode2 and STOP lights ibMode3.
                ibMode4.setVisibility(View.GONE);
                ibMode1.setImageResource(setPoint3Pos == ThermSetPoint3PosEnum.AUTO ? R.drawable.thermo_x3d_selector_comfort_on : R.drawable.thermo_x3d_selector_comfort_off );
                ibMode2.setImageResource(setPoint3Pos == ThermSetPoint3PosEnum.ANTI_FROST ? R.drawable.thermo_x3d_selector_hors_gel_on : R.drawable.thermo_x3d_selector_hors_gel_off);
                ibMode3.setImageResource(setPoint3Pos == ThermSetPoint3PosEnum.STOP ? R.drawable.thermo_x3d_selector_power_on : R.drawable.thermo_x3d_selector_power_off);
                consigneHasVisibleComponent = false;
                statesModeHasVisibleComponent = true;

            } else if (stateSetPointEnabled) {

                // A numeric set point with an on/off state becomes a single power button with
                // ON/OFF text, aligned to the left of the mode container.
                if (stateOnOffEnabled) {

                    ibMode2.setVisibility(View.GONE);
                    ibMode3.setVisibility(View.GONE);
                    ibMode4.setVisibility(View.GONE);
                    ibMode1.setImageResource(isPowerOn ? R.drawable.thermo_x3d_selector_power_on : R.drawable.thermo_x3d_selector_power_off);
                    tvPowerState.setVisibility(View.VISIBLE);
                    tvPowerState.setText(isPowerOn ? "ON" : "OFF");
                    llContainerMode.setGravity(Gravity.LEFT);
                    statesModeHasVisibleComponent = true;

                }

                // Shows the set point with one decimal and its unit, which marks the set point
                // container as having content.
                if (stateSetPointEnabled) {
                    tvConsigne.setText(Global.Round( mode_temperature, "1") +  mode_temperature_unit);
                    consigneHasVisibleComponent = true;
                } else if (actionPermHolder.actionGeneralConstEnabled) {
                    // A priori inutile, à supprimer
                    tvConsigne.setText("--");
                    consigneHasVisibleComponent = true;
                }

            } else if (stateOnOffEnabled) { // Multiapp

                // On/off alone shows the power button without the ON/OFF text. The set point
                // container stays visible only if the general-constant permission is granted.
                ibMode2.setVisibility(View.GONE);
                ibMode3.setVisibility(View.GONE);
                ibMode4.setVisibility(View.GONE);
                ibMode1.setImageResource(isPowerOn ? R.drawable.thermo_x3d_selector_power_on : R.drawable.thermo_x3d_selector_power_off);
                statesModeHasVisibleComponent = true;

            }

            // The permission alone keeps the set point container visible. For example, a
            // 6-position device with this permission still shows the set point text and the plus
            // and minus buttons.
            if (actionPermHolder.actionGeneralConstEnabled) consigneHasVisibleComponent = true;

            /*
            * Mode
            */
            manageThermModeDisplay();

            /*
            * Flags et fautes
            */
            boolean flagOrFaultTriggered = false;
            // Any authorisation state keeps the flag container visible even without a flag or
            // fault, because the params icon and mode icons are placed there.
            if (stateAuth4PosEnabled || stateAuthHeatEnabled || stateAuthCoolEnabled) flagOrFaultTriggered = true;
            else if (stateFlagOrFaultEnabled) flagOrFaultTriggered = true;
            if (!flagOrFaultTriggered) llContainerFlags.setVisibility(View.GONE); // XXX : gérer visibilité

            /*
            * UI
            */
            if (!statesModeHasVisibleComponent) llContainerMode.setVisibility(View.GONE);
            if (!consigneHasVisibleComponent) llContainerConsigne.setVisibility(View.GONE);
            // INVISIBLE keeps the space of the temperature row in the layout, whereas GONE on the
            // other containers removes their space.
            if (!stateTempEnabled) llContainerSate.setVisibility(View.INVISIBLE);

        }

    }

    /**
     * Attaches listeners following the same variant priority as refreshViewImpl. A selector button
     * without its permission gets a null listener and is disabled. manageThermModeDisplay, called
     * near the end, resets the enabled state and alpha of these buttons whenever an authorisation
     * state is present.
     */
    @Override
    public void refreshViewAction() {

        if (device != null) {

            /*
            * Consigne
            */
            if (stateSetPoint6PosEnabled) {

                // Each permitted button sends its own position action on the 6-position property,
                // with no arguments and 0 as the numeric parameter.
                if (actionPermHolder.actionSetPoint6PosComfortEnabled) ibMode1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) { executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_6POS.toString(), DeviceActionEnum.SETPOINT_6POS_COMFORT.toString(), 0, null); }
                }); else {
                    ibMode1.setOnClickListener(null);
                    ibMode1.setEnabled(false);
                }
                if (actionPermHolder.actionSetPoint6PosReducedEnabled) ibMode2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) { executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_6POS.toString(), DeviceActionEnum.SETPOINT_6POS_REDUCED.toString(), 0, null); }
                }); else {
                    ibMode2.setOnClickListener(null);
                    ibMode2.setEnabled(false);
                }
                if (actionPermHolder.actionSetPoint6PosAntiFrostEnabled) ibMode3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) { executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_6POS.toString(), DeviceActionEnum.SETPOINT_6POS_ANTI_FROST.toString(), 0, null); }
                }); else {
                    ibMode3.setOnClickListener(null);
                    ibMode3.setEnabled(false);
                }
                if (actionPermHolder.actionSetPoint6PosStopEnabled) ibMode4.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) { executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_6POS.toString(), DeviceActionEnum.SETPOINT_6POS_STOP.toString(), 0, null); }
                }); else {
                    ibMode4.setOnClickListener(null);
                    ibMode4.setEnabled(false);
                }

            } else if (stateSetPoint3PosEnabled) {

                // Same pattern on the 3-position property. ibMode4 gets no listener here, and
                // refreshViewImpl has hidden it.
                if (actionPermHolder.actionSetPoint3PosAutoEnabled) ibMode1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) { executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_3POS.toString(), DeviceActionEnum.SETPOINT_3POS_AUTO.toString(), 0, null); }
                }); else {
                    ibMode1.setOnClickListener(null);
                    ibMode1.setEnabled(false);
                }
                if (actionPermHolder.actionSetPoint3PosAntiFrostEnabled) ibMode2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) { executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_3POS.toString(), DeviceActionEnum.SETPOINT_3POS_ANTI_FROST.toString(), 0, null); }
                }); else {
                    ibMode2.setOnClickListener(null);
                    ibMode2.setEnabled(false);
                }
                if (actionPermHolder.actionSetPoint3PosStopEnabled) ibMode3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) { executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_3POS.toString(), DeviceActionEnum.SETPOINT_3POS_STOP.toString(), 0, null); }
                }); else {
                    ibMode3.setOnClickListener(null);
                    ibMode3.setEnabled(false);
                }

            } else if (stateSetPointEnabled) {

                // The power toggle depends on the current state. When on, it sends the stop action
                // if permitted. When off, it sends the current set point through the
                // general-constant property if permitted. Without the matching permission a tap
                // does nothing.
                if (stateOnOffEnabled) {
                    ibMode1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The value text has spaces removed and commas turned into dots, so a
                            // rounded text of "21,5" goes out as 21.5 inside the Args XML.
                            if (isPowerOn && actionPermHolder.actionPowerStopEnabled) executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_STOP.toString(), DeviceActionEnum.OFF.toString(), 0, null);
                            else if (!isPowerOn && actionPermHolder.actionGeneralConstEnabled) executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST.toString(), DeviceActionEnum.VALUE.toString(), 0,
                                    "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + Global.Round(mode_temperature,"1").replace(" ", "").replace(",", ".") + "</value></Arg></Args>");
                        }
                    });
                }


            } else if (stateOnOffEnabled) { // Multiapp

                // Same toggle for a device that reports only on/off, with no numeric set point
                // state.
                ibMode1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isPowerOn && actionPermHolder.actionPowerStopEnabled) executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_STOP.toString(), DeviceActionEnum.OFF.toString(), 0, null);
                        else if (!isPowerOn && actionPermHolder.actionGeneralConstEnabled) executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST.toString(), DeviceActionEnum.VALUE.toString(), 0,
                                    "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + Global.Round(mode_temperature,"1").replace(" ", "").replace(",", ".") + "</value></Arg></Args>");
                    }
                });


            }


            // Plus and minus are wired only with the general-constant permission. Without it they
            // keep their layout defaults and get no listener here.
            if (actionPermHolder.actionGeneralConstEnabled) {


                /*
                * + et -
                */
                if (ibPlus != null) {

                    if (actionPermHolder.actionGeneralConstEnabled) {
                        ibPlus.setVisibility(View.VISIBLE);
                        ibPlus.setOnClickListener(null);
                        // ACTION_DOWN takes one 0.5 step at once, shows it, blocks refreshes so an
                        // incoming state cannot overwrite the edited value, and starts repeating
                        // after 200 ms. UP or CANCEL ends the press and schedules the send.
                        // Returning false lets the button's own touch handling run as well.
                        ibPlus.setOnTouchListener(new OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        // At the upper bound nothing changes and no repeat starts.
                                        // The later release still schedules a send of the
                                        // unchanged value.
                                        if (mode_temperature >= temp_max) break;
                                        authorizeRefresh = false; // Interdit le refresh pour éviter l'écho
                                        // Example: 21.0 becomes 21.5. With temp_max 21.3, 21.0
                                        // becomes min(21.3, 21.5) = 21.3.
                                        mode_temperature = Math.min(temp_max, mode_temperature + 0.5f);
                                        tvConsigne.setText(Global.Round( mode_temperature, "1") +  mode_temperature_unit);
                                        touched = true;
                                        incrementationHandler.postDelayed(updateIncrement, 200);
                                        break;
                                    case MotionEvent.ACTION_UP:
                                    case MotionEvent.ACTION_CANCEL:
                                        onStopTrackingTouch();
                                        break;
                                }
                                return false;
                            }
                        });
                    } else ibPlus.setVisibility(View.GONE);

                }
                if (ibMinus != null) {

                    if (actionPermHolder.actionGeneralConstEnabled) {
                        ibMinus.setVisibility(View.VISIBLE);
                        ibMinus.setOnClickListener(null);
                        // Mirror of the plus button. Example with temp_min 5: 5.5 becomes max(5,
                        // 5.0) = 5.0, and the next press at 5.0 is ignored.
                        ibMinus.setOnTouchListener(new OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        if (mode_temperature <= temp_min) break;
                                        authorizeRefresh = false; // Interdit le refresh pour éviter l'écho
                                        mode_temperature = Math.max(temp_min, mode_temperature - 0.5f);
                                        tvConsigne.setText(Global.Round( mode_temperature, "1") +  mode_temperature_unit);
                                        touched = true;
                                        incrementationHandler.postDelayed(updateDecrement, 200);
                                        break;
                                    case MotionEvent.ACTION_UP:
                                    case MotionEvent.ACTION_CANCEL:
                                        onStopTrackingTouch();
                                        break;
                                }
                                return false;
                            }
                        });
                    } else ibMinus.setVisibility(View.GONE);

                }

            }

            /*
             * Params X3D
            */
            manageThermModeDisplay();
            // The mode icons are visible only while expanded. A tap sends its action only if the
            // selector is expanded and the action is permitted, then toggles the expanded state.
            // The auto icon gets no listener in any variant.
            if (stateAuth4PosEnabled) {

                ivThermModeOff.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isThermModeExpanded && actionPermHolder.actionAuth4PosRevokedEnabled) executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_AUTH_4POS.toString(), DeviceActionEnum.AUTH_REVOKED.toString(), 0, null);
                        isThermModeExpanded = !isThermModeExpanded;
                        manageThermModeDisplay();
                    }
                });
                ivThermModeChaud.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isThermModeExpanded && actionPermHolder.actionAuth4PosHeatingEnabled) executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_AUTH_4POS.toString(), DeviceActionEnum.AUTH_HEATING.toString(), 0, null);
                        isThermModeExpanded = !isThermModeExpanded;
                        manageThermModeDisplay();
                    }
                });
                ivThermModeFroid.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isThermModeExpanded && actionPermHolder.actionAuth4PosCoolingEnabled) executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_AUTH_4POS.toString(), DeviceActionEnum.AUTH_COOLING.toString(), 0, null);
                        isThermModeExpanded = !isThermModeExpanded;
                        manageThermModeDisplay();
                    }
                });

            } else if (stateAuthHeatEnabled) {

                // Heat-only authorisation offers only the off and heat icons, both on the heat
                // authorisation property.
                ivThermModeOff.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isThermModeExpanded && actionPermHolder.actionAuthHeatRevokedEnabled) executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_SW_AUTH_HEAT.toString(), DeviceActionEnum.AUTH_REVOKED.toString(), 0, null);
                        isThermModeExpanded = !isThermModeExpanded;
                        manageThermModeDisplay();
                    }
                });
                ivThermModeChaud.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isThermModeExpanded && actionPermHolder.actionAuthHeatHeatingEnabled) executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_SW_AUTH_HEAT.toString(), DeviceActionEnum.AUTH_HEATING.toString(), 0, null);
                        isThermModeExpanded = !isThermModeExpanded;
                        manageThermModeDisplay();
                    }
                });

            } else if (stateAuthCoolEnabled) {

                // Cool-only authorisation offers only the off and cool icons, both on the cool
                // authorisation property.
                ivThermModeOff.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isThermModeExpanded && actionPermHolder.actionAuthCoolRevokedEnabled) executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_SW_AUTH_COOL.toString(), DeviceActionEnum.AUTH_REVOKED.toString(), 0, null);
                        isThermModeExpanded = !isThermModeExpanded;
                        manageThermModeDisplay();
                    }
                });
                ivThermModeFroid.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isThermModeExpanded && actionPermHolder.actionAuthCoolCoolingEnabled) executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_SW_AUTH_COOL.toString(), DeviceActionEnum.AUTH_COOLING.toString(), 0, null);
                        isThermModeExpanded = !isThermModeExpanded;
                        manageThermModeDisplay();
                    }
                });

            }

            // The params icon toggles the selector in every variant. With no authorisation state
            // it changes only its own icon, the timer and the flag icons.
            ivParams.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    isThermModeExpanded = !isThermModeExpanded;
                    manageThermModeDisplay();
                }
            });

        }

    }

    /*
    * Gestion de l'affichage des modes X3D
    */
    protected void manageThermModeDisplay() {

        // Icône des paramètres
        ivParams.setImageResource(isThermModeExpanded ? R.drawable.thermo_dd_params_on : R.drawable.thermo_dd_params_off);

        // Démarrage du timer
        if (isThermModeExpanded) refreshThermModeTimer(3600); // Interaction utilisateur = timer
        else {
            // Collapsing cancels the pending auto-collapse task. In the expanding branch above,
            // 3600 is passed as milliseconds, so the selector folds back 3.6 s after it was
            // opened, unless it is toggled again first.
            stopThermModeTimer();
        }

        // Les drapeaux et défauts sont masqués si le mode thermique est étendu
        manageFlagAndFaultDisplay();

        // With a 4-position authorisation, expanding shows the heat, cool and off icons and hides
        // the params icon. Auto stays hidden in both states, and collapsing leaves only the params
        // icon.
        if (stateAuth4PosEnabled) {

            if (isThermModeExpanded) {
                ivThermModeChaud.setVisibility(View.VISIBLE);
                ivThermModeFroid.setVisibility(View.VISIBLE);
                ivThermModeOff.setVisibility(View.VISIBLE);
                ivThermModeAuto.setVisibility(View.GONE);
                ivParams.setVisibility(View.GONE);
            } else {
                ivThermModeChaud.setVisibility(View.GONE);
                ivThermModeFroid.setVisibility(View.GONE);
                ivThermModeOff.setVisibility(View.GONE);
                ivThermModeAuto.setVisibility(View.GONE);
                ivParams.setVisibility(View.VISIBLE);
            }

            // Only AUTO, HEATING and COOLING light a specific icon. Any other value, including
            // REVOKED and null, lights the off icon.
            if (thermAuth == ThermAuthEnum.AUTO) {
                ivThermModeChaud.setImageResource(R.drawable.thermo_x3d_selector_mode_chaud_off);
                ivThermModeFroid.setImageResource(R.drawable.thermo_x3d_selector_mode_froid_off);
                ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_off);
                ivThermModeAuto.setImageResource(R.drawable.thermo_x3d_selector_mode_auto_on);
            } else if (thermAuth == ThermAuthEnum.HEATING) {
                ivThermModeChaud.setImageResource(R.drawable.thermo_x3d_selector_mode_chaud_on);
                ivThermModeFroid.setImageResource(R.drawable.thermo_x3d_selector_mode_froid_off);
                ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_off);
                ivThermModeAuto.setImageResource(R.drawable.thermo_x3d_selector_mode_auto_off);
            } else if (thermAuth == ThermAuthEnum.COOLING) {
                ivThermModeChaud.setImageResource(R.drawable.thermo_x3d_selector_mode_chaud_off);
                ivThermModeFroid.setImageResource(R.drawable.thermo_x3d_selector_mode_froid_on);
                ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_off);
                ivThermModeAuto.setImageResource(R.drawable.thermo_x3d_selector_mode_auto_off);
            } else {
                ivThermModeChaud.setImageResource(R.drawable.thermo_x3d_selector_mode_chaud_off);
                ivThermModeFroid.setImageResource(R.drawable.thermo_x3d_selector_mode_froid_off);
                ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_on);
                ivThermModeAuto.setImageResource(R.drawable.thermo_x3d_selector_mode_auto_off);
            }

            // Désactive les commandes si l'autorisation est révoquée
            if (thermAuth == ThermAuthEnum.REVOKED) {
                // When revoked, every set point control is disabled and drawn at half opacity. Any
                // other value enables them all again, which also re-enables buttons that
                // refreshViewAction had disabled for lack of permission.
                ibMode1.setEnabled(false);
                ibMode2.setEnabled(false);
                ibMode3.setEnabled(false);
                ibMode4.setEnabled(false);
                ibMinus.setEnabled(false);
                ibPlus.setEnabled(false);
                ibMode1.setAlpha(0.5f);
                ibMode2.setAlpha(0.5f);
                ibMode3.setAlpha(0.5f);
                ibMode4.setAlpha(0.5f);
                ibMinus.setAlpha(0.5f);
                ibPlus.setAlpha(0.5f);
                tvConsigne.setAlpha(0.5f);
                tvPowerState.setAlpha(0.5f);
            } else {
                ibMode1.setEnabled(true);
                ibMode2.setEnabled(true);
                ibMode3.setEnabled(true);
                ibMode4.setEnabled(true);
                ibMinus.setEnabled(true);
                ibPlus.setEnabled(true);
                ibMode1.setAlpha(1f);
                ibMode2.setAlpha(1f);
                ibMode3.setAlpha(1f);
                ibMode4.setAlpha(1f);
                ibMinus.setAlpha(1f);
                ibPlus.setAlpha(1f);
                tvConsigne.setAlpha(1);
                tvPowerState.setAlpha(1);
            }

        } else if (stateAuthHeatEnabled) {

            if (isThermModeExpanded) {
                ivThermModeChaud.setVisibility(View.VISIBLE);
                ivThermModeOff.setVisibility(View.VISIBLE);
                ivParams.setVisibility(View.GONE);
            } else {
                ivThermModeChaud.setVisibility(View.GONE);
                ivThermModeOff.setVisibility(View.GONE);
                ivParams.setVisibility(View.VISIBLE);
            }

            // For heat-only authorisation, isHeatCoolOn decides both the highlighted icon and
            // whether the set point controls are enabled or dimmed to half opacity.
            if (isHeatCoolOn) {
                ivThermModeChaud.setImageResource(R.drawable.thermo_x3d_selector_mode_chaud_on);
                ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_off);
                ibMode1.setEnabled(true);
                ibMode2.setEnabled(true);
                ibMode3.setEnabled(true);
                ibMode4.setEnabled(true);
                ibMinus.setEnabled(true);
                ibPlus.setEnabled(true);
                ibMode1.setAlpha(1f);
                ibMode2.setAlpha(1f);
                ibMode3.setAlpha(1f);
                ibMode4.setAlpha(1f);
                ibMinus.setAlpha(1f);
                ibPlus.setAlpha(1f);
                tvConsigne.setAlpha(1);
                tvPowerState.setAlpha(1);
            } else {
                ivThermModeChaud.setImageResource(R.drawable.thermo_x3d_selector_mode_chaud_off);
                ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_on);
                ibMode1.setEnabled(false);
                ibMode2.setEnabled(false);
                ibMode3.setEnabled(false);
                ibMode4.setEnabled(false);
                ibMinus.setEnabled(false);
                ibPlus.setEnabled(false);
                ibMode1.setAlpha(0.5f);
                ibMode2.setAlpha(0.5f);
                ibMode3.setAlpha(0.5f);
                ibMode4.setAlpha(0.5f);
                ibMinus.setAlpha(0.5f);
                ibPlus.setAlpha(0.5f);
                tvConsigne.setAlpha(0.5f);
                tvPowerState.setAlpha(0.5f);
            }

        } else if (stateAuthCoolEnabled) {

            if (isThermModeExpanded) {
                ivThermModeFroid.setVisibility(View.VISIBLE);
                ivThermModeOff.setVisibility(View.VISIBLE);
                ivParams.setVisibility(View.GONE);
            } else {
                ivThermModeFroid.setVisibility(View.GONE);
                ivThermModeOff.setVisibility(View.GONE);
                ivParams.setVisibility(View.VISIBLE);
            }

            // Cool-only mirror of the heat branch, driven by the same shared isHeatCoolOn field.
            if (isHeatCoolOn) {
                ivThermModeFroid.setImageResource(R.drawable.thermo_x3d_selector_mode_froid_on);
                ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_off);
                ibMode1.setEnabled(true);
                ibMode2.setEnabled(true);
                ibMode3.setEnabled(true);
                ibMode4.setEnabled(true);
                ibMinus.setEnabled(true);
                ibPlus.setEnabled(true);
                ibMode1.setAlpha(1f);
                ibMode2.setAlpha(1f);
                ibMode3.setAlpha(1f);
                ibMode4.setAlpha(1f);
                ibMinus.setAlpha(1f);
                ibPlus.setAlpha(1f);
                tvConsigne.setAlpha(1);
                tvPowerState.setAlpha(1);
            } else {
                ivThermModeFroid.setImageResource(R.drawable.thermo_x3d_selector_mode_froid_off);
                ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_on);
                ibMode1.setEnabled(false);
                ibMode2.setEnabled(false);
                ibMode3.setEnabled(false);
                ibMode4.setEnabled(false);
                ibMinus.setEnabled(false);
                ibPlus.setEnabled(false);
                ibMode1.setAlpha(0.5f);
                ibMode2.setAlpha(0.5f);
                ibMode3.setAlpha(0.5f);
                ibMode4.setAlpha(0.5f);
                ibMinus.setAlpha(0.5f);
                ibPlus.setAlpha(0.5f);
                tvConsigne.setAlpha(0.5f);
                tvPowerState.setAlpha(0.5f);
            }

        }

    }

    /*
    * Gère l'affichage des drapeaux et défauts
    */
    protected void manageFlagAndFaultDisplay() {

        // Only ivFlag1 is checked; ivFlag2 and ivFlag3 are used as if they come with it from the
        // same layout.
        if (ivFlag1 == null) return;

        // Expanding removes the flag icons to make room for the mode icons. When collapsed, an
        // unset flag uses INVISIBLE, so each icon keeps its slot.
        if (isThermModeExpanded) {
            ivFlag1.setVisibility(View.GONE);
            ivFlag2.setVisibility(View.GONE);
            ivFlag3.setVisibility(View.GONE);
        } else {
            // Gestion des drapeaux
            ivFlag1.setVisibility(flagAntiFrost ? View.VISIBLE : View.INVISIBLE);
            ivFlag2.setVisibility(flagEntrance ? View.VISIBLE : View.INVISIBLE);
            // Gestion des défauts
            ivFlag3.setVisibility((faultTSR || faultTSSC || faultTSOC) ? View.VISIBLE : View.INVISIBLE);
        }

    }

    /*
        * Action lorsque l'utilisateur relache le bouton (touch ou notch)
        * Définit un timer pour envoyer la nouvelle consigne
        */
    public synchronized void onStopTrackingTouch() {

        // Without a device the press state is not reset and nothing is sent.
        if (device == null) return;

        // Stopping the repeats and cancelling any earlier pending send means that several quick
        // releases within one second produce a single send, carrying the last value.
        touched = false;
        if (incrementationHandler != null) {
            incrementationHandler.removeCallbacks(updateIncrement);
            incrementationHandler.removeCallbacks(updateDecrement);
        }
        if (incrementationTimer != null) incrementationTimer.cancel();
        if (incrementationTimerTask != null) incrementationTimerTask.cancel();

        // The value is captured at release time, so a later press does not change what this send
        // carries; that press cancels this send instead.
        final String newv = Global.Round( mode_temperature, "1").replace(" ", "").replace(",", ".");

        // On envoie la valeur au bout d'une seconde
        final Timer timer = new Timer();
        // Stored so that the next repeat step or the next release can cancel this send before it
        // fires.
        incrementationTimer = timer;
        incrementationTimerTask = new TimerTask() {
            @Override
            public void run() {
                timer.cancel(); // Single task: its thread ends once this run completes
                // Turned back on here, one second after release, so that state updates arriving in
                // the meantime do not overwrite the edited value shown.
                authorizeRefresh = true; // Cause un refresh
                // Sends the value only if at least one set point action is permitted. The manual
                // property is used when the manual function is active and permitted. Otherwise the
                // general constant is used if permitted, else the comfort constant. For example,
                // with only comfort permission and no heat mode state, 21.5 goes to the comfort
                // property.
                if ((!stateHeatModeEnabled && actionPermHolder.actionConfortConstEnabled) ||
                        (heatmode == HeatModeEnum.CONFORT && actionPermHolder.actionConfortConstEnabled) ||
                        actionPermHolder.actionGeneralConstEnabled ||
                        (actionPermHolder.actionHMManualEnabled && thermfunction == ThermFunctionEnum.TERMFUNC_MANUAL)) {

                    // Détermine le sélecteur à envoyer


                    if (actionPermHolder.actionHMManualEnabled && thermfunction == ThermFunctionEnum.TERMFUNC_MANUAL) executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MANUALCONST.toString(), DeviceActionEnum.HEATMODE_MANUAL.toString(), 0,
                            "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + newv + "</value></Arg></Args>");
                    else executeAction(actionPermHolder.actionGeneralConstEnabled ? DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST.toString(): DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_COMFORTCONST.toString(),
                            DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + newv + "</value></Arg></Args>");
                }
            }
        };
        // java.util.Timer runs the task on its own background thread, so executeAction is called
        // off the UI thread, one second after release.
        incrementationTimer.schedule(incrementationTimerTask, 1000);
    }

    /**
     * Rebuilds all state flags from the current state map. It detects the X3D and Synco variants
     * by key presence and copies each known state into its field. Flag and fault changes are
     * redrawn right away. For Synco devices, mode_temperature is finally replaced by the set point
     * that matches the thermal mode and heat mode.
     */
    @Override
    protected void stateManagement() {

        if (device == null) return;

        /*
         * Etat interne
         */
        boolean stateChanged = false;

        // Clearing every flag first means a state that disappears from the map stops its variant
        // from being drawn or wired on the next refresh.
        stateOnOffEnabled = false;
        stateThermModeEnabled = false;
        stateHeatModeEnabled = false;
        stateTempEnabled = false;
        stateConfTempEnabled = false;
        stateSetPointEnabled = false;
        stateSetPoint6PosEnabled = false;
        stateSetPoint3PosEnabled = false;
        stateAuth4PosEnabled = false;
        stateAuthHeatEnabled = false;
        stateAuthCoolEnabled = false;
        stateFlagOrFaultEnabled = false;

        // Activation des variantes X3D
        isX3d = device.getStates().containsKey(DeviceStateEnum.SETPOINT_TEMPERATURE.toString()) || device.getStates().containsKey(DeviceStateEnum.SETPOINT_6POS.toString()) ||
                device.getStates().containsKey(DeviceStateEnum.SETPOINT_3POS.toString()) || device.getStates().containsKey(DeviceStateEnum.THERMOSTAT.toString());

        // isX3d above is set when any of four keys is present. isSynco is set when any of the
        // eight high or low set point keys is present, whether or not it has a value.
        isSynco = device.getStates().containsKey(DeviceStateEnum.TEMP_CONFORTCONSTHIGH.toString()) || device.getStates().containsKey(DeviceStateEnum.TEMP_ECOCONSTHIGH.toString()) || device.getStates().containsKey(DeviceStateEnum.TEMP_REDUCEDCONSTHIGH.toString()) || device.getStates().containsKey(DeviceStateEnum.TEMP_FREEZECONSTHIGH.toString()) ||
                device.getStates().containsKey(DeviceStateEnum.TEMP_CONFORTCONSTLOW.toString()) || device.getStates().containsKey(DeviceStateEnum.TEMP_ECOCONSTLOW.toString()) || device.getStates().containsKey(DeviceStateEnum.TEMP_REDUCEDCONSTLOW.toString()) || device.getStates().containsKey(DeviceStateEnum.TEMP_FREEZECONSTLOW.toString());

        // States with no class id or no first value are skipped. When two states write the same
        // field, such as TEMPERATURE and AMBIANT_TEMPERATURE, the one met later in the map's
        // iteration order wins.
        for (Map.Entry<String, IStateDescriptor> entry : device.getStates().entrySet()) {
            IStateDescriptor state = entry.getValue();
            if (state.getState_clsid()==null) continue;
            if (state.getValue(0) == null) continue;

            switch (state.getState_clsid()) {

                case THERMOSTAT_MODE:
                case MODE:
                    thermmode = Global.getEnumFromString(ThermModeEnum.class, state.getValue(0).getValue());
                    stateThermModeEnabled = true;
                    break;

                case HEATMODE:
                    heatmode = Global.getEnumFromString(HeatModeEnum.class, state.getValue(0).getValue());
                    stateHeatModeEnabled = true;
                    break;

                case TEMPERATURE:
                case AMBIANT_TEMPERATURE:
                    // Scaling by 10 and casting to int truncates toward zero. For example, 21.37
                    // becomes 213.7, then 213, then 21.3, and -0.57 becomes -5.7, then -5, then
                    // -0.5.
                    temperature = state.getValue(0) != null ? (((int)(Global.getFloatValue(state.getValue(0))*10))) / 10f : 0;
                    temperature_unit = state.getValue(0) != null ? state.getValue(0).getUnit() : "";
                    stateTempEnabled = true;
                    break;

                case COMFORT_TEMPERATURE:
                    // Comfort temperature and the numeric set point both write mode_temperature.
                    // Only SETPOINT_TEMPERATURE enables the numeric set point variant.
                    mode_temperature = state.getValue(0) != null ? (((int)(Global.getFloatValue(state.getValue(0))*10))) / 10f : 0;
                    mode_temperature_unit = state.getValue(0) != null ? state.getValue(0).getUnit() : "";
                    stateConfTempEnabled = true;
                    break;

                case SETPOINT_TEMPERATURE:
                    mode_temperature = state.getValue(0) != null ? (((int)(Global.getFloatValue(state.getValue(0))*10))) / 10f : 0;
                    mode_temperature_unit = state.getValue(0) != null ? state.getValue(0).getUnit() : "";
                    stateSetPointEnabled = true;
                    break;

                case SETPOINT_6POS:
                    setPoint6Pos = Global.getEnumFromString(ThermSetPoint6PosEnum.class, state.getValue(0).getValue());
                    stateSetPoint6PosEnabled = true;
                    break;

                case SETPOINT_3POS:
                    setPoint3Pos = Global.getEnumFromString(ThermSetPoint3PosEnum.class, state.getValue(0).getValue());
                    stateSetPoint3PosEnabled = true;
                    break;

                case AUTH_4POS:
                    thermAuth = Global.getEnumFromString(ThermAuthEnum.class, state.getValue(0).getValue());
                    stateAuth4PosEnabled = true;
                    break;

                case THERMOSTAT_FUNCTION:
                    thermfunction = Global.getEnumFromString(ThermFunctionEnum.class, state.getValue(0).getValue());
                    break;

                case THERMOSTAT_OFFSET:
                    thermoffset = Global.getEnumFromString(ThermOffsetEnum.class, state.getValue(0).getValue());
                    break;

                case THERMOSTAT:
                    // Boolean.parseBoolean returns true only for "true" in any letter case; any
                    // other text, such as "1" or "on", gives false.
                    isPowerOn = Boolean.parseBoolean(state.getValue(0).getValue());
                    stateOnOffEnabled = true;
                    break;

                case AUTH_HEAT:
                    // Heat and cool authorisation share isHeatCoolOn, so on a device that reports
                    // both, the one read later sets it.
                    isHeatCoolOn = Boolean.parseBoolean(state.getValue(0).getValue());
                    stateAuthHeatEnabled = true;
                    break;

                case AUTH_COOL:
                    isHeatCoolOn = Boolean.parseBoolean(state.getValue(0).getValue());
                    stateAuthCoolEnabled = true;
                    break;

                // Seuls les drapeaux et défauts nécessitent une mise à jour de l'affichage
                case FLAG_ANTI_FROST:
                    // Only flag and fault states set stateChanged, because only their icons are
                    // redrawn here instead of waiting for a full refresh.
                    flagAntiFrost = Boolean.parseBoolean(state.getValue(0).getValue());
                    stateFlagOrFaultEnabled = true;
                    stateChanged = true;
                    break;

                case FLAG_ENTRANCE:
                    flagEntrance = Boolean.parseBoolean(state.getValue(0).getValue());
                    stateFlagOrFaultEnabled = true;
                    stateChanged = true;
                    break;

                case FAULT_TSR:
                    faultTSR = Boolean.parseBoolean(state.getValue(0).getValue());
                    stateFlagOrFaultEnabled = true;
                    stateChanged = true;
                    break;

                case FAULT_TSSC:
                    faultTSSC = Boolean.parseBoolean(state.getValue(0).getValue());
                    stateFlagOrFaultEnabled = true;
                    stateChanged = true;
                    break;

                case FAULT_TSOC:
                    faultTSOC = Boolean.parseBoolean(state.getValue(0).getValue());
                    stateFlagOrFaultEnabled = true;
                    stateChanged = true;
                    break;

                default:
                    break;

            }

        }

        // Met à jour l'affichage si nécessaire
        if (stateChanged) {
            // View updates must run on the main thread, so the redraw is done directly when
            // already there and posted to this view's queue otherwise.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) manageFlagAndFaultDisplay();
            else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        manageFlagAndFaultDisplay();
                    }
                });
            }
        }

        /*
         * Synco, Gestion des temperatures spécifiques et de la consigne globale
         */
        if (!isSynco) return;
        // The Synco lookup needs both mode enums. A thermal mode other than WARM or COOL, or a
        // heat mode other than the four listed, leaves setpointstate null and keeps the earlier
        // mode_temperature.
        if (thermmode == null || heatmode == null) return;
        StateDescriptor setpointstate = null;
        // Warm mode reads the HIGH set point for the current heat mode, and cool mode reads the
        // LOW one. For example, TERMMODE_COOL with ECO reads TEMP_ECOCONSTLOW.
        switch(thermmode) {
            // Chaud
            case TERMMODE_WARM:
                switch (heatmode) {
                    case CONFORT: setpointstate = device.getState(DeviceStateEnum.TEMP_CONFORTCONSTHIGH.toString()); break;
                    case ECO: setpointstate = device.getState(DeviceStateEnum.TEMP_ECOCONSTHIGH.toString()); break;
                    case REDUCED: setpointstate = device.getState(DeviceStateEnum.TEMP_REDUCEDCONSTHIGH.toString()); break;
                    case FREEZEOUT: setpointstate = device.getState(DeviceStateEnum.TEMP_FREEZECONSTHIGH.toString()); break;
                }
                break;
            // Froid
            case TERMMODE_COOL:
                switch (heatmode) {
                    case CONFORT: setpointstate = device.getState(DeviceStateEnum.TEMP_CONFORTCONSTLOW.toString()); break;
                    case ECO: setpointstate = device.getState(DeviceStateEnum.TEMP_ECOCONSTLOW.toString()); break;
                    case REDUCED: setpointstate = device.getState(DeviceStateEnum.TEMP_REDUCEDCONSTLOW.toString()); break;
                    case FREEZEOUT: setpointstate = device.getState(DeviceStateEnum.TEMP_FREEZECONSTLOW.toString()); break;
                }
        }
        // This runs after the loop, so a Synco set point with a value overrides anything that
        // SETPOINT_TEMPERATURE or COMFORT_TEMPERATURE wrote, and it is truncated to one decimal
        // the same way.
        if (setpointstate != null && setpointstate.getValue(0) != null ) {
            ValueDescriptor setpointvalue = setpointstate.getValue(0);
            mode_temperature = setpointvalue != null ? (((int)(Global.getFloatValue(setpointvalue)*10))) / 10f : 0;
            mode_temperature_unit = setpointvalue != null ? setpointvalue.getUnit() : "";
        }

    }

    // Définit le délai au bout duquel on revient à la vue de base
    protected void setThermModeTimer(final int msec) {
        // Each call takes a new ticket. A task from an earlier call sees a newer counter when it
        // runs and does nothing, even if cancelling it came too late.
        final int ticket = ++currentThermModeTicket;
        // The task runs on the shared executor's thread and only posts the collapse to this view's
        // queue.
        scheduledThermModeTimerFuture = (ScheduledFuture<Void>) ScheduledThreadPoolExecutor2.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                // Si le ticket correspond toujours et si le contexte appelant existe toujours
                if (ticket == currentThermModeTicket && context != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread, because the user may already have
                            // collapsed the selector between scheduling and running.
                            if (isThermModeExpanded) {
                                isThermModeExpanded = false;
                                manageThermModeDisplay();
                            }
                        }
                    });
                }
            }
        }, msec, TimeUnit.MILLISECONDS);
    }

    // Relance un nouveau timer ( msec après )
    protected void refreshThermModeTimer(int msec) {
        // Stops any pending task before scheduling, so at most one auto-collapse future is tracked
        // at a time.
        stopThermModeTimer();
        setThermModeTimer(msec);
    }

    // Stoppe le timer
    protected boolean stopThermModeTimer() {
        // Returns true when a pending task was cancelled and false when none was tracked. Clearing
        // the field lets a later call see that nothing is pending.
        boolean isStopped = true;
        if (scheduledThermModeTimerFuture != null) {
            scheduledThermModeTimerFuture.cancel(true);
            scheduledThermModeTimerFuture = null;
            ScheduledThreadPoolExecutor2.getInstance().purge();
        } else isStopped = false;
        return isStopped;
    }

    /**
     * Runs the base permission handling first, then takes the set point range from the permission
     * holder only when both bounds are numbers. For example, min 7 and max 30 make the buttons
     * clamp to 7 to 30. If either bound is NaN, the current range stays, which is 5 to 28 by
     * default.
     */
    @Override
    protected boolean authorizationManagement() {

        boolean actionEnabled = super.authorizationManagement(); // Etat global de l'action enabled

        if (!Float.isNaN(actionPermHolder.min) && !Float.isNaN(actionPermHolder.max)) {
            temp_min = actionPermHolder.min;
            temp_max = actionPermHolder.max;
            custom_minmax = true;
        } else custom_minmax = false;

        return actionEnabled;

    }

    /**
     * Returns the same holder instance on every call, so any values set through it are the ones
     * this view reads.
     */
    @Override
    protected ActionPermHolder getActionPermHolder() { return actionPermHolder; }

}
