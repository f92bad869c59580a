/*
 * Shows one dimmable light as a list row and turns the user's gestures on that row into device
 * commands. The constructor and update bind a view holder, then call authorizationManagement,
 * refreshView and refreshViewAction in that order. refreshView derives isOn, intensity and unit
 * from the device's LIGHT and POSITION_PERCENTAGE states and paints the row. refreshViewAction
 * shows and wires the controls according to edit or sort mode, screen layout and the permission
 * flags. Holding "+" or "-" steps the seekbar through Handler runnables, and releasing a button or
 * the seekbar ends in onStopTrackingTouch, which sends the value one second later from a Timer
 * thread; the touched flag keeps refreshView from overwriting the bar during a hold.
 */
package com.belritix.smartlib.business.ui.lighting;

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
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.enumerations.DeviceDisplayCategory;

import core.LocaleManager;

import holders.ActionPermHolder;
import holders.lighting.LightingStateHolder;
import holders.lighting.VARActionPermHolder;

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
 * Class VARLightListItemController implémente l'affichage des lumières on off dimmer.
 */
public class VARLightListItemController extends BaseListItemController implements View.OnTouchListener
{
    /**
     * Permission flags read by refreshViewAction and onItemClick to decide which controls appear
     * and which command is sent; getActionPermHolder hands this same instance to the base class.
     */
    VARActionPermHolder actionPermHolder = new VARActionPermHolder();
    /**
     * Row views this controller paints and wires; update replaces it with the holder it is given,
     * so every listener must be set again afterwards.
     */
    private ContentZoneListingAdapter.ViewHolderOnOffDimmer holder;

    /**
     * Suffix appended to every displayed percentage; it comes from the POSITION_PERCENTAGE value's
     * unit and is "" when that value or its unit is absent.
     */
    private String unit;

    /**
     * Created when the controller is built, so the step runnables run on that thread's looper,
     * every 200 ms during a hold.
     */
    private Handler incrementationHandler = new Handler();
    /**
     * Timer and task of the pending delayed send, kept so a later release or a step runnable can
     * cancel a send that has not run yet.
     */
    private Timer incrementationTimer;
    private TimerTask incrementationTimerTask;

    /**
     * True from a "+" or "-" press until onStopTrackingTouch; while true the step runnables keep
     * repeating and refreshView leaves the seekbar and value text as the gesture set them.
     */
    private boolean touched = false;
    /**
     * Step count of the current hold: set to 1 on press and raised before each runnable run picks
     * its step size.
     */
    private int stepAction = 0;

    /**
     * Derived state set by refreshView; intensity stays in 0..100 and is forced to 0 whenever isOn
     * is false.
     */
    private boolean isOn = false;
    private int intensity = 0;

    /**
     * Copies the modes from the holder, then sets permissions before the two refresh calls,
     * because refreshViewAction reads actionPermHolder.
     */
    public VARLightListItemController(int index, final AppCompatActivity context, ViewGroup detailViewGroup, StockedDevice new_stockedDevice, IDeviceLightDescriptor new_device, ContentZoneListingAdapter.ViewHolderOnOffDimmer holder_onOffDimmer, boolean isLargeAndLandscapeScreen)
    {
        super(index, context, detailViewGroup, new_stockedDevice, new_device, isLargeAndLandscapeScreen);
        this.holder = holder_onOffDimmer;
        this.editMode = holder_onOffDimmer.editMode;
        this.sortMode = holder_onOffDimmer.sortMode;
        this.displayRoom = holder_onOffDimmer.displayRoom;
        this.authorizationManagement();
        this.refreshView();
        this.refreshViewAction();
    }

    /**
     * Rebinds this controller to another device, position and holder, running the same permission
     * and refresh sequence as the constructor so no listener from the previous binding is kept.
     */
    public void update(int index, StockedDevice new_stockedDevice, IDeviceLightDescriptor new_device, ContentZoneListingAdapter.ViewHolderOnOffDimmer _holder)
    {
        super.update(index, new_stockedDevice, new_device);
        this.holder = _holder;
        this.editMode = holder.editMode;
        this.sortMode = holder.sortMode;
        this.displayRoom = holder.displayRoom;
        this.authorizationManagement();
        this.refreshView();
        this.refreshViewAction();
    }

    //region Overrided methods declared in BaseListItemController

    @Override
    protected ActionPermHolder getActionPermHolder()
    {
        return actionPermHolder;
    }

    @Override
    public void refreshView()
    {
        // The icon category is resolved in three tries: the category name stored on the stocked
        // device, then the default for the device's clsid, then the default for the stocked device
        // type; it may still be null.
        DeviceDisplayCategory coreDeviceDisplayCategory = (stockedDevice != null) ? Global.getEnumFromString(DeviceDisplayCategory.class, stockedDevice.getDisplayCategoryType()) : null;
        if (coreDeviceDisplayCategory == null && device != null)
        {
            coreDeviceDisplayCategory = DeviceDisplayCategory.getDefaultCategory(device.getDevc_clsid());
        }
        if (coreDeviceDisplayCategory == null && stockedDevice != null)
        {
            coreDeviceDisplayCategory = DeviceDisplayCategory.getDefaultCategory(Global.<DeviceTypeEnum>getEnumFromString(DeviceTypeEnum.class, stockedDevice.getDeviceType()));
        }
        // The room suffix is added only when displayRoom is set and a label exists, giving for
        // example a name followed by " - " and the room.
        String room = "";
        if (displayRoom && device != null && device.getRoom_label() != null)
        {
            room = " - " + device.getRoom_label();
        }

        // The row name prefers a non-empty stored display name, then the device label, then the
        // server name; with neither object present the text is left untouched.
        if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty())
        {
            holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getDisplayName(), activity) + room);
        }
        else if (device != null)
        {
            holder.name.setText(LocaleManager.getLocalizedString(device.getLabel(), activity) + room);
        }
        else if (stockedDevice != null)
        {
            holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getServerName(), activity) + room);
        }

        // Only the first value of each state is used below; a missing state or value leaves its
        // descriptor null.
        IStateDescriptor lightStateDesc = null;
        IStateDescriptor positionPercentageStateDesc = null;
        if (device != null)
        {
            lightStateDesc = device.getState(DeviceStateEnum.LIGHT.toString());
            positionPercentageStateDesc = device.getState(DeviceStateEnum.POSITION_PERCENTAGE.toString());
        }
        ValueDescriptor lightStateValue = (lightStateDesc != null && lightStateDesc.getValue(0) != null) ? lightStateDesc.getValue(0) : null;
        ValueDescriptor positionPercentageStateValue = (positionPercentageStateDesc != null && positionPercentageStateDesc.getValue(0) != null) ? positionPercentageStateDesc.getValue(0) : null;
        // parseBoolean gives true only for the text "true" in any case, so any other value reads
        // as off.
        isOn = (lightStateValue != null && Boolean.parseBoolean(lightStateValue.getValue()));
        // A decimal percentage is rounded, e.g. "40.4" gives 40.
        intensity = (positionPercentageStateValue != null) ? Math.round(Float.parseFloat(positionPercentageStateValue.getValue())) : 0;

        // With only a percentage known, the light counts as on when the rounded value is above
        // zero, e.g. "0.3" gives intensity 0 and off.
        if (lightStateValue == null && positionPercentageStateValue != null)
        {
            isOn = (intensity > 0);
        }
        // With only on/off known, the seekbar shows full or empty: on gives 100, off gives 0.
        if (lightStateValue != null && positionPercentageStateValue == null)
        {
            intensity = (isOn) ? 100 : 0;
        }
        // Off always displays 0 even if a position is reported, e.g. LIGHT "false" with
        // POSITION_PERCENTAGE "60" ends with intensity 0.
        if (!isOn)
        {
            intensity = 0;
        }
        unit = (positionPercentageStateValue != null && positionPercentageStateValue.getUnit() != null) ? positionPercentageStateValue.getUnit() : "";

        // Four display cases: no device, no usable state, on/off only, and percentage; the last is
        // skipped during a hold so the text the gesture wrote stays.
        if (device == null)
        {
            // Without a device the value text is cleared but kept visible, and the icon has no
            // on/off variant.
            holder.valeur.setText(null);
            holder.valeur.setVisibility(View.VISIBLE);
            DeviceDisplayCategory.setImageViewContent(holder.image, coreDeviceDisplayCategory);
        }
        else if (lightStateValue == null && positionPercentageStateValue == null)
        {
            // A device exposing neither state hides the value text entirely.
            holder.valeur.setVisibility(View.GONE);
            DeviceDisplayCategory.setImageViewContent(holder.image, coreDeviceDisplayCategory);
        }
        else if (positionPercentageStateValue == null)
        {
            holder.valeur.setVisibility(View.VISIBLE);
            // On/off-only lights show the localized on or off word in upper case, and the icon
            // variant is 1 for on and 0 for off.
            holder.valeur.setText(((isOn) ? activity.getString(R.string.devices_on) : activity.getString(R.string.devices_off)).toUpperCase());
            DeviceDisplayCategory.setImageViewContent(holder.image, coreDeviceDisplayCategory, isOn ? 1 : 0);
        }
        else if (!touched && !holder.seekbar.isPressed())
        {
            holder.valeur.setVisibility(View.VISIBLE);
            // Shows the rounded percentage followed by the unit, e.g. intensity 40 and unit "%"
            // give "40%".
            holder.valeur.setText(intensity + unit);
            DeviceDisplayCategory.setImageViewContent(holder.image, coreDeviceDisplayCategory, isOn ? 1 : 0);
        }
        // The seekbar is rewritten only when no hold or drag is under way; otherwise the base
        // class's action-ended listener, if set, is called instead.
        if (!touched && !holder.seekbar.isPressed())
        {
            holder.seekbar.setMax(100);
            holder.seekbar.setProgress(intensity);
        }
        else
        {
            if (actionEndedistener != null) { actionEndedistener.onActionEndedListener(); }
        }
        // An open detail view is kept in step with the row.
        if (detailView != null)
        {
            detailView.refreshView((DeviceDescriptor)device);
        }
    }

    @Override
    public void refreshViewAction()
    {
        // Every control is first put back to a default state (chevron in ivAction1, ivAction2
        // hidden, "+" and "-" buttons hidden and disabled) because the holder can carry listeners
        // from an earlier binding; the branches below then enable what applies.
        if (detailView != null)
        {
            detailView.refreshViewAction();
        }
        // On a large landscape screen the details open beside the list, so the row's intensity
        // container is hidden.
        holder.device_container_intensite.setVisibility(isLargeAndLandscapeScreen ? View.GONE: View.VISIBLE);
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

        // A device that is not a DeviceDescriptor, null included, gets every control hidden or
        // disabled, since the actions below need that type.
        if (!(device instanceof DeviceDescriptor))
        {
            holder.ivEdit_button.setOnClickListener(null);
            holder.ivEdit_button.setVisibility(View.INVISIBLE);
            holder.ivAction1.setVisibility(View.INVISIBLE);
            holder.ibBackground.setVisibility(View.GONE);
            holder.ibBackground.setOnClickListener(null);
            holder.device_container_intensite.setVisibility(View.GONE);
            holder.ibImageButton.setOnClickListener(null);
            holder.ibImageButton.setVisibility(View.GONE);
            holder.seekbar.setOnSeekBarChangeListener(null);
            holder.seekbar.setEnabled(false);
        }
        else if (!editMode && !sortMode)
        {
            // Edit button management
            if (isLargeAndLandscapeScreen)
            {
                // Large landscape: the whole row becomes a transparent click target that marks
                // this position checked in the adapter and shows the details in the side pane
                // through onItemSelect.
                holder.ivEdit_button.setOnClickListener(null);
                holder.ivEdit_button.setFocusable(false);
                holder.ibBackground.setVisibility(View.VISIBLE);
                holder.ibBackground.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                holder.ibBackground.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (holder.adapter != null)
                        {
                            holder.adapter.setCheckedItemPosition(position);
                        }
                        onItemSelect();
                    }
                });
            }
            else
            {
                // Other screens: the edit button opens the details as a full-screen fragment
                // instead.
                holder.ibBackground.setOnClickListener(null);
                holder.ibBackground.setVisibility(View.GONE);
                holder.ivEdit_button.setVisibility(View.VISIBLE);
                holder.ivEdit_button.setFocusable(true);
                holder.ivEdit_button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if(device != null && device instanceof DeviceDescriptor)
                        {
                            // Builds the detail fragment and sets the action bar subtitle by the
                            // same name priority as the row, without the room suffix.
                            Fragment deviceDetailsFragment = VARLightDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor)device);
                            FragmentManager fragmentManager = activity.getSupportFragmentManager();
                            if (fragmentManager != null && deviceDetailsFragment != null)
                            {
                                if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty())
                                {
                                    activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(stockedDevice.getDisplayName()));
                                }
                                else
                                {
                                    activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(device.getLabel()));
                                }
                                try
                                {
                                    // Replaces the main content frame with slide animations and
                                    // adds the change to the back stack so Back returns to the
                                    // list; commitAllowingStateLoss lets it commit even after
                                    // state is saved, and any failure is only printed.
                                    FragmentTransaction ft = fragmentManager.beginTransaction();
                                    ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                                    ft.replace(R.id.dashboard_content_frame, deviceDetailsFragment);
                                    ft.addToBackStack(null);
                                    ft.commitAllowingStateLoss();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }

            // On / Off button management
            if (actionPermHolder.actionToggleEnabled ||
                actionPermHolder.actionOnEnabled ||
                actionPermHolder.actionOffEnabled ||
                actionPermHolder.actionValueEnabled)
            {
                // The on/off button appears when any one of the four permissions is granted; a tap
                // goes to onItemClick.
                holder.ibImageButton.setVisibility(View.VISIBLE);
                holder.ibImageButton.setFocusable(true);
                holder.ibImageButton.setOnTouchListener(null);
                holder.ibImageButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onItemClick();
                    }
                });
            }
            else
            {
                holder.ibImageButton.setOnTouchListener(null);
                holder.ibImageButton.setOnClickListener(null);
                holder.ibImageButton.setFocusable(false);
                holder.ibImageButton.setVisibility(View.GONE);
            }

            // Seekbar management
            if (!actionPermHolder.actionValueEnabled || isLargeAndLandscapeScreen)
            {
                // The seekbar is inert without value permission or on a large landscape screen.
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
            else
            {
                holder.seekbar.setEnabled(true);
                holder.seekbar.setFocusable(true);
                // During a drag only the value text follows the thumb; the command is sent once,
                // on release, through onStopTrackingTouch.
                holder.seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        if (fromUser)
                        {
                            holder.valeur.setText(seekBar.getProgress() + unit);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {
                        holder.valeur.setText(seekBar.getProgress() + unit);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                        VARLightListItemController.this.onStopTrackingTouch();
                    }
                });

                // With value permission the two action icons become "-" and "+" and route their
                // touches to onTouch, replacing the chevron set during the reset.
                holder.ivAction2.setVisibility(View.VISIBLE);
                holder.ivAction2.setImageResource(R.drawable.ic_remove_white_24dp);
                holder.ivAction2.setOnClickListener(null);
                holder.ivAction2.setOnTouchListener(this);
                holder.ivAction1.setVisibility(View.VISIBLE);
                holder.ivAction1.setImageResource(R.drawable.ic_add_white_24dp);
                holder.ivAction1.setOnClickListener(null);
                holder.ivAction1.setOnTouchListener(this);

            }
        }
        else
        {
            // In edit or sort mode no control sends commands; only the chevron from the reset
            // stays visible.
            holder.ivEdit_button.setOnClickListener(null);
            holder.ivEdit_button.setFocusable(false);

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
        }
    }

    //endregion


    //region Code related to "-" and "+" buttons

    private Runnable updateIncrement = new Runnable()
    {
        // Increment step while "+" is held: each run raises stepAction, then picks the step.
        // Pressing at 42 gives 43, then every 200 ms 45 (round up to a multiple of 5), 50 (+5), 60
        // (round up to a multiple of 10), 70, 80 (+10) and 100 (+20, capped).
        public void run()
        {
            // A run cancels any pending delayed send, so a new hold within a second of a release
            // replaces that earlier send with the value sent at the next release.
            if (incrementationTimer != null) { incrementationTimer.cancel(); }
            if (incrementationTimerTask != null) { incrementationTimerTask.cancel(); }
            if (touched && holder.seekbar.getProgress() < 100)
            {
                stepAction++;
                if (stepAction > 6)
                {
                    holder.seekbar.setProgress(Math.min(100,holder.seekbar.getProgress()+20));
                }
                else if (stepAction > 4)
                {
                    holder.seekbar.setProgress(Math.min(100,holder.seekbar.getProgress()+10));
                }
                else if (stepAction > 3)
                {
                    holder.seekbar.setProgress(Math.min(100,holder.seekbar.getProgress()+10-(holder.seekbar.getProgress()%10)));
                }
                else if (stepAction > 2)
                {
                    holder.seekbar.setProgress(Math.min(100,holder.seekbar.getProgress()+5));
                }
                else if (stepAction > 1)
                {
                    holder.seekbar.setProgress(Math.min(100,holder.seekbar.getProgress()+5-(holder.seekbar.getProgress()%5)));
                }
                else
                {
                    holder.seekbar.setProgress(holder.seekbar.getProgress()+1);
                }
                holder.valeur.setText(holder.seekbar.getProgress() + unit);
                // The runnable reposts itself every 200 ms and stops once touched is false or the
                // bar reaches 100.
                incrementationHandler.postDelayed(this, 200);
            }
        }
    };

    private Runnable updateDecrement = new Runnable()
    {
        // Decrement step while "-" is held, mirroring the increment. Pressing at 44 gives 43, then
        // 40 (down to a multiple of 5), 35 (-5), 30 (down to a multiple of 10), 20, 10 (-10) and 0
        // (-20, floored at 0); a value already on a multiple drops by a full 5 or 10.
        public void run() 
        {
            if (incrementationTimer != null) { incrementationTimer.cancel(); }
            if (incrementationTimerTask != null) { incrementationTimerTask.cancel(); }
            // Nothing happens at 0 or after release, and the runnable then stops reposting.
            if (touched && holder.seekbar.getProgress() > 0)
            {
                stepAction++;
                if (stepAction > 6)
                {
                    holder.seekbar.setProgress(Math.max(0,holder.seekbar.getProgress()-20));
                }
                else if (stepAction > 4)
                {
                    holder.seekbar.setProgress(Math.max(0,holder.seekbar.getProgress()-10));
                }
                else if (stepAction > 3)
                {
                    if (holder.seekbar.getProgress()%10 == 0)
                    {
                        holder.seekbar.setProgress(Math.max(0,holder.seekbar.getProgress()-10));
                    }
                    else
                    {
                        holder.seekbar.setProgress(Math.max(0,holder.seekbar.getProgress()-(holder.seekbar.getProgress()%10)));
                    }
                }
                else if (stepAction > 2)
                {
                    holder.seekbar.setProgress(Math.max(0,holder.seekbar.getProgress()-5));
                }
                else if (stepAction > 1)
                {
                    if (holder.seekbar.getProgress()%5 == 0)
                    {
                        holder.seekbar.setProgress(Math.max(0,holder.seekbar.getProgress()-5));
                    }
                    else
                    {
                        holder.seekbar.setProgress(Math.max(0,holder.seekbar.getProgress()-(holder.seekbar.getProgress()%5)));
                    }
                }
                else
                {
                    holder.seekbar.setProgress(holder.seekbar.getProgress()-1);
                }
                holder.valeur.setText(holder.seekbar.getProgress() + unit);
                incrementationHandler.postDelayed(this, 200);
            }
        }
    };

    //endregion


    //region Overrided methods declared in View.OnTouchListener interface

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        //-
        if (v.equals(holder.ivAction2) || v.equals(holder.ivDecrease_button))
        {
            // A press moves the bar one step at once and queues the repeating runnable after 200
            // ms, but only when there is room to move; an up or cancel always calls
            // onStopTrackingTouch, so the current value is sent even after a press that did
            // nothing.
            switch (event.getAction())
            {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onStopTrackingTouch();
                    break;
                case MotionEvent.ACTION_DOWN:
                    if (holder.seekbar.getProgress() > 0)
                    {
                        if (actionStartListener != null) { actionStartListener.onActionStartListener(); }
                        holder.seekbar.setProgress(holder.seekbar.getProgress() - 1);
                        holder.valeur.setText(holder.seekbar.getProgress() + unit);

                        touched = true;
                        stepAction = 1;
                        incrementationHandler.postDelayed(updateDecrement, 200);
                    }
                    break;
            }
        }
        //+
        if (v.equals(holder.ivAction1) || v.equals(holder.ivIncrease_button))
        {
            // Same handling for "+", with the limit at 100 instead of 0.
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    if (holder.seekbar.getProgress() < 100)
                    {
                        if (actionStartListener != null) { actionStartListener.onActionStartListener(); }
                        holder.seekbar.setProgress(holder.seekbar.getProgress() + 1);
                        holder.valeur.setText(holder.seekbar.getProgress() + unit);

                        touched = true;
                        stepAction = 1;
                        incrementationHandler.postDelayed(updateIncrement, 200);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onStopTrackingTouch();
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the view's own press handling still
        // runs.
        return false;
    }

    //endregion


    //region Item events

    @Override
    public synchronized void onItemClick()
    {
        /*** On / Off ***/
        if (!editMode && !sortMode)
        {
            // Without a device a tap does nothing.
            if (device == null) { return; }
            // Every branch below writes the new LIGHT state locally before sending, so the
            // refreshView at the end shows the change at once.
            if (actionPermHolder.actionToggleEnabled ||
                actionPermHolder.actionOnEnabled ||
                actionPermHolder.actionOffEnabled ||
                actionPermHolder.actionValueEnabled)
            {
                // On éteint le device
                if (isOn)
                {
                    // Turning off: OFF is preferred over TOGGLE on the switch property; with only
                    // value permission a VALUE of 0 percent is sent on the position property
                    // instead.
                    if (actionPermHolder.actionToggleEnabled ||
                        actionPermHolder.actionOffEnabled ||
                        actionPermHolder.actionValueEnabled)
                    {
                        DeviceActionEnum action = actionPermHolder.actionOffEnabled ? DeviceActionEnum.OFF : DeviceActionEnum.TOGGLE;
                        String title = activity.getString(R.string.execute_off);
                        ((DeviceDescriptor) device).setState(DeviceStateEnum.LIGHT.toString(), "false");
                        if (actionPermHolder.actionToggleEnabled || actionPermHolder.actionOffEnabled)
                        {
                            executeAction((DeviceDescriptor) device, DevicePropertyEnum.DIMMER_SW.toString(), action.toString(), 0, null);
                        }
                        else
                        {
                            action = DeviceActionEnum.VALUE;
                            // The argument block names the PERCENTAGE parameter and carries 0 as
                            // its value.
                            executeAction((DeviceDescriptor) device, DevicePropertyEnum.DIMMER_VA_POS.toString(), action.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.PERCENTAGE.toString() + "</name><value>0</value></Arg></Args>");
                        }
                    }
                }
                // On allume le device
                else
                {
                    // Turning on: ON is preferred over TOGGLE; with only value permission a VALUE
                    // of 100 percent is sent.
                    if (actionPermHolder.actionToggleEnabled ||
                        actionPermHolder.actionOnEnabled ||
                        actionPermHolder.actionValueEnabled)
                    {
                        DeviceActionEnum action = actionPermHolder.actionOnEnabled ? DeviceActionEnum.ON : DeviceActionEnum.TOGGLE;
                        String title = activity.getString(R.string.execute_on);
                        ((DeviceDescriptor) device).setState(DeviceStateEnum.LIGHT.toString(), "true");
                        if (actionPermHolder.actionToggleEnabled || actionPermHolder.actionOnEnabled)
                        {
                            executeAction((DeviceDescriptor) device, DevicePropertyEnum.DIMMER_SW.toString(), action.toString(), 0, null);
                        }
                        else if (actionPermHolder.actionValueEnabled)
                        {
                            action = DeviceActionEnum.VALUE;
                            executeAction((DeviceDescriptor) device, DevicePropertyEnum.DIMMER_VA_POS.toString(), action.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.PERCENTAGE.toString() + "</name><value>100</value></Arg></Args>");
                        }
                    }
                }
                // Redraws the row from the locally written state.
                refreshView();
            }
        }
    }

    /**
     * Common end of a seekbar drag and a "+"/"-" hold: clears touched, stops the repeating
     * runnables, cancels any pending send, then schedules a single send of the current bar value
     * one second later. A release at 60 followed within that second by another hold cancels the
     * send of 60, and only the value at the next release goes out.
     */
    public synchronized void onStopTrackingTouch()
    {
        // With no device nothing is reset or sent.
        if (device == null)
        {
            return;
        }
        touched = false;

        if (incrementationHandler != null)
        {
            incrementationHandler.removeCallbacks(updateIncrement);
            incrementationHandler.removeCallbacks(updateDecrement);
        }
        if (incrementationTimer != null)
        {
            incrementationTimer.cancel();
        }
        if (incrementationTimerTask != null)
        {
            incrementationTimerTask.cancel();
        }

        // The value is captured now, so later bar movement does not change what this send carries.
        final int progress = holder.seekbar.getProgress();
        // Each release gets its own Timer; the field copy lets the runnables and the next release
        // cancel it.
        final Timer timer = new Timer();
        incrementationTimer = timer;
        incrementationTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                ((DeviceDescriptor)device).setState(DeviceStateEnum.POSITION_PERCENTAGE.toString(), Integer.toString(progress));
                // This runs on the Timer thread. The bar value is read at release, and the local
                // state is set to it before sending.
                executeAction((DeviceDescriptor) device, DevicePropertyEnum.DIMMER_VA_POS.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.PERCENTAGE.toString() + "</name><value>" + Integer.toString(progress) + "</value></Arg></Args>");
                // refreshView touches views, so it is posted to the UI thread.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        refreshView();
                    }
                });
                // Cancelling its own timer after the single run ends that timer's thread.
                timer.cancel();
            }
        };
        // One second of delay before the send.
        incrementationTimer.schedule(incrementationTimerTask,1000);
    }

    @Override
    public synchronized void onItemSelect()
    {
        // Shows the details in the side pane, which requires a fragment in the main content frame.
        if (device != null && device instanceof DeviceDescriptor)
        {
            Fragment deviceDetailsParentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);
            if (deviceDetailsParentFragment != null)
            {
                try
                {
                    // The target is the group passed to the constructor, or else the
                    // rlDeviceDetail view inside that fragment.
                    ViewGroup viewGroup = (this.detailViewGroup != null) ? this.detailViewGroup : (ViewGroup)deviceDetailsParentFragment.getView().findViewById(R.id.rlDeviceDetail);
                    if (detailView == null)
                    {
                        // The detail view is built once per controller and reused; when it reports
                        // a device change the row is redrawn on the UI thread.
                        detailView = new GenericDeviceDetailsView<>(stockedDevice, (DeviceDescriptor)device, activity, new VARActionPermHolder(), new LightingStateHolder(new DeviceStateEnum[]{DeviceStateEnum.LIGHT, DeviceStateEnum.POSITION_PERCENTAGE}), new VARLightDetailsViewHolder());
                        detailView.setOnDeviceChangedListener(new BaseDetailView.OnDeviceChangedListener()
                        {
                            @Override
                            public void onDeviceChangedListener()
                            {
                                activity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        refreshView();
                                    }
                                });
                            }
                        });
                    }
                    else
                    {
                        // An existing detail view is only refreshed.
                        detailView.refreshView();
                    }

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    // The pane is emptied and the detail view fills it completely; any failure
                    // here is printed and the pane is left as it was.
                    viewGroup.removeAllViews();
                    viewGroup.addView(detailView, lp);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    //endregion
}
