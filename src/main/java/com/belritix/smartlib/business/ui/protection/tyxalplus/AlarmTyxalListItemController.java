/*
 * Binds one alarm device to a row of a zone listing and keeps that row in step with the device's
 * states. The constructor and update each copy the view holder's edit, sort and room flags, then
 * call authorizationManagement, refreshView and refreshViewAction in that order. refreshView picks
 * a display category, builds the row title, reads the device states into this object's fields
 * through stateManagement, and sets the on/off text and the mode icon. refreshViewAction wires the
 * row's buttons: on a large landscape screen a tap shows a detail view in place through
 * onItemSelect, otherwise the edit button pushes a details fragment onto the back stack.
 */
package com.belritix.smartlib.business.ui.protection.tyxalplus;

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
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.enumerations.DeviceDisplayCategory;

import core.LocaleManager;

import helpers.EnumHelper;

import holders.ActionPermHolder;

import java.util.HashMap;
import java.util.Map;

import model.device.DeviceTypeEnum;
import model.device.IDeviceLightDescriptor;
import model.protection.tyxalplus.OperatingModeEnum;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

public class AlarmTyxalListItemController extends BaseListItemController {
    /** Alarmes */
    private boolean alarm_alerte_retardee,
            alarm_alerte_silencieuse,
            alarm_intrusion,
            alarm_zonestatus;

    /**
     * Set from warn_open_entrances at the end of each state pass in stateManagement; isWarn below
     * is the OR of all the other warning flags.
     */
    private boolean isAlarm;
    private boolean isWarn;
    /**
     * Each flag comes from a state's value at index 0 through Boolean.parseBoolean, so any text
     * other than "true" (case ignored) gives false. A flag is written only when its state is
     * present, so it keeps its last value across refreshes otherwise.
     */
    private boolean warn_battery,
            warn_power,
            warn_self_protection,
            warn_telecommunication,
            warn_sim,
            warn_telemonitoring,
            warn_video_link,
            warn_open_entrances,
            warn_events,
            warn_tehnical_faults,
            warn_doubt_renoval,
            warn_inhibited_products;

    /**
     * Per-index booleans from the STATE_ALARM_ZONESTATUS state, keyed by state index. Entries are
     * overwritten on later passes but never removed, so an index missing from a newer state keeps
     * its old value.
     */
    private Map<Integer, Boolean> map = new HashMap<>();

    /** l'état de l'alarme: marche partielle/totale => protégé, arrêt => déprotégé, maintenance */
    private OperatingModeEnum operatingMode;

    /**
     * Replaced in update, so every later text, image and listener write goes to the row that is
     * bound now.
     */
    private ContentZoneListingAdapter.ViewHolderOnOff holder;

    /**
     * The holder and its flags must be stored before refreshView and refreshViewAction run,
     * because both read holder, editMode, sortMode and displayRoom.
     */
    public AlarmTyxalListItemController(int index, final AppCompatActivity activity, final ViewGroup detailViewGroup,
                                        final StockedDevice stockedDevice, final IDeviceLightDescriptor descriptor,
                                        final ContentZoneListingAdapter.ViewHolderOnOff holder,
                                        final boolean isLargeAndLandscapeScreen
    ) {
        super(index, activity, detailViewGroup, stockedDevice, descriptor, isLargeAndLandscapeScreen);

        this.holder = holder;
        this.editMode = holder.editMode;
        this.sortMode = holder.sortMode;
        this.displayRoom = holder.displayRoom;

        // met à jour l'affichage en regardant les droits
        authorizationManagement();
        // met à jour l'affichage
        refreshView();
        // met à jour l'affichage des actions (clics) des boutons
        refreshViewAction();
    }

    /**
     * Calls the three-argument overload first, then rebinds the holder and its flags and repeats
     * the constructor's refresh sequence in the same order.
     */
    public void update(final int index, final StockedDevice stockedDevice, final IDeviceLightDescriptor descriptor,
                       final ContentZoneListingAdapter.ViewHolderOnOff holder) {

        update(index, stockedDevice, descriptor);

        this.holder = holder;
        this.editMode = holder.editMode;
        this.sortMode = holder.sortMode;
        this.displayRoom = holder.displayRoom;

        // met à jour l'affichage en regardant les droits
        authorizationManagement();
        // met à jour l'affichage
        refreshView();
        // met à jour l'affichage des actions (clics) des boutons
        refreshViewAction();
    }


    @Override
    public void refreshView() {
        // if a StockedDevice exists, get type of action
        DeviceDisplayCategory displayCategory = null;
        // First choice is the category stored on the StockedDevice, parsed from its string form.
        if (stockedDevice != null) {
            displayCategory = Global.getEnumFromString(DeviceDisplayCategory.class, stockedDevice.getDisplayCategoryType());
        }
        // else, get type of action from type of device
        if (displayCategory == null && device != null) {
            // Fallback when the stored category yields null: the default category for the live
            // device's class id.
            displayCategory = DeviceDisplayCategory.getDefaultCategory(device.getDevc_clsid());
        }
        // else, get type of action from type of device in StockedDevice
        if (displayCategory == null && stockedDevice != null) {
            // Last fallback, used when there is no live device: the default category for the
            // device type string kept on the StockedDevice.
            displayCategory = DeviceDisplayCategory.getDefaultCategory(Global.getEnumFromString(DeviceTypeEnum.class, stockedDevice.getDeviceType()));
        }

        // room!
        String roomLabel = "";
        // Suffix added only when the room flag is on and a label exists; a room label "Kitchen"
        // gives " - Kitchen".
        if (displayRoom && device != null && device.getRoom_label() != null) {
            roomLabel = " - " + device.getRoom_label();
        }
        // Title precedence: a non-empty display name, then the device label, then the server name.
        // With neither a device nor a StockedDevice the name text is not touched.
        if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
            holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getDisplayName(), activity) + roomLabel);
        } else if (device != null) {
            holder.name.setText(LocaleManager.getLocalizedString(device.getLabel(), activity) + roomLabel);
        } else if (stockedDevice != null) {
            holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getServerName(), activity) + roomLabel);
        }


        // managing alarm state
        if (device != null) {
            // With no state map, stateManagement is skipped and operatingMode and the flags keep
            // whatever an earlier refresh left.
            if (device.getStates() != null) {
                stateManagement();
            }
        }

        // text display activate or deactivate
        if (device == null) {
            holder.valeur.setText(null);
        } else {
            // FULL_ARMING or PARTIAL_ARMING shows the upper-cased "on" string; STOP, MAINTENANCE
            // or a null mode all show the "off" string.
            holder.valeur.setText(((operatingMode == OperatingModeEnum.FULL_ARMING) || (operatingMode == OperatingModeEnum.PARTIAL_ARMING)) ? activity.getString(R.string.devices_on).toUpperCase() : activity.getString(R.string.devices_off).toUpperCase());
        }

        // image display type of action alarm
        if (operatingMode != null) {
            switch (operatingMode) {
                case FULL_ARMING:
                    holder.image.setImageResource(R.drawable.protection_locked_large_on);
                    break;
                case PARTIAL_ARMING:
                    holder.image.setImageResource(R.drawable.protection_partiel_large);
                    break;
                case STOP:
                    holder.image.setImageResource(R.drawable.protection_unlocked_large_on);
                    break;
                case MAINTENANCE:
                    holder.image.setImageResource(R.drawable.protection_maintenance_large_on);
                    break;
            }
        } else {
            DeviceDisplayCategory.setImageViewContent(holder.image, displayCategory);
        }

        // Keeps an open detail panel in step with the same device data as the row.
        if (detailView != null) {
            detailView.refreshView((DeviceDescriptor) device);
        }

        // The alarm icon is hidden in every case, whatever the flags hold.
        holder.ivAlarme.setVisibility(View.GONE);

    }

    /**
     * Walks every state entry of the device and copies each recognised state into the matching
     * field or into the per-index map.
     */
    protected void stateManagement() {
        for (Map.Entry entry : device.getStates().entrySet()) {
            final IStateDescriptor stateDesc = (IStateDescriptor) entry.getValue();

            // Switching on a null enum would throw a NullPointerException, so states without a
            // class id are skipped.
            if (stateDesc.getState_clsid() == null) {
                continue;
            }

            // Every state except STATE_ALARM_ZONESTATUS is read at index 0 and needs a value
            // there; the zone status state is read by its own indexes instead.
            if (stateDesc.getState_clsid() != DeviceStateEnum.STATE_ALARM_ZONESTATUS && stateDesc.getValue(0) == null) {
                continue;
            }

            switch (stateDesc.getState_clsid()) {
                case STATE_ALARM_ZONESTATUS:
                    if (stateDesc.getIndexes() != null) {
                        // Indexes whose value is missing are skipped, so their earlier map entries
                        // stay.
                        for (Integer idx : stateDesc.getIndexes()) {
                            if (stateDesc.getValue(idx) == null) {
                                continue;
                            }
                            // For example, a value "true" at index 2 stores 2 → true.
                            map.put(idx, Boolean.parseBoolean(stateDesc.getValue(idx).getValue()));
                        }
                    }
                    break;
                case OPERATING_MODE:
                    // The mode text is turned into an OperatingModeEnum; the result drives both
                    // the on/off text and the icon in refreshView.
                    operatingMode = EnumHelper.getEnumFromString(OperatingModeEnum.class, stateDesc.getValue(0).getValue());
                    break;
                case ALARM_ZONESTATUS:
                    alarm_zonestatus = Boolean.parseBoolean(stateDesc.getValue(0).getValue());
                    break;
                case ALARM_INTRUSION:
                    alarm_intrusion = Boolean.parseBoolean(stateDesc.getValue(0).getValue());
                    break;
                case ALARM_ALERTE_RETARDEE:
                    alarm_alerte_retardee = Boolean.parseBoolean(stateDesc.getValue(0).getValue());
                    break;
                case ALARM_ALERTE_SILENCIEUSE:
                    alarm_alerte_silencieuse = Boolean.parseBoolean(stateDesc.getValue(0).getValue());
                    break;
                case ALARM_WARN_UNACKNOWLEDGED_EVENTS:
                    warn_events = Boolean.parseBoolean(stateDesc.getValue(0).getValue());
                    break;
                case ALARM_WARN_SELF_PROTECTION:
                    warn_self_protection = Boolean.parseBoolean(stateDesc.getValue(0).getValue());
                    break;
                case ALARM_WARN_BATTERY:
                    warn_battery = Boolean.parseBoolean(stateDesc.getValue(0).getValue());
                    break;
                case ALARM_WARN_OPEN_ENTRANCES:
                    warn_open_entrances = Boolean.parseBoolean(stateDesc.getValue(0).getValue());
                    break;
                case ALARM_WARN_POWER:
                    warn_power = Boolean.parseBoolean(stateDesc.getValue(0).getValue());
                    break;
                case ALARM_WARN_TECHNICAL_FAULTS:
                    warn_tehnical_faults = Boolean.parseBoolean(stateDesc.getValue(0).getValue());
                    break;
                case ALARM_WARN_VIDEO_LINK:
                    warn_video_link = Boolean.parseBoolean(stateDesc.getValue(0).getValue());
                    break;
                case ALARM_WARN_TELEMONITORING:
                    warn_telemonitoring = Boolean.parseBoolean(stateDesc.getValue(0).getValue());
                    break;
                case ALARM_WARN_SIM:
                    warn_sim = Boolean.parseBoolean(stateDesc.getValue(0).getValue());
                    break;
                case ALARM_WARN_TELECOMMUNICATION:
                    warn_telecommunication = Boolean.parseBoolean(stateDesc.getValue(0).getValue());
                    break;
                case ALARM_WARN_INHIBITED_PRODUCTS:
                    warn_inhibited_products = Boolean.parseBoolean(stateDesc.getValue(0).getValue());
                    break;
                case ALARM_WARN_DOUBT_REMOVAL:
                    warn_doubt_renoval = Boolean.parseBoolean(stateDesc.getValue(0).getValue());
                    break;
            }

            // Both run after each entry, so after the last entry they reflect every flag,
            // including flags set by earlier refreshes.
            setAlarm(warn_open_entrances);
            setWarn(warn_events || warn_self_protection || warn_battery || warn_power || warn_tehnical_faults || warn_video_link || warn_telemonitoring || warn_sim || warn_telecommunication || warn_inhibited_products || warn_doubt_renoval);
        }
    }


    /**
     * Writes the field only when the value differs from the current one.
     */
    protected void setAlarm(final boolean value) {
        if (isAlarm == value)
            return;
        isAlarm = value;
    }

    protected void setWarn(final boolean value) {
        if (isWarn == value)
            return;
        isWarn = value;
    }

    /**
     * Starts by clearing the image button's listeners and hiding it, so a holder wired earlier
     * keeps no stale handlers.
     */
    @Override
    public void refreshViewAction() {
        // reset
        holder.ibImageButton.setOnTouchListener(null);
        holder.ibImageButton.setOnClickListener(null);
        holder.ibImageButton.setVisibility(View.GONE);

        // Any device that is not a DeviceDescriptor, null included, gets no edit button and no
        // background tap, since no details can be opened for it.
        if (!(device instanceof DeviceDescriptor)) {
            holder.ivEdit_button.setOnClickListener(null);
            holder.ivEdit_button.setVisibility(View.INVISIBLE);
            holder.ivAction1.setVisibility(View.INVISIBLE);

            //ATTENTION : pas de détails pour les catégories sans device
            holder.ibBackground.setVisibility(View.GONE);
            holder.ibBackground.setOnClickListener(null);
        } else {

            // In edit or sort mode the action view stays visible but both the details tap and the
            // edit button are switched off.
            if (editMode || sortMode) {

                holder.ivEdit_button.setOnClickListener(null);
                holder.ivEdit_button.setVisibility(View.INVISIBLE);
                holder.ivAction1.setVisibility(View.VISIBLE);

                //ATTENTION : pas de détails en mode édition
                holder.ibBackground.setVisibility(View.GONE);
                holder.ibBackground.setOnClickListener(null);
            } else {
                // On large landscape screens a transparent overlay takes the tap and opens details
                // beside the list instead of replacing the screen.
                if (isLargeAndLandscapeScreen) {

                    holder.ibBackground.setVisibility(View.VISIBLE);
                    holder.ibBackground.setBackgroundColor(activity.getResources().getColor(R.color.transparent));

                    holder.ibBackground.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row is marked as checked in the adapter before the detail view
                            // is shown, so the selection matches the panel.
                            if (holder.adapter != null) {
                                holder.adapter.setCheckedItemPosition(position);
                            }
                            onItemSelect();
                        }
                    });

                    // The edit button is hidden and made non-focusable here, since the overlay
                    // handles the tap.
                    holder.ivEdit_button.setOnClickListener(null);
                    holder.ivEdit_button.setFocusable(false);
                    holder.ivEdit_button.setVisibility(View.INVISIBLE);
                    holder.ivAction1.setVisibility(View.VISIBLE);
                } else {
                    holder.ibBackground.setOnClickListener(null);
                    holder.ibBackground.setVisibility(View.GONE);
                    holder.ivAction1.setVisibility(View.VISIBLE);

                    // On other screens the edit button opens the details as a full fragment
                    // instead.
                    holder.ivEdit_button.setVisibility(View.VISIBLE);
                    holder.ivEdit_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (device != null) {
                                if (device instanceof DeviceDescriptor) {

                                    final FragmentManager fragmentManager = activity.getSupportFragmentManager();
                                    if (fragmentManager != null) {

                                        // The action bar subtitle uses the same precedence as the
                                        // row title: a non-empty display name first, else the
                                        // device label.
                                        if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
                                            activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(stockedDevice.getDisplayName()));
                                        }else{
                                            activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(device.getLabel()));
                                        }

                                        final FragmentTransaction transaction = fragmentManager.beginTransaction();
                                        // Sets the enter and exit animations plus the matching pop
                                        // animations used when the user goes back.
                                        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                                                R.anim.slide_in_right, R.anim.slide_out_right);
                                        transaction.replace(R.id.dashboard_content_frame, AlarmTyxalPlusDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device));
                                        // Adding to the back stack lets back navigation return to
                                        // the listing.
                                        transaction.addToBackStack(null);
                                        transaction.commit();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Clic bouton détails.
     */
    @Override
    public synchronized void onItemSelect() {
        // Acts only for a DeviceDescriptor and only when a fragment sits in the dashboard content
        // frame.
        if (device != null) {
            if (device instanceof DeviceDescriptor) {

                Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);
                if (fragment != null) {
                    try {
                        ViewGroup vg;
                        // The container given at construction is preferred; otherwise the
                        // rlDeviceDetail view inside the current fragment is used. A null fragment
                        // view throws here and is caught below.
                        if (detailViewGroup != null) {
                            vg = detailViewGroup;
                        } else {
                            vg = (ViewGroup) fragment.getView().findViewById(R.id.rlDeviceDetail);
                        }

                        // The detail view is built once and reused. Its change listener posts
                        // refreshView to the UI thread, so a change made in the panel updates this
                        // row.
                        if (detailView == null) {
                            detailView = new AlarmTyxalPlusDetailView(stockedDevice, (DeviceDescriptor) device, activity);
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
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // The container is emptied first so that only one detail view is shown at
                        // a time.
                        vg.removeAllViews();
                        vg.addView(detailView, layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        // No action permission holder is supplied for this row.
        return null;
    }
}
