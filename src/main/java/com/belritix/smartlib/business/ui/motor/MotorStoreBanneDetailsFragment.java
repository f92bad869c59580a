/*
 * Hosts the awning control as a fragment and hands view lookup, drawing and touch handling to a
 * MotorStoreBanneDetailsViewHolder, while keeping the state and permission holders the base class
 * asks for. onCreateView inflates the holder's layout, initialises it and sends its action
 * requests back to the fragment's executeAction. Both refresh methods skip their work until a
 * device is set, then pass the fragment's holders to the view holder.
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

/**
 * A detail view of a single "device" with a draggable awning position
 * control.
 */
public class MotorStoreBanneDetailsFragment extends BaseDetailsFragment {

	MotorActionPermHolder actionPermHolder = new MotorActionPermHolder();
	protected MotorStateHolder stateHolder = new MotorStateHolder();
	protected MotorStoreBanneDetailsViewHolder viewHolder = new MotorStoreBanneDetailsViewHolder();

	/**
	 * Stores the stocked device as a Parcelable and the descriptor as a Serializable under the
	 * intent_stocked_device and intent_device keys.
	 */
	public static final MotorStoreBanneDetailsFragment newInstance(
			StockedDevice stockedDevice, DeviceDescriptor device) {

		MotorStoreBanneDetailsFragment f = new MotorStoreBanneDetailsFragment();
		Bundle args = new Bundle(1);
		args.putParcelable("intent_stocked_device",
				stockedDevice);
		args.putSerializable("intent_device", device);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(viewHolder.getLayout_resId(), null);

		// Correct transparency
		view.setBackgroundColor(Color.TRANSPARENT);
		setHasOptionsMenu(true);

		// This must run before any refresh, because the view holder's refresh methods return early
		// until its views are marked as initialised.
		viewHolder.initView(getActivity(), view);

		viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {

			@Override
			public void executeAction(String property,
					String action, int index, String value) {

				MotorStoreBanneDetailsFragment.this.executeAction(
						property, action, index,
						value);

			}
		});

		// Ending a user interaction schedules a view refresh, and starting one does nothing. The
		// refresh timer request is always declined.
		viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {

			@Override
			public boolean refreshTimer(int delay) {
				return false;
			}

			@Override
			public void stopInteraction() {
				refreshViewLater();

			}

			@Override
			public void startInteraction() {

			}

			@Override
			public void refreshUILater() {
				refreshViewLater();

			}

			@Override
			public void refreshUILater(long delayMillis) {
				refreshViewLater(delayMillis);

			}
		});

		manageBackground(view);

		return view;
	}

	@Override
	protected void refreshViewImpl() {

		// Nothing is drawn without a device. getActivity() is passed as the context and is null
		// while the fragment is detached.
		if (device == null)
			return;

		viewHolder.refreshView(getActivity(), device, stateHolder,
				actionPermHolder);
	}

	@Override
	public void refreshViewAction() {

		if (device == null)
			return;

		// Passes the same holder instances as refreshViewImpl, so the drag and button wiring sees
		// the permissions the base class exposes through getActionPermHolder.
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
