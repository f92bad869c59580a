/*
 * A detail fragment for a Z-Wave thermostat. newInstance stores the stored and described device in
 * the arguments. onCreateView inflates the view holder's layout, binds its widgets and forwards
 * the user actions it reports to the base fragment's executeAction. Both refresh methods do
 * nothing while device is null; otherwise they pass the device, the state holder and the
 * permission holder to the view holder for rendering and wiring.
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

public class ThermostatZwaveDetailsFragment extends BaseDetailsFragment {
    ThermostatActionPermHolder actionPermHolder = new ThermostatActionPermHolder();
    /**
     * The state holder is built with the states this screen uses: mode, temperature, comfort
     * setpoint, high and low comfort bounds, humidity and battery.
     */
    HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder(new DeviceStateEnum[]{
            DeviceStateEnum.THERM_MODE,
            DeviceStateEnum.TEMPERATURE,
            DeviceStateEnum.COMFORT_TEMPERATURE,
            DeviceStateEnum.TEMP_CONFORTCONSTHIGH,
            DeviceStateEnum.TEMP_CONFORTCONSTLOW,
            DeviceStateEnum.HUMIDITY,
            DeviceStateEnum.BATTERY});
    ThermostatZwaveDetailsViewHolderImpl viewHolder = new ThermostatZwaveDetailsViewHolderImpl();

    /**
     * Android needs a public no-argument constructor to re-create the fragment, so arguments are
     * passed only through newInstance.
     */
    public ThermostatZwaveDetailsFragment() {
    }

    /* Pour créé et injecter les arguments */
    public static final ThermostatZwaveDetailsFragment newInstance(StockedDevice stockedDevice, DeviceDescriptor device) {

        // On init le fragment
        ThermostatZwaveDetailsFragment f = new ThermostatZwaveDetailsFragment();

        // On init les arguments
        Bundle args = new Bundle(1);
        args.putParcelable("intent_stocked_device", stockedDevice);
        // The device is stored as Serializable, so DeviceDescriptor and everything it holds must
        // be serializable.
        args.putSerializable("intent_device", device);

        // On stocke les arguments
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout parameters of the XML root are not
        // applied.
        View root = inflater.inflate(viewHolder.getLayout_resId(), null);
        root.setBackgroundColor(Color.TRANSPARENT);
        // This opts the fragment into options-menu callbacks.
        setHasOptionsMenu(true);

        viewHolder.initView(getActivity(), root);
        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
            @Override
            public void executeAction(String property, String action, int index, String value) {
                // Each action is passed unchanged (property, action, index, value) to the base
                // fragment's executeAction.
                ThermostatZwaveDetailsFragment.this.executeAction(property, action, index, value);
            }
        });

        manageBackground(root);
        return root;
    }

    @Override
    protected void refreshViewImpl() {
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
