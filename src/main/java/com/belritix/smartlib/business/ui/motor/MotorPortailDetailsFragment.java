/*
 * Fragment that hosts a MotorPortailDetailsViewHolder for an entrance gate. onCreateView inflates
 * the holder's layout and binds it. The holder's action callbacks go back to this fragment's
 * executeAction, and its interaction callbacks schedule delayed refreshes. Each refresh passes the
 * device plus this fragment's state and permission holders to the view holder, which does all the
 * drawing.
 */
package com.belritix.smartlib.business.ui.motor;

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
import holders.motor.MotorActionPermHolder;
import holders.motor.MotorStateHolder;

public class MotorPortailDetailsFragment extends BaseDetailsFragment {

    MotorActionPermHolder actionPermHolder = new MotorActionPermHolder();
    protected MotorStateHolder stateHolder = new MotorStateHolder();
    protected MotorPortailDetailsViewHolder viewHolder = new MotorPortailDetailsViewHolder();


    /**
     * Builds the fragment with the stocked device and its descriptor in the arguments bundle.
     * Bundle(1) is only an initial capacity; the bundle grows to hold both entries.
     */
    public static final MotorPortailDetailsFragment newInstance(StockedDevice sd, DeviceDescriptor d) {
        MotorPortailDetailsFragment f = new MotorPortailDetailsFragment();
        Bundle bdl = new Bundle(1);
        bdl.putParcelable("intent_stocked_device", sd);
        bdl.putSerializable("intent_device", d);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(viewHolder.getLayout_resId(), null);
        view.setBackgroundColor(Color.TRANSPARENT);
        setHasOptionsMenu(true);
        // initView must run before any refresh, because the view holder skips refreshes until it
        // has been inited.
        viewHolder.initView(getActivity(), view);
        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
            @Override
            public void executeAction(String property, String action, int index, String value) {
                // Forwards property, action, index and value unchanged to the fragment's own
                // executeAction.
                MotorPortailDetailsFragment.this.executeAction(property, action, index, value);
            }
        });
        viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
            @Override
            public void stopInteraction() {
                // Ending a user interaction schedules a refresh, so the display catches up with
                // the device state.
                refreshViewLater();
            }

            @Override
            public void refreshUILater(long delay) {
                refreshViewLater(delay);
            }

            @Override
            public void refreshUILater() {
                refreshViewLater();
            }

            @Override
            public boolean refreshTimer(int delay) {
                // Always answers false and starts no timer.
                return false;
            }

            @Override
            public void startInteraction() {
            }
        });
        manageBackground(view);

        return view;
    }

    @Override
    protected void refreshViewImpl() {
        // With no device there is nothing to draw, so the view holder is not called.
        if (device == null) {
            return;
        }
        // stateHolder and actionPermHolder are the same instances that the getters below hand to
        // the base class.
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
