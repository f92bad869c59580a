/*
 * Fragment for the details of a central thermostat unit, with the device and its descriptor passed
 * as arguments by newInstance. onCreateView inflates the view holder's layout, binds it, and
 * routes user actions from the holder to the inherited executeAction. On each refresh, the device
 * together with the shared state and permission holders is passed to the view holder. The base
 * class receives the same holders through getActionPermHolder and getStateHolder.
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
import holders.heatingcooling.CentraleThermoActionPermHolder;
import holders.heatingcooling.HeatingCoolingStateHolder;

import model.state.DeviceStateEnum;

public class CentralUnitDetailsFragment extends BaseDetailsFragment{

	CentraleThermoActionPermHolder actionPermHolder = new CentraleThermoActionPermHolder();
	/**
	 * Collects five states: comfort temperature, the control unit's mode, function and program,
	 * and battery.
	 */
	HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder(DeviceStateEnum.COMFORT_TEMPERATURE, DeviceStateEnum.TEMPCTRLUNIT_MODE,
			DeviceStateEnum.TEMPCTRLUNIT_FUNCTION, DeviceStateEnum.TEMPCTRLUNIT_PROGRAM, DeviceStateEnum.BATTERY);
	CentralThermoDetailsViewHolderImpl viewHolder = new CentralThermoDetailsViewHolderImpl();
	

	/**
	 * Creates the fragment with the stocked device and its descriptor as arguments.
	 */
	public static final CentralUnitDetailsFragment newInstance(StockedDevice stockedDevice, DeviceDescriptor device) {
		CentralUnitDetailsFragment f = new CentralUnitDetailsFragment();
		Bundle args = new Bundle(1);
		args.putParcelable("intent_stocked_device", stockedDevice);
		args.putSerializable("intent_device", device);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		
		// The layout id comes from the view holder, so changing layout_resId changes what this
		// screen inflates.
		View rootView = inflater.inflate(viewHolder.getLayout_resId(), null);
		rootView.setBackgroundColor(Color.TRANSPARENT);
		this.setHasOptionsMenu(true);

		// initView must run before the listener is set and before any refresh, because it fills
		// the fields that the holder uses.
		viewHolder.initView(getActivity(), rootView);
		viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {

			@Override
			public void executeAction(String property, String action,
					int index, String value) {
				// The qualified this is needed because the anonymous listener has its own
				// executeAction with the same signature.
				CentralUnitDetailsFragment.this.executeAction(property, action, index, value);
				
			}
		});
		
		manageBackground(rootView);
		return rootView;
	}

	@Override
	protected void refreshViewImpl() {
		// Refreshes do nothing until this.device has been set.
		if (this.device == null){
			return;
		}

		viewHolder.refreshView(getActivity(), this.device, stateHolder, actionPermHolder);
		
	}

	@Override
	public void refreshViewAction() {
		if (this.device == null){
			return;
		}

		viewHolder.refreshViewAction(getActivity(), this.device, stateHolder, actionPermHolder);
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
