/*
 * Shows a hygrostat's measured humidity, its humidity setpoint and its running state, and lets the
 * user switch it on or off and change the setpoint. stateManagement copies device states into
 * fields, refreshViewImpl pushes those fields into the views, and refreshViewAction wires or
 * removes listeners according to the permission holder's flags. The setpoint changes by dragging
 * the seek bar or by holding the minus and plus buttons, which repeat every 200 ms through a
 * Handler. Releasing either one calls onStopTrackingTouch, which waits 1000 ms on a Timer before
 * storing the value on the device and sending it as a VALUE action. onCreateView must run before
 * the refresh methods, because they dereference the cached views.
 */
package com.belritix.smartlib.business.ui.airtreatment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailsFragment;
import com.belritix.smartlib.model.StockedDevice;

import holders.ActionPermHolder;
import holders.airtreatment.HygrostatActionPermHolder;

import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;
import model.state.ValueDescriptor;

/**
 * Holds the device's last read values in plain fields so that the view refresh and the touch
 * handlers work from the same numbers.
 */
public class HygrostatDetailsFragment extends BaseDetailsFragment {

    /**
     * Shows the setpoint text; the on/off click also rewrites its content description.
     */
    private TextView tvCurrentConsigne;
    private TextView tvCurrentHumidite;

    /**
     * Clickable area that toggles the device on or off; it is looked up under the id rlThermoGB.
     */
    private View rlHygroBG;
    private ImageView ivDehumidifier;

    /**
     * Image swapped at once by the on/off click, without waiting for a state read.
     */
    private ImageView stateDevice;
    private View ivDecrement;
    private View ivIncrement;
    private SeekBar sbConsigne;

    /**
     * Delayed-commit timer and task; onStopTrackingTouch replaces both on each release, and the
     * repeat runnables cancel them.
     */
    private Timer incrementationTimer;
    private TimerTask incrementationTimerTask;

    /**
     * Its actionOnEnabled, actionOffEnabled and actionValueEnabled flags decide which listeners
     * refreshViewAction installs and whether the commit task sends an action.
     */
    HygrostatActionPermHolder actionPermHolder = new HygrostatActionPermHolder();

    /**
     * isOn comes from STATE_HYGROSTAT_WORKING and only picks the dehumidifier image; isLocked
     * comes from STATE_HYGROSTAT_LOCK and decides whether a click sends OFF or ON.
     */
    private boolean isOn = false;
    private boolean isLocked = false;
    /**
     * Whole-number setpoint; the plus and minus handlers keep it between 0 and 100.
     */
    private int setpoint = 0;
    private int humidity = 0;
    /**
     * Units stay empty until a state with a unit has been read.
     */
    private String setpoint_unit = "";
    private String humidity_unit = "";

    /**
     * Packs the stored device and its descriptor into the arguments bundle under the keys
     * intent_stocked_device and intent_device.
     */
    public static final HygrostatDetailsFragment newInstance(StockedDevice stockedDevice, DeviceDescriptor device) {
        HygrostatDetailsFragment fragment = new HygrostatDetailsFragment();
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("intent_stocked_device", stockedDevice);
        bundle.putSerializable("intent_device", device);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.control_hygrostat, null);
        // Views are cached in fields here, because refreshViewImpl and refreshViewAction use them
        // directly and would fail if called before this method.
        layout.setBackgroundColor(Color.TRANSPARENT);
        setHasOptionsMenu(true);

        tvCurrentConsigne = (TextView) layout.findViewById(R.id.tvConsignePercent);

        tvCurrentHumidite = (TextView) layout.findViewById(R.id.tvHumiditePercent);
        rlHygroBG = layout.findViewById(R.id.rlThermoGB);

        ivDehumidifier = (ImageView) layout.findViewById(R.id.ivDehumidifier);
        stateDevice = (ImageView) layout.findViewById(R.id.stateDevice);

        ivDecrement = layout.findViewById(R.id.ivDecrement);
        ivIncrement = layout.findViewById(R.id.ivIncrement);
        sbConsigne = (SeekBar) layout.findViewById(R.id.sbTemperature);

        return layout;
    }

    @Override
    protected void refreshViewImpl() {
        // With setpoint 45 and unit "%", the content description and the setpoint label both read
        // "45%". A null unit adds nothing.
        sbConsigne.setContentDescription(setpoint + (setpoint_unit == null ? "" : setpoint_unit));
        sbConsigne.setProgress(setpoint);

        tvCurrentHumidite.setText(humidity + (humidity_unit == null ? "" : humidity_unit));

        tvCurrentConsigne.setText(setpoint + (setpoint_unit == null ? "" : setpoint_unit));

        // Only isOn picks the image; the lock state is shown through stateDevice by the click
        // handler.
        ivDehumidifier.setImageResource(isOn ? R.drawable.device_hygrostat_marche : R.drawable.device_hygrostat_arret);

    }

    @Override
    public void refreshViewAction() {

        // With neither ON nor OFF permitted, the area gets no click listener, so taps do nothing.
        if (!actionPermHolder.actionOnEnabled && !actionPermHolder.actionOffEnabled) {
            rlHygroBG.setOnClickListener(null);
        } else {
            rlHygroBG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /* On/Off */
                    if (isLocked && actionPermHolder.actionOffEnabled) {
                        executeAction(DevicePropertyEnum.TOR_SW.toString(),  DeviceActionEnum.OFF.toString(), 0, null);
                        isLocked = false;
                        stateDevice.setImageResource(R.drawable.hygrostat_off);
                        tvCurrentConsigne.setContentDescription(getActivity().getString(R.string.common_allumer_hygrostat));

                    } else if (!isLocked && actionPermHolder.actionOnEnabled) {
                        executeAction(DevicePropertyEnum.TOR_SW.toString(),  DeviceActionEnum.ON.toString(), 0, null);
                        isLocked = true;
                        stateDevice.setImageResource(R.drawable.hygrostat_on);
                        tvCurrentConsigne.setContentDescription(getActivity().getString(R.string.common_eteindre_hygrostat));
                    }
                }
            });
        }

        /* Gestion du setpoint */
        if (actionPermHolder.actionValueEnabled) {
            // The seek bar and both buttons are enabled only when value changes are permitted.
            sbConsigne.setEnabled(true);
            sbConsigne.setFocusable(true);
            sbConsigne.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                    // Releasing a drag goes through the same delayed commit as releasing a button.
                    HygrostatDetailsFragment.this.onStopTrackingTouch();
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                    // authorizeRefresh is cleared when any touch starts; only the commit task in
                    // onStopTrackingTouch sets it back to true.
                    authorizeRefresh = false;
                    setpoint = arg0.getProgress();
                    tvCurrentConsigne.setText(setpoint + setpoint_unit);
                }

                @Override
                public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                    // Only user drags are handled here. setProgress calls from refreshViewImpl and
                    // the +/- buttons do not change setpoint through this path.
                    if (arg2) {
                        setpoint = arg0.getProgress();
                        tvCurrentConsigne.setText(setpoint + setpoint_unit);
                    }
                }
            });

            ivDecrement.setVisibility(View.VISIBLE);
            ivDecrement.setFocusable(true);
            // Any click listener is removed so that only the touch listener acts. Returning false
            // leaves the events free for the view's own handling.
            ivDecrement.setOnClickListener(null);
            ivDecrement.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Auto decrease the value when long pressed
                            if (sbConsigne.getProgress() > 0) {
                                authorizeRefresh = false;
                                sbConsigne.setProgress(sbConsigne.getProgress() - 1);
                                setpoint = sbConsigne.getProgress();
                                tvCurrentConsigne.setText(setpoint + setpoint_unit);
                                touched = true;
                                incrementationHandler.postDelayed(updateDecrement, 200);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // Both release and cancel stop the repeat and schedule the commit, so
                            // an interrupted press still sends the value reached.
                            HygrostatDetailsFragment.this.onStopTrackingTouch();
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

            ivIncrement.setVisibility(View.VISIBLE);
            ivIncrement.setFocusable(true);
            ivIncrement.setOnClickListener(null);
            ivIncrement.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Auto increase the value when long pressed
                            if (sbConsigne.getProgress() < 100) {
                                authorizeRefresh = false;
                                sbConsigne.setProgress(sbConsigne.getProgress() + 1);
                                setpoint = sbConsigne.getProgress();
                                tvCurrentConsigne.setText(setpoint + setpoint_unit);
                                touched = true;
                                incrementationHandler.postDelayed(updateIncrement, 200);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            HygrostatDetailsFragment.this.onStopTrackingTouch();
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        } else {
            // Without value permission, the listeners are removed and the buttons are hidden, so
            // the setpoint can't be changed from this screen.
            sbConsigne.setOnSeekBarChangeListener(null);
            sbConsigne.setFocusable(false);
            sbConsigne.setEnabled(false);

            ivDecrement.setOnTouchListener(null);
            ivIncrement.setOnTouchListener(null);

            ivDecrement.setFocusable(false);
            ivIncrement.setFocusable(false);

            ivDecrement.setVisibility(View.GONE);
            ivIncrement.setVisibility(View.GONE);
        }
    }

    /**
     * Created when the field is initialised, so it posts to the looper of the thread that builds
     * the fragment.
     */
    private Handler incrementationHandler = new Handler();
    /**
     * True while a plus or minus button is held; clearing it makes an already posted run stop
     * without stepping.
     */
    private boolean touched = false;

    private Runnable updateIncrement = new Runnable() {
        @Override
        public void run() {
            // Cancels any commit still pending from an earlier release, so a press that starts
            // within that 1000 ms wait doesn't send the intermediate value.
            if (HygrostatDetailsFragment.this.incrementationTimer != null) {
                HygrostatDetailsFragment.this.incrementationTimer.cancel();
            }
            if (HygrostatDetailsFragment.this.incrementationTimerTask != null) {
                HygrostatDetailsFragment.this.incrementationTimerTask.cancel();
            }

            // Holding plus from 40 gives 41 on press, then 42 to 46 at 200, 400, 600, 800 and 1000
            // ms; releasing removes the next run.
            if (touched && sbConsigne.getProgress() < 100) {
                sbConsigne.setProgress(sbConsigne.getProgress() + 1);
                setpoint = sbConsigne.getProgress();
                tvCurrentConsigne.setText(setpoint + setpoint_unit);

                // repeat while the button is held
                incrementationHandler.postDelayed(this, 200);
            }
        }
    };

    private Runnable updateDecrement = new Runnable() {
        @Override
        public void run() {
            if (HygrostatDetailsFragment.this.incrementationTimer != null) {
                HygrostatDetailsFragment.this.incrementationTimer.cancel();
            }
            if (HygrostatDetailsFragment.this.incrementationTimerTask != null) {
                HygrostatDetailsFragment.this.incrementationTimerTask.cancel();
            }

            // Same repeat downward, stopping at 0.
            if (touched && sbConsigne.getProgress() > 0) {
                sbConsigne.setProgress(sbConsigne.getProgress() - 1);
                setpoint = sbConsigne.getProgress();
                tvCurrentConsigne.setText(setpoint + setpoint_unit);

                // repeat while the button is held
                incrementationHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Debounces commits: each call cancels the previous timer and task, so after several quick
     * releases only the last one sends a value, 1000 ms later. If device is null it returns before
     * touching touched or the handler callbacks.
     */
    public synchronized void onStopTrackingTouch() {
        if(device == null){
            return;
        }
        touched = false;
        if(incrementationHandler != null){
            incrementationHandler.removeCallbacks(updateIncrement);
            incrementationHandler.removeCallbacks(updateDecrement);
        }
        if(incrementationTimer != null){
            incrementationTimer.cancel();
        }
        if(incrementationTimerTask != null){
            incrementationTimerTask.cancel();
        }
        // A new Timer is made each time, because a cancelled java.util.Timer throws on further
        // schedule calls.
        final Timer timer = new Timer();
        incrementationTimer = timer;
        incrementationTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread. The progress is written into the
                // device's setpoint state before the action is sent.
                device.setState(DeviceStateEnum.STATE_HYGROSTAT_CONSIGNE.toString(), Integer.toString(sbConsigne.getProgress()));
                authorizeRefresh = true;
                if (actionPermHolder.actionValueEnabled) {
                    // With setpoint 55 the argument is the XML string holding the
                    // PropertyValueEnum.VALUE name and the value 55.
                    executeAction(DevicePropertyEnum.HYGROSTAT_VA_CONSIGNE.toString(), DeviceActionEnum.VALUE.toString(), 0,
                            "<Args><Arg><name>" + PropertyValueEnum.VALUE.toString() + "</name><value>" + setpoint + "</value></Arg></Args>");
                }
                // Cancelling its own timer after the single run lets the Timer's thread end.
                timer.cancel();
            }
        };
        // The 1000 ms delay is the wait after release before anything is stored or sent.
        incrementationTimer.schedule(incrementationTimerTask, 1000);
    }

    @Override
    protected void stateManagement() {
        // Fields are read only if no action has run yet (time 0) or once 3000 ms have passed since
        // the last action time. Within that window the previous values are kept.
        if (device != null && (lastExecutionActionTime == 0 || (lastExecutionActionTime + 3000L) < System.currentTimeMillis())) {
            // Each state is read on its own; a missing state, or one with a null first value,
            // leaves the previous field value as it is.
            ValueDescriptor value = null;
            /** Temperature courante */
            StateDescriptor state = device.getState(DeviceStateEnum.VALUE.toString());
            if (state != null && state.getValue(0) != null) {
                value = state.getValue(0);
                // A decimal value is rounded to the nearest whole number.
                humidity = value != null ? (int) Math.round(Double.parseDouble(value.getValue())) : 0;
                humidity_unit = value != null ? value.getUnit() : "";
            }

            /** Température de consigne */
            state = device.getState(DeviceStateEnum.STATE_HYGROSTAT_CONSIGNE.toString());
            if (state != null && state.getValue(0) != null) {
                value = state.getValue(0);
                setpoint = value != null ? (int) Math.round(Double.parseDouble(value.getValue())) : 0;
                // Kept non-null because the touch handlers append setpoint_unit without a null
                // check.
                setpoint_unit = value != null && value.getUnit() != null ? value.getUnit() : "";
            }

            /** On/off */
            state = device.getState(DeviceStateEnum.STATE_HYGROSTAT_WORKING.toString());
            if (state != null && state.getValue(0) != null) {
                value = state.getValue(0);
                // Boolean.parseBoolean gives true only for "true" in any letter case; every other
                // string gives off.
                isOn = (value != null && Boolean.parseBoolean(value.getValue()));
            }

            /** Verrouillage On/off */
            state = device.getState(DeviceStateEnum.STATE_HYGROSTAT_LOCK.toString());
            if (state != null && state.getValue(0) != null) {
                value = state.getValue(0);
                // This read value is what the next click on rlHygroBG uses to choose between OFF
                // and ON.
                isLocked = (value != null && Boolean.parseBoolean(value.getValue())) ? true : false;
            }
        }
    }

    /**
     * Hands the base class the same holder instance whose flags this class reads.
     */
    @Override protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }
}
