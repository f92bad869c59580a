/*
 * Thermostat details screen for a single device. A factory builds the fragment with the stored
 * device and its descriptor as arguments. onCreateView inflates the view holder's layout, binds
 * its widgets and sends every action from the holder back to the fragment's own executeAction.
 * Each refresh passes the current device, the state holder and the permission holder to the view
 * holder, and is skipped while no device is set. The two holders are also returned by the getters,
 * so the view holder and any caller of those getters share one instance of each.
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

import model.state.DeviceStateEnum;

public class ThermostatDetailsFragment extends BaseDetailsFragment {

	/**
	 * A single permission holder, passed to every refresh and returned by getActionPermHolder.
	 */
	ThermostatActionPermHolder actionPermHolder = new ThermostatActionPermHolder();
	/**
	 * Built with the device states this screen uses, from the mode states through the high and low
	 * temperature constants for each mode to the battery.
	 */
	HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder(
			new DeviceStateEnum[] { DeviceStateEnum.THERMOSTAT_MODE,
					DeviceStateEnum.MODE, DeviceStateEnum.HEATMODE,
					DeviceStateEnum.THERMOSTAT_FUNCTION,
					DeviceStateEnum.THERMOSTAT_OFFSET,
					DeviceStateEnum.TEMPERATURE, DeviceStateEnum.THERMOSTAT,
					DeviceStateEnum.COMFORT_TEMPERATURE,
					DeviceStateEnum.TEMP_CONFORTCONSTHIGH,
					DeviceStateEnum.TEMP_ECOCONSTHIGH,
					DeviceStateEnum.TEMP_REDUCEDCONSTHIGH,
					DeviceStateEnum.TEMP_FREEZECONSTHIGH,
					DeviceStateEnum.TEMP_CONFORTCONSTLOW,
					DeviceStateEnum.TEMP_ECOCONSTLOW,
					DeviceStateEnum.TEMP_REDUCEDCONSTLOW,
					DeviceStateEnum.TEMP_FREEZECONSTLOW,
					DeviceStateEnum.BATTERY });
	/**
	 * Its layout id decides what onCreateView inflates, and initView binds it to that view.
	 */
	ThermostatDetailsViewHolderImpl viewHolder = new ThermostatDetailsViewHolderImpl();

	public static final ThermostatDetailsFragment newInstance(
			StockedDevice stockedDevice, DeviceDescriptor device) {
		final ThermostatDetailsFragment fragment = new ThermostatDetailsFragment();

		// The device goes in as a Parcelable and the descriptor as a Serializable, and Android
		// keeps these arguments when it recreates the fragment.
		final Bundle arguments = new Bundle(1);
		arguments.putParcelable("intent_stocked_device", stockedDevice);
		arguments.putSerializable("intent_device", device);

		fragment.setArguments(arguments);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(viewHolder.getLayout_resId(), null);
		// Transparent, so the background chosen by manageBackground below shows through.
		v.setBackgroundColor(Color.TRANSPARENT);

		// Lets the fragment add entries to the activity's options menu.
		setHasOptionsMenu(true);

		viewHolder.initView(getActivity(), v);
		// Forwards each action the user triggers in the view holder, unchanged, to the fragment's
		// own executeAction.
		viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
			
			@Override
			public void executeAction(String property, String action, int index,
					String value) {
				ThermostatDetailsFragment.this.executeAction(property, action, index, value);
			}
		});
		
		/* Chargement du fond adapté (si configurable) */
		manageBackground(v);
		return v;
	}

	@Override
	protected void refreshViewImpl() {
		// With no device there is nothing to draw, so the refresh stops here instead of passing
		// null to the view holder.
		if (device == null)
			return;

		viewHolder.refreshView(getActivity(), device, stateHolder,
				actionPermHolder);
	}

	@Override
	public void refreshViewAction() {
		if (device == null)
			return;

		viewHolder.refreshViewAction(getActivity(), device, stateHolder,
				actionPermHolder);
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
