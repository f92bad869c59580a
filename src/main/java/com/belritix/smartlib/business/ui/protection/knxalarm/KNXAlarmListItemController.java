/*
 * Binds a KNX alarm device to a recycled list row holder: it fills the row's name, state icon and
 * status text, and wires the row's buttons. The constructor and update() both copy the edit, sort
 * and room flags from the holder. They then run authorizationManagement, refreshView and
 * refreshViewAction in that order. refreshView folds every STATE_KNX_ALARM value into an on, off
 * or partial state, while refreshViewAction picks the visible controls from the device type, the
 * modes and the screen layout. On large landscape screens a row tap embeds a detail view through
 * onItemSelect; otherwise the edit button pushes a details fragment onto the back stack.
 */
package com.belritix.smartlib.business.ui.protection.knxalarm;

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

public class KNXAlarmListItemController extends BaseListItemController {
    /**
     * Row views are written only through this holder, which is replaced on every update because
     * list rows are recycled, so it must be set before any refresh call.
     */
    private ContentZoneListingAdapter.ViewHolderOnOff holder;

    /**
     * Constructor to refresh list view
     *
     * @param position
     *            position in listview
     * @param device
     *            device for view
     */
    public KNXAlarmListItemController(int position, final AppCompatActivity activity, ViewGroup detailViewGroup,
            StockedDevice stockedDevice, IDeviceLightDescriptor device, ContentZoneListingAdapter.ViewHolderOnOff holder,
            boolean isLargeAndLandscapeScreen) {
        super(position, activity, detailViewGroup, stockedDevice, device, isLargeAndLandscapeScreen);
        this.holder = holder;
        // Copied before the refresh calls because refreshView reads displayRoom and
        // refreshViewAction reads editMode and sortMode.
        this.editMode = holder.editMode;
        this.sortMode = holder.sortMode;
        this.displayRoom = holder.displayRoom;
        authorizationManagement();
        refreshView();
        refreshViewAction();

    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        // Returns no permission holder for this device type.
        return null;
    }

    public void update(int position, StockedDevice stockedDevice, IDeviceLightDescriptor device,
            ContentZoneListingAdapter.ViewHolderOnOff holder) {
        // Runs before the holder and flags are reassigned, then repeats the constructor's refresh
        // sequence so the recycled row shows the new device.
        update(position, stockedDevice, device);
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
        // The category is resolved in three steps. The stored display category string is tried
        // first, then the default for the device class id, then the default for the stored device
        // type, so it can still be null at the end.
        DeviceDisplayCategory deviceDisplayCategory = null;

        if (stockedDevice != null) {
            deviceDisplayCategory = Global.getEnumFromString(DeviceDisplayCategory.class, stockedDevice
                    .getDisplayCategoryType());
        }

        if ((deviceDisplayCategory == null) && (device != null)) {
            deviceDisplayCategory = DeviceDisplayCategory.getDefaultCategory(device.getDevc_clsid());
        }

        if ((deviceDisplayCategory == null) && (stockedDevice != null)) {
            deviceDisplayCategory = DeviceDisplayCategory.getDefaultCategory(Global.getEnumFromString(
                    DeviceTypeEnum.class, stockedDevice.getDeviceType()));
        }

        // For a room label "Kitchen" with displayRoom set, the suffix becomes " - Kitchen" and is
        // appended to whichever name is chosen below.
        String labelRoomName = "";
        if (displayRoom && (device != null) && device.getRoom_label() != null) {
            labelRoomName = " - " + device.getRoom_label();
        }

        // Name precedence is a non-empty stored display name, then the device label, then the
        // stored server name; with neither device present the text is left as it was.
        if ((stockedDevice != null) && (stockedDevice.getDisplayName() != null)
                && !stockedDevice.getDisplayName().isEmpty()) {
            holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getDisplayName(), activity) + labelRoomName);
        } else if (device != null) {
            holder.name.setText(LocaleManager.getLocalizedString(device.getLabel(), activity) + labelRoomName);
        } else if (stockedDevice != null) {
            holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getServerName(), activity) + labelRoomName);
        }

        // Each alarm value sets one of two flags. For example, "true" and "false" give partial,
        // only "true" values give on, and only "false" values give off. Boolean.parseBoolean
        // treats any string other than a case-insensitive "true" as false, so unknown values count
        // as off.
        boolean on = false;
        boolean off = false;

        if ((device != null) && (device.getStates() != null)) {
            IStateDescriptor knxAlarmState = device.getState(DeviceStateEnum.STATE_KNX_ALARM.toString());
            if (knxAlarmState != null) {
                if (knxAlarmState.getIndexes() != null) {
                    for (Integer index : knxAlarmState.getIndexes()) {
                        ValueDescriptor valueDescriptor = knxAlarmState.getValue(index);
                        if ((valueDescriptor != null) && (valueDescriptor.getValue() != null)) {
                            boolean zoneOn = Boolean.parseBoolean(valueDescriptor.getValue());
                            if (zoneOn) {
                                on = true;
                            } else {
                                off = true;
                            }
                            // Once both flags are set the result is partial whatever values
                            // remain, so the loop stops early.
                            if (on && off) {
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Without a device, the status text is cleared and the icon comes from the resolved
        // category, which may be null.
        if (device == null) {
            holder.valeur.setText(null);
            DeviceDisplayCategory.setImageViewContent(holder.image, deviceDisplayCategory);
        } else if (on && off) {
            holder.image.setImageResource(R.drawable.protection_partiel_large);
            holder.valeur.setText(activity.getString(R.string.devices_partial).toUpperCase());
        } else if (on) {
            holder.image.setImageResource(R.drawable.protection_locked_large_on);
            holder.valeur.setText(activity.getString(R.string.devices_on).toUpperCase());
        } else {
            // Also reached when no usable alarm values were found, so a device without alarm state
            // shows as off.
            holder.image.setImageResource(R.drawable.protection_unlocked_large_on);
            holder.valeur.setText(activity.getString(R.string.devices_off).toUpperCase());
        }

        if (detailView != null) {
            // Keeps an open detail view in step with the row after each refresh.
            detailView.refreshView((DeviceDescriptor) device);
        }

        // The alarm indicator is hidden for every row of this type, whatever the state.
        holder.ivAlarme.setVisibility(View.GONE);
    }

    @Override
    public void refreshViewAction() {
        // Listeners are cleared first because the holder may still carry listeners from a previous
        // device bound to this recycled row.
        holder.ibImageButton.setOnTouchListener(null);
        holder.ibImageButton.setOnClickListener(null);
        holder.ibImageButton.setVisibility(View.GONE);

        // Anything that is not a DeviceDescriptor, null included, gets no tap handling and no edit
        // button.
        if (!(device instanceof DeviceDescriptor)) {
            holder.ivEdit_button.setOnClickListener(null);
            holder.ivEdit_button.setVisibility(View.INVISIBLE);
            holder.ivAction1.setVisibility(View.INVISIBLE);
            holder.ibBackground.setVisibility(View.GONE);
            holder.ibBackground.setOnClickListener(null);
        } else if (editMode || sortMode) {
            // In edit or sort mode only the action icon stays visible, and both tap targets are
            // disabled.
            holder.ivEdit_button.setOnClickListener(null);
            holder.ivEdit_button.setVisibility(View.INVISIBLE);
            holder.ivAction1.setVisibility(View.VISIBLE);
            holder.ibBackground.setVisibility(View.GONE);
            holder.ibBackground.setOnClickListener(null);
        } else {
            if (isLargeAndLandscapeScreen) {

                // On large landscape screens a transparent overlay takes taps on the whole row and
                // shows details beside the list instead of navigating.
                holder.ibBackground.setVisibility(View.VISIBLE);
                holder.ibBackground.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                holder.ibBackground.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The adapter is optional; when present, the row is marked as checked
                        // before the detail view is shown.
                        if (KNXAlarmListItemController.this.holder.adapter != null) {
                            KNXAlarmListItemController.this.holder.adapter.setCheckedItemPosition(position);
                        }
                        onItemSelect();
                    }
                });

                holder.ivEdit_button.setOnClickListener(null);
                holder.ivEdit_button.setFocusable(false);
                holder.ivEdit_button.setVisibility(View.INVISIBLE);
                holder.ivAction1.setVisibility(View.VISIBLE);

            } else {
                // On other screens the overlay is removed and the edit button becomes the only way
                // into the details.
                holder.ibBackground.setOnClickListener(null);
                holder.ibBackground.setVisibility(View.GONE);
                holder.ivAction1.setVisibility(View.VISIBLE);
                holder.ivEdit_button.setVisibility(View.VISIBLE);
                holder.ivEdit_button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if ((device != null) && (device instanceof DeviceDescriptor)) {
                            final FragmentManager fragmentManager = activity
                                    .getSupportFragmentManager();
                            if (fragmentManager != null) {
                                // The action bar subtitle prefers a non-empty stored display name
                                // and falls back to the device label, the same order refreshView
                                // uses.
                                if ((stockedDevice != null) && (stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty())) {
                                    activity.getSupportActionBar().setSubtitle(
                                            LocaleManager.getLocalizedString(stockedDevice.getDisplayName()));
                                } else {
                                    activity.getSupportActionBar().setSubtitle(
                                            LocaleManager.getLocalizedString(device.getLabel()));
                                }
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                // The four animations are for enter, exit, pop enter and pop exit,
                                // so going back slides the other way.
                                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                                        R.anim.slide_in_right, R.anim.slide_out_right);

                                Fragment fragment = KNXAlarmDetailsFragment.newInstance(stockedDevice,
                                        (DeviceDescriptor) device);
                                // Replacing the content frame and adding to the back stack lets
                                // the back button return to the list.
                                transaction.replace(R.id.dashboard_content_frame, fragment);
                                transaction.addToBackStack(null);
                                transaction.commit();
                            }
                        }

                    }
                });
            }
        }
    }

    @Override
    public synchronized void onItemSelect() {
        // The instanceof test already fails for null, so the extra null check changes nothing.
        if ((device != null) && (device instanceof DeviceDescriptor)) {
            // Instantiate new detail view
            Fragment currentFragment = activity.getSupportFragmentManager().findFragmentById(
                    R.id.dashboard_content_frame);
            // Without a fragment in the content frame nothing is shown. The target group is the
            // supplied detailViewGroup, or else the rlDeviceDetail view inside that fragment.
            if (currentFragment != null) {
                try {
                    ViewGroup group = null;

                    if (detailViewGroup != null) {
                        group = detailViewGroup;
                    } else {
                        group = (ViewGroup) currentFragment.getView().findViewById(R.id.rlDeviceDetail);
                    }

                    // The detail view is built once per controller and reused on later selections.
                    // Its change listener posts refreshView to the UI thread, so the row is
                    // redrawn there whatever thread fires the callback.
                    if (detailView == null) {
                        detailView = new KNXAlarmDetailView(stockedDevice, (DeviceDescriptor) device, activity);
                        detailView.setOnDeviceChangedListener(new BaseDetailView.OnDeviceChangedListener() {

                            @Override
                            public void onDeviceChangedListener() {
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
                    FrameLayout.LayoutParams detailLayoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Clearing the group first leaves only this detail view in it and detaches a
                    // reused view already there, since adding a view that still has a parent
                    // throws.
                    group.removeAllViews();
                    group.addView(detailView, detailLayoutParams);
                } catch (Exception e) {
                    // Any failure, such as a fragment without a view, is printed and the selection
                    // is dropped, leaving the group as it was.
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

}
