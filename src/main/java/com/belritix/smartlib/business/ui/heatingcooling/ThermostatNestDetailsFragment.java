/*
 * Shows and controls a Nest thermostat, or a group of them, inside a fragment by wiring a
 * ThermostatNestDetailsViewHolder to the base details fragment. A static factory stores the device
 * or group in the arguments. onCreateView inflates the holder's layout, binds its views and
 * registers two callbacks: one forwards user commands to executeAction and the other writes the
 * inherited authorizeRefresh flag. Refresh calls from the base class then hand the same device,
 * state holder and permission holder to the view holder each time.
 */
package com.belritix.smartlib.business.ui.heatingcooling;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailsFragment;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.StockedGroup;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.ThermostatActionPermHolder;

import model.group.GroupDescriptor;
import model.state.DeviceStateEnum;

/**
 * Nest thermostat details fragment
 *
 */
public class ThermostatNestDetailsFragment extends BaseDetailsFragment {

    /**
     * These holders live as long as the fragment. The view holder gets them and the base class
     * gets them through the getters below, so both work on the same instances.
     */
    ThermostatActionPermHolder actionPermHolder = new ThermostatActionPermHolder();
    /**
     * Built with the eight states this screen shows, from HVAC mode and away mode to humidity and
     * HVAC capabilities. ThermostatNestDetailsView repeats the same list, so the two stay in step
     * only if both are edited.
     */
    HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder(new DeviceStateEnum[]{DeviceStateEnum.HVAC_MODE, DeviceStateEnum.AWAY_MODE, DeviceStateEnum.TEMPERATURE, DeviceStateEnum.COMFORT_TEMPERATURE, DeviceStateEnum.TEMP_CONFORTCONSTHIGH, DeviceStateEnum.TEMP_CONFORTCONSTLOW, DeviceStateEnum.HUMIDITY, DeviceStateEnum.HVAC_CAPABILITIES});
    ThermostatNestDetailsViewHolder viewHolder = new ThermostatNestDetailsViewHolder();

    /**
     * Create control fragment for device
     *
     * @param stockedDevice stored device
     * @return fragment instance
     */
    public final static ThermostatNestDetailsFragment newInstance(StockedDevice stockedDevice, DeviceDescriptor deviceDescriptor) {
        ThermostatNestDetailsFragment fragment = new ThermostatNestDetailsFragment();

        Bundle args = new Bundle(1);
        // These device keys are the same ones the Netatmo and Univ fragments use.
        args.putParcelable("intent_stocked_device", stockedDevice);
        args.putSerializable("intent_device", deviceDescriptor);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Create control fragment for group
     *
     * @param stockedGroup stored group
     * @return fragment instance
     */
    public final static ThermostatNestDetailsFragment newInstance(StockedGroup stockedGroup, GroupDescriptor groupDescriptor) {
        ThermostatNestDetailsFragment fragment = new ThermostatNestDetailsFragment();

        Bundle args = new Bundle(1);
        // A group goes under its own keys, so a fragment made here carries a group and no device
        // entries.
        args.putParcelable("intent_stocked_group", stockedGroup);
        args.putSerializable("intent_group", groupDescriptor);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(viewHolder.getLayout_resId(), null);
        rootView.setBackgroundColor(Color.TRANSPARENT);

        /** Menu management */
        setHasOptionsMenu(true);

        /** View initialisation */
        viewHolder.initView((AppCompatActivity) getActivity(), rootView);
        // Commands chosen in the view holder are routed to the base fragment's executeAction.
        viewHolder.setListener(new ThermostatNestDetailsViewHolder.OnExecuteActionListener() {
            @Override
            public void executeAction(String property, String action, int index, String value) {
                ThermostatNestDetailsFragment.this.executeAction(property, action, index, value);
            }
        });
        // The holder reports a boolean that is copied straight into the inherited authorizeRefresh
        // field. The Netatmo and Univ fragments register no such callback.
        viewHolder.setOnAuthorizeRefreshListener(new ThermostatNestDetailsViewHolder.OnAuthorizeRefreshListener() {
            @Override
            public void setAuthorizeRefresh(boolean authorizeRefresh) {
                ThermostatNestDetailsFragment.this.authorizeRefresh = authorizeRefresh;
            }
        });

        // Runs after the holder is bound and its callbacks are set, just before the root is
        // returned to the framework.
        manageBackground(rootView);
        return rootView;
    }

    /**
     * Refresh view function called when device state changed
     */
    @Override
    public void refreshViewImpl() {
        // The inherited device may still be null when a refresh arrives. Returning early means the
        // view holder never receives a null device.
        if (device == null) return;
        viewHolder.refreshView(getActivity(), device, stateHolder, actionPermHolder);
    }

    /**
     * Refresh view function without any changes in device state
     */
    @Override
    public void refreshViewAction() {
        // Same null guard as refreshViewImpl, passing the same three objects to the holder's
        // action refresh.
        if (device == null) return;
        viewHolder.refreshViewAction(getActivity(), device, stateHolder, actionPermHolder);
    }


    /**
     * The base class reads state and permissions through these two getters, which return the very
     * instances given to the view holder.
     */
    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }
}
