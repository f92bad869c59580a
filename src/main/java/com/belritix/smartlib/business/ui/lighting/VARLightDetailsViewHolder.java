/*
 * Binds a dimmable light's state and permissions to a detail screen made of a halo image whose
 * alpha follows the percentage, a seek bar, step buttons, a percentage label and on/off controls.
 * initView must run first, because both refresh methods return until the view is marked as inited.
 * refreshView paints the current state. refreshViewAction wires listeners that send device actions
 * through executeAction and update the same state holder straight away. Seek bar drags and held
 * step buttons all end in onStopTrackingTouch, which schedules one delayed send on a Timer, and
 * authorizeRefresh keeps refreshView from overwriting the user's value until that send's UI step
 * has run.
 */
package com.belritix.smartlib.business.ui.lighting;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.ui.DetailsViewHolder;

import holders.lighting.LightingStateHolder;
import holders.lighting.VARActionPermHolder;

import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;

/**
 * Generic over the lighting state holder it paints and the permission holder that decides which
 * controls are live.
 */
public class VARLightDetailsViewHolder extends DetailsViewHolder<LightingStateHolder, VARActionPermHolder> {

    private ImageView ivActionOn;
    private ImageView ivActionOff;
    private LinearLayout device_container_intensite;
    /**
     * Public and mutable, and getLayout_resId returns whatever value it holds at the time of the
     * call.
     */
    public int layout_resId = R.layout.control_light_with_dimmer;
    private ImageView ivLightHalo;
    private TextView tvLightPercentage;
    private SeekBar sbLightPercentage;
    private ImageView ivIncrement;
    private ImageView ivDecrement;
    private View toggleView;
    /**
     * Cleared when a drag or step-button press starts, and set back to true only in the UI step of
     * the send task that is still current.
     */
    protected boolean authorizeRefresh = true;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this holder, which is
     * where the 200 ms repeat runnables run.
     */
    private Handler incrementationHandler = new Handler();
    /**
     * Replaced with a new Timer on each release, because a Timer that has been cancelled cannot
     * schedule again.
     */
    private Timer incrementationTimer;
    /**
     * At most one send is pending at a time, and the identity of this task also serves as a token
     * for the latest gesture.
     */
    private TimerTask incrementationTimerTask;
    /**
     * True only while a step button is held down, and the repeat runnables stop as soon as it
     * turns false.
     */
    private boolean touched = false;
    /**
     * Keeps the last non-null percentage_unity, for text written while the value is changed. It stays
     * empty until a refresh supplies a unit.
     */
    private String unity = "";

    @Override
    public int getLayout_resId() {
        return layout_resId;
    }

    @Override
    public void initView(Activity activity, View root) {
        // The views are looked up before setViewInited, so no refresh can reach a view that is
        // still null.
        ivLightHalo = (ImageView) root.findViewById(R.id.ivLightHalo);
        tvLightPercentage = (TextView) root.findViewById(R.id.tvLightPercentage);
        sbLightPercentage = (SeekBar) root.findViewById(R.id.sbLightPercentage);
        device_container_intensite = (LinearLayout) root.findViewById(R.id.device_container_intensite);
        ivIncrement = (ImageView) root.findViewById(R.id.ivIncrement);
        ivDecrement = (ImageView) root.findViewById(R.id.ivDecrement);
        toggleView = root.findViewById(R.id.rlLight);
        ivActionOn = (ImageView) root.findViewById(R.id.ivActionOn);
        ivActionOff = (ImageView) root.findViewById(R.id.ivActionOff);

        this.setViewInited();
    }

    @Override
    public void refreshView(final Context context, IDeviceDescriptor device, LightingStateHolder stateHolder, VARActionPermHolder actionPermHolder) {
        // Before initView has run, every view field is still null.
        if (!this.isViewInited()) {
            return;
        }

        // Skipped while the user is adjusting the value, so an incoming state cannot make the seek
        // bar jump under the user's finger.
        if (!authorizeRefresh) {
            return;
        }


        // With no percentage, the seek bar, halo and label keep whatever they last showed.
        if (stateHolder.percentage != null) {
            if (stateHolder.isOn != null && stateHolder.isOn == false) {
                ivLightHalo.getDrawable().setAlpha(0);
            } else {
                // Maps 0–100 onto drawable alpha 0–255, so 40 gives (int) 102.0 = 102 and 100
                // gives 255. An explicit isOn of false forces 0 whatever the percentage is.
                ivLightHalo.getDrawable().setAlpha((int) (stateHolder.percentage * 2.55));
            }

            sbLightPercentage.setProgress(stateHolder.percentage);
            refreshText(stateHolder);
            // Only a non-null unit replaces the stored one, so a later refresh without a unit
            // keeps the last unit for the text written during adjustment.
            if (stateHolder.percentage_unity != null) {
                unity = stateHolder.percentage_unity;
            }
        }

        // A known isOn takes precedence over the percentage. With isOn unknown, a percentage above
        // 0 counts as on, and with neither value the description is cleared.
        if (stateHolder.isOn != null) {
            if (stateHolder.isOn) {
                ivLightHalo.setContentDescription(context.getString(R.string.common_eteindre_lumiere));
            } else {
                ivLightHalo.setContentDescription(context.getString(R.string.common_allumer_lumiere));
            }
        } else if (stateHolder.percentage != null) {
            if (stateHolder.percentage > 0) {
                ivLightHalo.setContentDescription(context.getString(R.string.common_eteindre_lumiere));
            } else {
                ivLightHalo.setContentDescription(context.getString(R.string.common_allumer_lumiere));
            }
        } else {
            ivLightHalo.setContentDescription(null);
        }


    }

    /**
     * Writes the percentage followed by the unit, or by nothing, so 40 and "%" give "40%". Since a
     * null percentage returns early, the label always ends up visible here.
     */
    private void refreshText(LightingStateHolder stateHolder) {
        if (stateHolder.percentage == null) {
            return;
        }

        tvLightPercentage.setText(stateHolder.percentage + (stateHolder.percentage_unity != null ? stateHolder.percentage_unity : ""));
        tvLightPercentage.setVisibility(stateHolder.percentage != null ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The listeners capture the given stateHolder and actionPermHolder, so taps made later read
     * and change that same holder object.
     */
    @Override
    public void refreshViewAction(final Context context, final IDeviceDescriptor device, final LightingStateHolder stateHolder, final VARActionPermHolder actionPermHolder) {

        if (!this.isViewInited()) {
            return;
        }

        // The intensity controls are shown only with value permission.
        device_container_intensite.setVisibility(actionPermHolder.actionValueEnabled ? View.VISIBLE : View.GONE);

        // The whole light area acts as a toggle when toggle permission exists, or when some state
        // is known and any other permission exists. Otherwise separate on and off icons are used.
        if (
                actionPermHolder.actionToggleEnabled
                        || ((stateHolder.isOn != null || stateHolder.percentage != null) &&
                        (actionPermHolder.actionValueEnabled
                                || actionPermHolder.actionOnEnabled
                                || actionPermHolder.actionOffEnabled))) {

            toggleView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    // Counts as on when isOn is true, or when isOn is unknown and the percentage
                    // is above 0. Turning off prefers OFF, then TOGGLE, then VALUE with 0.
                    if ((stateHolder.isOn != null && stateHolder.isOn) ||
                            (stateHolder.isOn == null && stateHolder.percentage != null && stateHolder.percentage > 0)) {

                        if (actionPermHolder.actionOffEnabled) {
                            executeAction(DevicePropertyEnum.DIMMER_SW.toString(), DeviceActionEnum.OFF.toString(), 0, null);
                        } else if (actionPermHolder.actionToggleEnabled) {
                            executeAction(DevicePropertyEnum.DIMMER_SW.toString(), DeviceActionEnum.TOGGLE.toString(), 0, null);
                        } else if (actionPermHolder.actionValueEnabled) {
                            executeAction(DevicePropertyEnum.DIMMER_VA_POS.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.PERCENTAGE.toString() + "</name><value>" + 0 + "</value></Arg></Args>");
                        }
                        // When only on permission exists, a tap on a light that is on sends
                        // nothing and changes nothing.
                        if (
                                (actionPermHolder.actionValueEnabled
                                        || actionPermHolder.actionOffEnabled
                                        || actionPermHolder.actionToggleEnabled)
                                ) {
                            // Only fields that were already known are overwritten, so a state that
                            // was unknown stays unknown after the local update.
                            if (stateHolder.percentage != null) {
                                stateHolder.percentage = 0;
                            }
                            if (stateHolder.isOn != null) {
                                stateHolder.isOn = false;
                            }

                            ivLightHalo.setContentDescription(context.getString(R.string.common_allumer_lumiere));
                            sbLightPercentage.setProgress(0);
                            ivLightHalo.getDrawable().setAlpha(0);
                            ivLightHalo.invalidate();

                            refreshText(stateHolder);
                        }

                    } else if (
                            (actionPermHolder.actionValueEnabled
                                    || actionPermHolder.actionOnEnabled
                                    || actionPermHolder.actionToggleEnabled)
                            ) {

                        // ON is preferred over TOGGLE. Only isOn is updated, so the seek bar then
                        // shows the stored percentage, or 100 if it is null; a stored 0 gives seek
                        // bar 0 with full halo alpha.
                        if (actionPermHolder.actionOnEnabled || actionPermHolder.actionToggleEnabled) {
                            executeAction(DevicePropertyEnum.DIMMER_SW.toString(), actionPermHolder.actionOnEnabled ? DeviceActionEnum.ON.toString() : DeviceActionEnum.TOGGLE.toString(), 0, null);

                            if (stateHolder.isOn != null) {
                                stateHolder.isOn = true;
                            }

                        } else if (actionPermHolder.actionValueEnabled) {
                            // Used only without on or toggle permission, and it sets a known
                            // percentage to 100.
                            executeAction(DevicePropertyEnum.DIMMER_VA_POS.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.PERCENTAGE.toString() + "</name><value>" + ("100") + "</value></Arg></Args>");

                            if (stateHolder.percentage != null) {
                                stateHolder.percentage = 100;
                            }
                        }

                        ivLightHalo.setContentDescription(context.getString(R.string.common_eteindre_lumiere));
                        sbLightPercentage.setProgress(stateHolder.percentage != null ? stateHolder.percentage : 100);
                        ivLightHalo.getDrawable().setAlpha(255);
                        ivLightHalo.invalidate();


                        refreshText(stateHolder);

                    }

                }
            });
        } else {
            // Reached when toggle permission is missing and either no state is known or no other
            // permission exists.
            toggleView.setOnClickListener(null);

            // With no permission at all, both icons are hidden.
            if (!actionPermHolder.actionToggleEnabled && !actionPermHolder.actionOnEnabled
                    && !actionPermHolder.actionOffEnabled && !actionPermHolder.actionValueEnabled) {
                ivActionOn.setVisibility(View.GONE);
                ivActionOff.setVisibility(View.GONE);
            } else {
                if (!actionPermHolder.actionToggleEnabled && !actionPermHolder.actionOnEnabled && !actionPermHolder.actionValueEnabled) {
                    ivActionOn.setVisibility(View.GONE);
                    ivActionOn.setOnClickListener(null);
                } else {
                    ivActionOn.setVisibility(View.VISIBLE);
                    ivActionOn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same priority as the toggle path: ON, then TOGGLE, then VALUE with
                            // 100. Only the halo changes locally, and the state holder is left for
                            // a later refresh to correct.
                            if (actionPermHolder.actionOnEnabled) {
                                executeAction(DevicePropertyEnum.DIMMER_SW.toString(), DeviceActionEnum.ON.toString(), 0, null);
                            } else if (actionPermHolder.actionToggleEnabled) {
                                executeAction(DevicePropertyEnum.DIMMER_SW.toString(), DeviceActionEnum.TOGGLE.toString(), 0, null);
                            } else if (actionPermHolder.actionValueEnabled) {
                                executeAction(DevicePropertyEnum.DIMMER_VA_POS.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.PERCENTAGE.toString() + "</name><value>" + 100 + "</value></Arg></Args>");
                            }
                            ivLightHalo.getDrawable().setAlpha(255);
                            ivLightHalo.invalidate();
                        }
                    });
                }

                if (!actionPermHolder.actionToggleEnabled && !actionPermHolder.actionOffEnabled && !actionPermHolder.actionValueEnabled) {
                    ivActionOff.setVisibility(View.GONE);
                    ivActionOff.setOnClickListener(null);
                } else {
                    ivActionOff.setVisibility(View.VISIBLE);
                    ivActionOff.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Turning off prefers OFF, then TOGGLE, then VALUE with 0, and the
                            // halo is cleared at once.
                            if (actionPermHolder.actionOffEnabled) {
                                executeAction(DevicePropertyEnum.DIMMER_SW.toString(), DeviceActionEnum.OFF.toString(), 0, null);
                            } else if (actionPermHolder.actionToggleEnabled) {
                                executeAction(DevicePropertyEnum.DIMMER_SW.toString(), DeviceActionEnum.TOGGLE.toString(), 0, null);
                            } else if (actionPermHolder.actionValueEnabled) {
                                executeAction(DevicePropertyEnum.DIMMER_VA_POS.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.PERCENTAGE.toString() + "</name><value>" + 0 + "</value></Arg></Args>");
                            }
                            ivLightHalo.getDrawable().setAlpha(0);
                            ivLightHalo.invalidate();
                        }
                    });
                }
            }
        }


        // Value permission enables dragging and the step buttons, and all of them end in
        // onStopTrackingTouch.
        if (actionPermHolder.actionValueEnabled) {
            sbLightPercentage.setEnabled(true);
            sbLightPercentage.setFocusable(true);
            sbLightPercentage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    VARLightDetailsViewHolder.this.onStopTrackingTouch(context, device, stateHolder, actionPermHolder);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // A new drag blocks refresh and cancels any send scheduled by an earlier
                    // gesture, so that send cannot fire partway through this drag.
                    authorizeRefresh = false;
                    cancelPendingSend();
                    tvLightPercentage.setVisibility(View.VISIBLE);
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress set from code, as in refreshView, is left to refreshText, and only
                    // the user's own moves rewrite the label here with the stored unit.
                    if (fromUser) {
                        tvLightPercentage.setText(progress + unity);
                    }
                }
            });

            ivDecrement.setVisibility(View.VISIBLE);
            ivDecrement.setFocusable(true);
            // setOnClickListener still marks the view clickable even with null, so the view's own
            // touch handling consumes ACTION_DOWN and the later UP or CANCEL reaches this listener
            // even though it returns false.
            ivDecrement.setOnClickListener(null);
            ivDecrement.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            // At 0 a press does nothing and touched stays false, but its release
                            // still calls onStopTrackingTouch, which schedules a send of the
                            // unchanged value.
                            if (sbLightPercentage.getProgress() > 0) {
                                authorizeRefresh = false;
                                cancelPendingSend();
                                sbLightPercentage.setProgress(sbLightPercentage.getProgress() - 1);
                                tvLightPercentage.setText((sbLightPercentage.getProgress()) + unity);


                                touched = true;
                                // The first step happens at once and the repeats follow every 200
                                // ms, so holding for about one second from 50 reaches roughly 55.
                                incrementationHandler.postDelayed(updateDecrement, 200);
                            }

                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:


                            // Release or cancel ends the hold and schedules the single send of the
                            // final value.
                            onStopTrackingTouch(context, device, stateHolder, actionPermHolder);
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
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            // Mirrors the decrement button, with stepping capped at 100.
                            if (sbLightPercentage.getProgress() < 100) {
                                authorizeRefresh = false;
                                cancelPendingSend();
                                sbLightPercentage.setProgress(sbLightPercentage.getProgress() + 1);
                                tvLightPercentage.setText((sbLightPercentage.getProgress()) + unity);


                                touched = true;
                                incrementationHandler.postDelayed(updateIncrement, 200);
                            }

                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:


                            onStopTrackingTouch(context, device, stateHolder, actionPermHolder);
                            break;
                    }

                    return false;
                }
            });

        } else {
            // Without value permission, every listener is removed and the step buttons are hidden.
            sbLightPercentage.setOnSeekBarChangeListener(null);
            sbLightPercentage.setFocusable(false);
            sbLightPercentage.setEnabled(false);
            ivDecrement.setOnTouchListener(null);
            ivIncrement.setOnTouchListener(null);
            ivDecrement.setFocusable(false);
            ivIncrement.setFocusable(false);
            ivDecrement.setVisibility(View.GONE);
            ivIncrement.setVisibility(View.GONE);
        }


    }

    /**
     * Stops the step repeats, drops any earlier pending send, and schedules a send of the current
     * progress. The task runs on the Timer's background thread, then hands the state update to the
     * UI thread. A null device returns before any of this, touched included.
     */
    synchronized public void onStopTrackingTouch(final Context context, final IDeviceDescriptor device, final LightingStateHolder stateHolder, final VARActionPermHolder actionPermHolder) {

        if (device == null) {
            return;
        }

        touched = false;
        if (incrementationHandler != null) {
            incrementationHandler.removeCallbacks(updateIncrement);
            incrementationHandler.removeCallbacks(updateDecrement);
        }
        cancelPendingSend();
        // The value is captured now, so later seek bar changes do not alter what this task sends.
        final int progress = sbLightPercentage.getProgress();


        incrementationTimer = new Timer();

        incrementationTimerTask = new TimerTask() {

            @Override
            public void run() {


                // The context is also needed for the runOnUiThread call below.
                if (context == null) {
                    return;
                }


                // The send runs on the Timer thread, so a send whose UI step is later suppressed
                // by a new gesture has still gone out.
                executeAction(DevicePropertyEnum.DIMMER_VA_POS.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.PERCENTAGE.toString() + "</name><value>" + Integer.toString(progress) + "</value></Arg></Args>");


                // Kept as a token so the UI step can tell whether a later cancelPendingSend has
                // replaced or cleared the current task.
                final TimerTask self = this;
                ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A gesture started since this send was scheduled keeps refresh blocked.
                        if (incrementationTimerTask != self) {
                            return;
                        }

                        // Re-enabled before refreshView below; otherwise that refresh would
                        // return early.
                        authorizeRefresh = true;

                        // Only known fields are written, so progress 0 with isOn known sets isOn
                        // to false, and progress 35 with a known percentage sets it to 35.
                        if (stateHolder.isOn != null) {
                            stateHolder.isOn = (progress > 0) ? true : false;
                        }
                        if (stateHolder.percentage != null) {
                            stateHolder.percentage = progress;
                        }

                        // Repaints with the sent value, now that refresh is allowed again.
                        refreshView(context, device, stateHolder, actionPermHolder);
                    }
                });
            }
        };


        // The send waits 1000 ms when the holder tracks isOn, and 200 ms otherwise, counted from
        // the release.
        incrementationTimer.schedule(incrementationTimerTask,
                //In milliseconds
                stateHolder.isOn != null ? 1000 : 200);
    }


    /**
     * Stops the timer thread and the task. Nulling the task makes the UI step of an earlier send
     * fail its token check, so authorizeRefresh stays false for the gesture now running.
     */
    private void cancelPendingSend() {
        if (incrementationTimer != null) {
            incrementationTimer.cancel();
        }
        if (incrementationTimerTask != null) {
            incrementationTimerTask.cancel();
        }
        incrementationTimerTask = null;
    }

    /**
     * Each step cancels any pending send, adds one, and reposts itself until the button is
     * released or progress reaches 100.
     */
    private Runnable updateIncrement = new Runnable() {
        @Override
        public void run() {
            cancelPendingSend();

            if (touched && sbLightPercentage.getProgress() < 100) {
                sbLightPercentage.setProgress(sbLightPercentage.getProgress() + 1);
                tvLightPercentage.setText((sbLightPercentage.getProgress()) + unity);
                incrementationHandler.postDelayed(this, 200);
            }

        }
    };
    /**
     * Counts down the same way and stops at 0 or on release.
     */
    private Runnable updateDecrement = new Runnable() {
        @Override
        public void run() {
            cancelPendingSend();

            if (touched && sbLightPercentage.getProgress() > 0) {
                sbLightPercentage.setProgress(sbLightPercentage.getProgress() - 1);
                tvLightPercentage.setText(sbLightPercentage.getProgress() + unity);
                incrementationHandler.postDelayed(this, 200);
            }

        }
    };


}
