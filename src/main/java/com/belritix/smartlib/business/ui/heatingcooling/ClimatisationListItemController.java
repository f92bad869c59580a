/*
 * Binds one climatisation device to a row of a zone list and, on wide landscape screens, to a
 * detail panel beside it. The constructor and update both copy the row holder's flags, then
 * refresh the row's name, measured temperature, setpoint and icon from decoded device states, then
 * wire the row's touch targets for the current mode. On a wide screen, tapping the row calls
 * onItemSelect, which builds or reuses a GenericDeviceDetailsView sharing this controller's
 * stateHolder and redraws the row when that view reports a change. On other screens, the edit
 * button pushes a ClimatisationDetailsFragment instead.
 */
package com.belritix.smartlib.business.ui.heatingcooling;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belritix.model.device.DeviceTypeDisplayEnum;
import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.zone.ContentZoneListingAdapter;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.business.ui.BaseListItemController;
import com.belritix.smartlib.business.ui.GenericDeviceDetailsView;
import com.belritix.smartlib.model.StockedDevice;

import core.LocaleManager;

import helpers.StringHelper;

import holders.ActionPermHolder;
import holders.heatingcooling.ClimatisationActionPermHolder;
import holders.heatingcooling.HeatingCoolingStateHolder;

import model.device.IDeviceLightDescriptor;
import model.heatingcooling.ClimModeEnum;
import model.state.DeviceStateEnum;

public class ClimatisationListItemController extends BaseListItemController {

    /**
     * Handed to the base class through getActionPermHolder.
     */
    ClimatisationActionPermHolder actionPermHolder = new ClimatisationActionPermHolder();
    /**
     * Decodes only the listed states on each stateManagement call. The same instance goes to the
     * detail view built in onItemSelect, so the row and the panel read the same decoded values.
     */
    HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder(new DeviceStateEnum[]{DeviceStateEnum.STARTED, DeviceStateEnum.CLIM_MODE, DeviceStateEnum.TEMPERATURE, DeviceStateEnum.COMFORT_CONS_TEMPERATURE,
            DeviceStateEnum.TEMP_CONFORTCONSTHIGH, DeviceStateEnum.TEMP_CONFORTCONSTLOW, DeviceStateEnum.CURRENT_SPEED, DeviceStateEnum.CURRENT_SPEED_2,
            DeviceStateEnum.FAN_SPEED, DeviceStateEnum.LOUVER_POSITION, DeviceStateEnum.BATTERY});
    /**
     * Row views are reused by the list adapter and replaced on every update. Click listeners read
     * this field at click time, so they always act on the current holder.
     */
    private ContentZoneListingAdapter.ViewHolderConsigne holder;

    public ClimatisationListItemController(int position, AppCompatActivity activity, ViewGroup detailViewGroup, StockedDevice stockedDevice, IDeviceLightDescriptor device, ContentZoneListingAdapter.ViewHolderConsigne holder, boolean isLargeAndLandscapeScreen) {
        super(position, activity, detailViewGroup, stockedDevice, device, isLargeAndLandscapeScreen);
        this.holder = holder;

        // The holder's flags override what the base constructor set. authorizationManagement runs
        // before both refreshes.
        editMode = holder.editMode;
        sortMode = holder.sortMode;
        this.displayRoom = holder.displayRoom;

        authorizationManagement();

        refreshView();
        refreshViewAction();
    }

    /**
     * Rebinds a recycled row to another position and device. The base update runs first with the
     * new data, and the holder is swapped before the refreshes because they write into it.
     */
    public void update(int position, StockedDevice stockedDevice, IDeviceLightDescriptor device, ContentZoneListingAdapter.ViewHolderConsigne holder) {
        update(position, stockedDevice, device);
        this.holder = holder;

        editMode = holder.editMode;
        sortMode = holder.sortMode;
        this.displayRoom = holder.displayRoom;

        authorizationManagement();

        refreshView();
        refreshViewAction();
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    @Override
    public void refreshView() {
        // The suffix is added only when room display is on and the device has a room label; a
        // label of Kitchen gives " - Kitchen".
        String roomReplace = "";
        if (displayRoom && device != null && device.getRoom_label() != null) {
            roomReplace = " - " + device.getRoom_label();
        }
        // The name comes from the first available of: a non-empty stored display name, the device
        // label, or the stored server name. Each is localized before the room suffix is appended.
        if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
            holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getDisplayName(), activity) + roomReplace);
        } else if (device != null) {
            holder.name.setText(LocaleManager.getLocalizedString(device.getLabel(), activity) + roomReplace);
        } else {
            holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getServerName(), activity) + roomReplace);
        }

        // Without a device, the value and setpoint are cleared and the default climatisation icon
        // is shown.
        if (device == null) {
            holder.valeur.setText(null);
            holder.consigne.setText(null);

            holder.image.setImageResource(DeviceTypeDisplayEnum.CLIMATISATION.getResIdDeft());
        } else {
            // Reloads stateHolder from the device; every state field read below comes from this
            // call.
            stateHolder.stateManagement(device);

            // A missing reading shows "--". Otherwise the value is rounded by StringHelper.round
            // and followed by its unit, or by nothing when the unit is null.
            if (stateHolder.temperature == null) {
                holder.valeur.setText("--");
            } else {
                holder.valeur
                        .setText(StringHelper.round(stateHolder.temperature)
                                + (stateHolder.temperatureUnit != null ? stateHolder.temperatureUnit
                                : ""));
            }
            // The setpoint is blank when there is none, in FAN mode, and in AUTO mode when both
            // the high and low comfort bounds are known. AUTO with only one bound still shows the
            // single comfort value.
            if (stateHolder.confortTemperature == null ||
                    stateHolder.climMode == ClimModeEnum.FAN ||
                    (stateHolder.climMode == ClimModeEnum.AUTO && stateHolder.confortHighTemperature != null && stateHolder.confortLowTemperature != null)) {
                holder.consigne.setText("");
            } else {
                holder.consigne
                        .setText(StringHelper.round(stateHolder.confortTemperature)
                                + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit
                                : ""));
            }
            // A known mode picks that mode's icon, always the off variant. A mode outside these
            // five cases leaves the image from the previous binding in place.
            if (stateHolder.climMode != null) {
                switch (stateHolder.climMode) {
                    case AUTO:
                        holder.image.setImageResource(R.drawable.climmode_auto_off);
                        break;
                    case COOL:
                        holder.image.setImageResource(R.drawable.climmode_cool_off);
                        break;
                    case HEAT:
                        holder.image.setImageResource(R.drawable.climmode_heat_off);
                        break;
                    case DRY:
                        holder.image.setImageResource(R.drawable.climmode_dry_off);
                        break;
                    case FAN:
                        holder.image.setImageResource(R.drawable.climmode_fan_off);
                        break;
                }
            } else {
                // With no mode, the icon follows the started state: the default icon when that
                // state is unknown, otherwise the on or off variant.
                if (stateHolder.isStarted == null) {
                    holder.image.setImageResource(DeviceTypeDisplayEnum.CLIMATISATION.getResIdDeft());
                } else {
                    holder.image.setImageResource((stateHolder.isStarted != null && stateHolder.isStarted) ? DeviceTypeDisplayEnum.CLIMATISATION.getResIdOnOpened()
                            : DeviceTypeDisplayEnum.CLIMATISATION.getResIdOffClosed());
                }
            }

        }

        // Keeps an open detail panel in step with the row. detailView is only built in
        // onItemSelect when device is a DeviceDescriptor.
        if (detailView != null) {
            detailView.refreshView((DeviceDescriptor) device);
        }
    }


    /**
     * Three layouts are possible. A device that is not a DeviceDescriptor gets no action targets.
     * In normal mode, a wide landscape screen makes the whole row a selection target, while other
     * screens show an edit button that opens the detail fragment. In edit or sort mode, both
     * targets are hidden and unhooked.
     */
    @Override
    public void refreshViewAction() {
        // Listeners are cleared as well as hidden, so a recycled row keeps no click handler from
        // its previous device.
        if (!(device instanceof DeviceDescriptor)) {
            holder.ivEdit_button.setOnClickListener(null);
            holder.ivEdit_button.setVisibility(View.INVISIBLE);
            holder.ivAction1.setVisibility(View.INVISIBLE);
            holder.ibBackground.setVisibility(View.GONE);
            holder.ibBackground.setOnClickListener(null);
        } else {
            // ivAction1 is visible in every DeviceDescriptor branch below.
            int actionButtonVisibility = View.VISIBLE;
            if (!editMode && !sortMode) {
                if (isLargeAndLandscapeScreen) {
                    holder.ibBackground.setVisibility(View.VISIBLE);
                    holder.ibBackground.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                    holder.ibBackground.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Marks this row as checked in the adapter, if one is attached, before
                            // showing its details in the side panel.
                            if (holder.adapter != null) {
                                holder.adapter.setCheckedItemPosition(position);
                            }
                            onItemSelect();
                        }
                    });

                    // On wide screens the edit button is hidden and made unfocusable, so selection
                    // only goes through ibBackground.
                    holder.ivEdit_button.setOnClickListener(null);
                    holder.ivEdit_button.setFocusable(false);
                    holder.ivEdit_button.setVisibility(View.INVISIBLE);

                    holder.ivAction1.setVisibility(actionButtonVisibility);
                } else {
                    holder.ibBackground.setOnClickListener(null);
                    holder.ibBackground.setVisibility(View.GONE);

                    holder.ivAction1.setVisibility(actionButtonVisibility);

                    holder.ivEdit_button.setVisibility(View.VISIBLE);
                    holder.ivEdit_button.setFocusable(true);

                    holder.ivEdit_button.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Rechecks the device at click time, since update may have rebound the
                            // row after the listener was set.
                            if (device == null || !(device instanceof DeviceDescriptor)) {
                                return;
                            }

                            FragmentManager fragmentManager = activity.getSupportFragmentManager();
                            if (fragmentManager != null) {
                                // The subtitle uses the same name order as the row, but without
                                // the room suffix and without the server-name fallback.
                                if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
                                    activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(stockedDevice.getDisplayName()));
                                } else {
                                    activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(device.getLabel()));
                                }

                                // Replaces the dashboard content frame with the climatisation
                                // details using slide animations. Adding it to the back stack lets
                                // Back return to the list.
                                FragmentTransaction transaction = fragmentManager.beginTransaction();
                                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                                transaction.replace(R.id.dashboard_content_frame, ClimatisationDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device));
                                transaction.addToBackStack(null);

                                transaction.commit();
                            }
                        }
                    });
                }

            } else {
                holder.ivEdit_button.setOnClickListener(null);
                holder.ivEdit_button.setFocusable(false);
                holder.ivEdit_button.setVisibility(View.INVISIBLE);

                holder.ivAction1.setVisibility(actionButtonVisibility);
                holder.ibBackground.setVisibility(View.GONE);

                holder.ibBackground.setOnClickListener(null);
            }

        }
    }

    @Override
    synchronized public void onItemSelect() {
        if (device != null && device instanceof DeviceDescriptor) {
            final Fragment contentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);

            if (contentFragment != null) {
                try {
                    ViewGroup detailViewGroupLoc;
                    // The container given at construction takes precedence; otherwise
                    // rlDeviceDetail is looked up in the current content fragment's view.
                    if (detailViewGroup != null) {
                        detailViewGroupLoc = detailViewGroup;
                    } else {
                        detailViewGroupLoc = (ViewGroup) contentFragment.getView().findViewById(R.id.rlDeviceDetail);
                    }

                    if (detailView == null) {
                        detailView = new GenericDeviceDetailsView<>(stockedDevice, (DeviceDescriptor) device, activity, new ClimatisationActionPermHolder(), stateHolder, new ClimatisationDetailsViewHolderImpl());
                        detailView.setOnDeviceChangedListener(new BaseDetailView.OnDeviceChangedListener() {
                            @Override
                            public void onDeviceChangedListener() {
                                // The row refresh is posted through runOnUiThread, so it runs on
                                // the UI thread whichever thread reports the change.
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

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Removing all children first detaches detailView if it is already in this
                    // container, so adding it again does not fail. Any exception here or above,
                    // such as a missing container view, is printed and the selection is dropped.
                    detailViewGroupLoc.removeAllViews();
                    detailViewGroupLoc.addView(detailView, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
