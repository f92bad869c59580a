/*
 * Shows and controls a universal thermostat in a fragment through
 * ThermostatUnivDetailsViewHolderImpl. newInstance stores the device and its descriptor in the
 * arguments. onCreateView inflates and binds the holder's layout and routes user commands to the
 * base executeAction. Refresh calls from the base class feed the device, with this fragment's
 * state and permission holders, to the view holder.
 */
package com.belritix.smartlib.business.ui.heatingcooling;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailsFragment;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.ui.DetailsViewHolder;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.heatingcooling.ThermostatUnivActionPermHolder;
import holders.heatingcooling.ThermostatUnivStateHolder;

/**
 * Univ ThermostatControlFragment
 *
 */
public class ThermostatUnivDetailsFragment extends BaseDetailsFragment {

    ThermostatUnivActionPermHolder actionPermHolder = new ThermostatUnivActionPermHolder();
    /**
     * Unlike the Nest and Netatmo screens, no state list is passed, so the states covered are set
     * inside ThermostatUnivStateHolder itself.
     */
    ThermostatUnivStateHolder stateHolder = new ThermostatUnivStateHolder();
    /**
     * The holder's constructor is package-private; it can be created here only because both
     * classes share this package.
     */
    ThermostatUnivDetailsViewHolderImpl viewHolder = new ThermostatUnivDetailsViewHolderImpl();

    /**
     * Create control fragment for device
     *
     * @param stockedDevice stored device
     * @return fragment instance
     */
    public final static ThermostatUnivDetailsFragment newInstance(StockedDevice stockedDevice, DeviceDescriptor deviceDescriptor) {
        ThermostatUnivDetailsFragment fragment = new ThermostatUnivDetailsFragment();

        Bundle args = new Bundle(1);
        args.putParcelable("intent_stocked_device", stockedDevice);
        args.putSerializable("intent_device", deviceDescriptor);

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
        viewHolder.initView(getActivity(), rootView);
        // Only commands are forwarded; no authorize-refresh callback is set.
        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
            @Override
            public void executeAction(String property, String action, int index, String value) {
                ThermostatUnivDetailsFragment.this.executeAction(property, action, index, value);
            }
        });


        manageBackground(rootView);
        return rootView;
    }

    @Override
    protected void refreshViewImpl() {
        // Returns early while the inherited device is null, so the holder refreshes only once a
        // device is present.
        if (device == null) return;
        viewHolder.refreshView(getActivity(), device, stateHolder, actionPermHolder);
    }

    @Override
    public void refreshViewAction() {
        if (device == null) return;
        viewHolder.refreshViewAction(getActivity(), device, stateHolder, actionPermHolder);
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }
}
