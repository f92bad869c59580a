/*
 * Shows the detail screen for one sensor device that uses a SensorNetatmoStateHolder, built on the
 * shared details fragment. newInstance puts the stored device and its descriptor into the argument
 * bundle. onCreateView inflates the layout chosen by the view holder, binds it and sends the
 * holder's action callbacks back to the fragment's executeAction. Refreshes hand the device and
 * the fragment's own state holder to the view holder, and getStateHolder gives that same holder to
 * the base class.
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
import holders.sensor.SensorNetatmoStateHolder;

public class NetatmoDetailsFragment extends BaseDetailsFragment {

	NetatmoDetailsViewHolderImpl viewHolder = new NetatmoDetailsViewHolderImpl();
	SensorNetatmoStateHolder stateHolder = new SensorNetatmoStateHolder(); 

	public static NetatmoDetailsFragment newInstance(StockedDevice stockedDevice, DeviceDescriptor device) {
		NetatmoDetailsFragment detailsFragment = new NetatmoDetailsFragment();

		Bundle args = new Bundle(1);
		args.putParcelable("intent_stocked_device", stockedDevice);
		args.putSerializable("intent_device", device);

		detailsFragment.setArguments(args);
		return detailsFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so the XML root's layout parameters are not
		// resolved against container.
		View view = inflater.inflate(viewHolder.getLayout_resId(), null);
		view.setBackgroundColor(Color.TRANSPARENT);
        setHasOptionsMenu(true);
        
		viewHolder.initView(getActivity(), view);
		viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
			@Override
			public void executeAction(String property, String action, int index, String value) {
				NetatmoDetailsFragment.this.executeAction(property, action, index, value);
			}
		});

		manageBackground(view);
		return view;
	}
	
	@Override
	protected void refreshViewImpl() {
		// device is the base-class field; until it is set, refreshing is skipped so the view
		// holder is never handed a null device.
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
		// No action permission holder exists for this screen, so both refreshes also pass null in
		// its place.
		return null;
	}
}
