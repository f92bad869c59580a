/*
 * Shows the Bticino thermostat detail screen for either one device or a group. The two newInstance
 * factories store either a stocked device and descriptor or a stocked group and group descriptor,
 * each under its own argument keys. onCreateView inflates
 * ThermostatBiticinoDetailsViewHolderImpl's layout, binds it and forwards its actions to
 * executeAction. The refresh hooks pass the device with this fragment's state and permission
 * holders to the view holder, and the getters expose those holders to BaseDetailsFragment.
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
import com.belritix.smartlib.model.StockedGroup;
import com.belritix.ui.DetailsViewHolder;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.ThermostatActionPermHolder;

import model.group.GroupDescriptor;

public class ThermostatBticinoDetailsFragment extends BaseDetailsFragment {


    ThermostatActionPermHolder actionPermHolder = new ThermostatActionPermHolder();

    HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder();

    ThermostatBiticinoDetailsViewHolderImpl viewHolder = new ThermostatBiticinoDetailsViewHolderImpl();

    public static final ThermostatBticinoDetailsFragment newInstance(StockedDevice stDevice, DeviceDescriptor device) {
        ThermostatBticinoDetailsFragment fragment = new ThermostatBticinoDetailsFragment();
        Bundle bdl = new Bundle(1);
        bdl.putParcelable("intent_stocked_device", stDevice);
        bdl.putSerializable("intent_device", device);
        fragment.setArguments(bdl);
        return fragment;
    }

    /**
     * The group variant stores its arguments under intent_stocked_group and intent_group, so no
     * device entries are set. Both refresh hooks below check only device and draw nothing while it
     * is null.
     */
    public static final ThermostatBticinoDetailsFragment newInstance(StockedGroup stGroup, GroupDescriptor group) {
        ThermostatBticinoDetailsFragment fragment = new ThermostatBticinoDetailsFragment();
        Bundle bdl = new Bundle(1);
        bdl.putParcelable("intent_stocked_group", stGroup);
        bdl.putSerializable("intent_group", group);
        fragment.setArguments(bdl);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id comes from the view holder, so the inflated layout always matches the
        // views initView looks up.
        View root = inflater.inflate(viewHolder.getLayout_resId(), null);

        root.setBackgroundColor(Color.TRANSPARENT);

        setHasOptionsMenu(true);

        // initView runs before the listener is set and before any refresh, because the holder must
        // find its views first.
        viewHolder.initView(getActivity(), root);
        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
            @Override
            public void executeAction(String property, String action, int index, String value) {
                // Each action picked in the view holder goes, with its property, action, index and
                // value, to the fragment's executeAction.
                ThermostatBticinoDetailsFragment.this.executeAction(property, action, index, value);
            }
        });

        manageBackground(root);

        return root;
    }

    @Override
    protected void refreshViewImpl() {
        // With no device, the view holder is not asked to draw; this is also the case for a
        // fragment created from a group.
        if (device == null) {
            return;
        }

        viewHolder.refreshView(getActivity(), device, stateHolder, actionPermHolder);
    }

    @Override
    public void refreshViewAction() {
        if (device == null) {
            return;
        }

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
