/*
 * Full-screen details page for a pH regulator. newInstance packs the stocked device and its
 * descriptor into the fragment arguments. onCreateView inflates the view holder's layout, forwards
 * the holder's action requests to the base executeAction, and turns the end of a user interaction
 * or a refresh request into a delayed refresh. refreshViewImpl and refreshViewAction pass the
 * fragment's own state and permission holders to the view holder, the same objects the two getters
 * return.
 */
package com.belritix.smartlib.business.ui.watertreatment;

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
import holders.lighting.TORActionPermHolder;

public class PhRegulatorDetailsFragment extends BaseDetailsFragment
{
    /**
     * One holder of each kind per fragment; they are shared by reference with the view holder on
     * every refresh.
     */
    TORActionPermHolder actionPermHolder = new TORActionPermHolder();
    LightingStateHolder stateHolder = new LightingStateHolder();
    PhRegulatorDetailsViewHolder viewHolder = new PhRegulatorDetailsViewHolder();

    public static final PhRegulatorDetailsFragment newInstance(StockedDevice stockedDevice, DeviceDescriptor deviceDescriptor)
    {
        PhRegulatorDetailsFragment fragment = new PhRegulatorDetailsFragment();

        // The capacity of 1 is only a hint; the Bundle grows to hold both entries.
        Bundle args = new Bundle(1);
        args.putParcelable("intent_stocked_device", stockedDevice);
        args.putSerializable("intent_device", deviceDescriptor);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with no parent, so the container's layout parameters are not applied to the
        // root view.
        View view = inflater.inflate(viewHolder.getLayout_resId(), null);
        view.setBackgroundColor(Color.TRANSPARENT);
        setHasOptionsMenu(true);
        // initView must come before any refresh, since the view holder's refresh methods return
        // early until it has run.
        viewHolder.initView(getActivity(), view);
        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener()
        {
            @Override
            public void executeAction(String property, String action, int index, String value)
            {
                PhRegulatorDetailsFragment.this.executeAction(property, action, index, value);
            }
        });
        viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener()
        {
            @Override
            public void startInteraction()
            {

            }

            @Override
            public void stopInteraction()
            {
                PhRegulatorDetailsFragment.this.refreshViewLater();
            }

            @Override
            public void refreshUILater()
            {
                PhRegulatorDetailsFragment.this.refreshViewLater();
            }

            @Override
            public void refreshUILater(long delay)
            {
                PhRegulatorDetailsFragment.this.refreshViewLater(delay);
            }

            @Override
            public boolean refreshTimer(int delay)
            {
                return false;
            }
        });


        manageBackground(view);
        return view;
    }

    @Override
    protected void refreshViewImpl()
    {
        // Nothing is drawn until the base class has a device.
        if (null == device)
            return;
        viewHolder.refreshView(getActivity(), device, stateHolder, actionPermHolder);

    }

    @Override
    public void refreshViewAction()
    {
        if (null == device)
            return;

        viewHolder.refreshViewAction(getActivity(), device, stateHolder, actionPermHolder);
    }

    @Override
    protected ActionPermHolder getActionPermHolder()
    {
        return this.actionPermHolder;
    }

    @Override
    protected StateHolder getStateHolder()
    {
        return this.stateHolder;
    }
}
