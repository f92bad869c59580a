/*
 * Shows a percentage slider with two step images and reports the chosen value to one
 * OnDimmingActionListener only after the user lets go. Dragging the SeekBar or pressing either
 * image cancels any pending report. Holding an image steps the value by one, then a Handler
 * runnable repeats the step every TEMPORISATION_DELAY ms until release or until the value reaches
 * 0 or 100. A release from the SeekBar or from either image goes through onStopTrackingTouch. That
 * method captures the current progress and schedules one report on a java.util.Timer after the
 * same delay, so a new touch within that window cancels it and only the last value is sent.
 */
package com.belritix.smartlib.business.ui.group.actioncontrol;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartlib.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Widget contrôle affichant un slider gradué de 0 à 100% et des boutons d'incrémentation/décrémentation.
 */
public class GroupActionControlSliderDimmerPosView extends LinearLayout {
    /**
     * Used both as the auto-repeat interval while a step image is held and as the delay before the
     * released value is reported; being static and non-final, a change applies to every instance.
     */
    public static int TEMPORISATION_DELAY = 200;
    /**
     * False from the moment a drag or a step press begins until the delayed report runs, which
     * sets it back to true just before calling the listener.
     */
    protected boolean authorizeRefresh = true;
    private SeekBar sbValue;
    private ImageView ivDecrement;
    private ImageView ivIncrement;
    private TextView tvValue;
    private OnDimmingActionListener listener;
    /**
     * Built with the Looper of the thread that constructs the view, so both repeat runnables run
     * on that thread, the one that owns the SeekBar.
     */
    private Handler incrementationHandler = new Handler();
    /**
     * True only while a step image is held after a successful first step; the repeat runnables
     * check it, so a step still queued after release does nothing.
     */
    private boolean touched = false;

    /**
     * Tache tempo d'appel
     */
    private Timer incrementationTimer;
    /**
     * Pending single report of the released value, kept with its Timer so that a new press, drag
     * or repeat can cancel it before it fires.
     */
    private TimerTask incrementationTimerTask;

    /**
     * Runnable effectuant l'incrémentation automatiquement quand on reste appuyé
     */
    private Runnable updateIncrement = new Runnable() {
        // Drops any report still pending from an earlier release, then adds one and reposts itself
        // if the image is still held and the value is below 100. Holding from 97 gives 98 on
        // press, 99 at 200 ms and 100 at 400 ms; at 600 ms the check fails and the chain ends.
        public void run() {
            if (GroupActionControlSliderDimmerPosView.this.incrementationTimer != null) {
                GroupActionControlSliderDimmerPosView.this.incrementationTimer.cancel();
            }
            if (GroupActionControlSliderDimmerPosView.this.incrementationTimerTask != null) {
                GroupActionControlSliderDimmerPosView.this.incrementationTimerTask.cancel();
            }
            if (GroupActionControlSliderDimmerPosView.this.touched) {
                if (GroupActionControlSliderDimmerPosView.this.sbValue.getProgress() < 100) {
                    GroupActionControlSliderDimmerPosView.this.sbValue
                            .setProgress(GroupActionControlSliderDimmerPosView.this
                                    .sbValue.getProgress() + 1);
                    GroupActionControlSliderDimmerPosView.this.incrementationHandler
                            .postDelayed(this, GroupActionControlSliderDimmerPosView.TEMPORISATION_DELAY);
                }
            }
        }
    };

    /**
     * Runnable effectuant la décrémentation automatiquement quand on reste appuyé
     */
    private Runnable updateDecrement = new Runnable() {
        // Mirror of updateIncrement: steps down by one per delay while held and stops once
        // progress reaches 0.
        public void run() {
            if (GroupActionControlSliderDimmerPosView.this.incrementationTimer != null) {
                GroupActionControlSliderDimmerPosView.this.incrementationTimer.cancel();
            }
            if (GroupActionControlSliderDimmerPosView.this.incrementationTimerTask != null) {
                GroupActionControlSliderDimmerPosView.this.incrementationTimerTask.cancel();
            }
            if (GroupActionControlSliderDimmerPosView.this.touched) {
                if (GroupActionControlSliderDimmerPosView.this.sbValue.getProgress() > 0) {
                    GroupActionControlSliderDimmerPosView.this.sbValue
                            .setProgress(GroupActionControlSliderDimmerPosView.this
                                    .sbValue.getProgress() - 1);
                    GroupActionControlSliderDimmerPosView.this.incrementationHandler
                            .postDelayed(this, GroupActionControlSliderDimmerPosView.TEMPORISATION_DELAY);
                }
            }
        }
    };

    /**
     * .
     * Interface definition for a callback to be invoked when a slider dimming value has been changed.
     */
    public interface OnDimmingActionListener {

        /**
         * .
         * Called when a slider dimming value has been changed.
         */
        void onDimmingChanged(int value);
    }

    /**
     * Crée ce widget "LinearLayout" basé sur un layout.
     */
    public GroupActionControlSliderDimmerPosView(final Context context) {
        super(context);

        // Inflated with attachToRoot true, so the lookups below find the widgets among this view's
        // own children.
        LayoutInflater.from(context).inflate(R.layout.control_group_action_slider_dimmer_pos,
                this, true);

        //Récupération des widgets
        this.sbValue = (SeekBar) findViewById(R.id.sbValue);
        this.ivDecrement = (ImageView) findViewById(R.id.ivDecrement);
        this.ivIncrement = (ImageView) findViewById(R.id.ivIncrement);
        this.tvValue = (TextView) findViewById(R.id.tvValue);

        this.sbValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                GroupActionControlSliderDimmerPosView.this.onStopTrackingTouch();
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
                // A drag starting cancels any held-button repeat and any report still waiting from
                // a prior release.
                GroupActionControlSliderDimmerPosView.this.authorizeRefresh = false;
                GroupActionControlSliderDimmerPosView.this.cancelTrackingTouch();
            }

            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Runs for every change, including button steps and setProgress, so the label
                // stays in sync; the listener is not called here, only after release.
                GroupActionControlSliderDimmerPosView.this.tvValue.setText(progress + "%");
            }
        });

        // Setting a null click listener still makes the image clickable, so after the touch
        // listener returns false the view keeps the gesture and receives its ACTION_UP.
        this.ivDecrement.setOnClickListener(null);
        this.ivDecrement.setOnTouchListener(new ImageView.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // At 0 the press does nothing, yet the following ACTION_UP still calls
                        // onStopTrackingTouch, which then reports the unchanged value.
                        if (GroupActionControlSliderDimmerPosView.this.sbValue.getProgress() > 0) {
                            GroupActionControlSliderDimmerPosView.this.authorizeRefresh = false;
                            GroupActionControlSliderDimmerPosView.this.cancelTrackingTouch();
                            GroupActionControlSliderDimmerPosView.this.sbValue
                                    .setProgress(GroupActionControlSliderDimmerPosView.this
                                            .sbValue.getProgress() - 1);
                            GroupActionControlSliderDimmerPosView.this.touched = true;
                            // The first repeat comes after TEMPORISATION_DELAY ms; the runnable then reschedules
                            // itself.
                            GroupActionControlSliderDimmerPosView.this.incrementationHandler
                                    .postDelayed(GroupActionControlSliderDimmerPosView.this.updateDecrement,
                                            GroupActionControlSliderDimmerPosView.TEMPORISATION_DELAY);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        GroupActionControlSliderDimmerPosView.this.onStopTrackingTouch();
                        break;

                    default:
                        break;
                }
                // Returning false leaves the event to the image's own handling, which tracks its
                // pressed state.
                return false;
            }
        });

        this.ivIncrement.setOnClickListener(null);
        this.ivIncrement.setOnTouchListener(new ImageView.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The upper bound is the literal 100, the same limit updateIncrement
                        // checks.
                        if (GroupActionControlSliderDimmerPosView.this.sbValue.getProgress() < 100) {
                            GroupActionControlSliderDimmerPosView.this.authorizeRefresh = false;
                            GroupActionControlSliderDimmerPosView.this.cancelTrackingTouch();
                            GroupActionControlSliderDimmerPosView.this.sbValue
                                    .setProgress(GroupActionControlSliderDimmerPosView.this
                                            .sbValue.getProgress() + 1);
                            GroupActionControlSliderDimmerPosView.this.touched = true;
                            GroupActionControlSliderDimmerPosView.this.incrementationHandler
                                    .postDelayed(GroupActionControlSliderDimmerPosView.this.updateIncrement,
                                            GroupActionControlSliderDimmerPosView.TEMPORISATION_DELAY);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        GroupActionControlSliderDimmerPosView.this.onStopTrackingTouch();
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Permet de définir l'action listener pour le slider.
     *
     * @param onDimmingActionListener
     */
    public void setOnDimmingActionListener(final OnDimmingActionListener onDimmingActionListener) {
        this.listener = onDimmingActionListener;
    }

    /**
     * Permet d'activer/désactiver le slider
     *
     * @param enabled
     */
    public void setSliderEnabled(final boolean enabled) {
        // Disabled images no longer have their touch listeners called by the view system, so no
        // step or repeat can start; the label colour is switched to match.
        if (this.sbValue != null) {
            this.sbValue.setEnabled(enabled);
        }
        if (this.ivDecrement != null) {
            this.ivDecrement.setEnabled(enabled);
        }
        if (this.ivIncrement != null) {
            this.ivIncrement.setEnabled(enabled);
        }
        if (this.tvValue != null) {
            if (enabled) {
                this.tvValue.setTextColor(this.getContext()
                        .getResources().getColor(R.color.material_white_text));
            } else {
                this.tvValue.setTextColor(this.getContext()
                        .getResources().getColor(R.color.material_disabled_button_text));
            }

        }
    }


    /**
     * Definit la position du curseur du slider.
     *
     * @param value
     */
    public synchronized void setProgress(final int value) {
        if (this.sbValue != null) {
            // Skipped while the SeekBar itself is pressed, so an incoming update does not move the
            // thumb under the finger; isPressed covers only the SeekBar, so an update arriving
            // while a step image is held still applies.
            if (!this.sbValue.isPressed()) {
                this.sbValue.setProgress(value);
            }
        }
    }

    /**
     * Stoppe le touch sur le Slider
     */
    public synchronized void cancelTrackingTouch() {
        // Removes both queued repeat runnables and cancels the pending report; parts that are not
        // pending are left as they are, which lets every touch start call it unconditionally.
        if (this.incrementationHandler != null) {
            this.incrementationHandler.removeCallbacks(this.updateIncrement);
            this.incrementationHandler.removeCallbacks(this.updateDecrement);
        }
        if (this.incrementationTimer != null) {
            this.incrementationTimer.cancel();
        }
        if (this.incrementationTimerTask != null) {
            this.incrementationTimerTask.cancel();
        }

    }

    /**
     * Reagit a la fin du TOUCH de la seekBar
     */
    public synchronized void onStopTrackingTouch() {
        // touched is cleared before cancelling, so a repeat step that still runs will not repost
        // itself.
        this.touched = false;
        this.cancelTrackingTouch();

        // Captured now, so the report carries the value at release rather than one set later
        // through setProgress.
        final int progress = this.sbValue.getProgress();

        // A fresh Timer per release; its task runs on the Timer's own background thread, so
        // onDimmingChanged is called off the UI thread and must not touch views directly.
        final Timer timer = new Timer();
        this.incrementationTimer = timer;
        this.incrementationTimerTask = new TimerTask() {

            @Override
            public void run() {
                // Single-shot timer: its thread ends once this task returns.
                timer.cancel();
                GroupActionControlSliderDimmerPosView.this.authorizeRefresh = true;
                if (GroupActionControlSliderDimmerPosView.this.listener != null) {
                    GroupActionControlSliderDimmerPosView.this.listener.onDimmingChanged(progress);
                }
            }
        };
        // Fires TEMPORISATION_DELAY ms later unless cancelled: releasing at 40, pressing decrement
        // within 200 ms and releasing at 39 cancels the first report, so only 39 reaches the
        // listener.
        this.incrementationTimer.schedule(this.incrementationTimerTask, GroupActionControlSliderDimmerPosView.TEMPORISATION_DELAY);
    }
}
