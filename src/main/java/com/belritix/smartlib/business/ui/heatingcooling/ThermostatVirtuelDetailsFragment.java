/*
 * Shows the details screen for a virtual thermostat. `newInstance` packs the stocked device and
 * its descriptor into the fragment arguments. `onCreateView` inflates the view holder's layout,
 * binds its widgets and routes the holder's actions to the base fragment's `executeAction`. Both
 * refresh methods pass the device, state and permission holders to the view holder and do nothing
 * while `device` is null.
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
import holders.heatingcooling.ThermostatActionPermHolder;

public class ThermostatVirtuelDetailsFragment extends BaseDetailsFragment {

	ThermostatActionPermHolder actionPermHolder = new ThermostatActionPermHolder();

	HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder();

	ThermostatVirtuelDetailsViewHolderImpl viewHolder = new ThermostatVirtuelDetailsViewHolderImpl();
	
	public static final ThermostatVirtuelDetailsFragment newInstance(StockedDevice stockedDevice, DeviceDescriptor device){
		ThermostatVirtuelDetailsFragment fragment = new ThermostatVirtuelDetailsFragment();
	    // The 1 is only a capacity hint; the bundle grows to hold both entries.
	    Bundle args = new Bundle(1);
	    args.putParcelable("intent_stocked_device", stockedDevice);    
	    args.putSerializable("intent_device", device);
	    fragment.setArguments(args);
	    return fragment;
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		// Inflated without a parent, so the root element's layout attributes are not applied
		// against `container`.
		View view = inflater.inflate(viewHolder.getLayout_resId(), null);
		view.setBackgroundColor(Color.TRANSPARENT);
		
		this.setHasOptionsMenu(true);
		
		viewHolder.initView(getActivity(), view);

		// Every control in the view holder reports through this listener to the fragment's own
		// `executeAction`.
		viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
			@Override
			public void executeAction(String property, String action, int index, String value) {
				ThermostatVirtuelDetailsFragment.this.executeAction(property, action, index, value);
			}
		});
		
		manageBackground(view);
		
		return view;
	}
	
	@Override
	protected void refreshViewImpl() {
		// `device` may not be set yet when a refresh arrives, so the call is skipped.
		if (device==null) {
			return;
		}
		viewHolder.refreshView(getActivity(), device, stateHolder, actionPermHolder);	
	}
	
	@Override
	public void refreshViewAction() {
		if (device==null) {
			return;
		}
		viewHolder.refreshViewAction(getActivity(), device, stateHolder, actionPermHolder);
	}
	
	/**
	 * Gives the base fragment the thermostat permission holder used during refreshes.
	 */
	@Override
	protected ActionPermHolder getActionPermHolder() {
		return actionPermHolder;
	}
	
	/**
	 * Gives the base fragment the heating/cooling state holder shared with the view holder.
	 */
	@Override
	protected StateHolder getStateHolder() {
		return stateHolder;
	}
}
