/*
 * Fragment form of a generic device detail screen. It carries the stocked device, descriptor and
 * state filters in its argument bundle so the framework can recreate it, and it leaves layout,
 * drawing and action controls to a DetailsViewHolder. Actions from the view holder are routed back
 * into the fragment's executeAction, and interaction-end or refresh requests schedule a later
 * refresh. The typed state and permission holders are exposed to the base class through the two
 * getters.
 */
package com.belritix.smartlib.business.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.ui.DetailsViewHolder;

import holders.ActionPermHolder;
import holders.StateHolder;

import model.state.DeviceStateEnum;

public class GenericDeviceDetailsFragment<T extends StateHolder, U extends ActionPermHolder> extends BaseDetailsFragment
{
    /**
     * Bundle key shared by the constructor, which writes the filters, and onCreate, which reads
     * them.
     */
    public static final String ITENT_FILTER_STATE_LIST = "intent_filter_state_list";

    U actionPermHolder;
    T stateHolder;
    DetailsViewHolder<T, U> viewHolder;

    /**
     * Empty constructor so the framework can recreate the fragment, which then gets its data back
     * from the saved arguments.
     */
    public GenericDeviceDetailsFragment()
    {
        super();
    }

    /**
     * Data goes into the arguments rather than fields so it survives recreation; the capacity of 2
     * is only an initial size, and the bundle grows to hold the third entry.
     */
    public GenericDeviceDetailsFragment(StockedDevice stockedDevice, DeviceDescriptor device, Context context, DeviceStateEnum[] filters)
    {
        super();

        // Record main identifier code
        Bundle args = new Bundle(2);
        args.putParcelable("intent_stocked_device", stockedDevice);
        args.putSerializable("intent_device", device);
        args.putSerializable(ITENT_FILTER_STATE_LIST, filters);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments().containsKey(ITENT_FILTER_STATE_LIST))
        {
            DeviceStateEnum[] filters = (DeviceStateEnum[]) getArguments().getSerializable(ITENT_FILTER_STATE_LIST);
        }
        authorizationManagement();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The layout is chosen from the device, so viewHolder and device have to be set by this
        // point; initView then builds its widgets from this inflated tree.
        ViewGroup v = (ViewGroup) inflater.inflate(viewHolder.getLayout_resId(device), null);
        v.setBackgroundColor(Color.TRANSPARENT);
        setHasOptionsMenu(true);

        viewHolder.initView(getActivity(), v);
        // Actions raised by the view holder go through the fragment's own executeAction.
        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener()
        {
            @Override
            public void executeAction(String property, String action, int index, String value)
            {
                GenericDeviceDetailsFragment.this.executeAction(property,action,index,value);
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
                // Refreshes with the default delay once the user stops interacting, whereas the
                // view variant waits 3000 ms.
                GenericDeviceDetailsFragment.this.refreshViewLater();
            }

            @Override
            public void refreshUILater()
            {
                GenericDeviceDetailsFragment.this.refreshViewLater();
            }

            @Override
            public void refreshUILater(long delay)
            {
                GenericDeviceDetailsFragment.this.refreshViewLater(delay);
            }


            @Override
            public boolean refreshTimer(int delay)
            {
                // Always declines the view holder's timer request.
                return false;
            }
        });

        // Gestion de l'arrière plan
        manageBackground(v);

        return v;
    }

    @Override
    public void refreshViewImpl()
    {
        // With no device there is nothing to draw, so the view holder is not called.
        if (device == null) return;
        viewHolder.refreshView(getActivity(), device, stateHolder, actionPermHolder);
    }

    @Override
    public void refreshViewAction()
    {
        if (device == null) return;
        viewHolder.refreshViewAction(getActivity(), device, stateHolder, actionPermHolder);
    }


    /**
     * Hands the typed holders to the base class as their base types.
     */
    @Override
    protected StateHolder getStateHolder()
    {
        return stateHolder;
    }

    @Override
    protected ActionPermHolder getActionPermHolder()
    {
        return actionPermHolder;
    }



}
