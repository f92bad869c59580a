/*
 * Hosts the detail screen for a variable light. newInstance stores the stocked device and
 * descriptor in the argument bundle. onCreateView inflates the view holder's layout and routes its
 * action and interaction callbacks back into this fragment. The refresh overrides hand the device
 * together with this fragment's state and permission holders to the view holder. The base class
 * reaches the same holder instances through the two getters.
 */
package com.belritix.smartlib.business.ui.lighting;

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
import holders.lighting.LightingStateHolder;
import holders.lighting.VARActionPermHolder;

import model.state.DeviceStateEnum;

/**
 * Fragment class to handle details for variable lights devices, based on associated view and
 * holders.
 *
 */
public class VARLightDetailsFragment extends BaseDetailsFragment {

    VARActionPermHolder actionPermHolder =new VARActionPermHolder();
    /**
     * The holder is created with the two state kinds it tracks, LIGHT and POSITION_PERCENTAGE.
     */
    LightingStateHolder stateHolder = new LightingStateHolder(new DeviceStateEnum[] { DeviceStateEnum.LIGHT, DeviceStateEnum.POSITION_PERCENTAGE });
    VARLightDetailsViewHolder viewHolder = new VARLightDetailsViewHolder();

    public static final VARLightDetailsFragment newInstance(StockedDevice sDevice, DeviceDescriptor device) {
        final VARLightDetailsFragment f = new VARLightDetailsFragment();

        // Capacity 2 matches the two entries put below.
        final Bundle args = new Bundle(2);
        args.putParcelable("intent_stocked_device", sDevice);
        args.putSerializable("intent_device", device);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so it is not attached to the container here.
        View rootView = inflater.inflate(viewHolder.getLayout_resId(), null);

        rootView.setBackgroundColor(Color.TRANSPARENT);
        setHasOptionsMenu(true);

        // Init view
        viewHolder.initView(getActivity(), rootView);

        // Init listeners
        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
            @Override
            public void executeAction(String property, String action, int index, String value) {
                // Forwards every action from the view holder to the fragment's own executeAction
                // unchanged.
                VARLightDetailsFragment.this.executeAction(property, action, index, value);
            }
        });
        viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
            @Override
            public void startInteraction() {
            }
            @Override
            public boolean refreshTimer(int delay) {
                // Returning false from refreshTimer is the only answer this fragment ever gives to
                // a timer request.
                return false;
            }
            @Override
            public void stopInteraction() {
                // Ending a user interaction schedules a UI refresh, the same as the no-argument
                // refreshUILater below.
                VARLightDetailsFragment.this.refreshViewLater();
            }
            @Override
            public void refreshUILater() {
                VARLightDetailsFragment.this.refreshViewLater();
            }
            @Override
            public void refreshUILater(long delay) {
                VARLightDetailsFragment.this.refreshViewLater(delay);
            }
        });

        manageBackground(rootView);

        return rootView;
    }

    /**
     * Refresh the UI.
     */
    @Override
    protected void refreshViewImpl() {
        // Nothing is drawn until a device is set.
        if (device == null) {
            return;
        }

        viewHolder.refreshView(getActivity(), device, stateHolder, actionPermHolder);
    }

    /**
     * Refresh the UI actions.
     */
    @Override
    public void refreshViewAction() {
        if (device == null) {
            return;
        }

        // Passes the same holder instances as refreshViewImpl, which the click handlers then keep
        // and modify.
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
