/*
 * Binds one thermostat device to a reused row holder of the zone listing adapter: the display name
 * with an optional room suffix, the mode icon, the heating flag, the measured and set temperatures
 * and the battery icon. The constructor and update both copy the edit, sort and room flags from
 * the holder, then run authorizationManagement, refreshView and refreshViewAction in that order.
 * refreshViewAction wires the row's click targets. On a large landscape screen, tapping the row
 * background calls onItemSelect, which places a GenericDeviceDetailsView in the detail panel. On
 * other screens, the edit button pushes a ThermostatVirtuelDetailsFragment onto the back stack.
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
import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.ThermostatActionPermHolder;

import model.device.BatteryLevelEnum;
import model.device.IDeviceLightDescriptor;

/**
 * Controller qui gère un item du système de chauffage
 */
public class ThermostatVirtuelListItemController extends BaseListItemController {

    /* Infos locales */
    protected ContentZoneListingAdapter.ViewHolderConsigne holder;

    /* Holders */
    protected ThermostatActionPermHolder actionPermHolder = new ThermostatActionPermHolder();
    /**
     * refreshView fills this holder from the current device and reads it back to draw the row; the
     * detail panel built in onItemSelect uses its own new holders instead of this one.
     */
    protected HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder();

    /**
     * Constructeur
     *
     * @param position : Position dans la liste
     * @param activity : Activité hébergeant
     * @param detailViewGroup : ViewGroup pour affichage du détail
     * @param stockedDevice : Device connecté stocké en base
     * @param device : Device
     * @param holder : Holder original
     * @param isLargeAndLandscapeScreen : Flag indiquant si l'écran est large et en paysage
     */
    public ThermostatVirtuelListItemController(int position, AppCompatActivity activity, ViewGroup detailViewGroup, StockedDevice stockedDevice, IDeviceLightDescriptor device, ContentZoneListingAdapter.ViewHolderConsigne holder, boolean isLargeAndLandscapeScreen) {
        super(position, activity, detailViewGroup, stockedDevice, device, isLargeAndLandscapeScreen);

        this.holder = holder;
        // These flags must be copied before the refresh calls, because refreshView reads
        // displayRoom and refreshViewAction branches on editMode and sortMode.
        this.editMode = holder.editMode;
        this.sortMode = holder.sortMode;
        this.displayRoom = holder.displayRoom;

        // The row is drawn and wired at once, so a newly built controller never shows an empty or
        // stale row.
        authorizationManagement();
        refreshView();
        refreshViewAction();
    }

    /**
     * Appliquer les modification au view holder
     *
     * @param position : Position dans la liste
     * @param stockedDevice : Device connecté stocké en base
     * @param device : Device
     * @param holder : Holder original
     */
    public void update(int position, StockedDevice stockedDevice, IDeviceLightDescriptor device, ContentZoneListingAdapter.ViewHolderConsigne holder) {
        // The base update replaces the position and device data first, so the refreshes below
        // render the new device.
        update(position, stockedDevice, device);

        // The holder is reassigned so that later refreshes and click handlers write into the row
        // views passed now, not the previous ones.
        this.holder = holder;
        this.editMode = holder.editMode;
        this.sortMode = holder.sortMode;
        this.displayRoom = holder.displayRoom;

        authorizationManagement();
        refreshView();
        refreshViewAction();
    }

    /**
     * Rafraichit la description des informations du device
     */
    @Override
    public void refreshView() {

        /* Construction du suffixe nom de la pièce si besoin */
        String roomInfos = "";
        // For example, with displayRoom true and a room label of "Salon", the suffix is " -
        // Salon"; otherwise it stays empty.
        if(this.displayRoom && this.device != null && this.device.getRoom_label() != null) {
            roomInfos = " - " + this.device.getRoom_label();
        }

        // The name comes from the stored display name if it is non-empty, else the device label,
        // else the stored server name; if both objects are null, the text is left as it was.
        if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
            holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getDisplayName(), activity) + roomInfos);
        } else if (device != null) {
            holder.name.setText(LocaleManager.getLocalizedString(device.getLabel(), activity) + roomInfos);
        } else if (stockedDevice != null) {
            holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getServerName(), activity) + roomInfos);
        }

        if (device != null) {
            // With a null device, the state holder keeps whatever values it parsed last time.
            stateHolder.stateManagement(device);
        }

        /* Supports éventuels mode Off ou ventilation off */
        Boolean isRegulationOn = true;
        // Only an explicit false turns regulation off; a null value counts as on.
        if (stateHolder.isRegulationOn != null && !stateHolder.isRegulationOn) {
            isRegulationOn = false;
        }
        // Heating is true only when isOn is exactly TRUE; both null and false hide the flag
        // overlay.
        final boolean isHeating = stateHolder.isOn == null || !stateHolder.isOn ? false : true;

        /* Management Flag sur l'icône */
        holder.ivStateIconFlagOver.setVisibility(isHeating ? View.VISIBLE : View.GONE);

        /* Image de la thermostat selon mode */
        if (isRegulationOn && stateHolder.thermostatMode != null) {
            // AWAY and REDUCED share the same drawable; a mode with no case here leaves the image
            // unchanged.
            switch (stateHolder.thermostatMode) {
                case OFF:
                    holder.image.setImageResource(R.drawable.thermo_dd_power_off);
                    break;
                case FREEZEOUT:
                    holder.image.setImageResource(R.drawable.thermo_dd_hors_gel_off);
                    break;
                case ECO:
                    holder.image.setImageResource(R.drawable.thermo_dd_eco_off);
                    break;
                case CONFORT_MINUS_1:
                    holder.image.setImageResource(R.drawable.thermo_mode_reduced_1_off);
                    break;
                case CONFORT_MINUS_2:
                    holder.image.setImageResource(R.drawable.thermo_mode_reduced_2_off);
                    break;
                case CONFORT:
                    holder.image.setImageResource(R.drawable.thermo_dd_presence_knx_off);
                    break;
                case MANUAL:
                    holder.image.setImageResource(R.drawable.thermo_mode_manual_off);
                    break;
                case PROGRAM:
                    holder.image.setImageResource(R.drawable.thermo_mode_program_off);
                    break;
                case AWAY:
                    holder.image.setImageResource(R.drawable.thermo_dd_absence_knx_off);
                    break;
                case REDUCED:
                    holder.image.setImageResource(R.drawable.thermo_dd_absence_knx_off);
                    break;
                case PROTECT:
                    holder.image.setImageResource(R.drawable.thermo_mode_protec_off);
                    break;
            }
        }
        else {
            // This generic thermostat icon is used when regulation is off or no mode is known.
            holder.image.setImageResource(DeviceTypeDisplayEnum.THERMOSTAT_D_AMBIANCE.getResIdDeft());
        }

        // Both texts are cleared but their visibility is left as it was.
        if (device == null || (stateHolder.temperature == null && stateHolder.confortTemperature == null)) {
            holder.valeur.setText(null);
            holder.consigne.setText(null);
        } else {
            holder.valeur.setVisibility(View.VISIBLE);
            // The measured value is rounded by StringHelper and followed by its unit if one is
            // set; with no measured value the text is empty.
            holder.valeur.setText(stateHolder.temperature != null ? StringHelper.round(stateHolder.temperature.floatValue()) + (stateHolder.temperatureUnit != null ? stateHolder.temperatureUnit : "") : "");
            // With regulation off, only the measured temperature is shown.
            if (!isRegulationOn) {
                holder.consigne.setVisibility(View.GONE);
            } else {
                if (stateHolder.confortTemperature == null) {
                    holder.consigne.setVisibility(View.GONE);
                } else {
                    if (stateHolder.temperature == null) {
                        // INVISIBLE rather than GONE keeps the empty slot, so the setpoint does
                        // not shift when only it is known.
                        holder.valeur.setVisibility(View.INVISIBLE);
                    }
                    holder.consigne.setVisibility(View.VISIBLE);
                    holder.consigne.setText(stateHolder.confortTemperature != null ? StringHelper.round(stateHolder.confortTemperature.floatValue()) + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : "") : "");
                }
            }
        }

        /* Niveau batterie */
        if (holder.ivAlarme != null) {
            // The battery icon stays hidden when the level is unknown, FULL or
            // NO_STATUS_AVAILABLE; only LOW and MEDIUM show an icon.
            if (stateHolder.getBatteryLevel() == null || stateHolder.getBatteryLevel() == BatteryLevelEnum.FULL) {
                holder.ivAlarme.setVisibility(View.GONE);
            } else {
                holder.ivAlarme.setVisibility(stateHolder.getBatteryLevel() == BatteryLevelEnum.NO_STATUS_AVAILABLE ? View.GONE : View.VISIBLE);

                switch (stateHolder.getBatteryLevel()) {
                    case LOW:
                        holder.ivAlarme.setImageResource(R.drawable.battery_level_low_20dp);
                        break;
                    case MEDIUM:
                        holder.ivAlarme.setImageResource(R.drawable.battery_level_medium_20dp);
                        break;
                    case FULL:
                        holder.ivAlarme.setImageResource(R.drawable.battery_level_full_20dp);
                        break;
                }
            }
        }

        /* View du détail */
        if (detailView != null) {
            // If a detail panel was opened through onItemSelect, it is kept in step with the row.
            detailView.refreshView((DeviceDescriptor) device);
        }
    }

    /**
     * Sets the row actions for one of three states: a device without details (no actions), normal
     * mode, or edit/sort mode.
     */
    @Override
    public void refreshViewAction() {

        /* Pas de device détaillé : aucune action possible */
        if (!(device instanceof DeviceDescriptor)) {
            // Listeners are cleared as well as hidden, so a reused row cannot fire a handler bound
            // to the previous device.
            holder.ivEdit_button.setOnClickListener(null);
            holder.ivEdit_button.setVisibility(View.INVISIBLE);
            holder.ivAction1.setVisibility(View.INVISIBLE);
            holder.ibBackground.setVisibility(View.GONE);
            holder.ibBackground.setOnClickListener(null);
        } else if (!editMode && !sortMode) {
            // On a large landscape screen, the whole row acts as a transparent button that selects
            // the device into the side panel.
            if (isLargeAndLandscapeScreen) {
                holder.ibBackground.setVisibility(View.VISIBLE);
                holder.ibBackground.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                holder.ibBackground.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.adapter != null) {
                            // The adapter's checked position is set before onItemSelect, so the
                            // highlighted row matches the detail being shown.
                            holder.adapter.setCheckedItemPosition(position);
                        }
                        onItemSelect();
                    }
                });

                // The edit button is disabled in this layout because the detail opens beside the
                // list.
                holder.ivEdit_button.setOnClickListener(null);
                holder.ivEdit_button.setFocusable(false);
                holder.ivEdit_button.setVisibility(View.INVISIBLE);
                holder.ivAction1.setVisibility(View.VISIBLE);
            } else {
                // On smaller screens, the background button is removed and the edit button opens a
                // full-screen detail fragment instead.
                holder.ibBackground.setOnClickListener(null);
                holder.ibBackground.setVisibility(View.GONE);
                holder.ivAction1.setVisibility(View.VISIBLE);
                holder.ivEdit_button.setVisibility(View.VISIBLE);
                holder.ivEdit_button.setFocusable(true);

                holder.ivEdit_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The device field is checked again at click time because update may have
                        // replaced it after this listener was attached.
                        if (device != null && device instanceof DeviceDescriptor) {
                            FragmentManager fragmentManager = activity.getSupportFragmentManager();
                            if (fragmentManager != null) {

                                /* On fixe le sous-titre de la barre d'action */
                                if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
                                    activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(stockedDevice.getDisplayName()));
                                } else {
                                    activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(device.getLabel()));
                                }

                                Fragment fragment = ThermostatVirtuelDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device);

                                FragmentTransaction ft = fragmentManager.beginTransaction();
                                // The four animations are, in order, enter, exit, pop-enter and
                                // pop-exit, so pressing Back slides the list back the other way.
                                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                                ft.replace(R.id.dashboard_content_frame, fragment);
                                // Adding the transaction to the back stack lets Back restore the
                                // fragment that was replaced.
                                ft.addToBackStack(null);
                                ft.commit();
                            }
                        }
                    }
                });
            }
        } else {
            // In edit or sort mode, both navigation paths are disabled but the action icon stays
            // visible.
            holder.ivEdit_button.setOnClickListener(null);
            holder.ivEdit_button.setFocusable(false);
            holder.ivEdit_button.setVisibility(View.INVISIBLE);
            holder.ivAction1.setVisibility(View.VISIBLE);
            holder.ibBackground.setVisibility(View.GONE);
            holder.ibBackground.setOnClickListener(null);
        }
    }

    /**
     * Nothing happens unless a fragment currently fills dashboard_content_frame; the panel is the
     * ViewGroup given to the constructor, or else that fragment's rlDeviceDetail view.
     */
    @Override
    public synchronized void onItemSelect() {
        if (device == null || !(device instanceof DeviceDescriptor)) {
            return;
        }

        Fragment detailFragment = activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);
        if (detailFragment != null) {
            // Any exception while finding the panel or building the view is printed and swallowed,
            // and the panel is left unchanged.
            try {
                ViewGroup detailViewGroup;

                if (this.detailViewGroup != null) {
                    /* On utilise le ViewGroup passé */
                    detailViewGroup = this.detailViewGroup;
                } else {
                    detailViewGroup = (ViewGroup) detailFragment.getView().findViewById(R.id.rlDeviceDetail);
                }

                // The detail view is built once and reused; later selections only refresh it.
                if (detailView == null) {
                    detailView = new GenericDeviceDetailsView<>(stockedDevice, (DeviceDescriptor) device, activity, new ThermostatActionPermHolder(), new HeatingCoolingStateHolder(), new ThermostatVirtuelDetailsViewHolderImpl());
                    detailView.setOnDeviceChangedListener(new BaseDetailView.OnDeviceChangedListener() {
                        @Override
                        public void onDeviceChangedListener() {
                            // The callback goes through runOnUiThread, so the row views are
                            // touched only on the UI thread, whatever thread raises the change.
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

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Removing all views clears a previous device's panel and also detaches detailView
                // if it is already here, so addView does not fail on a view that still has a
                // parent.
                detailViewGroup.removeAllViews();
                detailViewGroup.addView(detailView, params);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives the base class the thermostat permission holder owned by this row.
     */
    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }
}
