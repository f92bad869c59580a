/*
 * Shows and controls a Netatmo thermostat in a fragment, following the Nest fragment's pattern
 * with a narrower state list and a factory that takes only a device. newInstance stores the device
 * and its descriptor in the arguments. onCreateView inflates the
 * ThermostatNetatmoDetailsViewHolderImpl layout, binds its widgets and forwards user commands to
 * the base executeAction. Refreshes from the base class pass the device, state holder and
 * permission holder to the view holder.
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
import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.ThermostatActionPermHolder;

import model.state.DeviceStateEnum;

/**
 * ThermostatNetatmoControlFragment
 *
 */
public class ThermostatNetatmoDetailsFragment extends BaseDetailsFragment {

    ThermostatActionPermHolder actionPermHolder = new ThermostatActionPermHolder();
    /**
     * Tracks only three states: heat mode, temperature and comfort temperature, against the Nest
     * list of eight.
     */
    HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder(new DeviceStateEnum[]{DeviceStateEnum.HEATMODE, DeviceStateEnum.TEMPERATURE, DeviceStateEnum.COMFORT_TEMPERATURE});
    ThermostatNetatmoDetailsViewHolderImpl viewHolder = new ThermostatNetatmoDetailsViewHolderImpl();

    /**
     * Create fragment instance
     *
     * @param stockedDevice Device to used
     * @return fragment
     */
    public final static ThermostatNetatmoDetailsFragment newInstance(StockedDevice stockedDevice, DeviceDescriptor deviceDescriptor) {
        ThermostatNetatmoDetailsFragment fragment = new ThermostatNetatmoDetailsFragment();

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
        // Only the command callback is registered. Unlike the Nest screens, no authorize-refresh
        // callback is set, so nothing here changes authorizeRefresh.
        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
            @Override
            public void executeAction(String property, String action, int index, String value) {
                ThermostatNetatmoDetailsFragment.this.executeAction(property, action, index, value);
            }
        });

        manageBackground(rootView);
        return rootView;
    }

    @Override
    protected void refreshViewImpl() {
        // Both refresh methods return early while the inherited device is null. Otherwise they
        // give the view holder the same holder instances every time.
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
