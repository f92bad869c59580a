/*
 * Binds one list row for a remote-control device and opens its detail view. It fills the row's
 * name, measured value and set-point from the device's states, and wires the row's click targets
 * according to edit/sort mode and screen layout. A tap shows the detail either inline, through
 * onItemSelect, or by pushing a details fragment. The constructor and update both take the modes
 * from the row holder, then call authorizationManagement, refreshView and refreshViewAction in
 * that order, so the holder must be assigned before the refreshes. The four cached temperature
 * strings carry over between refreshView runs and are reset whenever the row is rebound.
 */
package com.belritix.smartlib.business.ui.universal;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.zone.ContentZoneListingAdapter;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.business.ui.BaseListItemController;
import com.belritix.smartlib.model.StockedDevice;

import core.LocaleManager;

import holders.ActionPermHolder;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;

import model.device.IDeviceLightDescriptor;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

public class UniversalControlerListItemController extends BaseListItemController
{
    /**
     * Row views of the recycled list item; replaced on every update, and the click listeners read
     * this field when they fire, so they act on the current holder.
     */
    private ContentZoneListingAdapter.ViewHolderConsigne holder;

    /**
     * Integer text of the last parsed readings and their units; refreshView only overwrites them
     * when a matching state is found, so they must be reset when the row is rebound.
     */
    private String currentTemperature = null;
    private String currentConfortTemperature = null;
    private String currentTemperatureUnit = null;
    private String currentConfortTemperatureUnit = null;

    public UniversalControlerListItemController(int position, final AppCompatActivity activity, final ViewGroup detailViewGroup, StockedDevice stockedDevice, IDeviceLightDescriptor iDeviceLightDescriptor, ContentZoneListingAdapter.ViewHolderConsigne holder, boolean isLargeAndLandscapeScreen)
    {
        // The holder is stored before refreshView runs because refreshView writes straight into
        // its views.
        super(position, activity, detailViewGroup, stockedDevice, iDeviceLightDescriptor, isLargeAndLandscapeScreen);
        this.holder = holder;
        editMode = holder.editMode;
        sortMode = holder.sortMode;
        displayRoom = holder.displayRoom;
        authorizationManagement();
        this.refreshView();
        this.refreshViewAction();
    }

    public void update(int position, StockedDevice stockedDevice, IDeviceLightDescriptor iDeviceLightDescriptor, ContentZoneListingAdapter.ViewHolderConsigne holder)
    {
        // The base update runs first so that device and stockedDevice already point at the new
        // item when the row is redrawn below.
        this.update(position, stockedDevice, iDeviceLightDescriptor);
        this.holder = holder;
        // Without this reset a recycled row whose new device lacks a state would keep showing the
        // previous device's readings.
        currentTemperature = null;
        currentConfortTemperature = null;
        currentTemperatureUnit = null;
        currentConfortTemperatureUnit = null;
        editMode = holder.editMode;
        sortMode = holder.sortMode;
        displayRoom = holder.displayRoom;
        authorizationManagement();
        this.refreshView();
        this.refreshViewAction();
    }

    @Override
    public void refreshView()
    {
        // Optional suffix, for example a room label of "Kitchen" gives " - Kitchen" appended to
        // the name.
        String room = "";
        if(displayRoom && device != null && device.getRoom_label() != null)
        {
            room = (" - " + device.getRoom_label());
        }
        // Name priority: non-empty display name, then the device label, then the server name when
        // there is no device at all.
        if(stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty())
        {
            holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getDisplayName(), activity) + room);
        }
        else if(device != null)
        {
            holder.name.setText(LocaleManager.getLocalizedString(device.getLabel(), activity) + room);
        }
        else
        {
            holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getServerName(), activity) + room);
        }

        if(device != null && device.getStates()!=null)
        {
            // Each state with a first value feeds exactly one cache: STATE_CONTROL_CONS goes to
            // the set-point, any other state to the measured temperature, so with several such
            // states the last one iterated wins.
            for (Map.Entry<String, IStateDescriptor> entry : device.getStates().entrySet())
            {
                IStateDescriptor stateDescriptor = entry.getValue();
                if ((stateDescriptor.getState_clsid() != null) && (stateDescriptor.getValue(0) != null))
                {
                    if(stateDescriptor.getState_clsid() == DeviceStateEnum.STATE_CONTROL_CONS)
                    {
                        try
                        {
                            // The comma is swapped for a dot and written back into the state value
                            // itself, then parsed with US rules and truncated to an int: "21,7"
                            // becomes "21.7", parses to 21.7 and is shown as "21". Text with no
                            // leading number throws ParseException and clears the cache.
                            stateDescriptor.getValue(0).setValue(stateDescriptor.getValue(0).getValue().replace(',', '.'));
                            currentConfortTemperature = "" + (int)NumberFormat.getInstance(Locale.US).parse(stateDescriptor.getValue(0).getValue()).doubleValue();
                        }
                        catch (ParseException e)
                        {
                            currentConfortTemperature = null;
                        }
                        // The unit is taken even when parsing failed, but is only shown when a
                        // number exists.
                        currentConfortTemperatureUnit = stateDescriptor.getValue(0).getUnit();
                    }
                    else
                    {
                        try
                        {
                            stateDescriptor.getValue(0).setValue(stateDescriptor.getValue(0).getValue().replace(',', '.'));
                            currentTemperature = "" + (int)NumberFormat.getInstance(Locale.US).parse(stateDescriptor.getValue(0).getValue()).doubleValue();
                        }
                        catch (ParseException e)
                        {
                            currentTemperature = null;
                        }
                        currentTemperatureUnit = stateDescriptor.getValue(0).getUnit();
                    }
                }
            }
		}
        // With no device both value fields are emptied, whatever the caches hold.
        if (device == null)
        {
            holder.valeur.setText(null);
            holder.consigne.setText(null);
        }
		else
        {
            if(currentTemperature != null)
            {
                // Number and unit are joined with no space, for example "21" and "°C" give "21°C";
                // a null unit leaves just "21".
                holder.valeur.setText(currentTemperature + (currentTemperatureUnit != null ? currentTemperatureUnit : ""));
            }
            else
            {
                holder.valeur.setText(null);
            }
            if(currentConfortTemperature != null)
            {
                holder.consigne.setText(currentConfortTemperature + (currentConfortTemperatureUnit != null ? currentConfortTemperatureUnit : ""));
            }
            else
            {
                holder.consigne.setText(null);
            }
		}
        holder.image.setImageResource(R.drawable.icon_telecommande);
        // detailView only exists after onItemSelect, so this keeps an inline detail in step with
        // the row.
        if (detailView != null)
        {
            detailView.refreshView((DeviceDescriptor) device);
        }
    }

    @Override
    public void refreshViewAction()
    {
        // Items that are not a DeviceDescriptor get no click targets at all, since both the detail
        // view and the details fragment need one.
        if(!(device instanceof DeviceDescriptor))
        {
            holder.ivEdit_button.setOnClickListener(null);
            holder.ivEdit_button.setVisibility(View.INVISIBLE);
            holder.ivAction1.setVisibility(View.INVISIBLE);
            holder.ibBackground.setVisibility(View.GONE);
            holder.ibBackground.setOnClickListener(null);
        }
        else if((!editMode) && (!sortMode))
        {
            // Large landscape screens: a transparent background button covering the row selects it
            // and shows the detail inline, so the edit button is hidden and unfocusable.
            if (isLargeAndLandscapeScreen)
            {
                holder.ibBackground.setVisibility(View.VISIBLE);
                holder.ibBackground.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                holder.ibBackground.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if(holder.adapter != null)
                        {
                            // Marks this position as the checked item in the adapter before the
                            // detail is built.
                            holder.adapter.setCheckedItemPosition(position);
                        }
                        onItemSelect();
                    }
                });
                holder.ivEdit_button.setOnClickListener(null);
                holder.ivEdit_button.setFocusable(false);
                holder.ivEdit_button.setVisibility(View.INVISIBLE);
                holder.ivAction1.setVisibility(View.VISIBLE);
            }
            else
            {
                // Other screens: the background button is removed and the edit button opens the
                // full-screen details fragment instead.
                holder.ibBackground.setOnClickListener(null);
                holder.ibBackground.setVisibility(View.GONE);
                holder.ivAction1.setVisibility(View.VISIBLE);
                holder.ivEdit_button.setVisibility(View.VISIBLE);
                holder.ivEdit_button.setFocusable(true);
                holder.ivEdit_button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if((device != null) && (device instanceof DeviceDescriptor))
                        {
                            FragmentManager fm = activity.getSupportFragmentManager();
                            if (fm != null)
                            {
                                // The action bar subtitle follows the same name priority as the
                                // row: display name first, else the device label.
                                if(stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty())
                                    activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(stockedDevice.getDisplayName()));
                                else
                                    activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(device.getLabel()));
                                // Replaces the main content frame with slide animations and adds
                                // to the back stack, so Back returns to the list.
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                                ft.replace(R.id.dashboard_content_frame, UniversalControlDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor)device));
                                ft.addToBackStack(null);
                                ft.commit();
                            }
                        }
                    }
                });
            }
        }
        else
        {
            // In edit or sort mode the row takes no taps: both click targets lose their listeners
            // and the background button is removed.
            holder.ivEdit_button.setOnClickListener(null);
            holder.ivEdit_button.setFocusable(false);
            holder.ivEdit_button.setVisibility(View.INVISIBLE);
            holder.ivAction1.setVisibility(View.VISIBLE);
            holder.ibBackground.setVisibility(View.GONE);
            holder.ibBackground.setOnClickListener(null);
        }
    }

    /**
     * Shows the detail inline; it does nothing unless the device is a DeviceDescriptor and a
     * fragment currently occupies the content frame.
     */
    @Override
    public synchronized void onItemSelect()
    {
        if((device == null) || (!(device instanceof DeviceDescriptor)))
            return;

        Fragment fullscreenFragment = activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);
        if (fullscreenFragment != null)
        {
            try
            {
                ViewGroup layout_detail;
                // The container passed at construction wins; otherwise the rlDeviceDetail layout
                // inside the fragment in the content frame is used.
                if (detailViewGroup != null)
                {
                    layout_detail = detailViewGroup;
                }
				else
                {
                    View v = fullscreenFragment.getView();
                    layout_detail = (ViewGroup) v.findViewById(R.id.rlDeviceDetail);
                }
                // The detail view is built once and reused; its change listener redraws this row
                // through runOnUiThread, because refreshView touches views.
                if (detailView == null)
                {
                    detailView = new UniversalControlDetailView(stockedDevice, (DeviceDescriptor)device, activity);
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
                    detailView.refreshView();
                }

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // Clearing the container first leaves this detail view as its only child.
                layout_detail.removeAllViews();
                layout_detail.addView(detailView, params);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return null;
    }

    @Override
    protected boolean authorizationManagement() {
        return true;
    }
}
