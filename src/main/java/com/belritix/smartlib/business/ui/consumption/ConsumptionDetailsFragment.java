/*
 * Builds and drives a details screen for a consumption device. newInstance stores a stocked device
 * and a device descriptor in the fragment arguments. onCreateView inflates the view holder's
 * layout, binds its views and forwards every action the holder raises to the inherited
 * executeAction. Both refresh paths hand the inherited device and this fragment's single
 * ConsumptionStateHolder to the view holder, and do nothing while the device is null.
 */
package com.belritix.smartlib.business.ui.consumption;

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
import holders.consumption.ConsumptionStateHolder;

public class ConsumptionDetailsFragment extends BaseDetailsFragment {
	
	ConsumptionStateHolder stateHolder = new ConsumptionStateHolder();
	ConsumptionDetailsViewHolderImpl viewHolder = new ConsumptionDetailsViewHolderImpl();
	
	/**
	 * The two arguments are stored under the keys "intent_stocked_device" and "intent_device". The
	 * Bundle capacity of 1 is only a starting size, and the bundle still grows to hold both
	 * entries.
	 */
	public static final ConsumptionDetailsFragment newInstance(StockedDevice stockedDevice, DeviceDescriptor device) {
    	ConsumptionDetailsFragment fragment = new ConsumptionDetailsFragment();
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("intent_stocked_device", stockedDevice);
        bundle.putSerializable("intent_device", device);
        fragment.setArguments(bundle);
	    
	    return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the layout root gets no layout params from a
		// container.
		View view = inflater.inflate(viewHolder.getLayout_resId(), null);
		view.setBackgroundColor(Color.TRANSPARENT); 
		
		setHasOptionsMenu(true);
		
		viewHolder.initView(getActivity(), view);
		// Passes property, action, index and value through unchanged to the inherited handler.
		viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
			
			@Override
			public void executeAction(String property, String action, int index, String value) {
				ConsumptionDetailsFragment.this.executeAction(property, action, index, value);
				
			}
		});
		
			
		manageBackground(view);
				
		return view;
	}

	@Override
	protected void refreshViewImpl() {
		// Until the inherited device field is set, a refresh is silently skipped.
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
		// No action permission holder is supplied for this screen.
		return null;
	}

}
