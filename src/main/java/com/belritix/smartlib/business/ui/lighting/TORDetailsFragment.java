package com.belritix.smartlib.business.ui.lighting;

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
import holders.lighting.LightingStateHolder;
import holders.lighting.TORActionPermHolder;

/**
 * Detail screen for TOR lights. Its state holder is built with no explicit state list, and it uses
 * TORDetailsViewHolder instead of the LED holder.
 */
public class TORDetailsFragment extends BaseDetailsFragment {
	/**
	 * Objet contenant les permissions sur les actions du périphérique courant
	 */
	TORActionPermHolder actionPermHolder = new TORActionPermHolder();

	/**
	 * Objet contenant les valeurs des états du périphérique courant de type TOR
	 */
	LightingStateHolder stateHolder = new LightingStateHolder();

	/**
	 * Objet contenant l'implémentation de l'interface visuelle de détail d'un périphérique de type TOR
	 */
	TORDetailsViewHolder viewHolder = new TORDetailsViewHolder();


	/**
	 * Uses the same two argument keys as the LED and Hue fragments. The Bundle(1) size is just a
	 * hint.
	 */
	public static final TORDetailsFragment newInstance(final StockedDevice stockedDevice, DeviceDescriptor descriptor) {
		final TORDetailsFragment fragment = new TORDetailsFragment();
		final Bundle arguments = new Bundle(1);
		arguments.putParcelable("intent_stocked_device", stockedDevice);
		arguments.putSerializable("intent_device", descriptor);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * initView must run before the listeners are set, and both come before any refresh.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// En ayant paramétré le TORDetailsViewHolder, on charge automatiquement le layout adéquat associé
		final View rootView = inflater.inflate(viewHolder.getLayout_resId(), null);
		// The root is made transparent before manageBackground runs.
		rootView.setBackgroundColor(Color.TRANSPARENT);
		setHasOptionsMenu(true);

		// On permet au ViewHolder d'initialiser les objets UI
		viewHolder.initView(getActivity(), rootView);
		// On lui indique les listeners d'actions et d'interactions
		viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
			@Override
			public void executeAction(final String property, final String action, final int index, final String value) {
				TORDetailsFragment.this.executeAction(property, action, index, value);
			}
		});
		viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
			// Any end of interaction schedules a refresh. No timer is kept, so refreshTimer
			// returns false.
			@Override public void stopInteraction() {
				refreshViewLater();
			}
			@Override public void refreshUILater() {
				refreshViewLater();
			}
			@Override public void refreshUILater(final long delayInMillis) {
				refreshViewLater(delayInMillis);
			}
			@Override public void startInteraction() {}
			@Override public boolean refreshTimer(final int delay) {
				return false;
			}
		});

		manageBackground(rootView);

		return rootView;
	}

	@Override
	protected void refreshViewImpl() {
		// Skips drawing while device is still null.
		if (this.device == null) return;
		viewHolder.refreshView(getActivity(), device, stateHolder, actionPermHolder);
	}

	/**
	 * Rafraîchit les actions de la vue en lui transmettant les objets <tt>stateHolder</tt> et
	 * <tt>actionPermHolder</tt> courants.
	 */
	@Override public void refreshViewAction() {
		if (this.device == null) return;
		viewHolder.refreshViewAction(getActivity(), device, stateHolder, actionPermHolder);
	}


	/**
	 * Returns the same holder the view reads, so updates show on the next refresh.
	 */
	@Override protected ActionPermHolder getActionPermHolder() {
		return actionPermHolder;
	}

	@Override protected StateHolder getStateHolder() {
		return stateHolder;
	}
}
