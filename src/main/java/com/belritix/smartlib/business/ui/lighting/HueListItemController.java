/*
 * Binds one light device to a list row: it fills the row's name, ON/OFF label, color mask and
 * brightness seekbar, and wires the toggle, minus/plus buttons, seekbar, edit button and side
 * detail pane. The constructor and update both copy the holder's modes, run
 * authorizationManagement, then call refreshView and refreshViewAction, which read the permission
 * flags in actionPermHolder and the light state parsed into stateHolder. Brightness uses seekbar
 * progress 0..253 for values 1..254, and every value goes out through sendBrightness.
 * sendBrightness allows one non-forced send per 500 ms, and a rejected value is retried by a 510
 * ms timer. Holding minus or plus repeats every 200 ms through incrementationHandler with growing
 * steps, and releasing schedules one last send after 1 s.
 */
package com.belritix.smartlib.business.ui.lighting;

import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.belritix.smartlib.activities.adapter.zone.ContentZoneListingAdapter;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.business.ui.BaseListItemController;
import com.belritix.smartlib.business.ui.GenericDeviceDetailsView;
import com.belritix.smartlib.model.StockedDevice;

import core.LocaleManager;

import holders.ActionPermHolder;
import holders.lighting.LEDActionPermHolder;
import holders.lighting.LightingStateHolder;

import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceLightDescriptor;
import model.state.DeviceStateEnum;

public class HueListItemController extends BaseListItemController implements View.OnTouchListener {


    /**
     * Row views this controller writes to; replaced on each update call, so listeners are always
     * set on the holder currently bound.
     */
    private ContentZoneListingAdapter.ViewHolderPhilipsHue holder;
    /**
     * Permission flags that decide which controls appear and which commands are sent; handed to
     * the base class through getActionPermHolder.
     */
    private LEDActionPermHolder actionPermHolder = new LEDActionPermHolder();
    /**
     * Parsed light state filled from the device in refreshView; isOn, color, colorDimmed and
     * brightness stay null when the device reports no such value.
     */
    private LightingStateHolder stateHolder = new LightingStateHolder(new DeviceStateEnum[]{DeviceStateEnum.LIGHT, DeviceStateEnum.COLOR_RGB, DeviceStateEnum.COLOR_TEMPERATURE, DeviceStateEnum.COLOR_MODE, DeviceStateEnum.BRIGHTNESS});
    /**
     * Deferred brightness send used when the throttle rejects a value; it is cancelled and
     * replaced for every new value, so only the latest pending value is sent.
     */
    private Timer sendLaterTimer;
    private TimerTask sendLaterTimerTask;
    /**
     * Timer for the final send scheduled one second after a minus/plus button is released.
     */
    private Timer incrementationTimer;
    private TimerTask incrementationTimerTask;
    /**
     * Time in milliseconds of the last brightness command; 0 means nothing has been sent yet. It
     * drives the 500 ms throttle and the 2990 ms check in refreshView.
     */
    protected long lastSend = 0L;
    /**
     * Created without a looper argument, so it posts the repeat runnables to the thread that built
     * the controller.
     */
    private Handler incrementationHandler = new Handler();
    /**
     * True while minus or plus is held; the repeat runnables stop reposting once it turns false.
     */
    private boolean touched = false;
    /**
     * Counts repeats since the press and picks the step size in the repeat runnables.
     */
    private int stepAction = 0;

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    /**
     * Both refreshes read the permission flags, so they run after authorizationManagement.
     */
    public HueListItemController(int position, AppCompatActivity activity, ViewGroup detailViewGroup,
                                 StockedDevice stockedDevice, IDeviceLightDescriptor device, ContentZoneListingAdapter.ViewHolderPhilipsHue holder, boolean isLargeAndLandscapeScreen){
        super(position, activity, detailViewGroup, stockedDevice, device, isLargeAndLandscapeScreen);

        this.holder = holder;
        this.editMode = holder.editMode;
        this.sortMode = holder.sortMode;
        this.displayRoom = holder.displayRoom;

        authorizationManagement();

        refreshView();
        refreshViewAction();

    }


    /**
     * Rebinds this controller to another position, device and holder, with the same steps as the
     * constructor.
     */
    public void update(int position, StockedDevice stockedDevice, IDeviceLightDescriptor device, ContentZoneListingAdapter.ViewHolderPhilipsHue holder){

        super.update(position, stockedDevice, device);

        this.holder = holder;
        this.editMode = holder.editMode;
        this.sortMode = holder.sortMode;
        this.displayRoom = holder.displayRoom;

        authorizationManagement();

        refreshView();
        refreshViewAction();

    }

    /**
     * Redraws the row from the device state alone; it attaches no listeners.
     */
    @Override
    public void refreshView(){

        holder.valeur.setTextColor(Color.WHITE);

        String room_label = "";
        // The room suffix is only added when displayRoom is set and the device has a room label,
        // for example "Lamp - Kitchen".
        if (displayRoom && device != null && device.getRoom_label() != null){
            room_label = " - " + device.getRoom_label();
        }

        // Name precedence is the stored display name, then the device label, then the stored
        // server name.
        if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
            holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getDisplayName(), activity) + room_label);
        } else {
            if (device != null) {
                holder.name.setText(LocaleManager.getLocalizedString(device.getLabel(), activity) + room_label);
            } else {
                holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getServerName(), activity) + room_label);
            }
        }

        if (device != null) {
            stateHolder.stateManagement(device);
        }

        if (device == null) {
            holder.valeur.setVisibility(View.VISIBLE);
            holder.valeur.setText(null);
        } else {
            // Label rules: no state known hides the label; a known on/off state gives ON or OFF;
            // without it, a permitted brightness gives ON when above 0, so brightness 0 shows OFF.
            if (stateHolder.isOn == null && stateHolder.color == null && stateHolder.brightness == null) {
                // Par défaut
                holder.valeur.setVisibility(View.GONE);
            } else if (stateHolder.isOn != null) {
                holder.valeur.setVisibility(View.VISIBLE);
                holder.valeur.setText((stateHolder.isOn ? activity.getString(R.string.devices_on) : activity.getString(R.string.devices_off)).toUpperCase());
            } else if (stateHolder.brightness != null && actionPermHolder.actionHueBrightnessEnabled) {
                holder.valeur.setVisibility(View.VISIBLE);
                holder.valeur.setText((stateHolder.brightness > 0 ? activity.getString(R.string.devices_on) : activity.getString(R.string.devices_off)).toUpperCase());
            } else {
                holder.valeur.setVisibility(View.GONE);
            }
        }

        // Brightness 1..254 maps onto progress 0..253, so brightness 254 fills the bar and
        // brightness 1 empties it.
        if (stateHolder.brightness != null && actionPermHolder.actionHueBrightnessEnabled) {
            holder.seekbar.setMax(253);
            holder.seekbar.setProgress(stateHolder.brightness - 1);
        }

        if (holder.image_mask != null) {
            holder.image_mask.clearColorFilter();

            // The color mask is tinted only when a color is known and the light is not known to be
            // off. It prefers the dimmed color, and SRC_IN tints only the mask's opaque pixels.
            if (stateHolder.color != null && (stateHolder.isOn == null || stateHolder.isOn)) {
                holder.image_mask.setVisibility(View.VISIBLE);
                holder.image_mask.setColorFilter(stateHolder.colorDimmed != null ? stateHolder.colorDimmed : stateHolder.color, PorterDuff.Mode.SRC_IN);
            } else {
                holder.image_mask.setVisibility(View.INVISIBLE);
            }
        }
        // Without a color, the plain on or off icon is shown; an unknown on/off state uses the off
        // icon.
        if (stateHolder.color == null && holder.image != null) {
            holder.image.setImageResource(stateHolder.isOn != null && stateHolder.isOn ? R.drawable.philips_hue_on : R.drawable.philips_hue_off);
        }

        // Applies the brightness again only while the seekbar is not pressed and either nothing
        // has been sent or the last send is under 2990 ms old. A send 1000 ms ago passes, and one
        // 5000 ms ago does not.
        if (stateHolder.brightness != null && !holder.seekbar.isPressed() && (lastSend == 0 || System.currentTimeMillis() - lastSend < 2990)) {
            holder.seekbar.setProgress(stateHolder.brightness - 1);
        }

        // Keeps an open side detail pane in step with the same device.
        if (detailView != null) {

            detailView.refreshView((DeviceDescriptor)device);
        }
    }

    @Override
    public void refreshViewAction(){

        // The brightness row is hidden on large landscape screens and when brightness is not
        // permitted.
        if (isLargeAndLandscapeScreen || !actionPermHolder.actionHueBrightnessEnabled) {
            holder.device_container_intensite.setVisibility(View.GONE);
        } else {
            holder.device_container_intensite.setVisibility(View.VISIBLE);
        }

        holder.ivAction2.setVisibility(View.GONE);
        holder.ivAction2.setOnClickListener(null);
        holder.ivAction2.setOnTouchListener(null);
        holder.ivAction1.setVisibility(View.VISIBLE);
        holder.ivAction1.setImageResource(R.drawable.ic_chevron_right_white_24dp);
        holder.ivAction1.setOnClickListener(null);
        holder.ivAction1.setOnTouchListener(null);

        // instanceof is false for null, so a missing or non-DeviceDescriptor device leaves the row
        // with no controls and returns early.
        if (device instanceof DeviceDescriptor) {
            // ignore
        } else {
            holder.ivEdit_button.setOnClickListener(null);
            holder.ivEdit_button.setVisibility(View.INVISIBLE);
            holder.ivAction1.setVisibility(View.INVISIBLE);
            holder.ibBackground.setVisibility(View.GONE);
            holder.ibBackground.setOnClickListener(null);
            holder.ibImageButton.setVisibility(View.GONE);
            holder.device_container_intensite.setVisibility(View.GONE);

            return;
        }

        // Edit and sort modes disable every control, and only the chevron stays visible.
        if (editMode || sortMode) {
            holder.ibImageButton.setOnTouchListener(null);
            holder.ibImageButton.setOnClickListener(null);
            holder.ibImageButton.setFocusable(false);
            holder.ibImageButton.setVisibility(View.GONE);

            holder.seekbar.setOnSeekBarChangeListener(null);
            holder.seekbar.setFocusable(false);
            holder.seekbar.setEnabled(false);

            holder.ivEdit_button.setOnClickListener(null);
            holder.ivEdit_button.setFocusable(false);
            holder.ivEdit_button.setVisibility(View.INVISIBLE);

            holder.ivAction1.setVisibility(View.VISIBLE);

            holder.ibBackground.setVisibility(View.GONE);
            holder.ibBackground.setOnClickListener(null);
        } else {
            // On large landscape screens a transparent button covers the row. A tap marks this
            // position as checked in the adapter, then shows the side detail pane through
            // onItemSelect.
            if (isLargeAndLandscapeScreen) {
                holder.ibBackground.setVisibility(View.VISIBLE);
                holder.ibBackground.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                holder.ibBackground.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.adapter != null) {
                            holder.adapter.setCheckedItemPosition(position);
                        }
                        onItemSelect();
                    }
                });
            } else {
                holder.ibBackground.setOnClickListener(null);
                holder.ibBackground.setVisibility(View.GONE);
            }

            // The toggle button only appears when switching on or off is permitted; its tap goes
            // to onItemClick.
            if (actionPermHolder.actionHueOnEnabled || actionPermHolder.actionHueOffEnabled ) {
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

            // The seekbar works only on smaller screens with brightness permission, and it always
            // sends progress + 1.
            if (!isLargeAndLandscapeScreen && actionPermHolder.actionHueBrightnessEnabled) {
                holder.seekbar.setEnabled(true);
                holder.seekbar.setFocusable(true);
                holder.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Progress set from code, by refreshView or the minus/plus buttons, is
                        // ignored here so it does not echo back as a command.
                        if (!fromUser)
                            return;
                        // Cancelling the pending deferred send ensures that only the newest
                        // position is retried.
                        if (sendLaterTimer != null)
                            sendLaterTimer.cancel();
                        if (sendLaterTimerTask != null)
                            sendLaterTimerTask.cancel();
                        final int finalProgress = progress + 1;
                        // A throttled value is retried after 510 ms, just past the 500 ms window.
                        // For example, after a send at t=0, a move at t=200 is rejected and
                        // retried at t=710, which passes.
                        if (!sendBrightness(finalProgress)) {
                            sendLaterTimer = new Timer();
                            sendLaterTimerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    sendBrightness(finalProgress);
                                }
                            };
                            sendLaterTimer.schedule(sendLaterTimerTask, 510);
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // On release, the final position is sent with force set, so it bypasses
                        // the throttle, and any pending deferred send is dropped.
                        if (sendLaterTimer != null)
                            sendLaterTimer.cancel();
                        if (sendLaterTimerTask != null)
                            sendLaterTimerTask.cancel();

                        sendBrightness(seekBar.getProgress() + 1, true);
                    }
                });

                // Minus and plus use this controller's onTouch instead of click listeners so that
                // holding them repeats.
                holder.ivAction2.setVisibility(View.VISIBLE);
                holder.ivAction2.setImageResource(R.drawable.ic_remove_white_24dp);
                holder.ivAction2.setOnClickListener(null);
                holder.ivAction2.setOnTouchListener(this);

                holder.ivAction1.setVisibility(View.VISIBLE);
                holder.ivAction1.setImageResource(R.drawable.ic_add_white_24dp);
                holder.ivAction1.setOnClickListener(null);
                holder.ivAction1.setOnTouchListener(this);
            } else {
                holder.seekbar.setOnSeekBarChangeListener(null);
                holder.seekbar.setFocusable(false);
                holder.seekbar.setEnabled(false);
            }

            // The edit button opens the full light screen when brightness or color is permitted,
            // but not on large landscape screens, where the side pane is used.
            if (!isLargeAndLandscapeScreen && (actionPermHolder.actionHueBrightnessEnabled  || actionPermHolder.actionHueRGBEnabled )) {
                holder.ivAction1.setVisibility(View.VISIBLE);

                holder.ivEdit_button.setVisibility(View.VISIBLE);
                holder.ivEdit_button.setFocusable(true);
                holder.ivEdit_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (device == null || !(device instanceof DeviceDescriptor)) {
                            return ;
                        }

                        // Sets the action bar subtitle to the device name, then swaps the content
                        // frame for the light fragment. The back stack entry lets Back return to
                        // the list.
                        FragmentManager manager = activity.getSupportFragmentManager();
                        if (manager != null) {
                            if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
                                activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(stockedDevice.getDisplayName()));
                            } else {
                                activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(device.getLabel()));
                            }

                            FragmentTransaction ft = manager.beginTransaction();
                            ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                            ft.replace(R.id.dashboard_content_frame, HueDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device));
                            ft.addToBackStack(null);
                            ft.commit();
                        }
                    }
                });
            } else {
                holder.ivEdit_button.setOnClickListener(null);
                holder.ivEdit_button.setFocusable(false);
                holder.ivEdit_button.setVisibility(View.INVISIBLE);

                // Without the edit button, the chevron only stays visible on large landscape
                // screens.
                holder.ivAction1.setVisibility(isLargeAndLandscapeScreen ? View.VISIBLE : View.GONE);
            }
        }
    }


    /**
     * Repeats while plus is held, every 200 ms. Cancelling the incrementation timer stops a
     * release-time send from an earlier press from firing mid-hold. Step 2 rounds the shown value
     * (progress + 1) up to the next multiple of 5, so 13 becomes 15 and 15 becomes 20. Step 3 adds
     * 5, step 4 rounds up to a multiple of 10, steps 5 and 6 add 10, and later steps add 20, all
     * capped at the maximum.
     */
    private Runnable updateIncrement = new Runnable() {
        public void run() {
            if (incrementationTimer != null) {
                incrementationTimer.cancel();
            }
            if (incrementationTimerTask != null){
                incrementationTimerTask.cancel();
            }
            if (touched && holder.seekbar.getProgress() < holder.seekbar.getMax()) {
                stepAction ++;
                int progressChange = holder.seekbar.getProgress() + 1;
                if (stepAction > 6) {
                    holder.seekbar.setProgress(Math.min(holder.seekbar.getMax(), holder.seekbar.getProgress() + 20));
                } else if (stepAction > 4) {
                    holder.seekbar.setProgress(Math.min(holder.seekbar.getMax(), holder.seekbar.getProgress() + 10));
                } else if (stepAction > 3) {
                    holder.seekbar.setProgress(Math.min(holder.seekbar.getMax(), progressChange + (9 - progressChange % 10)));
                } else if (stepAction > 2) {
                    holder.seekbar.setProgress(Math.min(holder.seekbar.getMax(), holder.seekbar.getProgress() + 5));
                } else if (stepAction > 1) {
                    holder.seekbar.setProgress(Math.min(holder.seekbar.getMax(), progressChange + (4 - progressChange % 5)));
                } else {
                    holder.seekbar.setProgress(holder.seekbar.getProgress() + 1);
                }
                // During a hold the label shows the numeric brightness instead of ON/OFF.
                holder.valeur.setText("" + (holder.seekbar.getProgress() + 1));
                sendBrightnessTask(holder.seekbar.getProgress() + 1);

                incrementationHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Mirror of updateIncrement for minus, floored at 0. Step 2 rounds the shown value down to a
     * multiple of 5, or drops a full 5 when it already is one, so 18 becomes 15 and 15 becomes 10.
     * Step 4 does the same with 10.
     */
    private Runnable updateDecrement = new Runnable() {
        public void run() {
            if (incrementationTimer != null) {
                incrementationTimer.cancel();
            }
            if (incrementationTimerTask != null){
                incrementationTimerTask.cancel();
            }
            if (touched && holder.seekbar.getProgress() > 0) {
                stepAction ++;
                int progressChange = holder.seekbar.getProgress() + 1;
                if (stepAction > 6) {
                    holder.seekbar.setProgress(Math.max(0, holder.seekbar.getProgress() - 20));
                } else if (stepAction > 4) {
                    holder.seekbar.setProgress(Math.max(0, holder.seekbar.getProgress() - 10));
                } else if (stepAction > 3) {
                    if (progressChange % 10 == 0) {
                        holder.seekbar.setProgress(Math.max(0, holder.seekbar.getProgress() - 10));
                    } else {
                        holder.seekbar.setProgress(Math.max(0, holder.seekbar.getProgress() - progressChange % 10));
                    }
                } else if (stepAction > 2) {
                    holder.seekbar.setProgress(Math.max(0, holder.seekbar.getProgress() - 5));
                } else if (stepAction > 1) {
                    if (progressChange % 5 == 0) {
                        holder.seekbar.setProgress(Math.max(0, holder.seekbar.getProgress() - 5));
                    } else {
                        holder.seekbar.setProgress(Math.max(0, holder.seekbar.getProgress() - progressChange % 5));
                    }
                } else {
                    holder.seekbar.setProgress(holder.seekbar.getProgress() - 1);
                }
                holder.valeur.setText("" + (holder.seekbar.getProgress() + 1));
                sendBrightnessTask(holder.seekbar.getProgress() + 1);

                incrementationHandler.postDelayed(this, 200);
            }
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (v.equals(holder.ivAction2)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                        if (holder.seekbar.getProgress() > 0) {

                            if(actionStartListener != null) {
                                actionStartListener.onActionStartListener();
                            }

                            holder.seekbar.setProgress(holder.seekbar.getProgress() - 1);
                            holder.valeur.setText("" + (holder.seekbar.getProgress() + 1));
                            touched = true;
                            stepAction = 1;
                            sendBrightnessTask(holder.seekbar.getProgress() + 1);

                            incrementationHandler.postDelayed(updateDecrement, 200);
                        }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onStopTrackingTouch();
                    break;
            }

        }

        if (v.equals(holder.ivAction1)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (holder.seekbar.getProgress() < holder.seekbar.getMax()) {

                        if(actionStartListener != null) {
                            actionStartListener.onActionStartListener();
                        }

                        holder.seekbar.setProgress(holder.seekbar.getProgress() + 1);
                        holder.valeur.setText("" + (holder.seekbar.getProgress() + 1));
                        touched = true;
                        stepAction = 1;
                        sendBrightnessTask(holder.seekbar.getProgress() + 1);

                        incrementationHandler.postDelayed(updateIncrement, 200);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onStopTrackingTouch();
                    break;
            }
        }
        return false;
    }

    @Override
    public synchronized void onItemClick() {

        if (editMode || sortMode) {
            return;
        }

        if (!actionPermHolder.actionHueOnEnabled && !actionPermHolder.actionHueOffEnabled ) {
            return;
        }

         if (device == null) {
            return;
        }

        String action = null;
        String executeMsg = null;

        if (stateHolder.isOn != null && stateHolder.isOn) {
             if (actionPermHolder.actionHueOffEnabled) {
                 action = DeviceActionEnum.OFF.toString();
             }
             executeMsg = activity.getString(R.string.execute_off);
             ((DeviceDescriptor)device).setState(DeviceStateEnum.LIGHT.toString(), "false");
        } else {
             if (actionPermHolder.actionHueOnEnabled) {
                 action = DeviceActionEnum.ON.toString();
             }
             executeMsg = activity.getString(R.string.execute_on);
             ((DeviceDescriptor)device).setState(DeviceStateEnum.LIGHT.toString(), "true");
        }

        refreshView();

         if (action != null) {
            executeAction((DeviceDescriptor) device, DevicePropertyEnum.LEDHUE_SW.toString(), action, 0, null);
        }
    }

    @Override
    public synchronized void onItemSelect() {
        if (device != null && device instanceof DeviceDescriptor) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);

            if (fragment != null) {

                ViewGroup detailViewGroup = null;
                try {

                    if (this.detailViewGroup != null) {
                        detailViewGroup = this.detailViewGroup;
                    } else {
                        detailViewGroup = (ViewGroup)fragment.getView().findViewById(R.id.rlDeviceDetail);
                    }

                    // The detail view is built once with its own permission and state holders and
                    // is only refreshed afterwards. Its change callback redraws this row on the UI
                    // thread, whatever thread reports the change.
                    if (detailView == null) {
                        detailView = new GenericDeviceDetailsView<>(stockedDevice, (DeviceDescriptor)device, activity, new LEDActionPermHolder(),
                                                                                                            new LightingStateHolder(new DeviceStateEnum[]{DeviceStateEnum.LIGHT, DeviceStateEnum.COLOR_RGB, DeviceStateEnum.COLOR_TEMPERATURE, DeviceStateEnum.COLOR_MODE, DeviceStateEnum.BRIGHTNESS}),
                                                                                                            new LightingLedDetailsViewHolderImpl());
                        detailView.setOnDeviceChangedListener(new BaseDetailView.OnDeviceChangedListener() {
                            @Override
                            public void onDeviceChangedListener() {

                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        refreshView();
                                    }
                                });
                            }
                        });
                    } else {
                        detailView.refreshView();
                    }

                    // Clears the container, then adds the detail view filling it; any failure on
                    // the way is only printed.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    detailViewGroup.removeAllViews();
                    detailViewGroup.addView(detailView, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Non-forced send, subject to the 500 ms throttle.
     */
    private boolean sendBrightness(final int finalProgress) {
        return sendBrightness(finalProgress, false);
    }
    /**
     * Synchronized because it runs on the UI thread and on the Timer threads. It returns false
     * without sending when not forced and the last send is under 500 ms old. For example, after a
     * send at 10000, a call at 10300 is rejected and one at 10600 is sent. The value goes inside
     * an XML argument named by PropertyValueEnum.VALUE.
     */
    private synchronized boolean sendBrightness(final int finalProgress,boolean force) {
        if (!force && lastSend != 0 && System.currentTimeMillis() - lastSend < 500) {
            return false;
        }
        lastSend = System.currentTimeMillis();
        executeAction((DeviceDescriptor) device, DevicePropertyEnum.LEDHUE_VA_BRIGHTNESS.toString(), DeviceActionEnum.ACTION.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.VALUE.toString() + "</name><value>" + Integer.toString(finalProgress) + "</value></Arg></Args>");
        return true;
    }


    /**
     * Same send-or-retry logic as the seekbar listener, used by the minus/plus buttons.
     */
    private void sendBrightnessTask(final int finalProgress) {
        if (sendLaterTimer != null)
            sendLaterTimer.cancel();
        if (sendLaterTimerTask != null)
            sendLaterTimerTask.cancel();
        if (!sendBrightness(finalProgress)) {
            sendLaterTimer = new Timer();
            sendLaterTimerTask = new TimerTask() {
                @Override
                public void run() {
                    sendBrightness(finalProgress);
                }
            };
            sendLaterTimer.schedule(sendLaterTimerTask, 510);
        }

    }

    /**
     * Ends a minus/plus hold by stopping both repeat runnables, then sends the bar position one
     * second later. The hold sends at most every 200 ms, so after 1000 ms the throttle passes
     * unless another send happened in between.
     */
    public synchronized void onStopTrackingTouch(){

        if (device == null) {
            return;
        }

        touched = false;
        if (incrementationHandler != null) {
            incrementationHandler.removeCallbacks(updateIncrement);
            incrementationHandler.removeCallbacks(updateDecrement);
        }

        if (incrementationTimer != null) {
            incrementationTimer.cancel();
        }
        if (incrementationTimerTask != null){
            incrementationTimerTask.cancel();
        }

            incrementationTimer = new Timer();
            incrementationTimerTask = new TimerTask() {
                @Override
                public void run() {
                    sendBrightness(holder.seekbar.getProgress() + 1);
                }
            };

        incrementationTimer.schedule(incrementationTimerTask, 1000);

   }

}
