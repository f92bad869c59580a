/*
 * Keeps one heating central unit row of a zone listing in step with its view holder. The
 * constructor and update copy the holder's edit, sort and room-display flags, then run
 * authorizationManagement, refreshView and refreshViewAction in that order. refreshView reads the
 * unit's mode, function and program states into fields and shows the program temperature only in
 * manual function. refreshViewAction wires the row in one of three ways: no full descriptor, edit
 * or sort mode, or normal mode, where a large landscape screen shows the detail beside the list
 * through onItemSelect and other screens push a details fragment.
 */
package com.belritix.smartlib.business.ui.heatingcooling;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.adapter.zone.ContentZoneListingAdapter;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.BaseDetailView;
import com.belritix.smartlib.business.ui.BaseListItemController;
import com.belritix.smartlib.business.ui.GenericDeviceDetailsView;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.model.StockedDevice;

import core.LocaleManager;

import holders.ActionPermHolder;
import holders.heatingcooling.CentraleThermoActionPermHolder;
import holders.heatingcooling.HeatingCoolingStateHolder;

import model.device.IDeviceLightDescriptor;
import model.heatingcooling.ThermModeEnum;
import model.heatingcooling.bticino.ThermFunctionEnum;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.ValueDescriptor;

/**
 * Gestionnaire de l'UI de la centrale chauffage ( {@link ContentZoneListingAdapter} ).
 */
public class CentralUnitListItemController extends BaseListItemController {
	/**
	 * Returned by getActionPermHolder; onItemSelect gives the detail view a separate new instance,
	 * not this one.
	 */
	CentraleThermoActionPermHolder actionPermHolder = new CentraleThermoActionPermHolder();
	/**
	 * Row widgets being filled; replaced on each update call, so the click listeners built later
	 * capture the field and not a fixed holder.
	 */
	private ContentZoneListingAdapter.ViewHolderConsigne holder;

	/** Constructeur */
	public CentralUnitListItemController(int position, AppCompatActivity activity, ViewGroup detailViewGroup, StockedDevice stockedDevice, IDeviceLightDescriptor device,
			ContentZoneListingAdapter.ViewHolderConsigne holder, boolean isLargeAndLandscapeScreen) {
		super(position, activity, detailViewGroup, stockedDevice, device, isLargeAndLandscapeScreen);
		this.holder = holder;
		// The flags are copied before the refresh calls because refreshView reads displayRoom and
		// refreshViewAction reads editMode and sortMode.
		this.editMode = holder.editMode;
		this.sortMode = holder.sortMode;
		this.displayRoom = holder.displayRoom;
		authorizationManagement();
		refreshView();
		refreshViewAction();
	}

	public void update(int position, StockedDevice stockedDevice, IDeviceLightDescriptor device, ContentZoneListingAdapter.ViewHolderConsigne holder) {
		// The temperature fields are reset because refreshView only writes them when the program
		// state has a first value; without the reset a reused row would keep the previous device's
		// temperature.
		update(position, stockedDevice, device);
		mode_temperature = 0;
		mode_temperature_unit = "";
		this.holder = holder;
		this.editMode = holder.editMode;
		this.sortMode = holder.sortMode;
		this.displayRoom = holder.displayRoom;
		authorizationManagement();
		refreshView();
		refreshViewAction();
	}

	/**
	 * Cached state decoded by refreshView; all four are read only there.
	 */
	private ThermModeEnum thermmode = null;
	private ThermFunctionEnum thermfunction = null;
	private float mode_temperature = 0;
	private String mode_temperature_unit = "";

	@Override
	protected ActionPermHolder getActionPermHolder() {
		return actionPermHolder;
	}

	@Override
	public void refreshView() {
		String room = "";
		// Suffix appended to the name, e.g. label "Salon" gives "Name - Salon"; stays empty when
		// room display is off or no room label exists.
		if (displayRoom && device != null && device.getRoom_label() != null)
			room = " - " + device.getRoom_label();
		// Name fallback order: non-empty stocked display name, then device label, then stocked
		// server name, each localized.
		if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
			holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getDisplayName(), activity) + room);
		} else if (device != null) {
			holder.name.setText(LocaleManager.getLocalizedString(device.getLabel(), activity) + room);
		} else {
			holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getServerName(), activity) + room);
		}

		if (device != null) {
			IStateDescriptor tempctrlunit_mode = device.getState(DeviceStateEnum.TEMPCTRLUNIT_MODE.toString());
			if (tempctrlunit_mode != null && tempctrlunit_mode.getValue(0) != null) {
				ValueDescriptor currentState = tempctrlunit_mode.getValue(0);
				// Only a first value equal, ignoring case, to the TERMMODE_COOL string gives cool;
				// any other value or a missing state falls back to warm.
				if (currentState != null && currentState.getValue() != null && currentState.getValue().equalsIgnoreCase(ThermModeEnum.TERMMODE_COOL.toString()))
					thermmode = ThermModeEnum.TERMMODE_COOL;
				else
					thermmode = ThermModeEnum.TERMMODE_WARM;

			} else
				thermmode = ThermModeEnum.TERMMODE_WARM;

			IStateDescriptor tempctrlunit_function = device.getState(DeviceStateEnum.TEMPCTRLUNIT_FUNCTION.toString());
			// thermfunction stays null when the function state or its first value is absent, which
			// later hides the temperature.
			if (tempctrlunit_function != null && tempctrlunit_function.getValue(0) != null) {
				ValueDescriptor current = tempctrlunit_function.getValue(0);
				if (current != null)
					thermfunction = Global.getEnumFromString(ThermFunctionEnum.class, current.getValue());
				else
					thermfunction = null;
			} else
				thermfunction = null;

			IStateDescriptor current_program_temperature = device.getState(DeviceStateEnum.TEMPCTRLUNIT_PROGRAM.toString());
			if (current_program_temperature != null && current_program_temperature.getValue(0) != null) {
				ValueDescriptor current = current_program_temperature.getValue(0);
				// Truncates to one decimal toward zero: 21.37 becomes 213.7, cast to 213, then
				// 21.3; -1.25 becomes -12.5, cast to -12, then -1.2.
				mode_temperature = current != null ? (int) (Global.getFloatValue(current) * 10) / 10f : 0;
				mode_temperature_unit = current != null && current.getUnit() != null ? current.getUnit() : "";
			}
		}

		if (device == null) {
			holder.valeur.setVisibility(View.GONE);
			holder.consigne.setVisibility(View.GONE);
		} else {
			// Float concatenation prints at least one decimal, e.g. 21.3 with unit "°C" gives
			// "21.3°C", and the reset value gives "0.0".
			holder.valeur.setText(mode_temperature + "" + mode_temperature_unit);
			if (thermfunction == ThermFunctionEnum.TERMFUNC_MANUAL)
				holder.valeur.setVisibility(View.VISIBLE);
			else
				holder.valeur.setVisibility(View.GONE);
			holder.consigne.setVisibility(View.GONE);
		}

		holder.image.setImageResource(R.drawable.icon_thermostat);

		// The detail view exists only after onItemSelect has built it, so before that only the row
		// is refreshed.
		if (detailView != null && device instanceof DeviceDescriptor) {
			detailView.refreshView((DeviceDescriptor) device);
		}
	}

	@Override
	public void refreshViewAction() {
		// A light descriptor alone offers no details, so every action control is hidden and
		// unwired.
		if (!(device instanceof DeviceDescriptor)) {
			holder.ivEdit_button.setOnClickListener(null);
			holder.ivEdit_button.setVisibility(View.INVISIBLE);
			holder.ivAction1.setVisibility(View.INVISIBLE);
			// gestion du background
			holder.ibBackground.setVisibility(View.GONE);
			holder.ibBackground.setOnClickListener(null);
		} else if (editMode || sortMode) {
			// en mode edit / sort on cache le bouton edit
			holder.ivEdit_button.setOnClickListener(null);
			holder.ivEdit_button.setFocusable(false);
			holder.ivEdit_button.setVisibility(View.INVISIBLE);
			holder.ivAction1.setVisibility(View.VISIBLE);
			// gestion du background
			holder.ibBackground.setVisibility(View.GONE);
			holder.ibBackground.setOnClickListener(null);
		} else {
			// On a large landscape screen the whole row becomes the click target and the detail
			// opens beside the list.
			if (isLargeAndLandscapeScreen) {
				// gestion du background
				holder.ibBackground.setVisibility(View.VISIBLE);
				holder.ibBackground.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
				holder.ibBackground.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (holder.adapter != null) {
							// Marks this row as checked in the adapter before building the side
							// detail.
							holder.adapter.setCheckedItemPosition(position);
						}
						onItemSelect();
					}
				});

				// le détail s'affiche à côté, on cache le bouton edit
				holder.ivEdit_button.setOnClickListener(null);
				holder.ivEdit_button.setFocusable(false);
				holder.ivEdit_button.setVisibility(View.INVISIBLE);

				holder.ivAction1.setVisibility(View.VISIBLE);
			} else {
				// gestion du background
				holder.ibBackground.setOnClickListener(null);
				holder.ibBackground.setVisibility(View.GONE);

				holder.ivAction1.setVisibility(View.VISIBLE);
				holder.ivEdit_button.setVisibility(View.VISIBLE);
				holder.ivEdit_button.setFocusable(true);
				holder.ivEdit_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Without a full descriptor the click does nothing.
						if (device != null && device instanceof DeviceDescriptor) {
							FragmentManager fm = activity.getSupportFragmentManager();
							if (fm != null) {

								// Update action bar subtitle
								if (stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty())
									activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(stockedDevice.getDisplayName()));
								else
									activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(device.getLabel()));

								FragmentTransaction ft = fm.beginTransaction();
								ft.setCustomAnimations(R.anim.slide_in_left,
										R.anim.slide_out_left,
										R.anim.slide_in_right,
										R.anim.slide_out_right);
								// Replacing the dashboard content and adding to the back stack
								// lets the back button return to the listing with the reverse
								// slide.
								ft.replace(R.id.dashboard_content_frame, CentralUnitDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device));
								ft.addToBackStack(null);
								ft.commit();
							}
						}
					}
				});
			}
		}
	}

	@Override
	public synchronized void onItemSelect() {
		if (device != null && device instanceof DeviceDescriptor) {
			Fragment frag = activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);
			if (frag != null) {
				try {
					// Uses the group given at construction when present, otherwise the
					// rlDeviceDetail view inside the fragment currently in the dashboard frame.
					ViewGroup detailViewGroup = this.detailViewGroup != null ? this.detailViewGroup : (ViewGroup) (frag.getView().findViewById(R.id.rlDeviceDetail));
					// The detail view is built once and reused on later selections, which only
					// refresh it.
					if (detailView == null) {
						detailView = new GenericDeviceDetailsView<>(stockedDevice, (DeviceDescriptor) device, activity, new CentraleThermoActionPermHolder(),
								new HeatingCoolingStateHolder(new DeviceStateEnum[]{DeviceStateEnum.COMFORT_TEMPERATURE, DeviceStateEnum.TEMPCTRLUNIT_MODE,
										DeviceStateEnum.TEMPCTRLUNIT_FUNCTION, DeviceStateEnum.TEMPCTRLUNIT_PROGRAM, DeviceStateEnum.BATTERY}),
								new CentralThermoDetailsViewHolderImpl());
						detailView.setOnDeviceChangedListener(new BaseDetailView.OnDeviceChangedListener() {
							@Override
							public void onDeviceChangedListener() {
								// refreshView touches widgets, so the change callback is posted to
								// the UI thread.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										refreshView();
									}
								});
							}
						});
					} else {
						detailView.refreshView();
					}

					FrameLayout.LayoutParams layoutParams =
							new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					// Clearing the group first also detaches a reused detail view added here
					// earlier, since addView rejects a view that already has a parent.
					detailViewGroup.removeAllViews();
					detailViewGroup.addView(detailView, layoutParams);
				} catch (Exception e) {
					// Any failure, such as a missing detail container, is only printed and the
					// detail stays unchanged.
					e.printStackTrace();
				}
			}
		}
	}
}
