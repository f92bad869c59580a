/*
 * Binds one hygrostat row of the zone listing to its device data and sets up what a tap on the row
 * does. The constructor and update both copy the row flags from the view holder, then run
 * authorizationManagement, refreshView and refreshViewAction in that order, so a recycled holder
 * is fully rebound. refreshView reads the humidity, setpoint, working and lock states into fields,
 * then writes the name, the values and the icon into the holder. refreshViewAction chooses one of
 * two ways to show details: a panel beside the list through onItemSelect, or a
 * HygrostatDetailsFragment pushed onto the back stack.
 */
package com.belritix.smartlib.business.ui.airtreatment;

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
import model.state.ValueDescriptor;

/**
 * Controller hygrometry regulation.
 */
public class HygrostatListItemController extends BaseListItemController {

    /** Specific holder to facilitate access and lisibily. */
    private ContentZoneListingAdapter.ViewHolderConsigne holder;

    /**
     * Hold the last values read in refreshView; they are not reset there, so a state missing from
     * the device leaves the previous value in place.
     */
    private boolean isOn = false;
    private boolean isLocked = false;
    private int setpoint = 0;
    private int humidity = 0;
    private String setpoint_unit = "";
    private String humidity_unit = "";

    /**
     * Constructor.
     * 
     * @param activity
     *            : current activity instance.
     * @param device
     *            : device descriptor.
     * @param holder
     *            : specific holder for this view. Facilitate access and
     *            lisibily.
     */
    public HygrostatListItemController(final int position,
                                       final AppCompatActivity activity, final ViewGroup detailViewGroup,
                                       final StockedDevice stockedDevice,
                                       final IDeviceLightDescriptor device, final ContentZoneListingAdapter.ViewHolderConsigne holder,
                                       boolean isLargeAndLandscapeScreen) {
        super(position, activity, detailViewGroup, stockedDevice, device, isLargeAndLandscapeScreen);

        // The holder must be assigned before the refresh calls, because they write into its views
        // and read the copied edit, sort and room flags.
        this.holder = holder;
        editMode = this.holder.editMode;
        sortMode = this.holder.sortMode;
        displayRoom = this.holder.displayRoom;

        this.authorizationManagement();
        this.refreshView();
        this.refreshViewAction();
    }

    /**
     * Rebinds this controller to a recycled row: the base update swaps position and device data
     * first, then the new holder and its flags are taken over and the constructor's three steps
     * are repeated.
     */
    public void update(int position,
                       StockedDevice stockedDevice, IDeviceLightDescriptor descriptor,
                       ContentZoneListingAdapter.ViewHolderConsigne holder) {
        this.update(position, stockedDevice, descriptor);
        this.holder = holder;
        editMode = this.holder.editMode;
        sortMode = this.holder.sortMode;
        displayRoom = this.holder.displayRoom;

        this.authorizationManagement();
        this.refreshView();
        this.refreshViewAction();
    }

    @Override
    public void refreshView() {
        // Recup DeviceDisplayCategory depuis le StockedDevice en premier, sinon depuis le device
        DeviceDisplayCategory deviceDisplayCategory = null;
        // The display category is found in up to three steps, each tried only while the result is
        // still null: the stored category name, the default for the device class id, then the
        // default for the stored device type name.
        if (stockedDevice != null) {
            deviceDisplayCategory = Global.getEnumFromString(DeviceDisplayCategory.class, stockedDevice.getDisplayCategoryType());
        }
        if (deviceDisplayCategory == null && device != null) {
            deviceDisplayCategory = DeviceDisplayCategory.getDefaultCategory(device.getDevc_clsid());
        }
        if (deviceDisplayCategory == null && stockedDevice != null) {
            deviceDisplayCategory = DeviceDisplayCategory.getDefaultCategory(Global.getEnumFromString(DeviceTypeEnum.class, stockedDevice.getDeviceType()));
        }
        // With displayRoom set and a room label of Kitchen, a device named Hygro is shown as
        // "Hygro - Kitchen".
        String roomLabel = "";
        if (displayRoom && device != null && device.getRoom_label() != null) {
            roomLabel = " - " + device.getRoom_label();
        }

        // A non-empty display name wins, then the device label, then the server name; with neither
        // object present the name text is left as it was.
        if (stockedDevice != null && stockedDevice.getDisplayName() != null
                && !stockedDevice.getDisplayName().isEmpty()) {
            holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getDisplayName(), activity) + roomLabel);
        } else if (device != null) {
            holder.name.setText(LocaleManager.getLocalizedString(device.getLabel(), activity) + roomLabel);
        } else if (stockedDevice != null) {
            holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getServerName(), activity) + roomLabel);
        }

        if (device != null) {
            // Each of the four states is read from its first value only; a state that is absent or
            // has no first value is skipped and its field keeps the old value.
            IStateDescriptor stateDesc = device.getState(DeviceStateEnum.VALUE.toString());
            if (stateDesc != null && stateDesc.getValue(0) != null) {
                ValueDescriptor valueDesc = stateDesc.getValue(0);

                // Double.parseDouble also accepts decimal values; a value like "45.5" is rounded
                // to the nearest whole number.
                humidity = valueDesc != null ? (int) Math.round(Double.parseDouble(valueDesc.getValue())) : 0;
                humidity_unit = valueDesc != null ? valueDesc.getUnit() : "";
            }

            stateDesc = device.getState(DeviceStateEnum.STATE_HYGROSTAT_CONSIGNE.toString());
            if (stateDesc != null && stateDesc.getValue(0) != null) {
                ValueDescriptor valueDesc = stateDesc.getValue(0);

                setpoint = valueDesc != null ? (int) Math.round(Double.parseDouble(valueDesc.getValue())) : 0;
                setpoint_unit = valueDesc != null ? valueDesc.getUnit() : "";
            }

            stateDesc = device.getState(DeviceStateEnum.STATE_HYGROSTAT_WORKING.toString());
            if (stateDesc != null && stateDesc.getValue(0) != null) {
                ValueDescriptor valueDesc = stateDesc.getValue(0);

                // Boolean.parseBoolean gives true only for the text "true" in any letter case, so
                // any other value, such as "1", shows the hygrostat as off.
                isOn = valueDesc != null && Boolean.parseBoolean(valueDesc.getValue());
            }

            stateDesc = device.getState(DeviceStateEnum.STATE_HYGROSTAT_LOCK.toString());
            if (stateDesc != null && stateDesc.getValue(0) != null) {
                ValueDescriptor valueDesc = stateDesc.getValue(0);

                isLocked = valueDesc != null && Boolean.parseBoolean(valueDesc.getValue());
            }

        }

        // Without a device both texts are cleared; otherwise number and unit are joined with no
        // space, so 45 and "%" give "45%".
        if (device == null) {
            holder.valeur.setText(null);
            holder.consigne.setText(null);
        } else {
            holder.valeur.setText(humidity + humidity_unit);
            holder.consigne.setText(setpoint + setpoint_unit);
        }

        // Icone
        DeviceDisplayCategory.setImageViewContent(holder.image, deviceDisplayCategory, isOn ? 1 : 0);
        // Met à jour la vue détail si elle existe
        if (detailView != null) {
            // The cast relies on detailView existing only after onItemSelect, which returns early
            // unless device is a DeviceDescriptor.
            detailView.refreshView((DeviceDescriptor) device);
        }
    }

    @Override
    public void refreshViewAction() {

        // Devices that are not DeviceDescriptor instances get no click handlers, since both detail
        // paths need that type.
        if (!(device instanceof DeviceDescriptor)) {
            holder.ivEdit_button.setOnClickListener(null);
            holder.ivEdit_button.setVisibility(View.INVISIBLE);
            holder.ivAction1.setVisibility(View.INVISIBLE);
            holder.ibBackground.setVisibility(View.GONE);
            holder.ibBackground.setOnClickListener(null);
        } else if (editMode || sortMode) {
            holder.ivEdit_button.setOnClickListener(null);
            holder.ivEdit_button.setFocusable(false);
            holder.ivEdit_button.setVisibility(View.INVISIBLE);
            holder.ivAction1.setVisibility(View.VISIBLE);
            holder.ibBackground.setVisibility(View.GONE);
            holder.ibBackground.setOnClickListener(null);
        } else {

            // On a large landscape screen a tap on the transparent background marks the row as
            // checked in the adapter and shows the detail beside the list instead of navigating.
            if (isLargeAndLandscapeScreen) {

                holder.ibBackground.setVisibility(View.VISIBLE);
                holder.ibBackground.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                holder.ibBackground.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (holder.adapter != null) {
                            holder.adapter.setCheckedItemPosition(position);
                        }
                        HygrostatListItemController.this.onItemSelect();
                    }

                });
                holder.ivEdit_button.setOnClickListener(null);
                holder.ivEdit_button.setFocusable(false);
                holder.ivEdit_button.setVisibility(View.INVISIBLE);
                holder.ivAction1.setVisibility(View.VISIBLE);

            } else {
                // On other screens only the edit button opens the detail, as a full-screen
                // fragment.
                holder.ibBackground.setOnClickListener(null);
                holder.ibBackground.setVisibility(View.GONE);
                holder.ivAction1.setVisibility(View.VISIBLE);
                holder.ivEdit_button.setVisibility(View.VISIBLE);

                holder.ivEdit_button.setFocusable(true);

                holder.ivEdit_button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (device != null && device instanceof DeviceDescriptor) {
                            FragmentManager fragmentManager = activity.getSupportFragmentManager();
                            if (null != fragmentManager) {

                                // The subtitle uses the display name when it is not empty and the
                                // device label otherwise, with no room suffix.
                                if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
                                    activity.getSupportActionBar().setSubtitle(
                                            LocaleManager.getLocalizedString(stockedDevice.getDisplayName()));
                                } else {
                                    activity.getSupportActionBar().setSubtitle(
                                            LocaleManager.getLocalizedString(device.getLabel()));
                                }

                                // The fragment replaces the dashboard content and goes on the back
                                // stack, so Back returns to the listing with the reverse slide
                                // animation.
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                                        R.anim.slide_in_right, R.anim.slide_out_right);

                                transaction.replace(R.id.dashboard_content_frame,
                                        HygrostatDetailsFragment.newInstance(stockedDevice,
                                                (DeviceDescriptor) device));
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                        }

                    }

                });
            }

        }

    }

    /**
     * No permission holder is supplied for this row type.
     */
    @Override
    protected ActionPermHolder getActionPermHolder() {
        return null;
    }

    @Override
    public synchronized void onItemSelect() {
        if (device == null || !(device instanceof DeviceDescriptor)) {
            return;
        }

        // Nothing is shown unless a fragment currently occupies the dashboard frame.
        Fragment currentFragment = activity.getSupportFragmentManager().findFragmentById(
                R.id.dashboard_content_frame);
        if (currentFragment != null) {

            try {

                ViewGroup rlDeviceDetail;
                // The container given to the constructor is preferred; otherwise rlDeviceDetail is
                // looked up in the current fragment, and a missing view there ends in an exception
                // caught below.
                if (this.detailViewGroup != null) {
                    rlDeviceDetail = this.detailViewGroup;
                } else {
                    rlDeviceDetail = (ViewGroup) currentFragment.getView().findViewById(R.id.rlDeviceDetail);
                }

                // The detail view is built once and then reused; its listener posts refreshView to
                // the UI thread so the row follows changes made in the panel.
                if (detailView == null) {
                    detailView = new HygrostatDetailView(stockedDevice, (DeviceDescriptor) device, activity);
                    detailView.setOnDeviceChangedListener(new BaseDetailView.OnDeviceChangedListener() {
                        @Override
                        public void onDeviceChangedListener() {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    HygrostatListItemController.this.refreshView();
                                }
                            });
                        }
                    });
                } else {
                    detailView.refreshView();
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);

                // Clearing the container first detaches a reused detailView, which addView would
                // otherwise reject because it already has a parent.
                rlDeviceDetail.removeAllViews();
                rlDeviceDetail.addView(detailView, params);

            } catch (Exception e) {
                // Failures are only printed, so a selection can end with nothing shown and no
                // error reaching the caller.
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

}
