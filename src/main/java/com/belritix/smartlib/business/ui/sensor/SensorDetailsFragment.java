/*
 * Shows the detail screen of a generic sensor, driven by a DetectorStateHolder. newInstance stores
 * the stored device and its descriptor in the arguments. onCreateView inflates the view holder's
 * layout, binds it, sends action callbacks to executeAction and maps the holder's interaction
 * callbacks onto the base class's delayed refresh. Refreshes pass the device and this fragment's
 * state holder to the view holder, and getStateHolder gives that same holder to the base class.
 */
package com.belritix.smartlib.business.ui.sensor;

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
import holders.detector.DetectorStateHolder;

public class SensorDetailsFragment extends BaseDetailsFragment {

	SensorDetailsViewHolder viewHolder = new SensorDetailsViewHolder();
	DetectorStateHolder stateHolder = new DetectorStateHolder(); 
	
	public final static SensorDetailsFragment newInstance(StockedDevice stockedDevice, DeviceDescriptor device) {
		SensorDetailsFragment detailsFragment = new SensorDetailsFragment();

		Bundle args = new Bundle(1);
		args.putParcelable("intent_stocked_device", stockedDevice);
		args.putSerializable("intent_device", device);

		detailsFragment.setArguments(args);
		return detailsFragment;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A null parent means the XML root's layout parameters are not resolved against container.
		View view = inflater.inflate(viewHolder.getLayout_resId(), null);
		view.setBackgroundColor(Color.TRANSPARENT);
        setHasOptionsMenu(true);
        
		viewHolder.initView(getActivity(), view);
		viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
			@Override
			public void executeAction(String property, String action, int index, String value) {
				SensorDetailsFragment.this.executeAction(property, action, index, value);
			}
		});

        // Ending an interaction or asking for a later UI refresh schedules a delayed redraw,
        // optionally after a given delay; starting an interaction does nothing and refreshTimer
        // always answers false.
        viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
			@Override
			public void stopInteraction() {
				refreshViewLater();
			}
			
			@Override
			public void startInteraction() {}
			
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
				return false;
			}
		});

		manageBackground(view);
		return view;
	}
	
	@Override
	protected void refreshViewImpl() {
		// Skipped until the base class holds a device, because the view holder calls methods on it
		// directly.
		if (device == null) return;
		
		viewHolder.refreshView(getActivity(), device, stateHolder, null);
	}
	
	@Override
	public void refreshViewAction() {
		if (device == null) return;
		
		viewHolder.refreshViewAction(getActivity(), device, stateHolder, null);
	}
	
	@Override
	protected StateHolder getStateHolder() {
		return stateHolder;
	}

	@Override
	protected ActionPermHolder getActionPermHolder() {
		// Refreshes likewise pass null for the action permission holder.
		return null;
	}
}
