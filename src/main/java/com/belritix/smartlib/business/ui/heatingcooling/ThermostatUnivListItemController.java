/*
 * Binds one thermostat row of a zone listing to its device and reacts to taps on that row. The
 * constructor and each recycled `update` copy the edit, sort and room flags from the row holder
 * and call `authorizationManagement`. They then fill the title, mode icon, temperature, setpoint
 * and battery indicator (`refreshView`) and wire the click handlers (`refreshViewAction`). On
 * large landscape screens a tap on the row builds a detail view inside the current content
 * fragment and keeps it in `detailView` for reuse. Otherwise an edit button swaps the content
 * frame for a `ThermostatUnivDetailsFragment`.
 */
package com.belritix.smartlib.business.ui.heatingcooling;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belritix.model.device.DeviceTypeDisplayEnum;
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
import holders.heatingcooling.ThermostatUnivActionPermHolder;
import holders.heatingcooling.ThermostatUnivStateHolder;

import model.device.BatteryLevelEnum;
import model.device.IDeviceLightDescriptor;

public class ThermostatUnivListItemController extends BaseListItemController {

	/**
	 * Recycled views of this row, replaced on every `update`, so all view writes and click
	 * listeners target the holder passed in last.
	 */
	protected ContentZoneListingAdapter.ViewHolderConsigne holder;

	/**
	 * Permission flags; `refreshView` combines the heating and cooling setpoint flags to decide
	 * whether a setpoint is shown.
	 */
	protected ThermostatUnivActionPermHolder actionPermHolder = new ThermostatUnivActionPermHolder();
	
	/**
	 * Kept across updates and refilled from `device` in `refreshView` only when `device` is
	 * non-null.
	 */
	protected ThermostatUnivStateHolder stateHolder = new ThermostatUnivStateHolder();

	


	public ThermostatUnivListItemController(int position, AppCompatActivity activity, ViewGroup detailViewGroup, StockedDevice stockedDevice, IDeviceLightDescriptor device, ContentZoneListingAdapter.ViewHolderConsigne holder, boolean isLargeAndLandscapeScreen) {
		super(position, activity,detailViewGroup, stockedDevice, device, isLargeAndLandscapeScreen);
		
		this.holder = holder;

		// Flags come from the holder so `refreshViewAction` follows the list's current edit, sort
		// and room-display state.
		this.editMode = holder.editMode;
		this.sortMode = holder.sortMode;
		this.displayRoom = holder.displayRoom;

		// Authorization runs before both refreshes, which read `actionPermHolder`.
		authorizationManagement();
        this.refreshView();
        this.refreshViewAction();

	}

	/**
	 * Called when the list reuses this controller for another position or device; it repeats the
	 * constructor's sequence against the new holder.
	 */
	public void update(int position, StockedDevice s, IDeviceLightDescriptor device, ContentZoneListingAdapter.ViewHolderConsigne holder) {
		super.update(position, s, device);
		this.holder = holder;

		this.editMode = holder.editMode;
		this.sortMode = holder.sortMode;
		this.displayRoom = holder.displayRoom;

		authorizationManagement();
        this.refreshView();
        this.refreshViewAction();

	}

	@Override
	public void refreshView() {
		// Suffix added to the title only when rooms are displayed, e.g. room label "Salon" gives "
		// - Salon".
		String roomLabel = "";
		if (displayRoom && device != null && device.getRoom_label() != null) {
			roomLabel = " - " + device.getRoom_label();
		}

		//set title
		if (stockedDevice!=null && stockedDevice.getDisplayName()!=null && !stockedDevice.getDisplayName().isEmpty()){
			holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getDisplayName(), activity) + roomLabel);

		} else {
			// Title fallback: a non-empty display name first, then the device label, then the
			// server name. With both objects null the title keeps whatever text the recycled
			// holder had.
			if (device != null) {
				holder.name.setText(LocaleManager.getLocalizedString(device.getLabel(), activity) + roomLabel);

			} else {
				if (stockedDevice != null)
				{
					holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getServerName(), activity) + roomLabel);
				}
			}
		}

        if (device!=null) {
            stateHolder.stateManagement(device);
        }

        // Default icon, kept when the mode is null or not listed below.
        int resId = DeviceTypeDisplayEnum.THERMOSTAT_D_AMBIANCE.getResIdDeft();
		// True only when exactly one of the two setpoint actions is enabled, e.g. heating on and
		// cooling off gives true, while both on or both off gives false.
		boolean displayConsigne = actionPermHolder.actionSetpointCoolingValueEnabled ^ actionPermHolder.actionSetpointHeatingValueEnabled;

		if (stateHolder.thermostatMode  != null ){
			switch (stateHolder.thermostatMode) {
                case OFF :
                    //display OFF
                    resId = R.drawable.thermo_dd_power_off;
                    // OFF hides the setpoint whatever the permissions say.
                    displayConsigne = false;
                    break;

                case FREEZEOUT :
                    //display Hors Gel
                    resId = R.drawable.thermo_dd_hors_gel_off;
                    break;

                case ECO :
                    //display Eco
                    resId = R.drawable.thermo_dd_eco_off;
                    break;

                case CONFORT_MINUS_1 :
                    //display Confort -1
                    resId = R.drawable.thermo_mode_reduced_1_off;
                    break;
                
                case CONFORT_MINUS_2 :
                    //display Confort -2
                    resId = R.drawable.thermo_mode_reduced_2_off;
                    break;

                case CONFORT :
                    //display Confort
                    resId = R.drawable.thermo_dd_presence_knx_off;
                    break;

                case MANUAL :
                    //display Manual
                    resId = R.drawable.thermo_mode_manual_off;
                    break;

                case PROGRAM :
                    //display Program
                    resId = R.drawable.thermo_mode_program_off;
                    break;

                case AWAY :
                case REDUCED :
                    //display absence
                    resId = R.drawable.thermo_dd_absence_knx_off;
                    break;

                case PROTECT :
                    //display Protect
                    resId = R.drawable.thermo_mode_protec_off;
                    break;

                default:
                    break;
            }
		}


        String strTemp = null;
        String strConsigne = null;

        // With a temperature, `valeur` shows it and `consigne` shows the setpoint, heating
        // preferred over cooling. Without one, the setpoint moves into the `valeur` slot and
        // `consigne` stays empty. Units are appended only when non-null.
        if (stateHolder.temperature != null) {
            strTemp = StringHelper.round(stateHolder.temperature.floatValue())+((stateHolder.temperatureUnit != null)?stateHolder.temperatureUnit:"");
            if (displayConsigne ){
                if (stateHolder.setPointHeating != null) {
                    strConsigne = StringHelper.round(stateHolder.setPointHeating.floatValue())+((stateHolder.setPointHeatingUnit != null)?stateHolder.setPointHeatingUnit:"");
                } else if (stateHolder.setPointCooling != null) {
                    strConsigne = StringHelper.round(stateHolder.setPointCooling.floatValue())+((stateHolder.setPointCoolingUnit != null)?stateHolder.setPointCoolingUnit:"");
                }
            }
        }else if (displayConsigne && stateHolder.setPointHeating != null) {
            strTemp = StringHelper.round(stateHolder.setPointHeating.floatValue())+((stateHolder.setPointHeatingUnit != null)?stateHolder.setPointHeatingUnit:"");
        } else if (displayConsigne && stateHolder.setPointCooling != null) {
            strTemp = StringHelper.round(stateHolder.setPointCooling.floatValue())+((stateHolder.setPointCoolingUnit != null)?stateHolder.setPointCoolingUnit:"");
        }


		//ImageView
		holder.image.setImageResource(resId);

		// With no device both texts are cleared, but their visibility is left unchanged.
		if (device == null) {
			holder.valeur.setText(null);
			holder.consigne.setText(null);
		} else {
			//temperature
			holder.valeur.setVisibility((strTemp != null)?View.VISIBLE:View.GONE);
			holder.valeur.setText(strTemp);

			//consigne
			holder.consigne.setVisibility((strConsigne!=null)?View.VISIBLE:View.GONE);
			holder.consigne.setText(strConsigne);
		}

		// Some row layouts carry no battery icon. The icon is hidden when the level is null, FULL
		// or NO_STATUS_AVAILABLE, and shown for LOW or MEDIUM.
		if (holder.ivAlarme != null){
			if (stateHolder.getBatteryLevel() != null && stateHolder.getBatteryLevel() != BatteryLevelEnum.FULL) {
				// Dans les autres cas on allume les indicateurs pour attirer l'attention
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
					default:
						break;
				}
			}
			else {
				holder.ivAlarme.setVisibility(View.GONE);
			}
		}


        // A detail view already built by `onItemSelect` is refreshed with the same device, so the
        // row and the pane stay in step.
        if(detailView!=null){
        	//TODO supprimer ce cast
            detailView.refreshView((DeviceDescriptor)device);
        }
	}

	@Override
	public void refreshViewAction() {
		// Devices that are not a `DeviceDescriptor` get no interaction: edit and action icons are
		// hidden and the row tap is removed.
		if (!(device instanceof DeviceDescriptor)) {
			holder.ivEdit_button.setOnClickListener(null);
			holder.ivEdit_button.setVisibility(View.INVISIBLE);

			holder.ivAction1.setVisibility(View.INVISIBLE);
			holder.ibBackground.setVisibility(View.GONE);
			holder.ibBackground.setOnClickListener(null);
		}
		else {

			// In edit or sort mode row taps are disabled and only the action icon stays visible.
			if (editMode || sortMode) {
				holder.ivEdit_button.setOnClickListener(null);
				holder.ivEdit_button.setFocusable(false);
				holder.ivEdit_button.setVisibility(View.INVISIBLE);
				holder.ivAction1.setVisibility(View.VISIBLE);
				holder.ibBackground.setVisibility(View.GONE);
				holder.ibBackground.setOnClickListener(null);
			}
			else {
				// Large landscape screens use a transparent full-row button that selects the row
				// instead of an edit button.
				if (isLargeAndLandscapeScreen) {
					holder.ibBackground.setVisibility(View.VISIBLE);
					holder.ibBackground.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
					holder.ibBackground.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// The adapter marks the row as checked before the detail pane is
							// filled.
							if (holder.adapter != null) {
								holder.adapter.setCheckedItemPosition(position);
							}

							onItemSelect();
						}
					});
					holder.ivEdit_button.setOnClickListener(null);
					holder.ivEdit_button.setFocusable(false);

					holder.ivEdit_button.setVisibility(View.INVISIBLE);
					holder.ivAction1.setVisibility(View.VISIBLE);
				}
				else {
					// Other screens use the edit button, which opens a full details fragment.
					holder.ibBackground.setOnClickListener(null);
					holder.ibBackground.setVisibility(View.GONE);
					holder.ivAction1.setVisibility(View.VISIBLE);

					holder.ivEdit_button.setVisibility(View.VISIBLE);
					holder.ivEdit_button.setFocusable(true);
					holder.ivEdit_button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (device != null && device instanceof DeviceDescriptor) {
								FragmentManager fm = activity.getSupportFragmentManager();

								if (fm != null) {
									// The subtitle follows the same display-name-then-label rule
									// as the row title.
									if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty())
										activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(stockedDevice.getDisplayName()));
									else
										activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(device.getLabel()));

									// Replaces the content frame with slide animations and adds a
									// back-stack entry, so Back returns to the listing.
									FragmentTransaction ft = fm.beginTransaction();
									ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
									ft.replace(R.id.dashboard_content_frame, ThermostatUnivDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device));
									ft.addToBackStack(null);
									ft.commit();
								}
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Shows this device's detail view in the side pane. It is synchronized on the controller, so
	 * concurrent selections of the same row cannot both create a view.
	 */
	@Override
	public synchronized void onItemSelect() {
		if (device==null || !(device instanceof DeviceDescriptor)) {
			return;
		}

		// Nothing happens unless a fragment currently occupies the content frame.
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);

		if (fragment !=null) {
			try {
				ViewGroup targetViewGroup;
				// A supplied detail container wins; otherwise the fragment's `rlDeviceDetail` view
				// is used.
				if (detailViewGroup != null) {
					targetViewGroup = detailViewGroup;
				} else {
					targetViewGroup = ((ViewGroup) fragment.getView().findViewById(R.id.rlDeviceDetail));
				}
	
				// The first selection creates the view with fresh holders and a change listener;
				// later selections only refresh it.
				if (detailView==null) {					
					 //TODO supprimer ce cast
					detailView = new GenericDeviceDetailsView (stockedDevice, (DeviceDescriptor)device, activity, new ThermostatUnivActionPermHolder(), new ThermostatUnivStateHolder(), new ThermostatUnivDetailsViewHolderImpl());
					
					detailView.setOnDeviceChangedListener(new BaseDetailView.OnDeviceChangedListener() {						
						@Override
						public void onDeviceChangedListener() {
							// `refreshView` writes to views, so the callback is posted to the UI
							// thread.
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
	
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				
				// The pane is cleared first so the selected device's view is never shown beside a
				// previous one.
				targetViewGroup.removeAllViews();
				targetViewGroup.addView(detailView, layoutParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Gives the base class this row's permission holder.
	 */
	@Override
	protected ActionPermHolder getActionPermHolder() {
		return actionPermHolder;
	}
}
