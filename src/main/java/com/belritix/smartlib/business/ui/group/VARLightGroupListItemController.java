/*
 * Binds one row of a group list: it shows the group's localized name and on/off state, and wires
 * the toggle, the brightness seekbar and the press-and-hold +/- icons. Which controls are wired
 * depends on edit/sort mode, the permission flags and the screen layout. The constructor and
 * update both copy the holder and its modes, call authorizationManagement, then refreshView and
 * refreshViewAction, in that order. Holding + or − moves the seekbar by one step every 200 ms.
 * Releasing it, or ending a seekbar drag, goes through onStopTrackingTouch, which sends the final
 * percentage one second later. onItemSelect shows a GroupDetailsView, and that view's change
 * callback re-runs refreshView.
 */
package com.belritix.smartlib.business.ui.group;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.zone.ContentGroupListingAdapter;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.business.ui.BaseListItemController;
import com.belritix.smartlib.model.StockedGroup;
import com.belritix.smartlib.model.enumerations.DeviceDisplayCategory;

import core.LocaleManager;

import holders.ActionPermHolder;
import holders.lighting.VARActionPermHolder;

import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.group.FamilyGroupEnum;
import model.group.GroupDescriptor;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.ValueDescriptor;

/**
 * Implements OnTouchListener so that refreshViewAction can register this controller itself as the
 * touch listener of the +/- icons.
 */
public class VARLightGroupListItemController extends BaseListItemController implements View.OnTouchListener {

    /**
     * Permission flags read by refreshViewAction and onItemClick; getActionPermHolder hands this
     * same instance to the base class.
     */
    VARActionPermHolder actionPermHolder = new VARActionPermHolder();

    /**
     * Created on the constructing thread; posts the 200 ms repeat runnables and is the one their
     * callbacks are removed from.
     */
    private Handler incrementationHandler;
    /**
     * Set true on a press of + or − and false in onStopTrackingTouch; the repeat runnables stop
     * re-posting once it is false.
     */
    private boolean touched;
    /**
     * Amount added or removed per repeat tick; each accepted press sets it to 1.
     */
    private int stepAction;

    /**
     * Timer for the delayed send; onStopTrackingTouch replaces it, and it is cancelled by the next
     * release or by any repeat tick.
     */
    private Timer incrementationTimer;
    private TimerTask incrementationTimerTask;

    /**
     * Appended to the percentage shown in valeur; with the empty default the text is the bare
     * number, for example "42".
     */
    private String unit = "";

    /**
     * Replaced on every update, because the adapter can rebind this controller to a different view
     * holder.
     */
    private ContentGroupListingAdapter.ViewHolderOnOffDimmer holder;


    /**
     * The modes are copied from the holder before the refresh calls, so refreshViewAction already
     * sees the right edit/sort state.
     */
    public VARLightGroupListItemController(int pos, AppCompatActivity activity, ViewGroup detailViewGroup, StockedGroup stockedGroup, GroupDescriptor group, ContentGroupListingAdapter.ViewHolderOnOffDimmer pHolder, boolean isLargeAndLandscapeScreen) {
        super(pos, activity, detailViewGroup, stockedGroup, group, isLargeAndLandscapeScreen);
        this.incrementationHandler = new Handler();
        this.touched = false;
        this.stepAction = 0;
        this.holder = pHolder;
        this.editMode = pHolder.editMode;
        this.sortMode = pHolder.sortMode;
        this.authorizationManagement();
        refreshView();
        refreshViewAction();
    }

    /**
     * Rebinds this controller to recycled row data; base update(stockedGroup, group) runs first,
     * then the position and holder are swapped before refreshing.
     */
    public void update(int pos, StockedGroup stockedGroup, GroupDescriptor group, ContentGroupListingAdapter.ViewHolderOnOffDimmer pHolder) {
        update(stockedGroup, group);
        this.position = pos;
        this.holder = pHolder;
        this.editMode = holder.editMode;
        this.sortMode = holder.sortMode;
        this.authorizationManagement();
        refreshView();
        refreshViewAction();
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return  actionPermHolder;
    }



    /**
     * The name uses the group label if there is a group, else the stored server name. The icon is
     * the lamp unless the family is TOR, then the socket. The on/off state comes from the first
     * value of GLOBAL_TOR_ATLEASTON.
     */
    @Override
    public void refreshView() {

        Boolean isOn = null;
        DeviceDisplayCategory icon = DeviceDisplayCategory.CATEGORY_LAMPE;


        if (group != null){
            holder.name.setText(LocaleManager.getLocalizedString(group.getLabel(), activity));
        }
        else {
            holder.name.setText(LocaleManager.getLocalizedString(stockedGroup.getServerName(), activity));
        }


        // Without a group, state stays null, so the row shows no on/off text and the plain icon.
        IStateDescriptor state = null;
        if (group != null) {

            if (group.getFamily() == FamilyGroupEnum.TOR){
                icon =  DeviceDisplayCategory.CATEGORY_PRISE_ELECTRIQUE;
            }

             state = group.getState(DeviceStateEnum.GLOBAL_TOR_ATLEASTON.toString());

        }

        ValueDescriptor value  = null;
        if (state != null) {
            if (state.getValue(0) != null) {
                value = state.getValue(0);
            }
        }
        if (value != null) {
            // Boolean.parseBoolean is true only for "true" in any letter case; for example "TRUE"
            // gives on, while "1" or "on" give off.
            isOn = Boolean.parseBoolean(value.getValue());
        }



        // isOn is still null when there is no group, no state or no first value; the state text is
        // then hidden.
        if (isOn == null) {
            holder.valeur.setVisibility(View.GONE);
            DeviceDisplayCategory.setImageViewContent(holder.image, icon);

        } else {
            holder.valeur.setVisibility(View.VISIBLE);
            holder.valeur.setText( isOn ? activity.getString(R.string.devices_on).toUpperCase() :  activity.getString(R.string.devices_off).toUpperCase());
            // Icon variant 1 shows on and 0 shows off.
            DeviceDisplayCategory.setImageViewContent(holder.image, icon, isOn ? 1 : 0);
        }

        // Keeps an open detail panel in step with the row.
        if (detailView != null){
            detailView.refreshView(group);
        }

    }

    /**
     * Resets every control to off first, because the holder may carry listeners from a row bound
     * earlier. It then enables only what the current mode, permissions and layout allow.
     */
    @Override
    public void refreshViewAction() {

        if (detailView != null){
            detailView.refreshViewAction();
        }

        // Default state: ivAction2 hidden, ivAction1 a chevron with no handlers, and both
        // dedicated +/- buttons hidden and disabled.
        holder.ivAction2.setVisibility(View.GONE);
        holder.ivAction2.setOnClickListener(null);
        holder.ivAction2.setOnTouchListener(null);

        holder.ivAction1.setVisibility(View.VISIBLE);
        holder.ivAction1.setImageResource(R.drawable.ic_chevron_right_white_24dp);
        holder.ivAction1.setOnClickListener(null);
        holder.ivAction1.setOnTouchListener(null);

        holder.ivDecrease_button.setOnTouchListener(null);
        holder.ivIncrease_button.setOnTouchListener(null);
        holder.ivDecrease_button.setFocusable(false);
        holder.ivIncrease_button.setFocusable(false);
        holder.ivDecrease_button.setEnabled(false);
        holder.ivIncrease_button.setEnabled(false);
        holder.ivDecrease_button.setVisibility(View.GONE);
        holder.ivIncrease_button.setVisibility(View.GONE);



        // In edit or sort mode every interactive control stays disabled and the method returns
        // early; the chevron from the reset stays visible.
        if (editMode || sortMode) {

            holder.ibImageButton.setOnTouchListener(null);
            holder.ibImageButton.setOnClickListener(null);
            holder.ibImageButton.setFocusable(false);
            holder.ibImageButton.setVisibility(View.GONE);

            holder.seekbar.setOnSeekBarChangeListener(null);
            holder.seekbar.setFocusable(false);
            holder.seekbar.setEnabled(false);

            holder.ivDecrease_button.setOnTouchListener(null);
            holder.ivIncrease_button.setOnTouchListener(null);
            holder.ivDecrease_button.setFocusable(false);
            holder.ivIncrease_button.setFocusable(false);
            holder.ivDecrease_button.setEnabled(false);
            holder.ivIncrease_button.setEnabled(false);

            holder.ibBackground.setVisibility(View.GONE);
            holder.ibBackground.setOnClickListener(null);

            holder.ivEdit_button.setOnClickListener(null);
            holder.ivEdit_button.setFocusable(false);
            holder.ivEdit_button.setVisibility(View.INVISIBLE);

            return;

        } else {

            // On large landscape screens a transparent overlay takes clicks, marks this position
            // as checked and shows the detail panel beside the list.
            if ((isLargeAndLandscapeScreen)) {


                holder.ibBackground.setVisibility(View.VISIBLE);
                holder.ibBackground.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                holder.ibBackground.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.adapter != null) {
                            holder.adapter.setCheckedItemPosition(position);
                        }
                        VARLightGroupListItemController.this.onItemSelect();
                    }
                });


            } else {
                holder.ibBackground.setOnClickListener(null);

                holder.ibBackground.setVisibility(View.GONE);

            }

            // The toggle button is shown only with toggle permission; its click runs onItemClick.
            if (actionPermHolder.actionToggleEnabled){
                holder.ibImageButton.setVisibility(View.VISIBLE);
                holder.ibImageButton.setFocusable(true);
                holder.ibImageButton.setOnTouchListener(null);
                holder.ibImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick();
                    }
                });
            } else {
                holder.ibImageButton.setOnTouchListener(null);
                holder.ibImageButton.setOnClickListener(null);
                holder.ibImageButton.setFocusable(false);
                holder.ibImageButton.setVisibility(View.GONE);
            }

            // The seekbar and hold-to-repeat icons appear only with value permission and off large
            // landscape. The two action icons become minus (ivAction2) and plus (ivAction1).
            if ((actionPermHolder.actionValueEnabled) && (!isLargeAndLandscapeScreen)) {

                holder.device_container_intensite.setVisibility(View.VISIBLE);

                holder.seekbar.setEnabled(true);
                holder.seekbar.setFocusable(true);
                holder.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        holder.valeur.setText(seekBar.getProgress() + unit);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Ending a drag goes through the same debounced send as releasing + or −.
                        VARLightGroupListItemController.this.onStopTrackingTouch();
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags update the text here; setProgress calls from the +/-
                        // handling set valeur themselves.
                        if (fromUser) {
                            holder.valeur.setText(seekBar.getProgress() + unit);
                        }
                    }
                });

                holder.ivAction2.setVisibility(View.VISIBLE);
                holder.ivAction2.setImageResource(R.drawable.ic_remove_white_24dp);
                holder.ivAction2.setOnClickListener(null);
                // Touches reach onTouch; no click listener is set, so the icons work only through
                // press and release.
                holder.ivAction2.setOnTouchListener(this);

                holder.ivAction1.setVisibility(View.VISIBLE);
                holder.ivAction1.setImageResource(R.drawable.ic_add_white_24dp);
                holder.ivAction1.setOnClickListener(null);
                holder.ivAction1.setOnTouchListener(this);

            } else {

                holder.device_container_intensite.setVisibility(View.GONE);
                holder.seekbar.setOnSeekBarChangeListener(null);
                holder.seekbar.setFocusable(false);
                holder.seekbar.setEnabled(false);

                holder.ivDecrease_button.setOnTouchListener(null);
                holder.ivIncrease_button.setOnTouchListener(null);
                holder.ivDecrease_button.setFocusable(false);
                holder.ivIncrease_button.setFocusable(false);
                holder.ivDecrease_button.setEnabled(false);
                holder.ivIncrease_button.setEnabled(false);

            }

            // Off large landscape, the edit button opens GroupDetailsFragment in the main content
            // frame.
            if (!isLargeAndLandscapeScreen){

                holder.ivAction1.setVisibility(View.VISIBLE);

                holder.ivEdit_button.setVisibility(View.VISIBLE);
                holder.ivEdit_button.setFocusable(true);
                holder.ivEdit_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {



                        if ((group != null)) {

                            Fragment fragment = GroupDetailsFragment.newInstance(stockedGroup, group);
                            FragmentManager fm = activity.getSupportFragmentManager();

                            if ((fm != null) && (fragment != null)) {

                                if (activity.getSupportActionBar() != null) {


                                    // When both label and server name are present, the server name
                                    // wins, because it is set last.
                                    if ((group != null)&&(group.getLabel() != null)) {
                                        activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(group.getLabel()));
                                    }

                                    if ((stockedGroup != null)&&(stockedGroup.getServerName() != null)) {
                                        activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(stockedGroup.getServerName()));
                                    }
                                }

                                // Slides the fragment in, replaces the content frame and adds the
                                // change to the back stack. commitAllowingStateLoss avoids an
                                // exception if the activity has already saved its state.
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                                ft.replace(R.id.dashboard_content_frame, fragment);
                                ft.addToBackStack(null);
                                ft.commitAllowingStateLoss();
                            }


                        }
                    }
                });

            } else {

                holder.ivEdit_button.setOnClickListener(null);
                holder.ivEdit_button.setFocusable(false);
                holder.ivEdit_button.setVisibility(View.INVISIBLE);
                holder.ivAction1.setVisibility(View.VISIBLE);

            }

        }

    }




    /**
     * ivAction2/ivDecrease_button step down and ivAction1/ivIncrease_button step up. A press
     * applies one step at once and schedules the repeat; release or cancel schedules the send.
     * Returning false leaves the event to the view's own touch handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {





        if ((v.equals(holder.ivAction2)) || (v.equals(holder.ivDecrease_button))) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    // At 0 a press does nothing and starts no repeat, but the release still
                    // schedules a send of 0.
                    if (holder.seekbar.getProgress() > 0) {

                        if (actionStartListener != null) {
                            actionStartListener.onActionStartListener();
                        }

                        // Example: progress 50 shows 49 at once, then 48 after about 200 ms, 47
                        // after about 400 ms, and so on while held.
                        holder.seekbar.setProgress(holder.seekbar.getProgress() - 1);
                        holder.valeur.setText(holder.seekbar.getProgress() + unit);
                        touched = true;
                        stepAction = 1;
                        incrementationHandler.postDelayed(updateDecrement, 200);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:


                    this.onStopTrackingTouch();
                    break;
            }

        }




        if ((v.equals(holder.ivAction1)) || (v.equals(holder.ivIncrease_button))) {
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    // Mirrors the decrease case with the upper bound of 100.
                    if (holder.seekbar.getProgress() < 100) {

                        if (actionStartListener != null) {
                            actionStartListener.onActionStartListener();
                        }

                        holder.seekbar.setProgress(holder.seekbar.getProgress() + 1);
                        holder.valeur.setText(holder.seekbar.getProgress() + unit);
                        touched = true;
                        stepAction = 1;
                        incrementationHandler.postDelayed(updateIncrement, 200);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:


                    this.onStopTrackingTouch();
                    break;
            }
        }

        return false;
    }





    /**
     * Re-posts itself every 200 ms while the press lasts and progress is below 100. Each tick
     * cancels any pending send, so a value scheduled by an earlier release cannot fire in the
     * middle of a hold. Example: 98 becomes 99, then 100, and the next tick stops.
     */
    private Runnable updateIncrement = new Runnable() {

        @Override
        public void run() {

            if (incrementationTimer != null) incrementationTimer.cancel();
            if (incrementationTimerTask != null) incrementationTimerTask.cancel();

            if ((touched) && (holder.seekbar.getProgress() < 100)) {
                holder.seekbar.setProgress(holder.seekbar.getProgress() + stepAction);
                holder.valeur.setText(holder.seekbar.getProgress() + unit);
                incrementationHandler.postDelayed(this, 200);
            }
        }
    };


    /**
     * Same cycle as updateIncrement, counting down and stopping at 0.
     */
    private Runnable updateDecrement = new Runnable() {

        @Override
        public void run() {

            if (incrementationTimer != null) incrementationTimer.cancel();
            if (incrementationTimerTask != null) incrementationTimerTask.cancel();

            if ((touched) && (holder.seekbar.getProgress() > 0)) {
                holder.seekbar.setProgress(holder.seekbar.getProgress() - stepAction);
                holder.valeur.setText(holder.seekbar.getProgress() + unit);
                incrementationHandler.postDelayed(this, 200);
            }
        }
    };


    /**
     * Ignored in edit or sort mode, or without a group. Otherwise, with toggle permission, it
     * sends TOGGLE on DIMMER_SW.
     */
    @Override
    public synchronized void onItemClick() {

        if (editMode || sortMode) {
            return;
        }

        if (group == null) {
            return;
        }


        if (actionPermHolder.actionToggleEnabled){
            executeAction(group, DevicePropertyEnum.DIMMER_SW.toString(), DeviceActionEnum.TOGGLE.toString(), 0, null);
        }


    }



    /**
     * Stops the repeat, then debounces the send: each release cancels the previous timer and
     * starts a new one-second wait. Example: releases at t and t+0.5 s give one send at t+1.5 s.
     * The progress is read when the timer fires, not at release.
     */
    public synchronized void onStopTrackingTouch() {

        // With no group it returns before any of the steps below.
        if (group == null) {
            return;
        }

        touched = false;
        if (this.incrementationHandler != null) {
            this.incrementationHandler.removeCallbacks(updateIncrement);
            this.incrementationHandler.removeCallbacks(updateDecrement);
        }
        if (incrementationTimer != null) incrementationTimer.cancel();
        if (incrementationTimerTask != null) incrementationTimerTask.cancel();
        // Send the new value once the user has left it unchanged for a second
        final Timer timer = new Timer();
        incrementationTimer = timer;
        incrementationTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Sends the seekbar value as a PERCENTAGE argument; progress 42 becomes
                // <value>42</value>.
                executeAction(group, DevicePropertyEnum.DIMMER_VA_POS.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.PERCENTAGE.toString() + "</name><value>" + Integer.toString(holder.seekbar.getProgress()) + "</value></Arg></Args>");
                // Cancels the timer captured in this task, not the field, so it ends this timer's
                // thread even after the field has been replaced.
                timer.cancel();
            }
        };
        incrementationTimer.schedule(incrementationTimerTask, 1000);
    }


    /**
     * Finds the fragment in the content frame and uses detailViewGroup if given, else the
     * rlDeviceDetail view inside that fragment. It creates the GroupDetailsView once and refreshes
     * it on later selections.
     */
    @Override
    public synchronized void onItemSelect(){


        if (group == null) {
            return;
        }

        Fragment visibleFragment = this.activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);


        if (visibleFragment != null) {

            try {

                ViewGroup container = detailViewGroup != null ? detailViewGroup : ((ViewGroup) visibleFragment.getView().findViewById(R.id.rlDeviceDetail));


                if (detailView == null) {
                    detailView = new GroupDetailsView(stockedGroup, group, this.activity);
                    detailView.setOnDeviceChangedListener(new BaseDetailView.OnDeviceChangedListener() {
                        @Override
                        public void onDeviceChangedListener() {
                            // Posted with runOnUiThread so refreshView touches views on the UI
                            // thread, whatever thread reports the change.
                            VARLightGroupListItemController.this.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    VARLightGroupListItemController.this.refreshView();
                                }
                            });

                        }
                    });
                } else {
                    detailView.refreshView();
                }


                ViewGroup.LayoutParams layoutParams =new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Clearing the container first leaves this detail view as its only child.
                container.removeAllViews();
                container.addView(detailView, layoutParams);

            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
