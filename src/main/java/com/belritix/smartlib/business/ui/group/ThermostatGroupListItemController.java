/*
 * Drives one thermostat-group row in a group list and, on selection, its detail view. The
 * constructor and update() bind a ViewHolderConsigne, copy its edit and sort flags, then run
 * authorizationManagement(), refreshView() and refreshViewAction() in that order. refreshView()
 * reads the group's states into the mode, heat mode, function, offset, temperature, setpoint and
 * power fields, hides the row's value and setpoint views, and forwards the group to any attached
 * detail view. refreshViewAction() wires either a transparent background that selects the row into
 * a side pane (large landscape screens) or an edit button that swaps in a GroupDetailsFragment.
 * onItemSelect() builds or reuses a GroupDetailsView and places it in the detail container.
 */
package com.belritix.smartlib.business.ui.group;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.zone.ContentGroupListingAdapter;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.business.ui.BaseListItemController;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.model.StockedGroup;

import core.LocaleManager;

import holders.ActionPermHolder;

import model.group.GroupDescriptor;
import model.heatingcooling.HeatModeEnum;
import model.heatingcooling.ThermModeEnum;
import model.heatingcooling.bticino.ThermFunctionEnum;
import model.heatingcooling.bticino.ThermOffsetEnum;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.ValueDescriptor;

/**
 * Controller Groupe de type Thermostat
 */
public class ThermostatGroupListItemController extends BaseListItemController {
    // thermostat mode and parameters
    // -----------------------------------------------
    // current mode
    private ThermModeEnum thermmode = null;
    // current heatmode
    private HeatModeEnum heatmode = null;
    // current thermostatfunction
    private ThermFunctionEnum thermfunction = null;
    // current thermostatoffset
    private ThermOffsetEnum thermoffset = null;
    // current value for heatmode
    private float mode_temperature = 0f;
    // current value for temperature
    private float temperature = 0f;
    // handle on the view holder
    private ContentGroupListingAdapter.ViewHolderConsigne holder;
    // unit of the mode temperature
    private String mode_temperature_unit = "";
    // unit of the temperature
    private String temperature_unit = "";
    // is the thermostat on or off ?
    private boolean isPowerOn = true;

    /**
     * Constructeur
     *
     * @param activity Contexte
     * @param detailViewGroup Layout parent
     * @param holder   handle on the view holder
     */
    public ThermostatGroupListItemController(final int position, final AppCompatActivity activity, final ViewGroup detailViewGroup, final
    StockedGroup stockedgroup, final GroupDescriptor group,
                                             final ContentGroupListingAdapter.ViewHolderConsigne
                                                     holder, final boolean isLargeAndLandscapeScreen) {
        // The base class keeps position, activity, the detail container, the stocked group, the
        // descriptor and the screen flag; group, stockedGroup, detailView and detailViewGroup used
        // below are inherited from it.
        super(position, activity, detailViewGroup, stockedgroup, group, isLargeAndLandscapeScreen);
        this.holder = holder;
        // The flags are taken from the holder before refreshViewAction() runs, because that method
        // reads them to choose which buttons are shown and clickable.
        this.editMode = holder.editMode;
        this.sortMode = holder.sortMode;
        authorizationManagement();
        refreshView();
        refreshViewAction();
    }

    /**
     * Rebinds this controller to another row when the adapter reuses a holder; the same three
     * refresh calls follow so the row shows the new group.
     */
    public void update(final int position, final StockedGroup stockedgroup, final GroupDescriptor group,
                       final ContentGroupListingAdapter.ViewHolderConsigne holder) {
        // The base update runs first so refreshView() below reads the new group rather than the
        // previous one.
        update(stockedgroup, group);
        // Assigned before the listeners are rebuilt; the background click reads this field at
        // click time, so it sees the row's current position.
        this.position = position;
        this.holder = holder;
        this.editMode = holder.editMode;
        this.sortMode = holder.sortMode;
        authorizationManagement();
        refreshView();
        refreshViewAction();
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return null;
    }


    /**
     * Fonction d'affichage des valeurs du produit pour le mode simplifié
     */
    @Override
    public void refreshView() {
        // affichage du nom
        if (group != null) {
            // The localized group label is used when a descriptor exists, otherwise the stocked
            // group's server name.
            holder.name.setText(LocaleManager.getLocalizedString(group.getLabel(), activity));
        } else {
            holder.name.setText(LocaleManager.getLocalizedString(stockedGroup.getServerName(), activity));
        }
        if (group != null) {
            // THERMOSTAT_MODE is preferred; MODE is read only when the group has no
            // THERMOSTAT_MODE state.
            IStateDescriptor state = group.getState(DeviceStateEnum
                    .THERMOSTAT_MODE.toString());
            if (state == null) {
                state = group.getState(DeviceStateEnum.MODE.toString());
            }
            // Only a first value equal, ignoring case, to the TERMMODE_COOL string gives cool. A
            // missing state, missing value or any other text gives warm, so thermmode is never
            // null after this block.
            if (state != null && state.getValue(0) != null) {
                ValueDescriptor val = state.getValue(0);
                if (val != null && val.getValue() != null && val.getValue().equalsIgnoreCase
                        (ThermModeEnum.TERMMODE_COOL.toString())) {
                    this.thermmode = ThermModeEnum.TERMMODE_COOL;
                } else {
                    this.thermmode = ThermModeEnum.TERMMODE_WARM;
                }
            } else {
                this.thermmode = ThermModeEnum.TERMMODE_WARM;
            }
            // Heat mode, function and offset are each reset to null when their state or first
            // value is missing, so nothing from a previously bound group survives a rebind.
            IStateDescriptor heat_state = group.getState(DeviceStateEnum.HEATMODE.toString());
            if (heat_state != null && heat_state.getValue(0) != null) {
                ValueDescriptor val = heat_state.getValue(0);
                if (val != null) {
                    this.heatmode = Global.getEnumFromString(HeatModeEnum.class, val.getValue());
                } else {
                    this.heatmode = null;
                }
            } else {
                this.heatmode = null;
            }
            IStateDescriptor thermfunc_state = group.getState(DeviceStateEnum.THERMOSTAT_FUNCTION.toString());
            if (thermfunc_state != null && thermfunc_state.getValue(0) != null) {
                ValueDescriptor val = thermfunc_state.getValue(0);
                if (val != null) {
                    this.thermfunction = Global.getEnumFromString(ThermFunctionEnum.class, val.getValue
                            ());
                } else {
                    this.thermfunction = null;
                }
            } else {
                this.thermfunction = null;
            }
            IStateDescriptor therm_offset_state = group.getState(DeviceStateEnum.THERMOSTAT_OFFSET.toString());
            if (therm_offset_state != null && therm_offset_state.getValue(0) != null) {
                ValueDescriptor val = therm_offset_state.getValue(0);
                if (val != null) {
                    this.thermoffset = Global.getEnumFromString(ThermOffsetEnum.class, val.getValue());
                } else {
                    this.thermoffset = null;
                }
            } else {
                this.thermoffset = null;
            }
            // Unlike the enum fields, temperature and its unit keep their previous values when the
            // group has no TEMPERATURE state.
            IStateDescriptor temp_state = group.getState(DeviceStateEnum.TEMPERATURE.toString());
            if (temp_state != null && temp_state.getValue(0) != null) {
                ValueDescriptor val = temp_state.getValue(0);
                // Truncates to one decimal by scaling, casting to int and dividing: 21.37 becomes
                // 213.7, then 213, then 21.3; the cast rounds toward zero, so -5.67 gives -5.6.
                this.temperature = val != null ? ((int) (Global.getFloatValue(val) * 10)) / 10f : 0f;
                temperature_unit = val != null ? val.getUnit() : "";
            }

            IStateDescriptor state_stat = group.getState(DeviceStateEnum.THERMOSTAT.toString());
            if (state_stat != null && state_stat.getValue(0) != null) {
                ValueDescriptor val = state_stat.getValue(0);
                // Boolean.parseBoolean is true only for "true" in any letter case, so any other
                // text reads as off; with no THERMOSTAT state the previous value stays (initially
                // true).
                this.isPowerOn = val != null && Boolean.parseBoolean(val.getValue());
            }
            // A COMFORT_TEMPERATURE value is used directly as the setpoint; only without it is the
            // setpoint derived from the mode pair below.
            IStateDescriptor heatstate = group.getState(DeviceStateEnum.COMFORT_TEMPERATURE.toString());
            if (heatstate != null && heatstate.getValue(0) != null) {
                ValueDescriptor val = heatstate.getValue(0);
                this.mode_temperature = val != null ? ((int) (Global.getFloatValue(val) * 10)) / 10f : 0f;
                mode_temperature_unit = val != null ? val.getUnit() : "";
            } else {
                // thermmode is always set above, so in practice this branch depends on heatmode
                // having parsed to a known value.
                if (this.thermmode != null && this.heatmode != null) {
                    // la température de consigne selon le mode et le heatmode
                    switch (this.thermmode) {
                        // Warm mode reads the HIGH setpoint state for the heat mode and cool mode
                        // the LOW one, e.g. warm with ECO reads TEMP_ECOCONSTHIGH and cool with
                        // ECO reads TEMP_ECOCONSTLOW.
                        case TERMMODE_WARM:
                            switch (this.heatmode) {
                                case CONFORT:
                                    heatstate = group.getState(DeviceStateEnum.TEMP_CONFORTCONSTHIGH.toString());
                                    break;
                                case ECO:
                                    heatstate = group.getState(DeviceStateEnum.TEMP_ECOCONSTHIGH.toString());
                                    break;
                                case REDUCED:
                                    heatstate = group.getState(DeviceStateEnum.TEMP_REDUCEDCONSTHIGH.toString());
                                    break;
                                case FREEZEOUT:
                                    heatstate = group.getState(DeviceStateEnum.TEMP_FREEZECONSTHIGH.toString());
                                    break;
                                // Any other heat mode leaves heatstate as it was, either null or a
                                // state with no first value, so the check below skips the update.
                                default:
                                    break;
                            }
                            break;
                        case TERMMODE_COOL:
                            switch (this.heatmode) {
                                case CONFORT:
                                    heatstate = group.getState(DeviceStateEnum.TEMP_CONFORTCONSTLOW.toString());
                                    break;
                                case ECO:
                                    heatstate = group.getState(DeviceStateEnum.TEMP_ECOCONSTLOW.toString());
                                    break;
                                case REDUCED:
                                    heatstate = group.getState(DeviceStateEnum.TEMP_REDUCEDCONSTLOW.toString());
                                    break;
                                case FREEZEOUT:
                                    heatstate = group.getState(DeviceStateEnum.TEMP_FREEZECONSTLOW.toString());
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    // When no mode-specific state has a value, mode_temperature and its unit keep
                    // their previous values.
                    if (heatstate != null && heatstate.getValue(0) != null) {
                        ValueDescriptor val = heatstate.getValue(0);
                        this.mode_temperature = val != null ? ((int) (Global.getFloatValue(val) * 10)) / 10f : 0f;
                        mode_temperature_unit = val != null ? val.getUnit() : "";
                    }
                }
            }
        }
        // Both views are hidden whatever was parsed; the parsed values stay in this controller's
        // fields.
        holder.valeur.setVisibility(View.GONE);
        holder.consigne.setVisibility(View.GONE);
        // detailView exists only after onItemSelect() created it, so a plain list refresh does not
        // touch any detail pane.
        if (detailView != null) {
            detailView.refreshView(group);
        }
    }

    /**
     * Fonction de mise à jour de l'ui de gestion des actions
     */
    @Override
    public void refreshViewAction() {
        // In edit or sort mode the edit button is disabled and made INVISIBLE, keeping its layout
        // space, and the background listener is removed so a tap does not select the row.
        if (editMode || sortMode) {
            holder.ivEdit_button.setOnClickListener(null);
            holder.ivEdit_button.setFocusable(false);
            holder.ivEdit_button.setVisibility(View.INVISIBLE);
            holder.ivAction1.setVisibility(View.VISIBLE);
            holder.ibBackground.setVisibility(View.GONE);
            holder.ibBackground.setOnClickListener(null);
        } else {
            // On large landscape screens the whole row is a transparent button that shows details
            // in the side pane instead of opening a new screen.
            if (isLargeAndLandscapeScreen) {
                holder.ibBackground.setVisibility(View.VISIBLE);
                holder.ibBackground.setBackgroundColor(activity.getResources().getColor(R.color
                        .transparent));
                //event click background
                holder.ibBackground.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (holder.adapter != null) {
                            // The row is marked checked in the adapter before the detail view is
                            // built, using the position held at click time.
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
                // On other screens the background is removed and the edit button becomes the only
                // way to open the group's details.
                holder.ibBackground.setOnClickListener(null);
                holder.ibBackground.setVisibility(View.GONE);
                holder.ivAction1.setVisibility(View.VISIBLE);
                holder.ivEdit_button.setVisibility(View.VISIBLE);
                holder.ivEdit_button.setFocusable(true);
                holder.ivEdit_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (group != null) {
                            // open the group details
                            FragmentManager fragmentManager = activity.getSupportFragmentManager();
                            if (fragmentManager != null) {
                                Fragment fragment = GroupDetailsFragment.newInstance
                                        (stockedGroup, group);
                                if (fragment != null) {
                                    // The subtitle is first set from the group label and then
                                    // overwritten by the server name when one exists, so the
                                    // server name wins when both are present.
                                    if (activity.getSupportActionBar() != null) {
                                        if (group != null && group.getLabel() != null) {
                                            activity.getSupportActionBar().setSubtitle
                                                    (LocaleManager
                                                            .getLocalizedString(group.getLabel()));
                                        }
                                        if (stockedGroup != null && stockedGroup.getServerName() !=
                                                null) {
                                            activity.getSupportActionBar().setSubtitle
                                                    (LocaleManager
                                                            .getLocalizedString(stockedGroup
                                                                    .getServerName()));
                                        }
                                    }
                                    FragmentTransaction transaction = fragmentManager
                                            .beginTransaction();
                                    // The four arguments are the enter, exit, pop-enter and
                                    // pop-exit animations; the last two play when the back stack
                                    // is popped.
                                    transaction.setCustomAnimations(R.anim.slide_in_left, R.anim
                                                    .slide_out_left, R.anim.slide_in_right, R.anim
                                                    .slide_out_right);
                                    // Replaces whatever fills dashboard_content_frame, the same
                                    // container onItemSelect() looks in.
                                    transaction.replace(R.id.dashboard_content_frame, fragment);
                                    // Adding the transaction to the back stack lets the back
                                    // button return to the list.
                                    transaction.addToBackStack(null);
                                    // commitAllowingStateLoss() lets the commit go through even
                                    // after the activity has saved its state, accepting that the
                                    // change can be lost if that state is restored.
                                    transaction.commitAllowingStateLoss();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /*
     * Fonction de sélection de cet item (clic sur background)
     */
    @Override
    public synchronized void onItemSelect() {
        // Without a descriptor there is nothing to show in a detail view, so selection is ignored.
        if (group == null) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Details are shown only while a fragment occupies dashboard_content_frame; otherwise
        // selecting does nothing.
        Fragment fragment = fragmentManager.findFragmentById(R.id.dashboard_content_frame);
        if (fragment != null) {
            try {
                // switch deviceDetailView
                ViewGroup deviceDetailViewGroup;
                // A container passed to the constructor is preferred; otherwise the rlDeviceDetail
                // view inside the current fragment is used.
                if (detailViewGroup != null) {
                    deviceDetailViewGroup = detailViewGroup;
                } else {
                    deviceDetailViewGroup = (ViewGroup) fragment.getView().findViewById(R.id.rlDeviceDetail);
                }
                // The detail view is created once per controller and reused on later selections.
                // Its change listener re-runs refreshView() through runOnUiThread, so the row's
                // views are updated on the UI thread whichever thread reports the change.
                if (detailView == null) {
                    detailView = new GroupDetailsView(stockedGroup, group, activity);
                    detailView.setOnDeviceChangedListener(new BaseDetailView
                            .OnDeviceChangedListener() {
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
                    // A reused detail view is refreshed with its own stored data here;
                    // refreshView() separately passes it the group.
                    detailView.refreshView();
                }
                FrameLayout.LayoutParams detailViewGroupLayoutParams = new FrameLayout.LayoutParams
                        (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams
                                .MATCH_PARENT);
                // The container is cleared first so it holds only this detail view, even when the
                // same view is added again on a repeated selection.
                deviceDetailViewGroup.removeAllViews();
                deviceDetailViewGroup.addView(detailView, detailViewGroupLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
