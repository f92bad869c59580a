/*
 * Shows a radiator's detail screen as a fragment. newInstance packs the stocked device and
 * descriptor into arguments, and onCreateView inflates the view holder's layout and routes its
 * actions to executeAction. The refresh hooks pass the device, together with this fragment's own
 * state and permission holders, to RadiatorDetailsViewHolderImpl. The same holders are exposed to
 * BaseDetailsFragment through the two getters.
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
import holders.heatingcooling.RadiatorActionPermHolder;

public class RadiatorDetailsFragment extends BaseDetailsFragment {


    RadiatorActionPermHolder actionPermHolder = new RadiatorActionPermHolder();

    HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder();

    RadiatorDetailsViewHolderImpl viewHolder = new RadiatorDetailsViewHolderImpl();

    /**
     * The Bundle size of 1 is only an initial capacity; the bundle still holds both entries, under
     * the keys intent_stocked_device and intent_device.
     */
    public static final RadiatorDetailsFragment newInstance(StockedDevice stDevice, DeviceDescriptor device) {
        RadiatorDetailsFragment fragment = new RadiatorDetailsFragment();
        Bundle bdl = new Bundle(1);
        bdl.putParcelable("intent_stocked_device", stDevice);
        bdl.putSerializable("intent_device", device);
        fragment.setArguments(bdl);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from the XML are not applied.
        View root = inflater.inflate(viewHolder.getLayout_resId(), null);

        root.setBackgroundColor(Color.TRANSPARENT);

        setHasOptionsMenu(true);

        // initView must run before any refresh, since the view holder's refresh methods return
        // early until it has marked itself initialised.
        viewHolder.initView(getActivity(), root);
        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
            @Override
            public void executeAction(String property, String action, int index, String value) {
                // The qualified call reaches the fragment's executeAction rather than the
                // listener's own method of the same name.
                RadiatorDetailsFragment.this.executeAction(property, action, index, value);
            }
        });

        manageBackground(root);

        return root;
    }

    @Override
    protected void refreshViewImpl() {
        // With no device there is nothing to draw, so the view holder is not called.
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
