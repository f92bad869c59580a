/*
 * Shows motor controls as a fragment that hands layout and drawing to a
 * MotorStoreDetailsViewHolder. newInstance stores the device and descriptor in the arguments
 * bundle. onCreateView inflates the holder's layout and routes the holder's action requests to the
 * fragment's executeAction. It also schedules a delayed refresh when the user stops interacting.
 * Both refresh methods return early while device is null and otherwise pass the two holders to the
 * view holder.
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

public class MotorStoreDetailsFragment extends BaseDetailsFragment {

    /**
     * Both holders come back through the getters below and are passed to viewHolder on each
     * refresh.
     */
    protected MotorActionPermHolder actionPermHolder = new MotorActionPermHolder();
    protected MotorStateHolder stateHolder = new MotorStateHolder();

    protected MotorStoreDetailsViewHolder viewHolder = new MotorStoreDetailsViewHolder();

    /**
     * Stores the device under "intent_stocked_device" and the descriptor under "intent_device";
     * the Bundle size of 1 is only an initial capacity.
     */
    public static final MotorStoreDetailsFragment newInstance(StockedDevice device, DeviceDescriptor deviceDescriptor) {
        MotorStoreDetailsFragment f = new MotorStoreDetailsFragment();

        Bundle args = new Bundle(1);
        args.putParcelable("intent_stocked_device", device);
        args.putSerializable("intent_device", deviceDescriptor);

        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from the view holder, so the fragment is not tied to one layout
        // resource.
        final View view = inflater.inflate(viewHolder.getLayout_resId(), null);
        view.setBackgroundColor(Color.TRANSPARENT);

        setHasOptionsMenu(true);

        viewHolder.initView(getActivity(), view);
        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {

            @Override
            public void executeAction(String property, String action, int index, String value) {
                // The qualified this calls the fragment's executeAction; an unqualified call would
                // resolve to this listener method and call itself.
                MotorStoreDetailsFragment.this.executeAction(property, action, index, value);
            }
        });
        viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
            // Nothing is paused when interaction starts; only stopInteraction acts, by scheduling
            // a refresh.
            @Override
            public void startInteraction() {

            }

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
            public boolean refreshTimer(int delay) {
                // Always false: this fragment runs no refresh timer.
                return false;
            }
        });

        manageBackground(view);

        return view;
    }

    @Override
    protected void refreshViewImpl() {
        // Refreshes are skipped until device is set, since the view holder needs it.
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
