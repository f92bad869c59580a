/*
 * Shows the command detail panel for one device and sends the user's actions to the base fragment.
 * newInstance packs both device objects into the fragment arguments. onCreateView inflates the
 * view holder's layout and routes its action listener to executeAction. The refresh methods pass
 * the device and both holders to the view holder.
 */
package com.belritix.smartlib.business.ui.airtreatment;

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
import holders.airtreatment.VMCActionPermHolder;
import holders.airtreatment.VMCStateHolder;

/**
 * Fragment Panneau details des commandes.
 */
public class VMCDetailsFragment extends BaseDetailsFragment {

	/**
	 * Each fragment instance owns one view holder and one permission and state holder pair, and
	 * the same objects are passed on every refresh.
	 */
	VMCDetailsViewHolder viewHolder = new VMCDetailsViewHolder();

	VMCActionPermHolder actionPermHolder = new VMCActionPermHolder();
	VMCStateHolder stateHolder = new VMCStateHolder();

	/**
	 * Creates a new instance for the given device.
	 */
	public static final VMCDetailsFragment newInstance(StockedDevice stockedDevice, DeviceDescriptor device) {
		VMCDetailsFragment f = new VMCDetailsFragment();
		// The bundle size is only an initial capacity, and arguments set here are kept by the
		// framework when the fragment is re-created.
		final Bundle args = new Bundle(1);
		args.putParcelable("intent_stocked_device", stockedDevice);
		args.putSerializable("intent_device", device);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With no parent given, the layout root's own layout parameters are not applied.
		View view = inflater.inflate(viewHolder.getLayout_resId(), null);
		view.setBackgroundColor(Color.TRANSPARENT);

		setHasOptionsMenu(true);

		viewHolder.initView(getActivity(), view);
		viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
			@Override
			public void executeAction(String property, String action, int index, String value) {
				// The property, action, index and value pass unchanged to the base executeAction.
				VMCDetailsFragment.this.executeAction(property, action, index, value);
			}
		});

		manageBackground(view);

		return view;
	}

	@Override
	protected void refreshViewImpl() {
		// Both refresh methods do nothing until a device is set.
		if (device == null) {
			return;
		}

		viewHolder.refreshView(getActivity(), device, stateHolder, actionPermHolder);
	}

	@Override
	public void refreshViewAction() {
		if (device == null) {
			return;
		}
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
