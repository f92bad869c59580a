/*
 * Binds one list row's view holder to a device, filling in the name, an ON/OFF value, the category
 * icon and which row controls are shown and what they do. The constructor and update both copy the
 * edit, sort and room flags from the holder, then call authorizationManagement, refreshView and
 * refreshViewAction in that order. On large landscape screens a row tap records the checked
 * position and places a VarunaDetailView in a side container. Otherwise the edit button pushes a
 * VarunaDetailsFragment onto the back stack. The detail view's change listener feeds back into
 * refreshView on the UI thread.
 */
package com.belritix.smartlib.business.ui.protection.varuna;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.zone.ContentZoneListingAdapter;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.business.ui.BaseListItemController;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.enumerations.DeviceDisplayCategory;

import core.LocaleManager;

import holders.ActionPermHolder;

import model.device.DeviceTypeEnum;
import model.device.IDeviceLightDescriptor;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

public class VarunaListItemController extends BaseListItemController {

    /**
     * Holder that every UI write targets; it is replaced on each update because recycled rows bind
     * a different holder.
     */
    private ContentZoneListingAdapter.ViewHolderOnOff holder;
    /**
     * Result of the state-group scan in refreshView; it keeps its old value when the device has no
     * state group, so update resets it to stop a recycled row showing the previous device as ON.
     */
    private boolean isPlugged = false;

    public VarunaListItemController(int position, AppCompatActivity activity, ViewGroup detailViewGroup, StockedDevice stockedDevice, IDeviceLightDescriptor device, ContentZoneListingAdapter.ViewHolderOnOff holder, boolean isLargeAndLandscapeScreen) {
        super(position, activity, detailViewGroup, stockedDevice, device, isLargeAndLandscapeScreen);
        this.holder = holder;
        // refreshViewAction reads editMode and sortMode, so these are copied from the holder
        // before the refresh calls.
        this.editMode = holder.editMode;
        this.sortMode = holder.sortMode;
        this.displayRoom = holder.displayRoom;
        authorizationManagement();
        refreshView();
        refreshViewAction();
    }

    public void update(int position, StockedDevice stockedDevice, IDeviceLightDescriptor device, ContentZoneListingAdapter.ViewHolderOnOff holder) {
        super.update(position, stockedDevice, device);
        // Cleared before refreshView so a device without a STATE_GROUP state shows OFF instead of
        // the value left from the previous binding.
        this.isPlugged = false;
        this.holder = holder;
        this.editMode = holder.editMode;
        this.sortMode = holder.sortMode;
        this.displayRoom = holder.displayRoom;
        authorizationManagement();
        refreshView();
        refreshViewAction();
    }

    @Override
    public void refreshView() {
        // Category fallback chain: the stored display-category string parsed to the enum, else the
        // default for the device's class id, else the default for the stored device type string;
        // each step runs only while the category is still null.
        DeviceDisplayCategory deviceDisplayCategory = null;
        if (stockedDevice != null) {
            deviceDisplayCategory = Global.getEnumFromString(DeviceDisplayCategory.class, stockedDevice.getDisplayCategoryType());
        }
        if (deviceDisplayCategory == null && device != null) {
            deviceDisplayCategory = DeviceDisplayCategory.getDefaultCategory(device.getDevc_clsid());
        }
        if (deviceDisplayCategory == null && stockedDevice != null) {
            deviceDisplayCategory = DeviceDisplayCategory.getDefaultCategory(Global.getEnumFromString(DeviceTypeEnum.class, stockedDevice.getDeviceType()));
        }
        // When displayRoom is set and the device has a room label such as Kitchen, the suffix
        // becomes " - Kitchen" and is appended to whichever name is chosen below.
        String roomSuffix = "";
        if (this.displayRoom) {
            if (device != null && device.getRoom_label() != null) {
                roomSuffix = " - " + device.getRoom_label();
            }
        }
        // Name priority is a non-empty stored display name, then the device label, then the server
        // name; with both objects null the name text is left as it was.
        if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
            holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getDisplayName(), activity) + roomSuffix);
        } else if (device != null) {
            holder.name.setText(LocaleManager.getLocalizedString(device.getLabel(), activity) + roomSuffix);
        } else if (stockedDevice != null) {
            holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getServerName(), activity) + roomSuffix);
        }

        if (device != null) {
            IStateDescriptor iStateDescriptor = device.getState(DeviceStateEnum.STATE_GROUP.toString());
            /*Branché si l'un des index du groupe d'état est vrai*/
            if (iStateDescriptor != null && iStateDescriptor.getIndexes() != null) {
                // The device counts as plugged when any index of the state group holds a value
                // that Boolean.parseBoolean reads as true, ignoring case; with values "false" then
                // "TRUE" the loop sets true at the second index and stops.
                isPlugged = false;
                for (Integer index : iStateDescriptor.getIndexes()) {
                    if (iStateDescriptor.getValue(index) != null) {
                        if (Boolean.parseBoolean(iStateDescriptor.getValue(index).getValue())) {
                            isPlugged = true;
                            break;
                        }
                    }
                }
            }
        }

        // No device clears the value text; otherwise the ON or OFF string is shown in upper case.
        if (device == null) {
            holder.valeur.setText(null);
        } else {
            holder.valeur.setText((isPlugged ? activity.getString(R.string.devices_on) : activity.getString(R.string.devices_off)).toUpperCase());
        }

        DeviceDisplayCategory.setImageViewContent(holder.image, deviceDisplayCategory);

        if (detailView != null) {
            detailView.refreshView((DeviceDescriptor) this.device);
        }
        /*Gestion de l'affichage de l'icone d'alarme*/
        holder.ivAlarme.setVisibility(View.GONE);
    }

    @Override
    public void refreshViewAction() {
        // This button is never used by this row type, so its listeners are dropped and it is
        // hidden on every refresh of a recycled holder.
        holder.ibImageButton.setOnTouchListener(null);
        holder.ibImageButton.setOnClickListener(null);
        holder.ibImageButton.setVisibility(View.GONE);

        // Only DeviceDescriptor devices get row actions; any other descriptor shows no edit button
        // and no tappable background.
        if (!(device instanceof DeviceDescriptor)) {
            holder.ivEdit_button.setOnClickListener(null);
            holder.ivEdit_button.setVisibility(View.INVISIBLE);
            holder.ivAction1.setVisibility(View.INVISIBLE);
            holder.ibBackground.setVisibility(View.GONE);
            holder.ibBackground.setOnClickListener(null);
        } else {
            // In edit or sort mode the row takes no taps, so both click targets are cleared.
            if (editMode || sortMode) {
                holder.ivEdit_button.setOnClickListener(null);
                holder.ivEdit_button.setVisibility(View.INVISIBLE);
                holder.ivAction1.setVisibility(View.VISIBLE);
                holder.ibBackground.setVisibility(View.GONE);
                holder.ibBackground.setOnClickListener(null);
            } else {
                // On large landscape screens a transparent background over the row takes the tap,
                // marks this position as checked in the adapter, then shows the detail panel
                // through onItemSelect.
                if (isLargeAndLandscapeScreen) {
                    holder.ibBackground.setVisibility(View.VISIBLE);
                    holder.ibBackground.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                    holder.ibBackground.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (holder.adapter != null) {
                                holder.adapter.setCheckedItemPosition(position);
                            }
                            onItemSelect();
                        }
                    });

                    holder.ivEdit_button.setOnClickListener(null);
                    holder.ivEdit_button.setFocusable(false);
                    holder.ivEdit_button.setVisibility(View.INVISIBLE);
                    holder.ivAction1.setVisibility(View.VISIBLE);
                } else {
                    // On other screens the background is removed and the edit button opens the
                    // full-screen details fragment.
                    holder.ibBackground.setOnClickListener(null);
                    holder.ibBackground.setVisibility(View.GONE);

                    holder.ivAction1.setVisibility(View.VISIBLE);
                    holder.ivEdit_button.setVisibility(View.VISIBLE);
                    holder.ivEdit_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (device != null && device instanceof DeviceDescriptor) {
                                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                                if (fragmentManager != null) {
                                    // The action bar subtitle uses the same priority as the row
                                    // name: a non-empty display name first, else the device label.
                                    if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
                                        activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(stockedDevice.getDisplayName()));
                                    } else {
                                        activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(device.getLabel()));
                                    }

                                    FragmentTransaction ft = fragmentManager.beginTransaction();
                                    ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                                    ft.replace(R.id.dashboard_content_frame, VarunaDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device));
                                    // Adding the replacement to the back stack lets the back key
                                    // bring the list fragment back with the reverse animations.
                                    ft.addToBackStack(null);
                                    ft.commit();
                                }
                            }

                        }
                    });
                }
            }

        }

    }

    /**
     * Fills the side panel with this device's detail view; it does nothing for
     * non-DeviceDescriptor devices or when the dashboard frame holds no fragment.
     */
    @Override
    public synchronized void onItemSelect() {
        if (device == null || !(device instanceof DeviceDescriptor)) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.dashboard_content_frame);
        if (currentFragment != null) {
            try {
                ViewGroup detailContainer;
                // The container passed at construction is preferred; otherwise the rlDeviceDetail
                // view inside the current fragment is used.
                if (detailViewGroup != null) {
                    detailContainer = detailViewGroup;
                } else {
                    detailContainer = (ViewGroup) currentFragment.getView().findViewById(R.id.rlDeviceDetail);
                }
                // The detail view is built once per controller and reused, so later selections
                // only refresh it.
                if (detailView == null) {
                    detailView = new VarunaDetailView(stockedDevice, (DeviceDescriptor) device, activity);
                    detailView.setOnDeviceChangedListener(new BaseDetailView.OnDeviceChangedListener() {
                        @Override
                        public void onDeviceChangedListener() {
                            // Posting refreshView to the UI thread keeps the row update on that
                            // thread whatever thread reports the change.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshView();
                                }
                            });
                        }
                    });
                } else {
                    detailView.refreshView();
                }
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // Clearing first leaves this detail view as the container's only child, and
                // detaches it if it is already there, so addView does not reject a child that has
                // a parent.
                detailContainer.removeAllViews();
                detailContainer.addView(detailView, lp);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * This row type supplies no permission holder.
     */
    @Override
    protected ActionPermHolder getActionPermHolder() {
        return null;
    }
}
