/*
 * Binds a thermostat control panel to a HeatingCoolingStateHolder and a
 * ThermostatActionPermHolder, and turns taps into actions sent through OnExecuteActionListener.
 * initView must run first: it looks up the widgets and marks the holder ready. refreshViewAction
 * then stores the context, device, state and permissions in fields and wires every listener, and
 * refreshView redraws the values from the state. Holding a plus or minus button changes a local
 * setpoint by 0.5 every 200 ms through a Handler. Releasing it schedules the send one second later
 * on a Timer thread, and outside refreshes are paused through OnAuthorizeRefreshListener until
 * then. The mode icons open into a picker that closes by itself after 3600 ms, using a ticketed
 * task on a shared scheduled executor.
 */
package com.belritix.smartlib.business.ui.heatingcooling;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.ScheduledThreadPoolExecutor2;

import helpers.StringHelper;

import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.ThermostatActionPermHolder;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.heatingcooling.nest.AwayModeEnum;
import model.heatingcooling.nest.HvacModeEnum;

/**
 * Holds one panel's widgets and the edit state kept between refreshes. Its fields are read by
 * Handler runnables, by Timer threads and by executor tasks, not only by view callbacks.
 */
public class ThermostatNestDetailsViewHolder {
    /**
     * Layout whose ids initView looks up. getLayout_resId also returns it.
     */
    public int layout_resId = R.layout.control_thermostat_nest;

    private Context context;
    private View mainView;
    private ImageView ivParams;
    private ImageView ivThermModeChaud;
    private ImageView ivThermModeFroid;
    private ImageView ivThermModeOff;
    private ImageView ivThermModeAuto;
    private ImageButton ibMode1;
    private ImageButton ibMode2;
    private TextView tvTemperature;
    private TextView tvHumidity;
    private ImageButton ibMinus;
    private TextView tvConsigne;
    private ImageButton ibPlus;
    private LinearLayout llContainerConsigne2;
    private ImageButton ibMinus2;
    private TextView tvConsigne2;
    private ImageButton ibPlus2;

    private ThermostatNestDetailsViewHolder.OnExecuteActionListener listener;
    private ThermostatNestDetailsViewHolder.OnAuthorizeRefreshListener listenerRefreshAuth;
    private DeviceDescriptor device;
    private HeatingCoolingStateHolder stateHolder;
    private ThermostatActionPermHolder actionPermHolder;
    /**
     * Stays false until initView has run, and both refresh methods return at once while it is
     * false. The Boolean object held here also serves as the lock in isViewInited and
     * setViewInited.
     */
    private Boolean mIsViewInited = false;

    /**
     * True while the picker shows every allowed mode. ivParams and the mode icons toggle it, and
     * the fold-up task set by setThermModeTimer resets it to false.
     */
    private boolean isThermModeExpanded = false;

    /**
     * Range for the single setpoint used outside HEAT_AND_COOL. refreshView replaces it with 41 to
     * 83 for a "°F" unit, or 5 to 28 for any other unit. It skips that while custom_minmax is
     * true, which refreshViewAction sets when the permission holder gives both bounds.
     */
    private float temp_min = 5; // interieur par défaut
    private float temp_max = 28; // interieur par défaut
    private boolean custom_minmax = false;

    /**
     * Range for the low setpoint, reset by refreshView and refreshViewAction the same way as
     * temp_min and temp_max, using the low unit and min_low and max_low.
     */
    private float temp_min_low = 5; // interieur par défaut
    private float temp_max_low = 28; // interieur par défaut
    private boolean custom_minmax_low = false;

    /**
     * Range for the high setpoint, handled the same way using the high unit and min_high and
     * max_high.
     */
    private float temp_min_high = 5; // interieur par défaut
    private float temp_max_high = 28; // interieur par défaut
    private boolean custom_minmax_high = false;

    /**
     * Working copies of the setpoints. refreshView overwrites them from the state, the buttons
     * step them, and the delayed send tasks transmit whatever they hold when they fire.
     */
    public Float confortTemperature = null;
    public Float confortHighTemperature = null;
    public Float confortLowTemperature = null;

    /**
     * A Handler created with no argument binds to the looper of the thread that builds this
     * object, so the repeat runnables run there.
     */
    private Handler incrementationHandler = new Handler();
    /**
     * The repeat runnables keep rescheduling only while this is true. Clearing it on release stops
     * a runnable that was already queued when the finger lifted.
     */
    private boolean touched = false; // indique que l'on a touche le bouton (donc il n'a pas juste été mis a jour)
    /**
     * One Timer and TimerTask pair is shared by all four setpoint buttons. A new release, or any
     * repeat step, cancels a send that has not fired yet.
     */
    private Timer incrementationTimer;
    private TimerTask incrementationTimerTask;
    /**
     * Set on the UI thread and cleared on Timer threads. The volatile keyword makes each write
     * visible to the other thread.
     */
    private volatile boolean highChangePending = false; // une consigne haute attend son envoi

    /**
     * Raised by each setThermModeTimer call. Each scheduled task keeps the value it was given and
     * does nothing if a newer timer has been armed since.
     */
    private int currentThermModeTicket = 0;
    /**
     * Future of the latest fold-up task, kept so that stopThermModeTimer can cancel it.
     */
    private ScheduledFuture<Void> scheduledThermModeTimerFuture;

    /**
     * One repeat step for the upper buttons. In HEAT_AND_COOL it raises the high setpoint,
     * otherwise the single setpoint, by 0.5 capped at the maximum. For example, 27.8 becomes
     * min(28, 28.3) = 28, and on the next run 28 < 28 fails, so the repeat stops.
     */
    private Runnable updateIncrement = new Runnable() {
        @Override
        public void run() {

            // A press does not cancel an earlier pending send; the first repeat, 200 ms after the
            // press, does. Without this, a send from a previous release could fire in the middle
            // of a hold.
            if(incrementationTimer != null)
                incrementationTimer.cancel();
            if (incrementationTimerTask != null)
                incrementationTimerTask.cancel();

            // The mode is read from the stateHolder field stored by refreshViewAction, not from an
            // argument.
            if(stateHolder.hvacMode == model.heatingcooling.nest.HvacModeEnum.HEAT_AND_COOL) {
                if (touched && confortHighTemperature != null && confortHighTemperature < temp_max_high) {

                    confortHighTemperature = Math.min(temp_max_high, confortHighTemperature + 0.5f);

                    if(tvConsigne != null)
                        tvConsigne.setText(StringHelper.round(confortHighTemperature) + (stateHolder.confortHighTemperatureUnit != null ? stateHolder.confortHighTemperatureUnit : ""));

                    // répéter l'action
                    incrementationHandler.postDelayed(updateIncrement, 200L);
                }
            } else {
                if(touched && confortTemperature!=null && confortTemperature<temp_max) {
                    confortTemperature = Math.min(temp_max, confortTemperature + 0.5f);

                    if(tvConsigne != null)
                        tvConsigne.setText(StringHelper.round(confortTemperature) + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : ""));

                    // répéter l'action
                    incrementationHandler.postDelayed(updateIncrement, 200L);
                }
            }
        }
    };
    /**
     * One repeat step for the upper minus button. In HEAT_AND_COOL it also keeps the high setpoint
     * at least 1.5 above the low one. For example, with low 20 and high 22, high drops to 21.5;
     * then 21.5 > 21.5 fails, so it stops at exactly low + 1.5.
     */
    private Runnable updateDecrement = new Runnable() {
        @Override
        public void run() {

            if(incrementationTimer != null)
                incrementationTimer.cancel();
            if (incrementationTimerTask != null)
                incrementationTimerTask.cancel();

            if(stateHolder.hvacMode == model.heatingcooling.nest.HvacModeEnum.HEAT_AND_COOL) {
                // A null low setpoint removes the gap limit, so only temp_min_high bounds the
                // step.
                if(touched && confortHighTemperature!=null && confortHighTemperature>temp_min_high && (confortLowTemperature == null || confortHighTemperature > confortLowTemperature + 1.5f)) {
                    confortHighTemperature = Math.max(temp_min_high,confortHighTemperature - 0.5f);

                    if(tvConsigne != null)
                        tvConsigne.setText(StringHelper.round(confortHighTemperature) + (stateHolder.confortHighTemperatureUnit != null ? stateHolder.confortHighTemperatureUnit : ""));

                    // répéter l'action
                    incrementationHandler.postDelayed(updateDecrement,200L);
                }
            } else {
                // Outside HEAT_AND_COOL there is no partner setpoint, so only temp_min bounds the
                // single value.
                if(touched && confortTemperature!=null && confortTemperature>temp_min) {
                    confortTemperature = Math.max(temp_min, confortTemperature - 0.5f);

                    if(tvConsigne != null)
                        tvConsigne.setText(StringHelper.round(confortTemperature) + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : ""));

                    // répéter l'action
                    incrementationHandler.postDelayed(updateDecrement,200L);
                }
            }
        }
    };

    /**
     * One repeat step for the lower plus button. It raises the low setpoint only while it stays
     * below high minus 1.5. For example, with high 24 and low 22, low rises to 22.5; then 22.5 <
     * 22.5 fails. It checks no mode; refreshView disables this button outside HEAT_AND_COOL.
     */
    private Runnable updateIncrement_low = new Runnable() {
        @Override
        public void run() {

            if (incrementationTimer != null)
                incrementationTimer.cancel();
            if (incrementationTimerTask != null)
                incrementationTimerTask.cancel();

            // A null high setpoint removes the gap limit, so only temp_max_low bounds the step.
            if (touched && confortLowTemperature != null && confortLowTemperature < temp_max_low && (confortHighTemperature == null || confortLowTemperature < confortHighTemperature - 1.5f)) {

                confortLowTemperature = Math.min(temp_max_low, confortLowTemperature + 0.5f);

                if(tvConsigne2 != null)
                    tvConsigne2.setText(StringHelper.round(confortLowTemperature) + (stateHolder.confortLowTemperatureUnit != null ? stateHolder.confortLowTemperatureUnit : ""));

                // répéter l'action
                incrementationHandler.postDelayed(updateIncrement_low, 200L);
            }
        }
    };
    /**
     * One repeat step for the lower minus button. Lowering the low setpoint only widens its gap to
     * the high one, so temp_min_low is the only bound.
     */
    private Runnable updateDecrement_low = new Runnable() {
        @Override
        public void run() {

            if (incrementationTimer != null)
                incrementationTimer.cancel();
            if (incrementationTimerTask != null)
                incrementationTimerTask.cancel();

            if (touched && confortLowTemperature != null && confortLowTemperature > temp_min_low) {
                confortLowTemperature = Math.max(temp_min_low, confortLowTemperature - 0.5f);

                if(tvConsigne2 != null)
                    tvConsigne2.setText(StringHelper.round(confortLowTemperature) + (stateHolder.confortLowTemperatureUnit != null ? stateHolder.confortLowTemperatureUnit : ""));

                // répéter l'action
                incrementationHandler.postDelayed(updateDecrement_low, 200L);
            }
        }
    };

    /**
     * Receives every mode, away-mode and setpoint action. While it is null, taps do nothing and
     * the delayed send tasks return without sending.
     */
    public void setListener(ThermostatNestDetailsViewHolder.OnExecuteActionListener listener) {
        this.listener = listener;
    }
    /**
     * Told false when a setpoint press starts. The matching true comes from the delayed send task,
     * on a Timer thread.
     */
    public void setOnAuthorizeRefreshListener(ThermostatNestDetailsViewHolder.OnAuthorizeRefreshListener listener) {
        this.listenerRefreshAuth = listener;
    }

    public int getLayout_resId() {
        return layout_resId;
    }

    /**
     * Must run before either refresh method, because both return early until setViewInited has
     * marked the holder ready. Every widget field used later is assigned here.
     */
    public void initView(AppCompatActivity activity, View view)
    {
        mainView = view;
        ivParams = (ImageView)view.findViewById(R.id.ivParams);
        ivThermModeChaud = (ImageView)view.findViewById(R.id.ivThermModeChaud);
        ivThermModeFroid = (ImageView)view.findViewById(R.id.ivThermModeFroid);
        ivThermModeOff = (ImageView)view.findViewById(R.id.ivThermModeOff);
        ivThermModeAuto = (ImageView)view.findViewById(R.id.ivThermModeAuto);

        ibMode1 = (ImageButton)view.findViewById(R.id.ibMode1);
        ibMode2 = (ImageButton)view.findViewById(R.id.ibMode2);

        tvTemperature = (TextView)view.findViewById(R.id.tvTemperature);
        tvHumidity = (TextView)view.findViewById(R.id.tvHumidity);

        ibMinus = (ImageButton)view.findViewById(R.id.ibMinus);
        tvConsigne = (TextView)view.findViewById(R.id.tvConsigne);
        ibPlus = (ImageButton)view.findViewById(R.id.ibPlus);

        llContainerConsigne2 = (LinearLayout)view.findViewById(R.id.llContainerConsigne2);
        ibMinus2 = (ImageButton)view.findViewById(R.id.ibMinus2);
        tvConsigne2 = (TextView)view.findViewById(R.id.tvConsigne2);
        ibPlus2 = (ImageButton)view.findViewById(R.id.ibPlus2);

        setViewInited();
    }

    /**
     * Synchronizes on whatever Boolean object the field holds at the time of the call.
     */
    public final boolean isViewInited()
    {
        synchronized (mIsViewInited) {
            return mIsViewInited;
        }
    }

    /**
     * Autoboxing puts Boolean.TRUE in the field. No method in this class sets it back to false.
     */
    public final void setViewInited()
    {
        synchronized (mIsViewInited) {
            mIsViewInited = true;
        }
    }

    /**
     * Redraws the panel from stateHolder. It copies the state's setpoints over the working ones,
     * so a call during a hold replaces the value being edited. The colours use the context
     * parameter, but manageThermModeDisplay reads the context field stored by refreshViewAction.
     */
    public void refreshView(Context context, DeviceDescriptor device, HeatingCoolingStateHolder stateHolder, ThermostatActionPermHolder actionPermHolder)
    {
        if(!isViewInited())
            return;

        // Unit defaults apply only when refreshViewAction found no custom range. For example, "°F"
        // gives 41 to 83, any other non-null unit gives 5 to 28, and a null unit leaves the
        // previous range untouched.
        if(!custom_minmax && stateHolder.confortTemperatureUnit != null) {
            temp_min = stateHolder.confortTemperatureUnit.equals("°F") ? 41 : 5;
            temp_max = stateHolder.confortTemperatureUnit.equals("°F") ? 83 : 28;
        }

        if(!custom_minmax_low && stateHolder.confortLowTemperatureUnit != null) {
            temp_min_low = stateHolder.confortLowTemperatureUnit.equals("°F") ? 41 : 5;
            temp_max_low = stateHolder.confortLowTemperatureUnit.equals("°F") ? 83 : 28;
        }

        if(!custom_minmax_high && stateHolder.confortHighTemperatureUnit != null) {
            temp_min_high = stateHolder.confortHighTemperatureUnit.equals("°F") ? 41 : 5;
            temp_max_high = stateHolder.confortHighTemperatureUnit.equals("°F") ? 83 : 28;
        }

        // These three copies are what the buttons step next. A null here makes the matching
        // buttons do nothing until a later refresh gives a value.
        confortTemperature = stateHolder.confortTemperature;
        confortHighTemperature = stateHolder.confortHighTemperature;
        confortLowTemperature = stateHolder.confortLowTemperature;

        // Also re-arms or stops the 3600 ms fold-up timer, because every redraw goes through it.
        manageThermModeDisplay(stateHolder, actionPermHolder);

        // A null awayMode leaves the previous images. AUTO_AWAY lights the same away icon as AWAY.
        if(stateHolder.awayMode != null) {
            ibMode1.setImageResource(stateHolder.awayMode == model.heatingcooling.nest.AwayModeEnum.HOME ? R.drawable.thermo_x3d_selector_presence_on : R.drawable.thermo_x3d_selector_presence_off);
            ibMode2.setImageResource(stateHolder.awayMode == model.heatingcooling.nest.AwayModeEnum.AWAY || stateHolder.awayMode == model.heatingcooling.nest.AwayModeEnum.AUTO_AWAY ? R.drawable.thermo_x3d_selector_abscence_on : R.drawable.thermo_x3d_selector_abscence_off);
        }

        // Each part falls back to an empty string, so a missing value with a known unit shows only
        // the unit. Humidity is truncated with intValue before rounding.
        tvTemperature.setText((stateHolder.temperature != null ? StringHelper.round(stateHolder.temperature.floatValue()) : "") + (stateHolder.temperatureUnit != null ? stateHolder.temperatureUnit : ""));
        tvHumidity.setText((stateHolder.humidity != null ? StringHelper.round(stateHolder.humidity.intValue()) : "") + (stateHolder.humidityUnit != null ? stateHolder.humidityUnit : ""));

        // OFF disables and dims all four setpoint buttons. HEAT_AND_COOL enables both rows, with a
        // separate text colour for the high (top) and low (bottom) setpoints. Any other mode,
        // including null, enables only the top row.
        if(stateHolder.hvacMode == HvacModeEnum.OFF) {
            ibMinus.setEnabled(false);
            ibPlus.setEnabled(false);
            ibMinus2.setEnabled(false);
            ibPlus2.setEnabled(false);
            ibMinus.setAlpha(0.5f);
            ibPlus.setAlpha(0.5f);
            tvConsigne.setAlpha(0.5f);
            ibMinus2.setAlpha(0.5f);
            ibPlus2.setAlpha(0.5f);
            tvConsigne2.setAlpha(0.5f);
            tvConsigne.setTextColor(ContextCompat.getColor(context, R.color.white));
            tvConsigne2.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        else if(stateHolder.hvacMode == HvacModeEnum.HEAT_AND_COOL) {
            ibMinus.setEnabled(true);
            ibPlus.setEnabled(true);
            ibMinus2.setEnabled(true);
            ibPlus2.setEnabled(true);
            ibMinus.setAlpha(1f);
            ibPlus.setAlpha(1f);
            tvConsigne.setAlpha(1f);
            ibMinus2.setAlpha(1f);
            ibPlus2.setAlpha(1f);
            tvConsigne2.setAlpha(1f);
            tvConsigne.setTextColor(0xfffc3e39);
            tvConsigne2.setTextColor(0xff0b699f);
        } else {
            ibMinus.setEnabled(true);
            ibPlus.setEnabled(true);
            ibMinus2.setEnabled(false);
            ibPlus2.setEnabled(false);
            ibMinus.setAlpha(1f);
            ibPlus.setAlpha(1f);
            tvConsigne.setAlpha(1f);
            ibMinus2.setAlpha(0.5f);
            ibPlus2.setAlpha(0.5f);
            tvConsigne2.setAlpha(0.5f);
            tvConsigne.setTextColor(ContextCompat.getColor(context, R.color.white));
            tvConsigne2.setTextColor(ContextCompat.getColor(context, R.color.white));
        }

        // The top text shows the high setpoint in HEAT_AND_COOL and the single setpoint otherwise.
        // The bottom text shows a value only in HEAT_AND_COOL, and "--" in the other cases.
        if(stateHolder.hvacMode == HvacModeEnum.OFF) {
            tvConsigne.setText("--");
            tvConsigne2.setText("--");
        } else if(stateHolder.hvacMode == HvacModeEnum.HEAT_AND_COOL) {
            tvConsigne.setText((confortHighTemperature != null ? StringHelper.round(confortHighTemperature) : "") + (stateHolder.confortHighTemperatureUnit != null ? stateHolder.confortHighTemperatureUnit : ""));
            tvConsigne2.setText((confortLowTemperature != null ? StringHelper.round(confortLowTemperature) : "") + (stateHolder.confortLowTemperatureUnit != null ? stateHolder.confortLowTemperatureUnit : ""));
        } else {
            tvConsigne.setText((confortTemperature != null ? StringHelper.round(confortTemperature) : "") + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : ""));
            tvConsigne2.setText("--");
        }
    }

    /**
     * Each call restarts the fold-up countdown while the picker is open, so any redraw in that
     * state pushes the fold back a full 3600 ms. A closed picker stops the countdown.
     */
    protected void manageThermModeDisplay(HeatingCoolingStateHolder stateHolder, ThermostatActionPermHolder actionPermHolder) {

        ivParams.setImageResource(isThermModeExpanded ? R.drawable.thermo_dd_params_on : R.drawable.thermo_dd_params_off);

        // armer/refaire un timer
        if(isThermModeExpanded)
            refreshThermModeTimer(stateHolder, actionPermHolder, 3600); // 3600 ms
        else
            stopThermModeTimer();


        // In the open picker, an icon is shown when the capability and the permission allow its
        // mode, or when it is the current mode. The current mode stays visible even without
        // permission. This branch only turns icons on; the others keep the GONE set by the closed
        // branch.
        if(isThermModeExpanded && mainView != null) {
            int actionsEnabled = 0;
            // Heat is allowed when the capability is HEAT or HEAT_AND_COOL and warm mode is
            // permitted. A capability of COOL or null never shows it unless it is the current
            // mode.
            if (((stateHolder.hvacCapabilities == HvacModeEnum.HEAT_AND_COOL || stateHolder.hvacCapabilities == HvacModeEnum.HEAT) && actionPermHolder.actionHvacWarmModeEnabled)
                    || stateHolder.hvacMode == HvacModeEnum.HEAT) {
                ivThermModeChaud.setVisibility(View.VISIBLE);
                actionsEnabled++;
            }
            if (((stateHolder.hvacCapabilities == HvacModeEnum.HEAT_AND_COOL || stateHolder.hvacCapabilities == HvacModeEnum.COOL) && actionPermHolder.actionHvacCoolModeEnabled)
                    || stateHolder.hvacMode == HvacModeEnum.COOL) {
                ivThermModeFroid.setVisibility(View.VISIBLE);
                actionsEnabled++;
            }
            // Off depends on permission alone, not on the capability.
            if(actionPermHolder.actionHvacOffModeEnabled || stateHolder.hvacMode == HvacModeEnum.OFF) {
                ivThermModeOff.setVisibility(View.VISIBLE);
                actionsEnabled++;
            }
            // The combined mode needs the HEAT_AND_COOL capability itself; HEAT or COOL capability
            // is not enough.
            if((stateHolder.hvacCapabilities == HvacModeEnum.HEAT_AND_COOL && actionPermHolder.actionHvacWarmNCoolModeEnabled)
                    || stateHolder.hvacMode == HvacModeEnum.HEAT_AND_COOL) {
                ivThermModeAuto.setVisibility(View.VISIBLE);
                actionsEnabled++;
            }

            // pas assez de place pour tous les modes et le bouton de paramètres
            if(mainView.getWidth() <= context.getResources().getDisplayMetrics().density * 326 && actionsEnabled > 3)
                ivParams.setVisibility(View.GONE);

        } else {
            // The closed picker shows only the current mode's icon, so a null mode hides all four.
            ivThermModeChaud.setVisibility(stateHolder.hvacMode == HvacModeEnum.HEAT ? View.VISIBLE : View.GONE);
            ivThermModeFroid.setVisibility(stateHolder.hvacMode == HvacModeEnum.COOL ? View.VISIBLE : View.GONE);
            ivThermModeOff.setVisibility(stateHolder.hvacMode == HvacModeEnum.OFF ? View.VISIBLE : View.GONE);
            ivThermModeAuto.setVisibility(stateHolder.hvacMode == HvacModeEnum.HEAT_AND_COOL ? View.VISIBLE : View.GONE);

            ivParams.setVisibility(View.VISIBLE);
        }

        // A null mode falls to the last branch and lights the off icon.
        if(stateHolder.hvacMode == HvacModeEnum.HEAT_AND_COOL) {
            ivThermModeChaud.setImageResource(R.drawable.thermo_x3d_selector_mode_chaud_off);
            ivThermModeFroid.setImageResource(R.drawable.thermo_x3d_selector_mode_froid_off);
            ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_off);
            ivThermModeAuto.setImageResource(R.drawable.thermo_x3d_selector_mode_auto_on);
        }
        else if(stateHolder.hvacMode == HvacModeEnum.HEAT) {
            ivThermModeChaud.setImageResource(R.drawable.thermo_x3d_selector_mode_chaud_on);
            ivThermModeFroid.setImageResource(R.drawable.thermo_x3d_selector_mode_froid_off);
            ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_off);
            ivThermModeAuto.setImageResource(R.drawable.thermo_x3d_selector_mode_auto_off);
        }
        else if(stateHolder.hvacMode == HvacModeEnum.COOL) {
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
    }

    /**
     * Stores the holders in fields for the runnables, timer tasks and mode timer. It then sets the
     * ranges from the permissions and wires every listener. The listeners capture this call's
     * holders, while the runnables and tasks read the fields; both agree until the next call
     * replaces them.
     */
    public void refreshViewAction(final Context context, final DeviceDescriptor device, final HeatingCoolingStateHolder stateHolder, final ThermostatActionPermHolder actionPermHolder)
    {
        if(!isViewInited())
            return;

        this.context = context;
        this.device = device;
        this.stateHolder = stateHolder;
        this.actionPermHolder = actionPermHolder;

        // A custom range is used only when both bounds are numbers. For example, min 10 with max
        // NaN sets custom_minmax to false, and the unit defaults return at the next refreshView
        // that sees a non-null unit.
        if((!Float.isNaN(actionPermHolder.min) && !Float.isNaN(actionPermHolder.max))) {
            temp_min = actionPermHolder.min;
            temp_max = actionPermHolder.max;
            custom_minmax = true;
        } else {
            custom_minmax = false;
        }

        if((!Float.isNaN(actionPermHolder.min_low) && !Float.isNaN(actionPermHolder.max_low))) {
            temp_min_low = actionPermHolder.min_low;
            temp_max_low = actionPermHolder.max_low;
            custom_minmax_low = true;
        } else {
            custom_minmax_low = false;
        }

        if((!Float.isNaN(actionPermHolder.min_high) && !Float.isNaN(actionPermHolder.max_high))) {
            temp_min_high = actionPermHolder.min_high;
            temp_max_high = actionPermHolder.max_high;
            custom_minmax_high = true;
        } else {
            custom_minmax_high = false;
        }

        // Toggling the picker also re-arms or stops the fold-up timer through
        // manageThermModeDisplay.
        ivParams.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v) {

                isThermModeExpanded = !isThermModeExpanded;

                manageThermModeDisplay(stateHolder, actionPermHolder);
            }
        });

        // Tapping a mode icon while the picker is closed only opens it, because the send needs
        // isThermModeExpanded. Tapping while it is open sends the mode and closes it. refreshView
        // then redraws from the stored state, so the old mode stays lit until new state is passed
        // in.
        if(actionPermHolder.actionHvacOffModeEnabled) {
            ivThermModeOff.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Perform action on click

                    if (isThermModeExpanded && actionPermHolder.actionHvacOffModeEnabled && listener != null)
                        listener.executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HVAC_MODE.toString(), model.action.DeviceActionEnum.OFF.toString(), 0, null);

                    // Toggled instead of set to false, so the same tap either opens or closes the
                    // picker.
                    isThermModeExpanded = !isThermModeExpanded;

                    refreshView(context, device, stateHolder, actionPermHolder);
                }
            });
        } else {
            // Without permission the icon has no listener, even when it is shown as the current
            // mode.
            ivThermModeOff.setOnClickListener(null);
        }

        if(actionPermHolder.actionHvacWarmModeEnabled) {
            ivThermModeChaud.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Perform action on click

                    if (isThermModeExpanded && actionPermHolder.actionHvacWarmModeEnabled && listener != null)
                        listener.executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HVAC_MODE.toString(), model.action.DeviceActionEnum.WARMMODE.toString(), 0, null);

                    isThermModeExpanded = !isThermModeExpanded;

                    refreshView(context, device, stateHolder, actionPermHolder);
                }
            });
        } else {
            ivThermModeChaud.setOnClickListener(null);
        }

        if(actionPermHolder.actionHvacCoolModeEnabled) {
            ivThermModeFroid.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Perform action on click

                    if (isThermModeExpanded && actionPermHolder.actionHvacCoolModeEnabled && listener != null)
                        listener.executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HVAC_MODE.toString(), model.action.DeviceActionEnum.COOLMODE.toString(), 0, null);

                    isThermModeExpanded = !isThermModeExpanded;

                    refreshView(context, device, stateHolder, actionPermHolder);
                }
            });
        } else {
            ivThermModeFroid.setOnClickListener(null);
        }

        if(actionPermHolder.actionHvacWarmNCoolModeEnabled) {
            ivThermModeAuto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Perform action on click

                    if (isThermModeExpanded && actionPermHolder.actionHvacWarmNCoolModeEnabled && listener != null)
                        listener.executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HVAC_MODE.toString(), model.action.DeviceActionEnum.WARM_AND_COOL_MODE.toString(), 0, null);

                    isThermModeExpanded = !isThermModeExpanded;

                    refreshView(context, device, stateHolder, actionPermHolder);
                }
            });
        } else {
            ivThermModeAuto.setOnClickListener(null);
        }

        // Repeats refreshView's away images, so they are right even before refreshView has run.
        if(stateHolder.awayMode != null) {
            ibMode1.setImageResource(stateHolder.awayMode == AwayModeEnum.HOME ? R.drawable.thermo_x3d_selector_presence_on : R.drawable.thermo_x3d_selector_presence_off);
            ibMode2.setImageResource(stateHolder.awayMode == AwayModeEnum.AWAY || stateHolder.awayMode == model.heatingcooling.nest.AwayModeEnum.AUTO_AWAY ? R.drawable.thermo_x3d_selector_abscence_on : R.drawable.thermo_x3d_selector_abscence_off);
        }
        // The presence buttons send at once, with no debounce, and are disabled when not
        // permitted.
        if(actionPermHolder.actionHomeModeEnabled) {
            ibMode1.setEnabled(true);
            ibMode1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Perform action on click

                    if (listener != null)
                        listener.executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_AWAY_MODE.toString(), model.action.DeviceActionEnum.HOME_MODE.toString(), 0, null);
                }
            });
        } else {
            ibMode1.setOnClickListener(null);
            ibMode1.setEnabled(false);
        }
        if(actionPermHolder.actionAwayModeEnabled) {
            ibMode2.setEnabled(true);
            ibMode2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Perform action on click

                    if (listener != null)
                        listener.executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_AWAY_MODE.toString(), model.action.DeviceActionEnum.AWAY_MODE.toString(), 0, null);
                }
            });
        } else {
            ibMode2.setOnClickListener(null);
            ibMode2.setEnabled(false);
        }

        // The upper row serves the single setpoint and the high one, so either permission shows
        // it. The mode at press time picks which value moves. The click listener is cleared, and
        // the touch listener returns false so events continue to the view's own handling.
        if(actionPermHolder.actionGeneralConstEnabled || actionPermHolder.actionConfortConstHighEnabled) {
            ibPlus.setVisibility(View.VISIBLE);
            ibPlus.setOnClickListener(null);
            ibPlus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            {

                                // Refreshes are withheld from the press onward; only the delayed
                                // send task allows them again.
                                if(listenerRefreshAuth != null)
                                    listenerRefreshAuth.setAuthorizeRefresh(false);

                                // The first step happens on the press itself, and repeats follow
                                // every 200 ms. At a limit nothing changes and touched stays
                                // false, but the release still schedules a send of the current
                                // value.
                                if (stateHolder.hvacMode == model.heatingcooling.nest.HvacModeEnum.HEAT_AND_COOL) {
                                    if (confortHighTemperature != null && confortHighTemperature < temp_max_high) {

                                        confortHighTemperature = Math.min(temp_max_high, confortHighTemperature + 0.5f);

                                        tvConsigne.setText(StringHelper.round(confortHighTemperature) + (stateHolder.confortHighTemperatureUnit != null ? stateHolder.confortHighTemperatureUnit : ""));

                                        touched = true; // on touche le bouton
                                        incrementationHandler.postDelayed(updateIncrement, 200L);
                                    }
                                } else {
                                    if (confortTemperature!=null && confortTemperature<temp_max) {
                                        confortTemperature = Math.min(temp_max, confortTemperature + 0.5f);

                                        tvConsigne.setText(StringHelper.round(confortTemperature) + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : ""));

                                        touched = true; // on touche le bouton
                                        incrementationHandler.postDelayed(updateIncrement, 200L);
                                    }
                                }
                            }

                            break;
                        // Lift and cancel both stop the repeats and start the one-second send
                        // countdown.
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        {
                            onStopTrackingTouch();
                        }
                            break;
                    }
                    return false;
                }
            });

            ibMinus.setVisibility(View.VISIBLE);
            ibMinus.setOnClickListener(null);
            ibMinus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        {

                            if(listenerRefreshAuth != null)
                                listenerRefreshAuth.setAuthorizeRefresh(false);

                            if(stateHolder.hvacMode == model.heatingcooling.nest.HvacModeEnum.HEAT_AND_COOL) {
                                // The same 1.5 gap rule as updateDecrement, so the press and the
                                // repeats agree.
                                if (confortHighTemperature != null && confortHighTemperature > temp_min_high && (confortLowTemperature == null || confortHighTemperature > confortLowTemperature + 1.5f)) {

                                    confortHighTemperature = Math.max(temp_min_high, confortHighTemperature - 0.5f);

                                    tvConsigne.setText(StringHelper.round(confortHighTemperature) + (stateHolder.confortHighTemperatureUnit != null ? stateHolder.confortHighTemperatureUnit : ""));

                                    touched = true; // on touche le bouton
                                    incrementationHandler.postDelayed(updateDecrement, 200L);
                                }
                            } else {
                                if (confortTemperature != null && confortTemperature > temp_min) {
                                    confortTemperature = Math.max(temp_min, confortTemperature - 0.5f);

                                    tvConsigne.setText(StringHelper.round(confortTemperature) + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : ""));

                                    touched = true; // on touche le bouton
                                    incrementationHandler.postDelayed(updateDecrement, 200L);
                                }
                            }
                        }
                        break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        {
                            onStopTrackingTouch();
                        }
                        break;
                    }
                    return false;
                }
            });
        }
        else {
            // The buttons are hidden, but their old touch listeners stay attached.
            ibPlus.setVisibility(View.GONE);
            ibMinus.setVisibility(View.GONE);
        }

        // The lower row is driven only by the low setpoint permission.
        if(actionPermHolder.actionConfortConstLowEnabled) {
            ibPlus2.setVisibility(View.VISIBLE);
            ibPlus2.setOnClickListener(null);
            ibPlus2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        {

                            if(listenerRefreshAuth != null)
                                listenerRefreshAuth.setAuthorizeRefresh(false);

                            // The same 1.5 gap rule as updateIncrement_low.
                            if (confortLowTemperature != null && confortLowTemperature < temp_max_low && (confortHighTemperature == null || confortLowTemperature < confortHighTemperature - 1.5f)) {

                                confortLowTemperature = Math.min(temp_max_low, confortLowTemperature + 0.5f);

                                tvConsigne2.setText(StringHelper.round(confortLowTemperature) + (stateHolder.confortLowTemperatureUnit != null ? stateHolder.confortLowTemperatureUnit : ""));

                                touched = true; // on touche le bouton
                                incrementationHandler.postDelayed(updateIncrement_low, 200L);
                            }
                        }
                        break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        {
                            onStopTrackingTouchLow();
                        }
                        break;
                    }
                    return false;
                }
            });

            ibMinus2.setVisibility(View.VISIBLE);
            ibMinus2.setOnClickListener(null);
            ibMinus2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        {

                            if(listenerRefreshAuth != null)
                                listenerRefreshAuth.setAuthorizeRefresh(false);

                            if (confortLowTemperature != null && confortLowTemperature > temp_min_low) {
                                confortLowTemperature = Math.max(temp_min_low, confortLowTemperature - 0.5f);

                                tvConsigne2.setText(StringHelper.round(confortLowTemperature) + (stateHolder.confortLowTemperatureUnit != null ? stateHolder.confortLowTemperatureUnit : ""));

                                touched = true; // on touche le bouton
                                incrementationHandler.postDelayed(updateDecrement_low, 200L);
                            }
                        }
                        break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                        {
                            onStopTrackingTouchLow();
                        }
                        break;
                    }
                    return false;
                }
            });
        }
        else {
            ibPlus2.setVisibility(View.GONE);
            ibMinus2.setVisibility(View.GONE);
        }

        // The second row is shown when the capability is HEAT_AND_COOL. With an unknown
        // capability, it is shown if the state or any high or low permission refers to paired
        // setpoints.
        llContainerConsigne2.setVisibility((stateHolder.hvacCapabilities == model.heatingcooling.nest.HvacModeEnum.HEAT_AND_COOL || (stateHolder.hvacCapabilities == null && (stateHolder.stateConstHighAndLowEnabled || actionPermHolder.actionConfortConstHighEnabled || actionPermHolder.actionConfortConstLowEnabled)) ? View.VISIBLE : View.GONE));
    }

    /**
     * Runs on release of the upper buttons and does nothing until refreshViewAction has stored a
     * device. It stops the repeats and drops any pending send, then schedules a new send 1000 ms
     * later on a new Timer thread. Repeated taps inside one second therefore send only once.
     */
    private synchronized void onStopTrackingTouch() {
        if(device == null) return;

        touched = false;
        if (incrementationHandler != null) {
            incrementationHandler.removeCallbacks(updateIncrement);
            incrementationHandler.removeCallbacks(updateDecrement);
        }
        if(incrementationTimer != null)
            incrementationTimer.cancel();
        if(incrementationTimerTask != null)
            incrementationTimerTask.cancel();

        // Marks a pending high send, so that a low release that cancels the shared timer can still
        // send it.
        highChangePending = true;
        incrementationTimer = new Timer();
        incrementationTimerTask = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer thread, so the listeners are called off the main thread. The
                // mode at fire time chooses between the high and single setpoints. The value is
                // formatted by Global.Round, then spaces are removed and commas changed to dots;
                // for example, "21,5" becomes "21.5".
                highChangePending = false;
                if(listenerRefreshAuth != null)
                    listenerRefreshAuth.setAuthorizeRefresh(true);

                if(listener == null)
                    return;

                if (confortHighTemperature != null && actionPermHolder.actionConfortConstHighEnabled && stateHolder.hvacMode == model.heatingcooling.nest.HvacModeEnum.HEAT_AND_COOL)
                    listener.executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTHIGH.toString(), model.action.DeviceActionEnum.VALUE.toString(), 0,
                            "<Args><Arg><name>" + model.action.PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + Global.Round(confortHighTemperature, "1").replace(" ", "").replace(",", ".") + "</value></Arg></Args>");
                else if (confortTemperature != null && actionPermHolder.actionGeneralConstEnabled && stateHolder.hvacMode != model.heatingcooling.nest.HvacModeEnum.HEAT_AND_COOL)
                    listener.executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST.toString(), model.action.DeviceActionEnum.VALUE.toString(), 0,
                            "<Args><Arg><name>" + model.action.PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + Global.Round(confortTemperature, "1").replace(" ", "").replace(",", ".") + "</value></Arg></Args>");
            }

        };

        incrementationTimer.schedule(incrementationTimerTask, 1000L);
    }

    /**
     * Mirror of onStopTrackingTouch for the lower buttons. Cancelling the shared timer here can
     * drop a high send that has not fired yet; highChangePending brings it back inside this task.
     */
    private synchronized void onStopTrackingTouchLow() {
        if(device == null) return;

        touched = false;
        if (incrementationHandler != null) {
            incrementationHandler.removeCallbacks(updateIncrement_low);
            incrementationHandler.removeCallbacks(updateDecrement_low);
        }
        if(incrementationTimer != null)
            incrementationTimer.cancel();
        if(incrementationTimerTask != null)
            incrementationTimerTask.cancel();

        // Not marked as a high change, because this task always sends the low value itself.
        incrementationTimer = new Timer();
        incrementationTimerTask = new TimerTask() {

            @Override
            public void run() {
                if(listenerRefreshAuth != null)
                    listenerRefreshAuth.setAuthorizeRefresh(true);

                if(listener == null)
                    return;

                // The low send needs HEAT_AND_COOL at fire time, the same as the high send below
                // it.
                if (confortLowTemperature != null && actionPermHolder.actionConfortConstLowEnabled && stateHolder.hvacMode == HvacModeEnum.HEAT_AND_COOL)
                    listener.executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTLOW.toString(), DeviceActionEnum.VALUE.toString(), 0,
                            "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + Global.Round(confortLowTemperature, "1").replace(" ", "").replace(",", ".") + "</value></Arg></Args>");

                // A high setpoint change still waiting when the low button was pressed is sent too.
                if (highChangePending && confortHighTemperature != null && actionPermHolder.actionConfortConstHighEnabled && stateHolder.hvacMode == HvacModeEnum.HEAT_AND_COOL)
                    listener.executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTHIGH.toString(), DeviceActionEnum.VALUE.toString(), 0,
                            "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + Global.Round(confortHighTemperature, "1").replace(" ", "").replace(",", ".") + "</value></Arg></Args>");
                // Cleared after both checks, so a later low release does not send the high
                // setpoint again.
                highChangePending = false;
            }

        };

        incrementationTimer.schedule(incrementationTimerTask, 1000L);
    }

    /**
     * Schedules the fold-up on the shared executor. When it fires, a stale ticket makes it return.
     * Otherwise it posts to mainView so the view changes run on the main thread, and closes the
     * picker only if it is still open.
     */
    protected void setThermModeTimer(final HeatingCoolingStateHolder stateHolder, final ThermostatActionPermHolder actionPermHolder, int delay)
    {
        ScheduledThreadPoolExecutor2 executor = ScheduledThreadPoolExecutor2.getInstance();
        // For example, arming gives ticket 1 and re-arming gives ticket 2. If task 1 still fires,
        // 1 ≠ 2, so it returns without touching the view.
        final int ticket = ++currentThermModeTicket;
        scheduledThermModeTimerFuture = (ScheduledFuture<Void>)executor.schedule(new Runnable() {
            public void run() {
                // éviter les erreurs d'appel sur une main view qui aurait été écrasée entre temps
                if (ticket != currentThermModeTicket)
                    return;

                if (mainView != null) {
                    mainView.post(new Runnable() {
                        public void run() {
                            // éviter les erreurs d'appel sur une main view qui aurait été écrasée entre temps
                            if (mainView == null)
                                return;

                            if(isThermModeExpanded)
                            {
                                // changer le flag
                                isThermModeExpanded = false;

                                // faire l'affichage
                                manageThermModeDisplay(stateHolder, actionPermHolder);
                            }
                        }
                    });
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Stopping first keeps at most one fold-up future stored. The ticket also guards a task that
     * is already running.
     */
    protected void refreshThermModeTimer(HeatingCoolingStateHolder stateHolder, ThermostatActionPermHolder actionPermHolder, int delay)
    {
        // stopper le timer en cours
        stopThermModeTimer();
        // (ré)armer le timer
        setThermModeTimer(stateHolder, actionPermHolder, delay);
    }

    /**
     * cancel(true) may interrupt a task that is already running, and purge removes cancelled tasks
     * from the executor's queue. The field is cleared, so it returns true only when a timer was
     * armed; a second call returns false.
     */
    protected boolean stopThermModeTimer()
    {
        boolean bStopped = false;
        if(scheduledThermModeTimerFuture != null) {
            scheduledThermModeTimerFuture.cancel(true);
            scheduledThermModeTimerFuture = null;
            ScheduledThreadPoolExecutor2.getInstance().purge();
            bStopped = true;
        }
        return bStopped;
    }

    /**
     * The property and action are enum constants turned into strings, for mode, away-mode and
     * setpoint changes.
     */
    public interface OnExecuteActionListener
    {
        /**
         * value is the XML argument block for setpoints and null for mode changes. Every call here
         * passes index 0.
         */
        void executeAction(String property, String action, int index, String value);
    }
    /**
     * Called with false from the touch listeners when a press starts, and with true from the
     * delayed send tasks on their Timer thread.
     */
    public interface OnAuthorizeRefreshListener
    {
        void setAuthorizeRefresh(boolean authorize);
    }
}
