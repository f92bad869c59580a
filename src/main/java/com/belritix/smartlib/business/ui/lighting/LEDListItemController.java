/*
 * Drives one list row for an LED light device. It reads the device's on/off flag, colour and
 * per-channel dimming states, then fills the row's label, icon and percentage text. It wires the
 * row's buttons and seek bar according to the flags in actionPermHolder and the edit, sort and
 * screen modes. The constructor and update both call authorizationManagement before refreshView
 * and refreshViewAction, which read those flags. Holding the plus or minus icon steps the seek bar
 * by one every 200 ms through a UI-thread Handler; releasing it schedules a Timer that writes the
 * final percentage to each permitted channel and sends one value action per channel.
 */
package com.belritix.smartlib.business.ui.lighting;

import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.zone.ContentZoneListingAdapter;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.business.ui.BaseListItemController;
import com.belritix.smartlib.business.ui.GenericDeviceDetailsView;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.enumerations.DeviceDisplayCategory;

import core.LocaleManager;

import helpers.StringHelper;

import holders.ActionPermHolder;
import holders.lighting.LEDActionPermHolder;
import holders.lighting.LightingStateHolder;

import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.device.IDeviceLightDescriptor;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.ValueDescriptor;

/**
 * Implements View.OnTouchListener so the controller itself can be attached as the touch listener
 * of the plus and minus icons in refreshViewAction.
 */
public class LEDListItemController extends BaseListItemController implements View.OnTouchListener {

    /*
     * CONSTANTS (static / final)
     */

    /**
     * Increment delay for Dimmer
     */
    private static final int INCREMENT_DELAY_IN_MS = 200;

    /*
     * FIELDS
     */

    /**
     * Permission value holder
     */
    LEDActionPermHolder actionPermHolder = new LEDActionPermHolder();

    /**
     * View holder
     */
    private ContentZoneListingAdapter.ViewHolderOnOffDimmer holder;

    /**
     * Increment handler for dimmer
     */
    private Handler incrementationHandler = new Handler();

    /**
     * Current touch
     */
    private boolean touched = false;

    /**
     * Current action
     */
    private int stepAction = 0;

    /**
     * Timer for value
     */
    private Timer incrementationTimer;

    /**
     * Task for timer
     */
    private TimerTask incrementationTimerTask;

    /**
     * State On enabled
     */
    private boolean stateIsOnEnabled = false;

    /**
     * LED ON/OFF
     */
    private boolean isOn = true;

    /**
     * Channel values filled by refreshView. They are only overwritten when the matching state
     * exists, so a missing state keeps the value from an earlier refresh.
     */
    private int red = 0;

    private int green = 0;

    private int blue = 0;

    /**
     * Dimming percentages per channel, starting at 100. refreshView averages them into the seek
     * bar position, and a missing dimming state keeps the earlier value.
     */
    private int redAlpha = 100;

    private int greenAlpha = 100;

    private int blueAlpha = 100;

    /*
     * CONSTRUCTORS
     */

    /**
     * Constructor
     * @param position
     * @param activity
     * @param detailViewGroup
     * @param stockedDevice
     * @param device
     */
    public LEDListItemController(int position, AppCompatActivity activity, ViewGroup detailViewGroup, StockedDevice stockedDevice, IDeviceLightDescriptor device, ContentZoneListingAdapter.ViewHolderOnOffDimmer viewHolder, boolean isLargeAndLandscapeScreen) {
        // The holder must be assigned before the mode flags are read from it and before both
        // refresh calls, because every one of them dereferences it.
        super(position, activity, detailViewGroup, stockedDevice, device, isLargeAndLandscapeScreen);

        // Grab the view holder
        this.holder = viewHolder;

        // Get editmode
        editMode = this.holder.editMode;
        // editMode and sortMode make refreshViewAction detach the interactive controls and make
        // onItemClick return at once.
        sortMode = this.holder.sortMode;

        // display room
        displayRoom = this.holder.displayRoom;

        // Authorization
        authorizationManagement();

        // Initialize the view
        refreshView();

        // Initialize the view actions
        refreshViewAction();
    }

    /*
     * METHODS
     */

    /**
     * Update
     * @param position
     * @param stockedDevice
     * @param device
     */
    public void update(int position, StockedDevice stockedDevice, IDeviceLightDescriptor device, ContentZoneListingAdapter.ViewHolderOnOffDimmer viewHolder) {
        // Update items
        super.update(position, stockedDevice, device);
        // Grab the view holder
        this.holder = viewHolder;

        // Get editmode
        editMode = this.holder.editMode;
        // Rebinds a recycled row to a new position, device and holder, then reruns the
        // constructor's sequence. refreshViewAction then replaces or clears any listeners left by
        // the previous binding.
        sortMode = this.holder.sortMode;

        // display room
        displayRoom = this.holder.displayRoom;

        // Authorization
        authorizationManagement();

        // Initialize the view
        refreshView();

        // Initialize the view actions
        refreshViewAction();
    }

    /***
     * getActionPermHolder
     * @return
     */
    @Override
    protected ActionPermHolder getActionPermHolder() {
        // Hands out the same LEDActionPermHolder instance that every permission check in this
        // class reads.
        return actionPermHolder;
    }

    /**
     * refreshView
     */
    @Override
    public void refreshView() {
        // Get DeviceCategory
        DeviceDisplayCategory deviceCategory = null;
        // The category is resolved in three tries: the stored display category string, then the
        // default for the device class id, then the default for the stored device type. It stays
        // null only if all three fail.
        if (stockedDevice != null) {
            deviceCategory = Global.getEnumFromString(DeviceDisplayCategory.class, stockedDevice.getDisplayCategoryType());
        }
        if (deviceCategory == null && device != null) {
            deviceCategory = DeviceDisplayCategory.getDefaultCategory(device.getDevc_clsid());
        }
        if (deviceCategory == null && stockedDevice != null) {
            deviceCategory = DeviceDisplayCategory.getDefaultCategory(Global.getEnumFromString(DeviceTypeEnum.class, stockedDevice.getDeviceType()));
        }

        // Reset on every refresh, because the holder may have been used for another row before.
        holder.valeur.setTextColor(Color.WHITE);

        // Label
        String roomSuffix = "";
        // The room is appended only when displayRoom is set and the device has a room label,
        // giving for example "Desk lamp - Kitchen".
        if (displayRoom) {
            if (device != null && device.getRoom_label() != null) {
                roomSuffix = " - " + device.getRoom_label();
            }
        }
        // The name comes from a non-empty stored display name, else the device label, else the
        // stored server name. With neither device nor stocked device, the text is left untouched.
        if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
            holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getDisplayName(), activity) + roomSuffix);
        } else if (device != null) {
            holder.name.setText(LocaleManager.getLocalizedString(device.getLabel(), activity) + roomSuffix);
        } else if (stockedDevice != null) {
            holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getServerName(), activity) + roomSuffix);
        }

        // sd ends up holding the last LED value descriptor found below. The display branch only
        // tests it for null, which tells whether the device reported at least one LED state.
        ValueDescriptor sd = null;

        // Get the current value
        // Get state descriptor from value
        stateIsOnEnabled = false;
        // stateIsOnEnabled was cleared just above, so it reflects only the current device. isOn,
        // however, keeps its previous value when no LED state is present.
        if (device != null) {
            IStateDescriptor sdOnEnabled = device.getState(DeviceStateEnum.LED.toString());
            if (sdOnEnabled != null && sdOnEnabled.getValue(0) != null) {
                sd = sdOnEnabled.getValue(0);
                // Boolean.parseBoolean is true only for "true" in any letter case; any other text
                // or null reads as off.
                isOn = (sd != null && Boolean.parseBoolean(sd.getValue()));
                stateIsOnEnabled = true;
            }

            // Get state descriptor from value RGB
            IStateDescriptor sdRGB = device.getState(DeviceStateEnum.VALUE_LED_RGB.toString());
            if (sdRGB != null && sdRGB.getValue(0) != null) {
                sd = sdRGB.getValue(0);
                if (sd != null) {
                    // Get the value
                    String value = sd.getValue();
                    // Only a six-character value is decoded. Each of the three resulting bytes is
                    // masked with 0xFF, so a signed byte of -128 becomes channel value 128 instead
                    // of a negative number.
                    if (value != null && value.length() == 6) {
                        byte[] bytes = StringHelper.hexStringToByteArray(value);
                        red = bytes[0] & 0xFF;
                        green = bytes[1] & 0xFF;
                        blue = bytes[2] & 0xFF;
                    }
                }
            } else {
                // Get state descriptor from value R
                IStateDescriptor sdR = device.getState(DeviceStateEnum.VALUE_LED_RED.toString());
                // The separate red, green and blue states are consulted only when no combined RGB
                // state exists. Integer.parseInt throws NumberFormatException on non-numeric text,
                // and nothing here catches it.
                if (sdR != null && sdR.getValue(0) != null) {
                    sd = sdR.getValue(0);
                    if (sd != null && sd.getValue() != null) {
                        red = Integer.parseInt(sd.getValue());
                    }
                }
                // Get state descriptor from value G
                IStateDescriptor sdG = device.getState(DeviceStateEnum.VALUE_LED_GREEN.toString());
                if (sdG != null && sdG.getValue(0) != null) {
                    sd = sdG.getValue(0);
                    if (sd != null && sd.getValue() != null) {
                        green = Integer.parseInt(sd.getValue());
                    }
                }
                // Get state descriptor from value B
                IStateDescriptor sdB = device.getState(DeviceStateEnum.VALUE_LED_BLUE.toString());
                if (sdB != null && sdB.getValue(0) != null) {
                    sd = sdB.getValue(0);
                    if (sd != null && sd.getValue() != null) {
                        blue = Integer.parseInt(sd.getValue());
                    }
                }
            }


            // Get state descriptor from dimming R
            IStateDescriptor sdValueR = device.getState(DeviceStateEnum.DIMMING_LED_RED.toString());
            // Dimming states are read whichever colour form the device uses, and each is parsed as
            // a plain integer.
            if (sdValueR != null && sdValueR.getValue(0) != null) {
                sd = sdValueR.getValue(0);
                if (sd != null && sd.getValue() != null) {
                    redAlpha = Integer.parseInt(sd.getValue());
                }
            }
            // Get state descriptor from dimming G
            IStateDescriptor sdValueG = device.getState(DeviceStateEnum.DIMMING_LED_GREEN.toString());
            if (sdValueG != null && sdValueG.getValue(0) != null) {
                sd = sdValueG.getValue(0);
                if (sd != null && sd.getValue() != null) {
                    greenAlpha = Integer.parseInt(sd.getValue());
                }
            }
            // Get state descriptor from dimming B
            IStateDescriptor sdValueB = device.getState(DeviceStateEnum.DIMMING_LED_BLUE.toString());
            if (sdValueB != null && sdValueB.getValue(0) != null) {
                sd = sdValueB.getValue(0);
                if (sd != null && sd.getValue() != null) {
                    blueAlpha = Integer.parseInt(sd.getValue());
                }
            }
        }
        // Four display cases follow. No device shows an empty value and the plain icon. A device
        // with no LED state hides the value. Any channel dimmer permission shows a percentage.
        // Otherwise an ON/OFF text is shown when the LED state exists.
        if (device == null) {
            // Set State on
            holder.valeur.setVisibility(android.widget.TextView.VISIBLE);
            holder.valeur.setText(null);
            // Set DeviceCategory icon
            DeviceDisplayCategory.setImageViewContent(holder.image, deviceCategory);
        } else if (sd == null) {
            // Set State hidden
            holder.valeur.setVisibility(android.widget.TextView.GONE);
            // Set DeviceCategory icon
            DeviceDisplayCategory.setImageViewContent(holder.image, deviceCategory);
        } else if (actionPermHolder.actionDimmerREnabled || actionPermHolder.actionDimmerGEnabled || actionPermHolder.actionDimmerBEnabled) {
            // SeekBar
            holder.seekbar.setMax(100);
            // setMax runs first so the new progress is clamped against 100 rather than an older
            // maximum. Integer division truncates: alphas 90, 60 and 30 give 180 / 3 = 60, while
            // 100, 100 and 99 give 299 / 3 = 99.
            holder.seekbar.setProgress((redAlpha + greenAlpha + blueAlpha) / 3);
            holder.valeur.setVisibility(android.widget.TextView.VISIBLE);
            // The text is read back from the seek bar, so it shows the clamped value that the bar
            // actually holds.
            holder.valeur.setText(holder.seekbar.getProgress()+"%");
            // Set DeviceCategory icon
            DeviceDisplayCategory.setImageViewContent(holder.image, deviceCategory, isOn ? 1 : 0);
        } else {
            // Without any dimmer permission, the value text appears only if an LED on/off state
            // was found; colour or dimming states alone leave it hidden.
            if (!stateIsOnEnabled)
            {
                // Set State hidden
                holder.valeur.setVisibility(android.widget.TextView.GONE);
                // Set DeviceCategory icon
                DeviceDisplayCategory.setImageViewContent(holder.image, deviceCategory);
            }
            else
            {
                // Set State on
                holder.valeur.setVisibility(android.widget.TextView.VISIBLE);
                // The localized on or off string is shown upper-cased, and the icon variant 1 or 0
                // follows isOn.
                holder.valeur.setText(((isOn) ? activity.getString(R.string.devices_on): activity.getString(R.string.devices_off)).toUpperCase());
                // Set DeviceCategory icon
                DeviceDisplayCategory.setImageViewContent(holder.image, deviceCategory, isOn ? 1 : 0);
            }
        }

        // Refresh device setting view
        if (detailView != null) {
            // Keeps an open detail view in step with the row after every refresh.
            detailView.refreshView((DeviceDescriptor) device);
        }
    }

    /**
     * refreshViewAction
     */
    @Override
    public void refreshViewAction() {
        // Intensity container
        if (!isLargeAndLandscapeScreen &&
                (actionPermHolder.actionDimmerREnabled || actionPermHolder.actionDimmerGEnabled || actionPermHolder.actionDimmerBEnabled)) {
            // The intensity container appears only on screens that are not large-landscape, and
            // only when at least one channel dimmer is permitted.
            holder.device_container_intensite.setVisibility(android.widget.LinearLayout.VISIBLE);
        } else {
            holder.device_container_intensite.setVisibility(android.widget.LinearLayout.GONE);
        }

        // ivAction2
        holder.ivAction2.setVisibility(android.widget.ImageView.GONE);
        // Every action control is first reset to hidden or inert, since the holder may carry
        // listeners from an earlier binding. The branches below then enable only what applies.
        holder.ivAction2.setOnClickListener(null);
        holder.ivAction2.setOnTouchListener(null);

        // ivAction1
        holder.ivAction1.setVisibility(android.widget.ImageView.VISIBLE);
        // The chevron is the default icon. The dimmer branch below replaces it with a plus sign.
        holder.ivAction1.setImageResource(R.drawable.ic_chevron_right_white_24dp);
        holder.ivAction1.setOnClickListener(null);
        holder.ivAction1.setOnTouchListener(null);

        // ivDecrease_button / ivIncrease_button
        holder.ivDecrease_button.setOnTouchListener(null);
        holder.ivIncrease_button.setOnTouchListener(null);
        holder.ivDecrease_button.setFocusable(false);
        holder.ivIncrease_button.setFocusable(false);
        holder.ivDecrease_button.setEnabled(false);
        holder.ivIncrease_button.setEnabled(false);
        holder.ivDecrease_button.setVisibility(android.widget.ImageButton.GONE);
        holder.ivIncrease_button.setVisibility(android.widget.ImageButton.GONE);

        // Select the current device item
        if (!(device instanceof DeviceDescriptor)) {
            // A device that is not a DeviceDescriptor cannot be cast for actions, so the row
            // offers no edit, selection, chevron or intensity controls.
            holder.ivEdit_button.setOnClickListener(null);
            holder.ivEdit_button.setVisibility(android.widget.ImageView.INVISIBLE);
            holder.ivAction1.setVisibility(android.widget.ImageView.INVISIBLE);
            holder.ibBackground.setVisibility(android.widget.ImageView.GONE);
            holder.ibBackground.setOnClickListener(null);
            holder.device_container_intensite.setVisibility(android.widget.LinearLayout.GONE);
        } else if (editMode || sortMode) {
            // In edit or sort mode every interactive control is detached and disabled. Only
            // ivAction1 stays visible, still showing the chevron set above.
            holder.ibImageButton.setOnTouchListener(null);
            holder.ibImageButton.setOnClickListener(null);
            holder.ibImageButton.setFocusable(false);
            holder.ibImageButton.setVisibility(android.widget.ImageButton.GONE);
            holder.seekbar.setOnSeekBarChangeListener(null);
            holder.seekbar.setFocusable(false);
            holder.seekbar.setEnabled(false);
            holder.ivDecrease_button.setOnTouchListener(null);
            holder.ivIncrease_button.setOnTouchListener(null);
            holder.ivDecrease_button.setFocusable(false);
            holder.ivIncrease_button.setFocusable(false);
            holder.ivEdit_button.setOnClickListener(null);
            holder.ivEdit_button.setFocusable(false);
            holder.ivEdit_button.setVisibility(android.widget.ImageView.INVISIBLE);
            holder.ivAction1.setVisibility(android.widget.ImageView.VISIBLE);
            holder.ibBackground.setVisibility(android.widget.ImageView.GONE);
            holder.ibBackground.setOnClickListener(null);
        } else {
            // On select - on click on background
            if (isLargeAndLandscapeScreen) {
                // On large landscape screens, a transparent background button covers the row. A
                // click marks the row as checked in the adapter, then shows its detail view
                // through onItemSelect.
                holder.ibBackground.setVisibility(android.widget.ImageView.VISIBLE);
                holder.ibBackground.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                holder.ibBackground.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no adapter the row is not marked as checked, but the detail view is
                        // still shown.
                        if (holder.adapter != null)
                            holder.adapter.setCheckedItemPosition(position);
                        onItemSelect();
                    }
                });
            } else {
                holder.ibBackground.setOnClickListener(null);
                holder.ibBackground.setVisibility(android.widget.ImageView.GONE);
            }

            // Select the current device item
            if (!actionPermHolder.actionToggleEnabled && !actionPermHolder.actionOnEnabled && !actionPermHolder.actionOffEnabled) {
                // The icon button is live only when toggle, on or off is permitted, and its click
                // goes to onItemClick.
                holder.ibImageButton.setOnTouchListener(null);
                holder.ibImageButton.setOnClickListener(null);
                holder.ibImageButton.setFocusable(false);
                holder.ibImageButton.setVisibility(android.widget.ImageButton.GONE);
            } else {
                holder.ibImageButton.setVisibility(android.widget.ImageButton.VISIBLE);
                holder.ibImageButton.setFocusable(true);
                // The touch listener is cleared so that only the click listener reacts to this
                // button.
                holder.ibImageButton.setOnTouchListener(null);
                holder.ibImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick();
                    }
                });
            }

            if (!isLargeAndLandscapeScreen &&
                    (actionPermHolder.actionDimmerREnabled || actionPermHolder.actionDimmerGEnabled || actionPermHolder.actionDimmerBEnabled)) {
                // While the user drags, the listener only updates the percentage text. Sending
                // happens later in onStopTrackingTouch, once the finger lifts.
                holder.seekbar.setEnabled(true);
                holder.seekbar.setFocusable(true);
                holder.seekbar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            // The fromUser check keeps setProgress calls made elsewhere from
                            // rewriting the text through this listener.
                            holder.valeur.setText(seekBar.getProgress() + "%");
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
                        holder.valeur.setText(seekBar.getProgress() + "%");
                    }

                    @Override
                    public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
                        // The qualified call is required. The anonymous listener declares its own
                        // onStopTrackingTouch(SeekBar), and Java name lookup would stop at that
                        // inner method instead of reaching the no-argument method of the
                        // controller.
                        LEDListItemController.this.onStopTrackingTouch();
                    }
                });
                // ivAction2 becomes the minus icon and ivAction1 the plus icon. Both have their
                // click listeners cleared and use this controller's onTouch, so press-and-hold
                // drives the stepping.
                holder.ivAction2.setVisibility(android.widget.ImageView.VISIBLE);
                holder.ivAction2.setImageResource(R.drawable.ic_remove_white_24dp);
                holder.ivAction2.setOnClickListener(null);
                holder.ivAction2.setOnTouchListener(this);
                holder.ivAction1.setVisibility(android.widget.ImageView.VISIBLE);
                holder.ivAction1.setImageResource(R.drawable.ic_add_white_24dp);
                holder.ivAction1.setOnClickListener(null);
                holder.ivAction1.setOnTouchListener(this);
            } else {
                // Without dimmer permission, or on large landscape screens, the seek bar is left
                // inert.
                holder.seekbar.setOnSeekBarChangeListener(null);
                holder.seekbar.setFocusable(false);
                holder.seekbar.setEnabled(false);
                holder.ivDecrease_button.setOnTouchListener(null);
                holder.ivIncrease_button.setOnTouchListener(null);
                holder.ivDecrease_button.setFocusable(false);
                holder.ivIncrease_button.setFocusable(false);
            }


            // ivEdit_button
            if (!isLargeAndLandscapeScreen &&
                    (actionPermHolder.actionDimmerREnabled || actionPermHolder.actionDimmerGEnabled || actionPermHolder.actionDimmerBEnabled
                            || actionPermHolder.actionDimmerEnabled
                            || actionPermHolder.actionValueRGBEnabled || actionPermHolder.actionValueREnabled || actionPermHolder.actionValueGEnabled || actionPermHolder.actionValueBEnabled
                            || actionPermHolder.actionValueCWEnabled || actionPermHolder.actionValueWWEnabled)) {
                // The edit button appears on non-large-landscape screens when any dimmer, dimming
                // or colour value action is permitted. ivAction1 is kept visible with whichever
                // icon it was given above.
                holder.ivAction1.setVisibility(android.widget.ImageView.VISIBLE);
                holder.ivEdit_button.setVisibility(android.widget.ImageView.VISIBLE);
                holder.ivEdit_button.setFocusable(true);
                // The click sets the action bar subtitle, then swaps LEDDetailsFragment into the
                // dashboard content frame.
                holder.ivEdit_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Check current device
                        if (device != null && device instanceof DeviceDescriptor) {
                            // Display the preference fragment for current device
                            final FragmentManager fragmentManager = activity.getSupportFragmentManager();
                            if (fragmentManager != null) {
                                // Edit the subtitle of action bar
                                if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
                                    // The subtitle prefers the non-empty stored display name and
                                    // otherwise uses the device label.
                                    activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(stockedDevice.getDisplayName()));
                                } else {
                                    activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(device.getLabel()));
                                }

                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                // The four animations apply in order to enter, exit, back-stack
                                // pop enter and back-stack pop exit.
                                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                                // Add fragment to the animation
                                transaction.replace(R.id.dashboard_content_frame, LEDDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device));
                                // Adding to the back stack lets Back return to the list instead of
                                // leaving the screen.
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                        }
                    }
                });
            } else {
                // Without edit access the edit slot stays INVISIBLE, so the row layout keeps its
                // space.
                holder.ivEdit_button.setOnClickListener(null);
                holder.ivEdit_button.setFocusable(false);
                holder.ivEdit_button.setVisibility(android.widget.ImageView.INVISIBLE);
                // ivAction1 keeps its chevron on large landscape screens and is removed from the
                // layout otherwise.
                holder.ivAction1.setVisibility(isLargeAndLandscapeScreen ? android.widget.ImageView.VISIBLE : android.widget.ImageView.GONE);
            }
        }
    }

    /**
     * Touch on the increase / decrease buttons
     * @param view
     * @param event
     * @return
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The minus icon and ivDecrease_button share this path. ACTION_DOWN takes one step at
        // once, then posts updateDecrement to repeat after 200 ms. At progress 0 nothing happens
        // on press.
        if (view.equals(holder.ivAction2) || view.equals(holder.ivDecrease_button)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (holder.seekbar.getProgress() > 0) {
                        // Callback
                        if (actionStartListener != null) {
                            actionStartListener.onActionStartListener();
                        }
                        // Example: from 50 a press shows 49 immediately, then 48 after 200 ms, and
                        // so on for as long as the press lasts.
                        holder.seekbar.setProgress(holder.seekbar.getProgress() - 1);
                        holder.valeur.setText(holder.seekbar.getProgress() + "%");
                        // The touched flag is what keeps the runnable re-posting itself.
                        // onStopTrackingTouch clears it.
                        touched = true;
                        stepAction = 1;
                        incrementationHandler.postDelayed(updateDecrement, INCREMENT_DELAY_IN_MS);
                    }
                    break;
                // Release or cancel always goes to onStopTrackingTouch, even when the press took
                // no step, so the current value is scheduled for sending.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onStopTrackingTouch();
                    break;
            }
        }
        // This is a separate if rather than an else, so a view matching neither branch is simply
        // ignored.
        if (view.equals(holder.ivAction1) || view.equals(holder.ivIncrease_button)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The upper bound of 100 matches the setMax(100) applied in refreshView.
                    if (holder.seekbar.getProgress() < 100) {
                        // Callback
                        if (actionStartListener != null) {
                            actionStartListener.onActionStartListener();
                        }
                        holder.seekbar.setProgress(holder.seekbar.getProgress() + 1);
                        holder.valeur.setText(holder.seekbar.getProgress() + "%");
                        touched = true;
                        stepAction = 1;
                        incrementationHandler.postDelayed(updateIncrement, INCREMENT_DELAY_IN_MS);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onStopTrackingTouch();
                    break;

                default:
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still runs
        // after this.
        return false;
    }

    /**
     * On item click
     * Toggle action or On click on device icon
     */
    @Override
    public synchronized void onItemClick() {
        // In edit or sort mode a tap never switches the light.
        if (editMode || sortMode) {
            return;
        }

        // Returns when none of toggle, on or off is permitted, or when there is no device.
        if ((actionPermHolder.actionToggleEnabled || actionPermHolder.actionOnEnabled || actionPermHolder.actionOffEnabled) == false || device == null) {
            return;
        }

        // Get LED state
        DeviceStateEnum ledState = DeviceStateEnum.LED;

        // Toggle action / Update information
        String actionName = null;

        // The local LED state is flipped before the action is sent, so refreshView shows the new
        // state at once. OFF is used when permitted, otherwise TOGGLE; for example, isOn true with
        // only toggle permitted sends TOGGLE.
        if (isOn) {
            actionName = (actionPermHolder.actionOffEnabled) ? DeviceActionEnum.OFF.toString() : DeviceActionEnum.TOGGLE.toString();
            activity.getString(R.string.execute_off);
            ((DeviceDescriptor) device).setState(ledState.toString(), "false");
        } else {
            // When the light is off, ON is used if permitted, otherwise TOGGLE, and the local
            // state becomes "true".
            actionName = (actionPermHolder.actionOnEnabled) ? DeviceActionEnum.ON.toString() : DeviceActionEnum.TOGGLE.toString();
            activity.getString(R.string.execute_on);
            ((DeviceDescriptor) device).setState(ledState.toString(), "true");
        }

        // Refresh view
        refreshView();

        if (actionName != null) {
            // The switch action goes to the LEDRGB_SW property with no argument list.
            executeAction((DeviceDescriptor) device, DevicePropertyEnum.LEDRGB_SW.toString(), actionName, 0, null);
        }
    }

    /**
     * Increment runnable
     */
    private Runnable updateIncrement = new Runnable() {
        @Override
        public void run() {
            // Cancelling the pending send means a value scheduled by an earlier release is dropped
            // once a new hold repeats. The loop stops at 100 or once touched is false; from 97,
            // for example, it shows 98, 99 and 100 and then stops posting.
            if (incrementationTimer != null) {
                incrementationTimer.cancel();
            }
            if (incrementationTimerTask != null) {
                incrementationTimerTask.cancel();
            }
            if (touched) {
                if (holder.seekbar.getProgress() < 100) {
                    holder.seekbar.setProgress(holder.seekbar.getProgress() + 1);
                    holder.valeur.setText(holder.seekbar.getProgress() + "%");
                    // Re-schedule
                    incrementationHandler.postDelayed(this, INCREMENT_DELAY_IN_MS);
                }
            }
        }
    };

    /**
     * Decrement runnable
     */
    private Runnable updateDecrement = new Runnable() {
        @Override
        public void run() {
            // Mirrors updateIncrement, counting down and stopping at 0.
            if (incrementationTimer != null) {
                incrementationTimer.cancel();
            }
            if (incrementationTimerTask != null) {
                incrementationTimerTask.cancel();
            }
            if (touched) {
                if (holder.seekbar.getProgress() > 0) {
                    holder.seekbar.setProgress(holder.seekbar.getProgress() - 1);
                    holder.valeur.setText(holder.seekbar.getProgress() + "%");
                    // Re-schedule
                    incrementationHandler.postDelayed(this, INCREMENT_DELAY_IN_MS);
                }
            }
        }
    };

    /**
     * On Stop Tracking Touch
     */
    public synchronized void onStopTrackingTouch() {
        // Without a device, the method returns before any value is scheduled.
        if (device == null) {
            return;
        }
        touched = false;

        // Removing both runnables stops any repeat stepping still queued on the handler.
        if (incrementationHandler != null) {
            incrementationHandler.removeCallbacks(updateIncrement);
            incrementationHandler.removeCallbacks(updateDecrement);
        }

        // Each release cancels the previous pending send, so quick successive releases send only
        // the last value.
        if (incrementationTimer != null) {
            incrementationTimer.cancel();
        }
        if (incrementationTimerTask != null) {
            incrementationTimerTask.cancel();
        }

        // The progress is captured at release into a final local so the timer task can use it on
        // its own thread.
        final int progress = holder.seekbar.getProgress();
        // A fresh Timer is made for each release, and each Timer runs its own background thread.
        final Timer timer = new Timer();
        incrementationTimer = timer;
        incrementationTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Cancelling the timer from inside its only task lets its thread end once this run
                // finishes.
                timer.cancel();

                // Runs on the Timer thread one second after release. It sends the seek bar value
                // read at release, so the value sent is the one shown then.
                if (actionPermHolder.actionDimmerREnabled) {
                    // Override the device state
                    ((DeviceDescriptor) device).setState(DeviceStateEnum.DIMMING_LED_RED.toString(), Integer.toString(progress));

                    // Argument on one line here
                    final String argListValueRed = "<Args><Arg><name>" + PropertyValueEnum.PERCENTAGE.toString() + "</name><value>" + Integer.toString(progress) + "</value></Arg></Args>";

                    // Argument
                    executeAction((DeviceDescriptor) device, DevicePropertyEnum.LEDRGB_VA_R.toString(), DeviceActionEnum.VALUE.toString(), 0, argListValueRed);
                }

                // Every permitted channel gets the same percentage. For example, progress 40 with
                // red and blue permitted sends two VALUE actions of 40, while green keeps its own
                // dimming.
                if (actionPermHolder.actionDimmerGEnabled) {
                    // Override the device state
                    ((DeviceDescriptor) device).setState(DeviceStateEnum.DIMMING_LED_GREEN.toString(), Integer.toString(progress));

                    // Argument on one line here
                    final String argListValueGreen = "<Args><Arg><name>" + PropertyValueEnum.PERCENTAGE.toString() + "</name><value>" + Integer.toString(progress) + "</value></Arg></Args>";

                    // Argument
                    executeAction((DeviceDescriptor) device, DevicePropertyEnum.LEDRGB_VA_G.toString(), DeviceActionEnum.VALUE.toString(), 0, argListValueGreen);
                }

                // The state is written before executeAction, so the next refreshView averages the
                // new dimming values.
                if (actionPermHolder.actionDimmerBEnabled) {
                    // Override the device state
                    ((DeviceDescriptor) device).setState(DeviceStateEnum.DIMMING_LED_BLUE.toString(), Integer.toString(progress));

                    // Argument on one line here
                    final String argListValueBlue = "<Args><Arg><name>" + PropertyValueEnum.PERCENTAGE.toString() + "</name><value>" + Integer.toString(progress) + "</value></Arg></Args>";

                    // Argument
                    executeAction((DeviceDescriptor) device, DevicePropertyEnum.LEDRGB_VA_B.toString(), DeviceActionEnum.VALUE.toString(), 0, argListValueBlue);
                }
            }
        };
        // The send runs 1000 ms after release, unless a later press or release cancels it first.
        incrementationTimer.schedule(incrementationTimerTask, 1000);
    }

    /**
     * On item select on tablet for landscape
     */
    @Override
    public synchronized void onItemSelect() {

        // Check current device
        if (device == null || !(device instanceof DeviceDescriptor)) {
            // Only a DeviceDescriptor can back the generic detail view.
            return;
        }

        // Display the details view for current device
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);
        // When no fragment occupies the dashboard content frame, nothing is shown.
        if (fragment != null) {
            // The container is the group given to the constructor, or else rlDeviceDetail inside
            // the fragment's view. Any exception, such as a null fragment view, is printed and
            // swallowed.
            try {
                // GenericDeviceDetailsView
                ViewGroup detailViewGroup = (this.detailViewGroup != null) ? this.detailViewGroup : (ViewGroup)(fragment.getView().findViewById(R.id.rlDeviceDetail));

                // GenericDeviceDetailsView
                if (detailView == null) {
                    // The detail view is created once per controller and reused. It gets its own
                    // new permission holder and state holder rather than this row's
                    // actionPermHolder.
                    detailView = new GenericDeviceDetailsView<>(stockedDevice, (DeviceDescriptor)device, activity, new LEDActionPermHolder(), new LightingStateHolder(), new LightingLedDetailsViewHolderImpl());
                    // New device details view
                    detailView.setOnDeviceChangedListener(new BaseDetailView.OnDeviceChangedListener() {
                        @Override
                        public void onDeviceChangedListener() {
                            // runOnUiThread makes refreshView run on the UI thread, whichever
                            // thread reports the device change.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshView();
                                }
                            });
                        }
                    });
                } else {
                    // An existing detail view is refreshed instead of rebuilt.
                    detailView.refreshView();
                }
                // Create layoutparams
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // Add view to root
                detailViewGroup.removeAllViews();
                // removeAllViews runs first and also detaches this same view from an earlier
                // selection in this group, since addView throws when the child already has a
                // parent.
                detailViewGroup.addView(detailView, lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
