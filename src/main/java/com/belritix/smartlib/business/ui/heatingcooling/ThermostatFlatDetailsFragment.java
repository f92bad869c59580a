/*
 * Thermostat details screen that can be created either for one device or for a group. Each factory
 * stores its pair of objects in the arguments under its own keys. onCreateView inflates the layout
 * of a ThermostatX3dDetailsViewHolderImpl, binds it and sends its actions to the fragment's
 * executeAction. The refresh methods hand the device, the state holder and the permission holder
 * to that view holder, and do nothing while no device is set.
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
import com.belritix.smartlib.model.StockedGroup;
import com.belritix.ui.DetailsViewHolder;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.ThermostatActionPermHolder;

import model.group.GroupDescriptor;

public class ThermostatFlatDetailsFragment extends BaseDetailsFragment{

	ThermostatActionPermHolder actionPermHolder = new ThermostatActionPermHolder();
	/**
	 * Created without a list of states, unlike the holder in ThermostatDetailsFragment.
	 */
	HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder();
	ThermostatX3dDetailsViewHolderImpl viewHolder = new ThermostatX3dDetailsViewHolderImpl();

	/**
	 * Device form, writing the same argument keys as ThermostatDetailsFragment.newInstance.
	 */
	public static final ThermostatFlatDetailsFragment newInstance(StockedDevice stockedDevice, DeviceDescriptor device) {
		final ThermostatFlatDetailsFragment fragment = new ThermostatFlatDetailsFragment();

		final Bundle arguments = new Bundle(1);
		arguments.putParcelable("intent_stocked_device", stockedDevice);
		arguments.putSerializable("intent_device", device);
		
		fragment.setArguments(arguments);

		return fragment;
	}
	
	/**
	 * Group form, which stores the group and its descriptor under group keys and writes no device
	 * arguments.
	 */
	public static final ThermostatFlatDetailsFragment newInstance(StockedGroup stockedGroup, GroupDescriptor group) {
		final ThermostatFlatDetailsFragment fragment = new ThermostatFlatDetailsFragment();

		final Bundle arguments = new Bundle(1);
		arguments.putParcelable("intent_stocked_group", stockedGroup);
		arguments.putSerializable("intent_group", group);
		
		fragment.setArguments(arguments);

		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(viewHolder.getLayout_resId(), null);
		// Cleared to transparent ahead of the manageBackground call below.
		v.setBackgroundColor(Color.TRANSPARENT);

		setHasOptionsMenu(true);
		
		viewHolder.initView(getActivity(), v);
		// Each action from the view holder goes to the fragment's executeAction with its arguments
		// unchanged.
		viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
			
			@Override
			public void executeAction(String property, String action, int index, String value) {
				ThermostatFlatDetailsFragment.this.executeAction(property, action, index, value);
			}
		});
		/* Chargement du fond adapté (si configurable) */
		manageBackground(v);
		return v;
	}

	@Override
	protected void refreshViewImpl() {
		// Only the device field is checked, so the refresh does nothing while no device is set.
		if (device == null)
			return;
		viewHolder.refreshView(getActivity(), device, stateHolder, actionPermHolder);
	}

	@Override
	public void refreshViewAction() {
		if (device == null)
			return;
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
