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
 * Ce fragment est conçu pour être le lien entre la classe abstraite <tt>BaseDetailsFragment</tt>,
 * sa vue <tt>DetailsViewHolder</tt> et les objets de mise à jour de l'interface ainsi que ses listeners.
 * <p>
 * Il déclare les objets suivants :
 * <ul>
 * <li>Un objet Holder contenant les permissions des actions (spécialisation de la classe <tt>ActionPermHolder</tt>)</li>
 * <li>Un objet Holder contenant les états (spécialisation de la classe <tt>StateHolder</tt>)</li>
 * <li>Un objet ViewHolder initialisant l'interface</li>
 * <li>L'objet ViewHolder est initialisé dans la méthode <tt>onCreateView()</tt></li>
 * <li>L'objet Holder des actions est fourni dans les méthodes <tt>refreshViewImpl()</tt> et <tt>refreshViewAction()</tt></li>
 * </ul>
 */
public class LEDDetailsFragment extends BaseDetailsFragment {
	/**
	 * Objet contenant les permissions sur les actions du périphérique courant
	 */
	LEDActionPermHolder actionPermHolder = new LEDActionPermHolder();

	/**
	 * Objet contenant les valeurs des états du périphérique courant, il spécifie tous les états
	 * associés au périphérique de type LED.
	 */
	LightingStateHolder stateHolder = new LightingStateHolder(new DeviceStateEnum[] {
																				   DeviceStateEnum.LIGHT,
																				   DeviceStateEnum.SOCKET,
																				   DeviceStateEnum.LED,
																				   DeviceStateEnum.POSITION_PERCENTAGE,
																				   DeviceStateEnum.VALUE_LED_RED,
																				   DeviceStateEnum.VALUE_LED_GREEN,
																				   DeviceStateEnum.VALUE_LED_BLUE,
																				   DeviceStateEnum.VALUE_LED_RGB,
																				   DeviceStateEnum.VALUE_LED_COLD_WHITE,
																				   DeviceStateEnum.VALUE_LED_WARM_WHITE,
																				   DeviceStateEnum.DIMMING_LED_RED,
																				   DeviceStateEnum.DIMMING_LED_GREEN,
																				   DeviceStateEnum.DIMMING_LED_BLUE,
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
	 * Stores the device and its descriptor under the keys the other detail fragments also use. The
	 * Bundle(1) size is only a hint; two entries still fit.
	 */
	public static final LEDDetailsFragment newInstance(StockedDevice stockedDevice, DeviceDescriptor descriptor) {
		final LEDDetailsFragment fragment = new LEDDetailsFragment();
		final Bundle arguments = new Bundle(1);
		arguments.putParcelable("intent_stocked_device", stockedDevice);
		arguments.putSerializable("intent_device", descriptor);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * The layout comes from the view holder. initView must run before any refresh, and both
	 * listeners must be set before the view is shown.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Le ViewHolder fournit le layout adéquat à charger
		final View rootView = inflater.inflate(viewHolder.getLayout_resId(), null);
		// The inflated root gets a transparent background before manageBackground sees it.
		rootView.setBackgroundColor(Color.TRANSPARENT);
		// Lets this fragment add items to the host's options menu.
		setHasOptionsMenu(true);

		// On permet au ViewHolder d'initialiser les objets UI
		viewHolder.initView(getActivity(), rootView);
		// On lui indique les listeners d'actions et d'interactions
		viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
			@Override
			public void executeAction(final String property, final String action, final int index, final String value) {
				// Forwards view actions to the base fragment unchanged.
				LEDDetailsFragment.this.executeAction(property, action, index, value);
			}
		});
		viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
			// Ending an interaction and both refreshUILater forms all lead to refreshViewLater.
			// The delayed form passes its delay through unchanged.
			@Override public void stopInteraction() {
				refreshViewLater();
			}
			@Override public void refreshUILater() {
				refreshViewLater();
			}
			@Override public void refreshUILater(final long delayInMillis) {
				refreshViewLater(delayInMillis);
			}
			// Starting an interaction does nothing here.
			@Override public void startInteraction() {}
			// Returns false: no state-specific refresh timer is used.
			@Override public boolean refreshTimer(final int delay) {
				return false;
			}
		});

		manageBackground(rootView);

		return rootView;
	}

	@Override
	protected void refreshViewImpl() {
		// device may still be null at this point; the refresh is skipped rather than drawn with no
		// data.
		if (this.device == null) return;
		viewHolder.refreshView(getActivity(), device, stateHolder, actionPermHolder);
	}

	/**
	 * Rafraîchit les actions de la vue en lui transmettant les objets <tt>stateHolder</tt> et
	 * <tt>actionPermHolder</tt> courants.
	 */
	@Override public void refreshViewAction() {
		// Same null guard as refreshViewImpl, for the action controls.
		if (this.device == null) return;
		viewHolder.refreshViewAction(getActivity(), device, stateHolder, actionPermHolder);
	}


	/**
	 * Both getters hand out the exact instances given to the view holder.
	 */
	@Override protected ActionPermHolder getActionPermHolder() {
		return actionPermHolder;
	}

	@Override protected StateHolder getStateHolder() {
		return stateHolder;
	}
}
