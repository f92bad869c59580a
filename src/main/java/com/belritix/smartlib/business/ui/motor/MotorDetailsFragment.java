/*
 * Shows a motor device's details screen as a fragment. It builds a layout picked for the device
 * and sends user actions from its view holder to the inherited executeAction. It answers the
 * view's refresh requests with the inherited deferred refresh. Each redraw passes the device, a
 * motor state holder and an action-permission holder to the view holder. The fragment gives these
 * same holders to the base class through its two getter overrides.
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

public class MotorDetailsFragment extends BaseDetailsFragment {


    /**
     * Each fragment creates these three holders once in its constructor, so none is ever null. The
     * refresh methods reuse the same objects.
     */
    MotorActionPermHolder actionPermHolder;
    protected MotorStateHolder stateHolder;
    protected MotorDetailsViewHolder viewHolder;

    public MotorDetailsFragment() {

        actionPermHolder = new MotorActionPermHolder();
        stateHolder = new MotorStateHolder();
        viewHolder = new MotorDetailsViewHolder();

    }

    /**
     * The two string keys are the only link between these values and the code that reads the
     * fragment arguments back, so they must match it exactly.
     */
    public static final MotorDetailsFragment newInstance(StockedDevice stockedDevice, DeviceDescriptor device) {

        // build a new instance
        MotorDetailsFragment fragment = new MotorDetailsFragment();
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("intent_stocked_device", stockedDevice);
        bundle.putSerializable("intent_device", device);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout depends on the inherited device field, so that field must already be set when
        // the view is created.
        final View rootView = inflater.inflate(viewHolder.getLayout_resId(device), null);
        rootView.setBackgroundColor(Color.TRANSPARENT);

        // This lets the fragment receive options-menu callbacks.
        setHasOptionsMenu(true);

        this.viewHolder.initView(getActivity(), rootView);
        this.viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {

            @Override
            public void executeAction(String property, String action, int index, String value) {
                MotorDetailsFragment.this.executeAction(property, action, index, value);
            }


        });

        // Both stopInteraction and the refreshUILater methods schedule a deferred redraw.
        // startInteraction does nothing, and refreshTimer always returns false.
        this.viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {

            @Override
            public void stopInteraction() {
                refreshViewLater();
            }

            @Override
            public void refreshUILater() {
                refreshViewLater();

            }

            @Override
            public void refreshUILater(long delay) {
                refreshViewLater(delay);
            }

            @Override
            public void startInteraction() {

            }


            @Override
            public boolean refreshTimer(int delay) {
                return false;
            }

        });


        // MANAGE BACKGROUND IMAGE
        manageBackground(rootView);


        return rootView;
    }

    @Override
    protected void refreshViewImpl() {


        // Without a device there is nothing to draw, so the view keeps its current content.
        if (device == null) {
            return;
        }

        this.viewHolder.refreshView(getActivity(), device, this.stateHolder, this.actionPermHolder);

    }

    @Override
    public void refreshViewAction() {

        if (device == null) {
            return;
        }

        // This takes the same inputs as refreshViewImpl but calls the view holder's separate
        // action refresh.
        this.viewHolder.refreshViewAction(getActivity(), device, this.stateHolder, this.actionPermHolder);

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
