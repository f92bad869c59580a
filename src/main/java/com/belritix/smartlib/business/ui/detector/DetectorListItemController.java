/*
 * Binds one device row of a zone listing to its status text, icon and alarm or battery badge, and
 * wires the row's controls to open a detail screen chosen by device type. The constructor and
 * update() both copy the edit, sort and room flags from the row holder, then run
 * authorizationManagement, refreshView and refreshViewAction in that order, so a recycled row is
 * fully redrawn. refreshView reads device state through one shared DetectorStateHolder and also
 * forwards the device to any detail view already built. On small or portrait screens the edit
 * button swaps the dashboard content for a details fragment. On large landscape screens a tap on
 * the row background calls onItemSelect, which builds a side-panel detail view once and has it
 * call refreshView when the device changes.
 */
package com.belritix.smartlib.business.ui.detector;

import android.graphics.Color;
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
import com.belritix.smartlib.business.ui.BaseDetailsFragment;
import com.belritix.smartlib.business.ui.BaseListItemController;
import com.belritix.smartlib.business.ui.GenericDeviceDetailsView;
import com.belritix.smartlib.business.ui.calendarnclock.DateDetailView;
import com.belritix.smartlib.business.ui.calendarnclock.DateDetailsFragment;
import com.belritix.smartlib.business.ui.consumption.ConsumptionDetailsFragment;
import com.belritix.smartlib.business.ui.consumption.ConsumptionDetailsViewHolderImpl;
import com.belritix.smartlib.business.ui.consumption.RTDetailView;
import com.belritix.smartlib.business.ui.consumption.RTDetailsFragment;
import com.belritix.smartlib.business.ui.sensor.SensorDetailsFragment;
import com.belritix.smartlib.business.ui.sensor.SensorDetailsViewHolder;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.enumerations.DeviceDisplayCategory;

import core.LocaleManager;

import holders.ActionPermHolder;
import holders.consumption.ConsumptionStateHolder;
import holders.detector.DetectorActionPermHolder;
import holders.detector.DetectorStateHolder;

import model.detector.windowhandle.HandleDoorPositionEnum;
import model.device.BatteryLevelEnum;
import model.device.DeviceTypeEnum;
import model.device.IDeviceLightDescriptor;

public class DetectorListItemController extends BaseListItemController {
	/**
	 * Row views for the current list position; replaced on every update(), and the click listeners
	 * read this field when they fire, not when they are created.
	 */
	private ContentZoneListingAdapter.ViewHolderOnOff holder;
	/**
	 * One state holder reused across refreshes. It is refilled only when a device is present, so
	 * with a null device its fields keep whatever the last stateManagement call set.
	 */
	private DetectorStateHolder stateHolder = new DetectorStateHolder();

	/**
	 * The flags are copied before the refresh calls because refreshViewAction branches on editMode
	 * and sortMode, and refreshView branches on displayRoom.
	 */
	public DetectorListItemController(int position, AppCompatActivity activity, ViewGroup detailViewGroup, StockedDevice stockedDevice, IDeviceLightDescriptor device,
                                     ContentZoneListingAdapter.ViewHolderOnOff holder, boolean isLargeAndLandscapeScreen) {
        super(position, activity, detailViewGroup, stockedDevice, device, isLargeAndLandscapeScreen);
        this.holder = holder;
        this.editMode = holder.editMode;
        this.sortMode = holder.sortMode;
        this.displayRoom = holder.displayRoom;
        authorizationManagement();
        refreshView();
		refreshViewAction();
    }

	@Override
	protected ActionPermHolder getActionPermHolder() {
		return null;
	}

	/**
	 * Called when the adapter reuses this controller for another row; it repeats the constructor's
	 * sequence so no value from the previous binding survives.
	 */
	public void update(int position, StockedDevice stockedDevice, IDeviceLightDescriptor device, ContentZoneListingAdapter.ViewHolderOnOff holder) {
        super.update(position, stockedDevice, device);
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
		try {
			// The icon set comes from the live device's class id, or, without a live device, from
			// the stocked device's type string parsed into DeviceTypeEnum.
			DeviceTypeDisplayEnum deviceTypeImage = null;
			if (device != null) {
				deviceTypeImage = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(device.getDevc_clsid());
			} else if (stockedDevice != null) {
				deviceTypeImage = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(Global.<DeviceTypeEnum> getEnumFromString(DeviceTypeEnum.class, stockedDevice.getDeviceType()));
			}

			// The category has three fallbacks in order: the stored display category string, then
			// the default for the live device's class, then the default for the stocked type. It
			// is used only when no icon set was found.
			DeviceDisplayCategory deviceDisplayCategory = null;
			if (stockedDevice != null) {
				deviceDisplayCategory = Global.<DeviceDisplayCategory> getEnumFromString(DeviceDisplayCategory.class, stockedDevice.getDisplayCategoryType());
			}
			if (deviceDisplayCategory == null && device != null) {
				deviceDisplayCategory = DeviceDisplayCategory.getDefaultCategory(device.getDevc_clsid());
			}
			if (deviceDisplayCategory == null && stockedDevice != null){
				deviceDisplayCategory = DeviceDisplayCategory.getDefaultCategory(Global.<DeviceTypeEnum> getEnumFromString(DeviceTypeEnum.class, stockedDevice.getDeviceType()));
			}

			// Reset to white first because rows are recycled; only the triggered branch below
			// turns the text red.
			holder.valeur.setTextColor(Color.WHITE);

			String roomLabel = "";
			// With room display on, a non-null room label becomes a suffix, so a label "Door" in
			// room "Hall" shows as "Door - Hall".
			if(displayRoom){
				if(device!= null && device.getRoom_label()!=null){
					roomLabel += " - " + device.getRoom_label();
				}
			}

			// Name priority: a non-empty stored display name, then the live device label, then the
			// stored server name. Each is localized before the room suffix is appended.
			if (stockedDevice != null && stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
				holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getDisplayName(), activity) + roomLabel);
			} else if (device != null) {
				holder.name.setText(LocaleManager.getLocalizedString(device.getLabel(), activity) + roomLabel);
			} else if (stockedDevice != null) {
				holder.name.setText(LocaleManager.getLocalizedString(stockedDevice.getServerName(), activity) + roomLabel);
			}

			if(device != null) {
				// Fills value1, unit1, value2, unit2, separator, isTriggerred, isAlarm and the
				// battery level, which every branch below reads.
				stateHolder.stateManagement(device);
			}

			// An earlier refresh may have set this to GONE in the no-trigger branch, so it is made
			// visible again before the text is chosen.
			if (holder.valeur.getVisibility() != View.VISIBLE) {
				holder.valeur.setVisibility(View.VISIBLE);
			}

			// Text priority: no device gives blank text, a measured value gives that value,
			// missing trigger info hides the field, triggered shows alarm or alert in red, and
			// untriggered shows a state word chosen by device type.
			if (device == null) {
				holder.valeur.setTextColor(Color.WHITE);
				holder.valeur.setText(null);
			} else if (stateHolder.value1 != null) {
				holder.valeur.setTextColor(Color.WHITE);
				// For window handles the value is matched against the CLOSE, OPEN and OPEN_FULL
				// names and shown as the low, intermediate or high state string. Any other value
				// leaves the text set earlier.
				if(device.getDevc_clsid() == DeviceTypeEnum.POIGNEE_DE_FENETRE){
					if (stateHolder.value1.equals(HandleDoorPositionEnum.CLOSE.toString())) {
						holder.valeur.setText(activity.getString(R.string.state_low).toUpperCase());
					}
					else if (stateHolder.value1.equals(HandleDoorPositionEnum.OPEN.toString())) {
						holder.valeur.setText(activity.getString(R.string.state_intermediate).toUpperCase());
					}
					else if (stateHolder.value1.equals(HandleDoorPositionEnum.OPEN_FULL.toString())) {
						holder.valeur.setText(activity.getString(R.string.state_high).toUpperCase());
					}
				} else {
					// Concatenates value, unit and an optional second value. For example, value1
					// "21", unit1 "°C", separator " / ", value2 "45" and unit2 "%" give "21°C /
					// 45%". A null unit adds nothing, and a null value2 drops the separator as
					// well.
					holder.valeur.setText(
							stateHolder.value1 + (stateHolder.unit1 != null ? stateHolder.unit1 : "") +
									(stateHolder.value2 != null ? stateHolder.separator + "" + stateHolder.value2 + (stateHolder.unit2 != null ? stateHolder.unit2 : "") : ""));
				}
			} else if (stateHolder.isTriggerred == null) {
	            holder.valeur.setVisibility(View.GONE);
			} else if (stateHolder.isTriggerred) {
                holder.valeur.setTextColor(Color.RED);
                // && binds tighter than ||, so this shows "alarm" when the holder reports an alarm
                // or when a DeviceDescriptor reports isAlarm() itself. Otherwise it shows "alert".
                if (stateHolder.isAlarm != null && stateHolder.isAlarm || device instanceof DeviceDescriptor && ((DeviceDescriptor) device).isAlarm()) {
                    holder.valeur.setText(activity.getString(R.string.state_alarm).toUpperCase());
                } else {
                    holder.valeur.setText(activity.getString(R.string.state_alert).toUpperCase());
                }
            } else {
				holder.valeur.setTextColor(Color.WHITE);
				// Untriggered state words depend on type: FERMETURE shows the open string,
				// OUVERTURE and FOND_DE_PORTE show the close string, and every other type shows
				// the OK string.
				switch (device.getDevc_clsid()) {
					case FERMETURE:
						holder.valeur.setText(activity.getString(R.string.state_open).toUpperCase());
						break;
					case OUVERTURE:
					case FOND_DE_PORTE:
						holder.valeur.setText(activity.getString(R.string.state_close).toUpperCase());
						break;
					default:
						holder.valeur.setText(activity.getString(R.string.common_ok).toUpperCase());
						break;
				}
			}

			// With a known icon set, the triggered flag picks the opened or closed image. Window
			// handles without trigger info use closed, intermediate or opened by position, and
			// anything else uses the default image.
			if(deviceTypeImage != null){
				if (stateHolder.isTriggerred != null){
					holder.image.setImageResource(stateHolder.isTriggerred ? deviceTypeImage.getResIdOnOpened() : deviceTypeImage.getResIdOffClosed());
				}
				else{
					if(device != null && device.getDevc_clsid() == DeviceTypeEnum.POIGNEE_DE_FENETRE && stateHolder.value1 != null){
						if (stateHolder.value1.equals(HandleDoorPositionEnum.CLOSE.toString())) {
							holder.image.setImageResource(deviceTypeImage.getResIdOffClosed());
						}
						else if (stateHolder.value1.equals(HandleDoorPositionEnum.OPEN.toString())) {
							holder.image.setImageResource(deviceTypeImage.getResIdIntermediate());
						}
						else if (stateHolder.value1.equals(HandleDoorPositionEnum.OPEN_FULL.toString())) {
							holder.image.setImageResource(deviceTypeImage.getResIdOnOpened());
						}
					}
					else {
						holder.image.setImageResource(deviceTypeImage.getResIdDeft());
					}
				}
			}
			else{
				// Without an icon set, the category image is used, with state index 1 for
				// triggered and 0 for untriggered, or the category's stateless image when trigger
				// info is missing.
				if (stateHolder.isTriggerred != null){
					DeviceDisplayCategory.setImageViewContent(holder.image, deviceDisplayCategory, stateHolder.isTriggerred ? 1:0);
				}
				else{
					DeviceDisplayCategory.setImageViewContent(holder.image, deviceDisplayCategory);
				}
			}

			// An active alarm always shows the badge, as a low-battery icon when the battery is
			// LOW and as the alarm icon otherwise. Without an alarm, the badge appears only for a
			// known battery level other than FULL, and stays hidden for NO_STATUS_AVAILABLE.
			if (stateHolder.isAlarm != null && stateHolder.isAlarm) {
				holder.ivAlarme.setVisibility(View.VISIBLE);
				if(stateHolder.getBatteryLevel()== BatteryLevelEnum.LOW){
					holder.ivAlarme.setImageResource(R.drawable.battery_level_low_20dp);
				}
				else {
					holder.ivAlarme.setImageResource(R.drawable.icon_alarme);
				}
			} else if (stateHolder.getBatteryLevel() != null && stateHolder.getBatteryLevel() != BatteryLevelEnum.FULL) {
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
			} else {
				holder.ivAlarme.setVisibility(View.GONE);
			}

			// Keeps the side-panel detail view, if onItemSelect has built one, in step with the
			// row.
			if (detailView != null) {
				detailView.refreshView((DeviceDescriptor) device);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refreshViewAction() {
        holder.ibImageButton.setOnTouchListener(null);
        holder.ibImageButton.setOnClickListener(null);
        holder.ibImageButton.setFocusable(false);
        holder.ibImageButton.setVisibility(View.GONE);

		// Only DeviceDescriptor devices can open detail screens, so a row bound to any other
		// device type gets no click handlers.
		if (!(this.device instanceof DeviceDescriptor)){
			holder.ivEdit_button.setOnClickListener(null);
			holder.ivEdit_button.setVisibility(View.INVISIBLE);
			holder.ivAction1.setVisibility(View.INVISIBLE);
			holder.ibBackground.setVisibility(View.GONE);
			holder.ibBackground.setOnClickListener(null);
		}
		else if(editMode || sortMode){
			holder.ivEdit_button.setOnClickListener(null);
			holder.ivEdit_button.setVisibility(View.INVISIBLE);
			holder.ivAction1.setVisibility(View.VISIBLE);
			holder.ibBackground.setVisibility(View.GONE);
			holder.ibBackground.setOnClickListener(null);
		}
		else{
			// On large landscape screens the whole row becomes a transparent click target. It
			// marks this position as checked in the adapter, then fills the side panel through
			// onItemSelect.
			if(isLargeAndLandscapeScreen){
				holder.ibBackground.setVisibility(View.VISIBLE);
				holder.ibBackground.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
				holder.ibBackground.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(holder.adapter != null){
							holder.adapter.setCheckedItemPosition(position);
						}
						onItemSelect();
					}
				});
				holder.ivAction1.setVisibility(View.VISIBLE);
			}
			else {
				holder.ibBackground.setOnClickListener(null);
				holder.ibBackground.setVisibility(View.GONE);
				holder.ivAction1.setVisibility(View.GONE);
			}

			// On small or portrait screens the edit button opens a full-screen details fragment
			// instead of the side panel.
			if (!isLargeAndLandscapeScreen) {
				holder.ivAction1.setVisibility(View.VISIBLE);
				holder.ivEdit_button.setVisibility(View.VISIBLE);
				holder.ivEdit_button.setFocusable(true);
				holder.ivEdit_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (device != null && device instanceof DeviceDescriptor) {
							BaseDetailsFragment deviceDetailsFragment;
							// Maps device types to detail fragments. Keep this list aligned with
							// the matching switch in onItemSelect so both screen layouts show the
							// same kind of detail for a type. Unlisted types fall back to the
							// detector fragment.
							switch (device.getDevc_clsid()) {
								case FERMETURE:
								case OUVERTURE:
								case FOND_DE_PORTE:
								case BRIS_DE_GLACE:
								case FUITE_DE_GAZ:
								case FUITE_D_EAU:
								case FUITE_DE_CARBURANT:
								case FUITE_DE_LIQUIDE:
								case FUMEE_FEU:
								case MOUVEMENT:
								case PRESENCE:
								case CHUTE:
								case APPEL_D_URGENCE:
								case DETECTEUR_DE_PLUIE:
								case DETECTEUR_DE_NEIGE:
								case POIGNEE_DE_FENETRE:
								case FLAG:
									deviceDetailsFragment = DetectorDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device);
									break;
								case INTENSITE:
								case TENSION:
								case LUMINOSITE:
								case PRESSION_ATMOSPHERIQUE:
								case HUMIDITE_DE_L_AIR:
								case ENTHALPIE:
								case ANEMOMETRE:
								case PRECIPITATIONS:
								case DENSITE_DE_L_AIR:
								case THERMOMETRE:
								case HUMIDITE_DU_SOL:
								case DETECTEUR_DE_VIBRATION:
								case NIVEAU_DE_BRUIT:
								case NIVEAU_CO2:
								case NIVEAU_DE_REMPLISSAGE:
								case FREQUENCE_ELECTRIQUE:
								case ELEVATION_DU_SOLEIL:
								case IRRADIANCE_SOLAIRE:
								case AZIMUT_SOLAIRE:
								case NIVEAU_PH:
								case NIVEAU_DE_CHLORE:
								case CONSOMMATION_DE_GAZ:
								case CONSOMMATION_D_EAU:
								case CONSOMMATION_DE_LIQUIDE:
								case CONSOMMATION_DE_CARBURANT:
								case MESURER_ET_AJUSTER_LE_VOLUME_DU_DEBIT:
								case COMPTEUR_ELECTRIQUE:
								case ENERGIE_ELECTRIQUE:
								case THERMOSTAT_UNIVERSEL:
								case LIGHTING_UNIVERSEL:
								case MOTOR_UNIVERSEL:
								case SENSOR_UNIVERSEL:
								case CONSUMPTION_UNIVERSEL:
								case TRAITEMENT_EAU_UNIVERSEL:
								case VENTILATION_UNIVERSEL:
								case REMOTE_UNIVERSEL:
								case DETECTOR_UNIVERSEL:
								case PROTECTION_UNIVERSEL:
								case TELECOMMANDE_UNIVERSELLE:
								case TYWATT:
								case VOC:
								case O3:
								case PARTICLE:
								case RADON:
								case EIS:
									deviceDetailsFragment = SensorDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device);
									break;
								case STATION_D_HORLOGE:
								case HEURE:
								case DATE:
									deviceDetailsFragment = DateDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device);
									break;
								case TELEINFO:
									deviceDetailsFragment = ConsumptionDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device);
									break;
								case GESTIONNAIRE_ENERGIE:
									deviceDetailsFragment = RTDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device);
									break;
								default: //detector
									deviceDetailsFragment = DetectorDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor) device);
									break;
							}

							FragmentManager fragmentManager = activity.getSupportFragmentManager();
							if(fragmentManager != null && deviceDetailsFragment != null) {
								// The action bar subtitle uses the non-empty stored display name,
								// or else the live device label. It is set before the fragment
								// swap so the new screen shows it at once.
								if (stockedDevice.getDisplayName() != null && !stockedDevice.getDisplayName().isEmpty()) {
									activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(stockedDevice.getDisplayName()));
								} else {
									activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(device.getLabel()));
								}

								// Replaces the dashboard content with slide animations and adds
								// the swap to the back stack, so Back returns to the listing.
								// commitAllowingStateLoss lets the commit go through even after
								// the activity has saved its state.
								FragmentTransaction transaction = fragmentManager.beginTransaction();
								transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
								transaction.replace(R.id.dashboard_content_frame, deviceDetailsFragment);
								transaction.addToBackStack(null);
								transaction.commitAllowingStateLoss();
							}
						}
					}
				});
            }
            else{
				// The large-landscape layout opens details through the row background instead, so
				// the edit button is disabled but keeps its space.
				holder.ivEdit_button.setOnClickListener(null);
				holder.ivEdit_button.setFocusable(false);
				holder.ivEdit_button.setVisibility(View.INVISIBLE);
				holder.ivAction1.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public synchronized void onItemSelect() {
		if (this.device != null && this.device instanceof DeviceDescriptor) {
			// Nothing happens unless a fragment currently occupies the dashboard content frame,
			// because the panel lives inside that fragment's view when no detail group was passed
			// in.
			Fragment fm = activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);
            if (fm != null) {
                try {
                    // The constructor's detail group takes precedence. Otherwise the panel is
                    // looked up by id inside the current fragment's view.
                    ViewGroup rlDeviceDetail = detailViewGroup != null ? detailViewGroup : (ViewGroup) fm.getView().findViewById(R.id.rlDeviceDetail);

                    if (detailView == null) {
                        // Picks the detail view class by device type, mirroring the fragment
                        // mapping in refreshViewAction. Unlisted types fall back to
                        // DetectorDetailView.
                        switch (device.getDevc_clsid()) {
                            case FERMETURE:
                            case OUVERTURE:
                            case FOND_DE_PORTE:
                            case BRIS_DE_GLACE:
                            case FUITE_DE_GAZ:
                            case FUITE_D_EAU:
                            case FUITE_DE_CARBURANT:
                            case FUITE_DE_LIQUIDE:
                            case FUMEE_FEU:
                            case MOUVEMENT:
                            case PRESENCE:
                            case CHUTE:
                            case APPEL_D_URGENCE:
                            case DETECTEUR_DE_PLUIE:
                            case DETECTEUR_DE_NEIGE:
                            case POIGNEE_DE_FENETRE:
                            case FLAG:
                                detailView = new DetectorDetailView(stockedDevice, (DeviceDescriptor) device, activity);
                                break;
                            case INTENSITE:
                            case TENSION:
                            case LUMINOSITE:
                            case PRESSION_ATMOSPHERIQUE:
                            case HUMIDITE_DE_L_AIR:
                            case ENTHALPIE:
                            case ANEMOMETRE:
                            case PRECIPITATIONS:
                            case DENSITE_DE_L_AIR:
                            case THERMOMETRE:
                            case HUMIDITE_DU_SOL:
                            case DETECTEUR_DE_VIBRATION:
                            case NIVEAU_DE_BRUIT:
                            case NIVEAU_CO2:
                            case NIVEAU_DE_CHLORE:
                            case NIVEAU_DE_REMPLISSAGE:
                            case FREQUENCE_ELECTRIQUE:
                            case ELEVATION_DU_SOLEIL:
                            case IRRADIANCE_SOLAIRE:
                            case AZIMUT_SOLAIRE:
                            case NIVEAU_PH:
                            case CONSOMMATION_DE_GAZ:
                            case CONSOMMATION_D_EAU:
                            case CONSOMMATION_DE_LIQUIDE:
                            case CONSOMMATION_DE_CARBURANT:
                            case MESURER_ET_AJUSTER_LE_VOLUME_DU_DEBIT:
                            case COMPTEUR_ELECTRIQUE:
                            case ENERGIE_ELECTRIQUE:
                            case THERMOSTAT_UNIVERSEL:
                            case LIGHTING_UNIVERSEL:
                            case MOTOR_UNIVERSEL:
                            case SENSOR_UNIVERSEL:
                            case CONSUMPTION_UNIVERSEL:
                            case TRAITEMENT_EAU_UNIVERSEL:
                            case VENTILATION_UNIVERSEL:
                            case REMOTE_UNIVERSEL:
                            case DETECTOR_UNIVERSEL:
                            case PROTECTION_UNIVERSEL:
                            case TELECOMMANDE_UNIVERSELLE:
                            case TYWATT:
                            case VOC:
                            case O3:
                            case PARTICLE:
                            case EIS:
                            case RADON:
                                // The generic view gets its own new permission, state and view
                                // holders, separate from this row's stateHolder.
                                detailView = new GenericDeviceDetailsView<>(stockedDevice, (DeviceDescriptor) device, activity, new DetectorActionPermHolder(), new DetectorStateHolder(), new SensorDetailsViewHolder());
                                break;
                            case HEURE:
                            case DATE:
                            case STATION_D_HORLOGE:
                                detailView = new DateDetailView(stockedDevice, (DeviceDescriptor) device, activity);
                                break;
							case GESTIONNAIRE_ENERGIE:
								detailView = new RTDetailView(stockedDevice, (DeviceDescriptor) device, activity);
								break;
                            case TELEINFO:
                                // TELEINFO uses the generic view with consumption holders and no
                                // permission holder.
                                detailView = new GenericDeviceDetailsView<>(stockedDevice, (DeviceDescriptor) device, activity, null, new ConsumptionStateHolder(), new ConsumptionDetailsViewHolderImpl());
                                break;
                            default:
                                detailView = new DetectorDetailView(stockedDevice, (DeviceDescriptor) device, activity);
                                break;
                        }

                        // When the detail view reports a device change, the row redraw is posted
                        // to the UI thread, whichever thread reports the change.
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
                        // The view already exists, so it only needs new data. refreshView calls
                        // keep it current through the field.
                        detailView.refreshView();
                    }

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Clears the panel first so it holds only this device's view. This also
                    // detaches the view before it is added again on later selections.
                    rlDeviceDetail.removeAllViews();
                    rlDeviceDetail.addView(detailView, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
		}
	}
}
