/*
 * Binds one thermostat row of a zone listing to its views and opens that thermostat's detail
 * screen. The constructor and update copy the row's edit, sort and room flags from the
 * ViewHolderConsigne, then call authorizationManagement, refreshView and refreshViewAction in that
 * order. refreshView fills stateHolder from the device and sets the brand flags from the state
 * keys the device exposes. It then picks the icon, the temperature texts and the battery badge.
 * Those brand flags decide which full-screen fragment the edit button opens and which detail view
 * onItemSelect builds in the side panel. That view is kept in detailView and calls back into
 * refreshView when the device changes.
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
import com.belritix.smartlib.model.StockedDevice;

import core.LocaleManager;

import helpers.StringHelper;

import holders.ActionPermHolder;
import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.ThermostatActionPermHolder;

import model.device.BatteryLevelEnum;
import model.device.IDeviceLightDescriptor;
import model.heatingcooling.ThermModeEnum;
import model.state.DeviceStateEnum;

public class ThermostatListItemController extends BaseListItemController {

	/**
	 * Row views for this item; update swaps in a new holder, and the click listeners read this
	 * field when clicked, so they act on the holder bound at that moment.
	 */
	protected ContentZoneListingAdapter.ViewHolderConsigne holder;
	/**
	 * Only its five Netatmo heat-mode flags are read here, to derive isNetatmo; the same instance
	 * is handed out by getActionPermHolder.
	 */
	protected ThermostatActionPermHolder actionPermHolder = new ThermostatActionPermHolder();
    /**
     * Filled by stateManagement(device) at the start of each refreshView; its mode fields are null
     * when a mode is not known, and refreshView tests them in a fixed order.
     */
    protected HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder();

    /**
     * Brand flags, recomputed on each refreshView that has a device and kept from the last call
     * otherwise. Their order in the if-chains of refreshViewAction and onItemSelect sets
     * precedence, so a device matching both the X3D and the Nest keys is treated as X3D.
     */
    protected boolean isX3d = false;
	protected boolean isSynco = false;
    protected boolean isNest = false;
	protected boolean isZWave = false;
    protected boolean isBticino = false;
    protected boolean isNetatmo = false;


	/**
	 * Binds a fresh row; the calls after the super constructor must follow the field copies
	 * because refreshViewAction branches on editMode and sortMode.
	 */
	public ThermostatListItemController(int position, AppCompatActivity activity,
                                        ViewGroup detailViewGroup, StockedDevice stockedDevice,
                                        IDeviceLightDescriptor device,
                                        ContentZoneListingAdapter.ViewHolderConsigne holder,
                                        final boolean isLargeAndLandscapeScreen) {
        super(position, activity, detailViewGroup, stockedDevice, device, isLargeAndLandscapeScreen);

		this.holder = holder;
		this.editMode = holder.editMode;
		this.sortMode = holder.sortMode;
        this.displayRoom = holder.displayRoom;

        // authorizationManagement runs before refreshView, which derives isNetatmo from
        // actionPermHolder's flags.
        authorizationManagement();
        refreshView();
        refreshViewAction();
	}

	/**
	 * Rebinds this controller to another position and device; the three-argument update runs
	 * first, then the holder and its mode flags are replaced before the same three refresh steps
	 * run.
	 */
	public void update(int position, final StockedDevice stockedDevice,
                       IDeviceLightDescriptor device,
                       ContentZoneListingAdapter.ViewHolderConsigne holder) {
		update(position, stockedDevice, device);
		this.holder = holder;
		this.editMode = holder.editMode;
		this.sortMode = holder.sortMode;
        this.displayRoom = holder.displayRoom;

        authorizationManagement();
        refreshView();
        refreshViewAction();
	}

    @Override
	public void refreshView() {
        // Room suffix only when displayRoom is set, e.g. a room label of Salon turns a name of
        // Thermostat into "Thermostat - Salon".
        String deviceRoom = "";
        if (displayRoom && device != null && device.getRoom_label() != null)
            deviceRoom = " - " + device.getRoom_label();

		// Name source in order: a non-empty display name, then the device label, then the server
		// name; with neither object present the name text is left as the previous binding set it.
		if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
			holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getDisplayName(), activity) + deviceRoom);
		} else if (device != null) {
			holder.name.setText(LocaleManager.getLocalizedString(device.getLabel(), activity) + deviceRoom);
		} else if (stockedDevice != null) {
			holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getServerName(), activity) + deviceRoom);
		}

		if(device != null) {
            // Must run before the icon chain below, which reads only stateHolder.
            stateHolder.stateManagement(device);

            // X3D means any of the four setpoint or thermostat keys without a HEATMODE key; a
            // device with THERMOSTAT and HEATMODE keys gives false.
            isX3d = (device.getStates().containsKey(DeviceStateEnum.SETPOINT_TEMPERATURE.toString())
					|| device.getStates().containsKey(DeviceStateEnum.SETPOINT_6POS.toString())
					|| device.getStates().containsKey(DeviceStateEnum.SETPOINT_3POS.toString())
                    || device.getStates().containsKey(DeviceStateEnum.THERMOSTAT.toString()))
                    && !device.getStates().containsKey(DeviceStateEnum.HEATMODE.toString());
			isSynco = device.getStates().containsKey(DeviceStateEnum.TEMP_CONFORTCONSTHIGH.toString())
					|| device.getStates().containsKey(DeviceStateEnum.TEMP_ECOCONSTHIGH.toString())
					|| device.getStates().containsKey(DeviceStateEnum.TEMP_REDUCEDCONSTHIGH.toString())
					|| device.getStates().containsKey(DeviceStateEnum.TEMP_FREEZECONSTHIGH.toString())
					|| device.getStates().containsKey(DeviceStateEnum.TEMP_CONFORTCONSTLOW.toString())
					|| device.getStates().containsKey(DeviceStateEnum.TEMP_ECOCONSTLOW.toString())
					|| device.getStates().containsKey(DeviceStateEnum.TEMP_REDUCEDCONSTLOW.toString())
					|| device.getStates().containsKey(DeviceStateEnum.TEMP_FREEZECONSTLOW.toString());
            // Nest is recognised by either an HVAC mode or an away mode key, Z-Wave by a
            // THERM_MODE key and Bticino by a THERMOSTAT_FUNCTION key.
            isNest = device.getStates().containsKey(DeviceStateEnum.HVAC_MODE.toString())
                    || device.getStates().containsKey(DeviceStateEnum.AWAY_MODE.toString());
            isZWave = device.getStates().containsKey(DeviceStateEnum.THERM_MODE.toString());
            isBticino = device.getStates().containsKey(DeviceStateEnum.THERMOSTAT_FUNCTION.toString());
            // Netatmo is recognised from permissions rather than states: any one of the five
            // heat-mode actions being enabled is enough.
            isNetatmo = actionPermHolder.actionNetatmoHeatModeAwayEnabled || actionPermHolder.actionNetatmoHeatModeFrostEnabled
                    || actionPermHolder.actionNetatmoHeatModeManualEnabled || actionPermHolder.actionNetatmoHeatModeOffEnabled
                    || actionPermHolder.actionNetatmoHeatModeProgramEnabled;
		}
        // Cleared by the off and stop modes below, which hides the setpoint text further down.
        boolean showSetPointTemp = true;
        // Only the first non-null mode picks the icon, in this order: 6-position setpoint,
        // 3-position setpoint, heat mode, Z-Wave mode, away mode, HVAC mode. A value with no
        // matching case leaves the icon from the previous binding.
        if (stateHolder.setPoint6Pos != null) {
			switch (stateHolder.setPoint6Pos) {
				case COMFORT:
					holder.image.setImageResource(R.drawable.thermo_dd_presence_off);
					break;
				case MODERATO:
					holder.image.setImageResource(R.drawable.thermo_dd_presence_2_off);
					break;
				case MEDIO:
					holder.image.setImageResource(R.drawable.thermo_dd_presence_1_off);
					break;
				case REDUCED:
					holder.image.setImageResource(R.drawable.thermo_dd_eco_off);
					break;
				case ANTI_FROST:
					holder.image.setImageResource(R.drawable.thermo_dd_hors_gel_off);
					break;
				case STOP:
					holder.image.setImageResource(R.drawable.thermo_dd_power_off);
					showSetPointTemp = false;
					break;
				default:
					break;
			}
        } else if (stateHolder.setPoint3Pos != null) {
            switch (stateHolder.setPoint3Pos) {
                case ANTI_FROST:
                    holder.image.setImageResource(R.drawable.thermo_dd_hors_gel_off);
                    break;
                case AUTO:
                    holder.image.setImageResource(R.drawable.climmode_auto_off);
                    break;
                case STOP:
                    holder.image.setImageResource(R.drawable.thermo_dd_power_off);
                    showSetPointTemp = false;
                    break;
                default:
                    break;
            }
        } else if (stateHolder.heatMode != null) {
            switch (stateHolder.heatMode) {
                case AWAY:
                    holder.image.setImageResource(R.drawable.thermo_dd_absence_knx_off);
                    break;
                case CONFORT:
                    holder.image.setImageResource(R.drawable.thermo_dd_presence_knx_off);
                    break;
                case ECO:
                    holder.image.setImageResource(R.drawable.thermo_dd_eco_off);
                    break;
                case FREEZEOUT:
                    // A freeze-out heat mode shows a protection icon when the thermostat is in
                    // cool mode, and the frost icon otherwise.
                    if (stateHolder.thermMode != null && stateHolder.thermMode == ThermModeEnum.TERMMODE_COOL) {
                        holder.image.setImageResource(R.drawable.thermo_mode_protec_off);
                    } else {
                        holder.image.setImageResource(R.drawable.thermo_dd_hors_gel_off);
                    }
                    break;
                case MANUAL:
                    holder.image.setImageResource(R.drawable.thermo_mode_manual_off);
                    break;
                case OFF:
                    holder.image.setImageResource(R.drawable.thermo_dd_power_off);
                    showSetPointTemp = false;
                    break;
                case PROGRAM:
                    holder.image.setImageResource(R.drawable.thermo_mode_program_off);
                    break;
                case REDUCED:
                    holder.image.setImageResource(R.drawable.thermo_dd_absence_knx_off);
                    break;
                case REDUCED_2:
                    holder.image.setImageResource(R.drawable.thermo_mode_reduced_2_off);
                    break;
                default:
                    break;
            }
        } else if (stateHolder.zwaveThermostatMode != null) {
            switch (stateHolder.zwaveThermostatMode) {
                case AUTO:
                    holder.image.setImageResource(R.drawable.thermo_dd_auto_off);
                    break;
                case OFF:
                    holder.image.setImageResource(R.drawable.thermo_dd_power_off);
                    showSetPointTemp = false;
                    break;
                case HEAT:
                    holder.image.setImageResource(R.drawable.thermo_mode_zwave_heat_off);
                    break;
                case ENERGY_HEAT:
                    holder.image.setImageResource(R.drawable.thermo_mode_zwave_heat_eco_off);
                    break;
                case COOL:
                    holder.image.setImageResource(R.drawable.thermo_mode_zwave_cool_off);
                    break;
                case ENERGY_COOL:
                    holder.image.setImageResource(R.drawable.thermo_mode_zwave_cool_eco_off);
                    break;
                case AWAY:
                    holder.image.setImageResource(R.drawable.thermo_dd_absence_knx_off);
                    break;
                default:
                    break;
            }
        } else if (stateHolder.awayMode != null) {
            switch (stateHolder.awayMode) {
                case HOME:
                    holder.image.setImageResource(R.drawable.thermo_dd_presence_knx_off);
                    break;
                case AWAY:
                case AUTO_AWAY:
                    holder.image.setImageResource(R.drawable.thermo_dd_absence_knx_off);
                    break;
                default:
                    break;
            }
        } else if (stateHolder.hvacMode != null) {
            // Heat-and-cool also hides the setpoint; with no default case, any other HVAC value
            // keeps the previous icon.
            switch (stateHolder.hvacMode) {
                case HEAT:
                    holder.image.setImageResource(R.drawable.thermo_dd_chaud_off);
                    break;
                case COOL:
                    holder.image.setImageResource(R.drawable.thermo_dd_froid_off);
                    break;
                case OFF:
                    holder.image.setImageResource(R.drawable.thermo_dd_off_off);
                    showSetPointTemp = false;
                    break;
                case HEAT_AND_COOL:
                    holder.image.setImageResource(R.drawable.thermo_dd_auto_off);
                    showSetPointTemp = false;
                    break;
            }
        } else {
            // No mode known at all: an on/off thermometer when the device reports on/off, else the
            // generic thermostat icon.
            if (stateHolder.stateOnOffEnabled) {
                holder.image.setImageResource(stateHolder.isOn ? R.drawable.icon_thermometre_on : R.drawable.icon_thermometre_off);
            } else {
                holder.image.setImageResource(R.drawable.icon_thermostat);
            }
        }

		if (device != null) {
            // Current temperature, shown as the rounded value followed by its unit, or the rounded
            // value alone when the unit is null; an empty text when the temperature is null.
            if (stateHolder.stateTempEnabled) {
                holder.valeur.setVisibility(View.VISIBLE);
                holder.valeur.setText(stateHolder.temperature != null ? StringHelper.round(stateHolder.temperature.floatValue()) + (stateHolder.temperatureUnit != null ? stateHolder.temperatureUnit : "") : "");
            }

            // Three layouts. In off or stop, the setpoint is removed and the temperature too when
            // there is none. With a known setpoint, the temperature is made INVISIBLE rather than
            // GONE so the setpoint keeps its place. Otherwise both are removed as in the off case.
            if (!showSetPointTemp) {
                holder.consigne.setVisibility(View.GONE);
                if (!stateHolder.stateTempEnabled || stateHolder.temperature == null) {
                    holder.valeur.setVisibility(View.GONE);
                }
            } else if ((stateHolder.stateConfTempEnabled || stateHolder.stateSetPointEnabled) && stateHolder.confortTemperature != null) {
                if (!stateHolder.stateTempEnabled || stateHolder.temperature == null) {
                    holder.valeur.setVisibility(View.INVISIBLE);
                }
                holder.consigne.setVisibility(View.VISIBLE);
                holder.consigne.setText(stateHolder.confortTemperature != null ? StringHelper.round(stateHolder.confortTemperature.floatValue()) + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : "") : "");
            } else {
                holder.consigne.setVisibility(View.GONE);
                if (!stateHolder.stateTempEnabled || stateHolder.temperature == null) {
                    holder.valeur.setVisibility(View.GONE);
                }
            }
		} else {
			// Without a device only the texts are cleared; the visibilities stay as the previous
			// binding left them.
			holder.valeur.setText(null);
			holder.consigne.setText(null);
		}

        if (holder.ivAlarme != null) {
            // The badge shows for a known level below FULL. NO_STATUS_AVAILABLE removes it, and so
            // does a null or FULL level through the else branch.
            if (stateHolder.getBatteryLevel() != null && stateHolder.getBatteryLevel() !=  BatteryLevelEnum.FULL) {
                holder.ivAlarme.setVisibility(stateHolder.getBatteryLevel() == BatteryLevelEnum.NO_STATUS_AVAILABLE ? View.GONE : View.VISIBLE);
                switch (stateHolder.getBatteryLevel()) {
                    case LOW:
                        holder.ivAlarme.setImageResource(R.drawable.battery_level_low_20dp);
                        break;
                    case MEDIUM:
                        holder.ivAlarme.setImageResource(R.drawable.battery_level_medium_20dp);
                        break;
                    case FULL:
                        holder.ivAlarme.setImageResource(R.drawable.battery_level_full_20dp);
                        break;
                }
            } else {
                holder.ivAlarme.setVisibility(View.GONE);
            }
        }

		// An already built detail panel is refreshed with the current device so it follows this
		// row's state.
		if (detailView != null) {
			detailView.refreshView((DeviceDescriptor) device);
		}
	}

	@Override
	public void refreshViewAction() {
		// Four row layouts, in precedence order: not a DeviceDescriptor, edit or sort mode, large
		// landscape screen, and the default phone layout.
		if (!(device instanceof DeviceDescriptor)) {
			holder.ivEdit_button.setOnClickListener(null);
			holder.ivEdit_button.setVisibility(View.INVISIBLE);
			holder.ivAction1.setVisibility(View.INVISIBLE);
			holder.ibBackground.setVisibility(View.GONE);
			holder.ibBackground.setOnClickListener(null);
		} else if (editMode || sortMode) {
			holder.ivEdit_button.setOnClickListener(null);
			holder.ivEdit_button.setFocusable(false);
			holder.ivAction1.setVisibility(View.VISIBLE);
			holder.ivEdit_button.setVisibility(View.INVISIBLE);
			holder.ibBackground.setVisibility(View.GONE);
			holder.ibBackground.setOnClickListener(null);
		} else if (isLargeAndLandscapeScreen) {
			holder.ivAction1.setVisibility(View.VISIBLE);
			holder.ibBackground.setVisibility(View.VISIBLE);
			holder.ibBackground.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
			holder.ibBackground.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.adapter != null) {
						holder.adapter.setCheckedItemPosition(position);
					}
					onItemSelect();
				}
			});
			holder.ivEdit_button.setOnClickListener(null);
			holder.ivEdit_button.setFocusable(false);
			holder.ivEdit_button.setVisibility(View.INVISIBLE);
		} else {
			holder.ivAction1.setVisibility(View.VISIBLE);
			holder.ibBackground.setOnClickListener(null);
			holder.ibBackground.setVisibility(View.GONE);
			holder.ivEdit_button.setVisibility(View.VISIBLE);
			holder.ivEdit_button.setFocusable(true);
			holder.ivEdit_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (device != null && device instanceof DeviceDescriptor) {
						FragmentManager fmgr = activity.getSupportFragmentManager();
						if (fmgr != null) {
							// Show the device name as the action bar subtitle
							if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
								activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(stockedDevice.getDisplayName()));
							} else {
                                activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(device.getLabel()));
                            }

							FragmentTransaction trans = fmgr.beginTransaction();
							// The four animations play for enter, exit, pop-enter and pop-exit, so
							// going back slides the opposite way.
							trans.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
							// Same brand precedence as onItemSelect, except that Bticino has its
							// own fragment here, while in onItemSelect it falls through to the
							// default view.
							if (isX3d) {
								trans.replace(R.id.dashboard_content_frame, ThermostatFlatDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device));
							} else if (isNest) {
                                trans.replace(R.id.dashboard_content_frame, ThermostatNestDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device));
							} else if (isZWave) {
                                trans.replace(R.id.dashboard_content_frame, ThermostatZwaveDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device));
							} else if (isBticino) {
                                trans.replace(R.id.dashboard_content_frame, ThermostatBticinoDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device));
                            } else if (isNetatmo) {
                                trans.replace(R.id.dashboard_content_frame, ThermostatNetatmoDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device));
                            } else {
                                trans.replace(R.id.dashboard_content_frame, ThermostatDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device));
                            }
							// Putting the replacement on the back stack lets the back key return
							// to the listing.
							trans.addToBackStack(null);
							trans.commit();
						}
					}
				}
			});
		}
	}

	@Override
	public synchronized void onItemSelect() {
		if (device == null || !(device instanceof DeviceDescriptor)) {
			return;
		}

		// The detail panel is found inside the fragment shown in the dashboard frame, so with no
		// such fragment nothing is shown.
		Fragment parentFragment = activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);
		if (parentFragment != null) {
			ViewGroup detailViewGroup;
			try {
				// A group passed to the constructor takes priority over looking one up in the
				// parent fragment's view.
				if(this.detailViewGroup != null)
					detailViewGroup = this.detailViewGroup;
				else
					detailViewGroup = (ViewGroup) parentFragment.getView().findViewById(R.id.rlDeviceDetail);

				// The panel is built once per controller, with the brand flags current at that
				// moment; later selections only refresh it, so a brand change afterwards does not
				// change its type.
				if (detailView == null) {
					if (isX3d) {
						detailView = new GenericDeviceDetailsView<>(stockedDevice,(DeviceDescriptor) device, activity, new ThermostatActionPermHolder(), new HeatingCoolingStateHolder(), new ThermostatX3dDetailsViewHolderImpl());
					} else if (isNest) {
                        detailView = new ThermostatNestDetailsView(stockedDevice, (DeviceDescriptor) device, activity);
                    } else if (isZWave) {
                        // Each branch gets fresh permission and state holders, and the state keys
                        // passed to HeatingCoolingStateHolder differ per brand: Z-Wave, Netatmo
                        // and the default each pass their own list.
                        detailView = new GenericDeviceDetailsView<>(stockedDevice,(DeviceDescriptor) device, activity, new ThermostatActionPermHolder(), new HeatingCoolingStateHolder(new DeviceStateEnum[]{DeviceStateEnum.THERM_MODE, DeviceStateEnum.TEMPERATURE, DeviceStateEnum.COMFORT_TEMPERATURE, DeviceStateEnum.TEMP_CONFORTCONSTHIGH, DeviceStateEnum.TEMP_CONFORTCONSTLOW, DeviceStateEnum.HUMIDITY, DeviceStateEnum.BATTERY}), new ThermostatZwaveDetailsViewHolderImpl());
                    } else if (isNetatmo) {
                        detailView = new GenericDeviceDetailsView<>(stockedDevice,(DeviceDescriptor) device, activity, new ThermostatActionPermHolder(), new HeatingCoolingStateHolder(new DeviceStateEnum[]{DeviceStateEnum.HEATMODE, DeviceStateEnum.TEMPERATURE, DeviceStateEnum.COMFORT_TEMPERATURE}), new ThermostatNetatmoDetailsViewHolderImpl());
                    } else {
                        detailView = new GenericDeviceDetailsView<>(stockedDevice,(DeviceDescriptor) device, activity, new ThermostatActionPermHolder(), new HeatingCoolingStateHolder(new DeviceStateEnum[]{DeviceStateEnum.THERMOSTAT_MODE, DeviceStateEnum.MODE, DeviceStateEnum.HEATMODE, DeviceStateEnum.THERMOSTAT_FUNCTION, DeviceStateEnum.THERMOSTAT_OFFSET, DeviceStateEnum.TEMPERATURE, DeviceStateEnum.THERMOSTAT, DeviceStateEnum.COMFORT_TEMPERATURE, DeviceStateEnum.TEMP_CONFORTCONSTHIGH, DeviceStateEnum.TEMP_ECOCONSTHIGH, DeviceStateEnum.TEMP_REDUCEDCONSTHIGH, DeviceStateEnum.TEMP_FREEZECONSTHIGH, DeviceStateEnum.TEMP_CONFORTCONSTLOW, DeviceStateEnum.TEMP_ECOCONSTLOW, DeviceStateEnum.TEMP_REDUCEDCONSTLOW, DeviceStateEnum.TEMP_FREEZECONSTLOW, DeviceStateEnum.BATTERY}), new ThermostatDetailsViewHolderImpl());
                    }

					// Refresh the list item on the UI thread whenever the detail view reports a device change
					detailView.setOnDeviceChangedListener(new BaseDetailView.OnDeviceChangedListener() {
						@Override
						public void onDeviceChangedListener() {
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

				// The panel fills the whole detail area.
				FrameLayout.LayoutParams flpDetailPanel = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

				// Emptying the group first also detaches detailView when it is already there,
				// since a view with a parent cannot be added again.
				detailViewGroup.removeAllViews();
				detailViewGroup.addView(detailView, flpDetailPanel);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }
}
