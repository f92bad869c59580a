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
import holders.lighting.LEDActionPermHolder;
import holders.lighting.LightingStateHolder;

import model.state.DeviceStateEnum;

/**
 * Detail screen for Hue lights. It reuses the LED view holder but tracks only five states: light,
 * RGB colour, colour temperature, colour mode and brightness.
 */
public class HueDetailsFragment extends BaseDetailsFragment {
	/**
	 * Objet contenant les permissions sur les actions du périphérique courant
	 */
	LEDActionPermHolder actionPermHolder = new LEDActionPermHolder();

	/**
	 * Objet contenant les valeurs des états du périphérique courant, il spécifie les états
	 * associés au périphérique de type Hue.
	 */
	LightingStateHolder stateHolder = new LightingStateHolder(new DeviceStateEnum[] {
																				   DeviceStateEnum.LIGHT,
																				   DeviceStateEnum.COLOR_RGB,
																				   DeviceStateEnum.COLOR_TEMPERATURE,
																				   DeviceStateEnum.COLOR_MODE,
																				   DeviceStateEnum.BRIGHTNESS,
	});

	/**
	 * Objet contenant l'implémentation de l'interface visuelle de détail d'un périphérique de type LED
	 */
	LightingLedDetailsViewHolderImpl viewHolder = new LightingLedDetailsViewHolderImpl();


	/**
	 * The argument keys "intent_stocked_device" and "intent_device" are the same in every detail
	 * fragment here. Bundle(1) is only a capacity hint; the bundle grows to hold both entries.
	 */
	public static final HueDetailsFragment newInstance(StockedDevice stockedDevice, DeviceDescriptor descriptor) {
		final HueDetailsFragment fragment = new HueDetailsFragment();
		final Bundle arguments = new Bundle(1);
		arguments.putParcelable("intent_stocked_device", stockedDevice);
		arguments.putSerializable("intent_device", descriptor);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Le ViewHolder fournit le layout adéquat à charger
		final View rootView = inflater.inflate(viewHolder.getLayout_resId(), null);
		rootView.setBackgroundColor(Color.TRANSPARENT);
		// Lets this fragment add items to the host's options menu.
		setHasOptionsMenu(true);

		// On permet au ViewHolder d'initialiser les objets UI
		viewHolder.initView(getActivity(), rootView);
		// On lui indique les listeners d'actions et d'interactions
		viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
			@Override
			public void executeAction(final String property, final String action, final int index, final String value) {
				HueDetailsFragment.this.executeAction(property, action, index, value);
			}
		});
		viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
			// Ending a user interaction schedules a refresh, so the view picks up the device state
			// again.
			@Override public void stopInteraction() {
				refreshViewLater();
			}
			@Override public void refreshUILater() {
				refreshViewLater();
			}
			@Override public void refreshUILater(final long delayInMillis) {
				refreshViewLater(delayInMillis);
			}
			// Nothing is paused when an interaction starts.
			@Override public void startInteraction() {}
			// Always false: this screen keeps no per-state refresh timer.
			@Override public boolean refreshTimer(final int delay) {
				return false;
			}
		});

		manageBackground(rootView);

		return rootView;
	}

	@Override
	protected void refreshViewImpl() {
		// device can still be null when a refresh fires; in that case nothing is drawn.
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
	 * Returns the same instance the view holder reads, so changes made through it show on the next
	 * refresh.
	 */
	@Override protected ActionPermHolder getActionPermHolder() {
		return actionPermHolder;
	}

	@Override protected StateHolder getStateHolder() {
		return stateHolder;
	}
}
