/*
 * Shows an air-conditioning unit's details as a fragment. newInstance stores the stocked device
 * and descriptor as arguments, and onCreateView inflates the view holder's layout, binds its
 * widgets and routes every action the holder raises to the inherited executeAction. Both refresh
 * methods hand the device, state holder and permission holder to the view holder and do nothing
 * while no device is set.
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
import holders.heatingcooling.ClimatisationActionPermHolder;
import holders.heatingcooling.HeatingCoolingStateHolder;

import model.state.DeviceStateEnum;

/**
 * Détail de la climatisation
 */
public class ClimatisationDetailsFragment extends BaseDetailsFragment {
	ClimatisationActionPermHolder actionPermHolder = new ClimatisationActionPermHolder();
	/**
	 * States this detail reads from the device: power, mode, temperatures, setpoints, speeds,
	 * louver position and battery.
	 */
	HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder(new DeviceStateEnum[]{
			DeviceStateEnum.STARTED, DeviceStateEnum.CLIM_MODE, DeviceStateEnum.TEMPERATURE
			, DeviceStateEnum.COMFORT_CONS_TEMPERATURE
			, DeviceStateEnum.TEMP_CONFORTCONSTHIGH
			, DeviceStateEnum.TEMP_CONFORTCONSTLOW
			, DeviceStateEnum.CURRENT_SPEED, DeviceStateEnum.CURRENT_SPEED_2
			, DeviceStateEnum.FAN_SPEED, DeviceStateEnum.LOUVER_POSITION, DeviceStateEnum.BATTERY
	});
	ClimatisationDetailsViewHolderImpl viewHolder = new ClimatisationDetailsViewHolderImpl();

	/** Crée le fragment pour le device donné */
	public static final ClimatisationDetailsFragment newInstance(StockedDevice stockedDevice, DeviceDescriptor device) {
		ClimatisationDetailsFragment f = new ClimatisationDetailsFragment();
		Bundle bundle = new Bundle(1);
		// The stocked device goes in as a Parcelable and the descriptor as a Serializable, each
		// under its own key.
		bundle.putParcelable("intent_stocked_device", stockedDevice);
		bundle.putSerializable("intent_device", device);
		f.setArguments(bundle);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null root means the layout's root parameters are not applied; the view
		// gets its size from the container it is added to.
		View view = inflater.inflate(viewHolder.getLayout_resId(), null);
		view.setBackgroundColor(Color.TRANSPARENT);
		// Asks the host activity to include this fragment's options menu.
		setHasOptionsMenu(true);

		viewHolder.initView(getActivity(), view);
		// Widget actions arrive as property, action, index and value and are passed unchanged to
		// the fragment.
		viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
			@Override
			public void executeAction(String property, String action, int index, String value) {
				ClimatisationDetailsFragment.this.executeAction(property, action, index, value);
			}
		});

		// Called after initView so the background is applied to a fully bound view.
		manageBackground(view);
		return view;
	}

	@Override
	protected void refreshViewImpl() {
		// Returning early keeps the view holder from receiving a null device.
		if (device == null)
			return;

		viewHolder.refreshView(getActivity(), device, stateHolder, actionPermHolder);
	}

	@Override
	public void refreshViewAction() {
		if (this.device == null)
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
