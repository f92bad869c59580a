/*
 * Binds one row of the zone listing, backed by a live device and/or a stored device record, to its
 * recycled view holder, and wires what tapping the row does. The constructor and update both copy
 * the holder's edit, sort and room flags, then call authorizationManagement, refreshView and
 * refreshViewAction in that order. refreshView fills the name, value, icon and battery badge.
 * refreshViewAction chooses the taps. On small or portrait screens the edit button opens a detail
 * fragment. On large landscape screens a tap checks the row and onItemSelect shows a detail view.
 * That detail view is stored in detailView, and its change callback calls refreshView again.
 */
package com.belritix.smartlib.business.ui.consumption;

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
import com.belritix.smartlib.business.ui.detector.DetectorDetailView;
import com.belritix.smartlib.business.ui.detector.DetectorDetailsFragment;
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

import model.device.BatteryLevelEnum;
import model.device.DeviceTypeEnum;
import model.device.IDeviceLightDescriptor;

public class ConsumptionListItemController extends BaseListItemController {

	/**
	 * Works out mainValue and the battery level from the device during refreshView. It is created
	 * once per controller and reused across rebinds.
	 */
	private ConsumptionStateHolder stateHolder;

	/**
	 * The row's views. They are replaced on each update because the adapter recycles holders
	 * between devices.
	 */
	private ContentZoneListingAdapter.ViewHolderOnOff holder;

	public ConsumptionListItemController(int position, AppCompatActivity activity, ViewGroup detailViewGroup, StockedDevice stockedDevice, IDeviceLightDescriptor device,
										 ContentZoneListingAdapter.ViewHolderOnOff holder, boolean isLargeAndLandscapeScreen) {
		super(position, activity, detailViewGroup, stockedDevice, device, isLargeAndLandscapeScreen);
		stateHolder = new ConsumptionStateHolder();
		this.holder = holder;
		// The mode flags must be copied before the refresh calls, since refreshViewAction branches
		// on editMode and sortMode.
		editMode = holder.editMode;
		sortMode = holder.sortMode;
		displayRoom = holder.displayRoom;
		authorizationManagement();
		refreshView();
		refreshViewAction();
	}

	/**
	 * Rebinds this controller to a recycled row with a new position and device. It repeats the
	 * constructor's sequence but keeps the existing stateHolder.
	 */
	public void update(int position, StockedDevice stockedDevice, IDeviceLightDescriptor device, ContentZoneListingAdapter.ViewHolderOnOff holder) {
		super.update(position, stockedDevice, device);
		this.holder = holder;
		editMode = holder.editMode;
		sortMode = holder.sortMode;
		displayRoom = holder.displayRoom;
		authorizationManagement();
		refreshView();
		refreshViewAction();
	}

	@Override
	public void refreshView() {
		// Any exception while binding is printed and swallowed, so the row can be left partly
		// filled.
		try {
			// The icon type comes from the live device's class id when there is one; otherwise the
			// stored device's type string is parsed to a DeviceTypeEnum.
			DeviceTypeDisplayEnum deviceTypeDisplayEnum = null;
			if (device != null) {
				deviceTypeDisplayEnum = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(device.getDevc_clsid());
			} else if (stockedDevice != null) {
				deviceTypeDisplayEnum = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(Global.getEnumFromString(DeviceTypeEnum.class, stockedDevice.getDeviceType()));
			}

			// The category is tried in order: the stored display category string, then the default
			// for the live device's class id, then the default for the stored device's type. Each
			// later step runs only if the earlier one left it null.
			DeviceDisplayCategory deviceDisplayCategory = null;
			if (stockedDevice != null) {
				deviceDisplayCategory = Global.getEnumFromString(DeviceDisplayCategory.class, stockedDevice.getDisplayCategoryType());
			}
			if (deviceDisplayCategory == null && device != null) {
				deviceDisplayCategory = DeviceDisplayCategory.getDefaultCategory(device.getDevc_clsid());
			}
			if (deviceDisplayCategory == null && stockedDevice != null) {
				deviceDisplayCategory = DeviceDisplayCategory.getDefaultCategory(Global.getEnumFromString(DeviceTypeEnum.class, stockedDevice.getDeviceType()));
			}

			holder.valeur.setTextColor(Color.WHITE);

			// For example, with displayRoom on and room label "Kitchen", a name "Meter" is shown
			// as "Meter - Kitchen".
			String suffixRoom = "";
			if (displayRoom && device != null && device.getRoom_label() != null) {
				suffixRoom = " - " + device.getRoom_label();
			}
			{
				// Name priority is a non-empty stored display name, then the live device label,
				// then the stored server name. With neither object present, the name text is left
				// as the recycled row had it.
				if ((stockedDevice != null) && (stockedDevice.getDisplayName() != null) && !stockedDevice.getDisplayName().isEmpty()) {
					String name = LocaleManager.getLocalizedString(stockedDevice.getDisplayName(), ConsumptionListItemController.this.activity);
					holder.name.setText(name + suffixRoom);
				} else if (device != null) {
					String name = LocaleManager.getLocalizedString(device.getLabel(), ConsumptionListItemController.this.activity);
					holder.name.setText(name + suffixRoom);
				} else if (stockedDevice != null) {
					String name = LocaleManager.getLocalizedString(stockedDevice.getServerName(), ConsumptionListItemController.this.activity);
					holder.name.setText(name + suffixRoom);
				}
			}

			// Only a live device updates the state holder; without one, the value text is simply
			// cleared below.
			if (device != null) {
				stateHolder.stateManagement(device);
			}

			// The value view is forced visible because the recycled holder may have hidden it for
			// another item.
			if (holder.valeur.getVisibility() != View.VISIBLE) {
				holder.valeur.setVisibility(View.VISIBLE);
			}
			if (device == null) {
				holder.valeur.setTextColor(Color.WHITE);
				holder.valeur.setText(null);
			} else {
				holder.valeur.setTextColor(Color.WHITE);
				holder.valeur.setText(stateHolder.mainValue);
			}
			//device type
			if (deviceTypeDisplayEnum != null) {
				holder.image.setImageResource(deviceTypeDisplayEnum.getResIdDeft());
			} else {
				DeviceDisplayCategory.setImageViewContent(holder.image, deviceDisplayCategory);
			}
			// Refreshes an attached detail panel too, so it stays in step with the row.
			if (detailView != null) {
				detailView.refreshView((DeviceDescriptor) device);
			}

			// The battery badge shows only for a known level below FULL. LOW and MEDIUM pick their
			// drawables, while NO_STATUS_AVAILABLE hides the badge. FULL and null take the else
			// branch and hide it.
			if (stateHolder.getBatteryLevel() != null && !(stateHolder.getBatteryLevel() == BatteryLevelEnum.FULL)) {
				holder.ivAlarme.setVisibility((stateHolder.getBatteryLevel() != BatteryLevelEnum.NO_STATUS_AVAILABLE) ? View.VISIBLE : View.GONE);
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refreshViewAction() {
		// Every listener and the image button are reset first, so nothing carries over from the
		// holder's previous item.
		holder.ibImageButton.setOnTouchListener(null);
		holder.ibImageButton.setOnClickListener(null);
		holder.ibImageButton.setFocusable(false);
		holder.ibImageButton.setVisibility(View.GONE);
		// A device that is not a DeviceDescriptor, including null, gets no actions: edit hidden
		// and background untappable.
		if (!(device instanceof DeviceDescriptor)) {
			holder.ivEdit_button.setOnClickListener(null);
			holder.ivEdit_button.setVisibility(View.INVISIBLE);
			holder.ivAction1.setVisibility(View.INVISIBLE);
			holder.ibBackground.setVisibility(View.GONE);
			holder.ibBackground.setOnClickListener(null);
		} else if (editMode || sortMode) {
			holder.ivEdit_button.setOnClickListener(null);
			holder.ivEdit_button.setVisibility(View.INVISIBLE);
			holder.ivAction1.setVisibility(View.VISIBLE);
			holder.ibBackground.setVisibility(View.GONE);
			holder.ibBackground.setOnClickListener(null);
		} else {
			// On a large landscape screen a transparent background overlay takes the tap and opens
			// the detail panel in place.
			if (isLargeAndLandscapeScreen) {
				holder.ibBackground.setVisibility(View.VISIBLE);
				holder.ibBackground.setBackgroundColor(ConsumptionListItemController.this.activity.getResources().getColor(R.color.transparent));
				holder.ibBackground.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The adapter is told which position is checked before the detail view is
						// built, so the highlight follows the selection.
						if (holder.adapter != null) {
							holder.adapter.setCheckedItemPosition(position);
						}
						onItemSelect();

					}
				});
				holder.ivAction1.setVisibility(View.VISIBLE);

			} else {
				holder.ibBackground.setOnClickListener(null);
				holder.ibBackground.setVisibility(View.GONE);
				holder.ivAction1.setVisibility(View.GONE);
			}
			// This re-shows ivAction1, so in normal mode it ends visible whatever the screen size.
			if (!isLargeAndLandscapeScreen) {
				holder.ivAction1.setVisibility(View.VISIBLE);
				holder.ivEdit_button.setVisibility(View.VISIBLE);
				holder.ivEdit_button.setFocusable(true);
				holder.ivEdit_button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Device class ids map to fragments. Measurement and "universal" types go
						// to SensorDetailsFragment. Detector kinds such as MOUVEMENT or FUMEE_FEU,
						// and any unlisted id, go to DetectorDetailsFragment. DATE, HEURE and
						// STATION_D_HORLOGE go to DateDetailsFragment. GESTIONNAIRE_ENERGIE goes
						// to RTDetailsFragment and TELEINFO to ConsumptionDetailsFragment.
						if (device != null && device instanceof DeviceDescriptor) {
							BaseDetailsFragment bdf = null;
							switch (device.getDevc_clsid()) {
								case CONSOMMATION_D_EAU:
								case CONSOMMATION_DE_LIQUIDE:
								case COMPTEUR_ELECTRIQUE:
								case ENERGIE_ELECTRIQUE:
								case INTENSITE:
								case TENSION:
								case FREQUENCE_ELECTRIQUE:
								case CONSOMMATION_DE_GAZ:
								case CONSOMMATION_DE_CARBURANT:
								case ANEMOMETRE:
								case DENSITE_DE_L_AIR:
								case ENTHALPIE:
								case HUMIDITE_DE_L_AIR:
								case HUMIDITE_DU_SOL:
								case LUMINOSITE:
								case MESURER_ET_AJUSTER_LE_VOLUME_DU_DEBIT:
								case NIVEAU_DE_BRUIT:
								case NIVEAU_CO2:
								case NIVEAU_DE_CHLORE:
								case NIVEAU_PH:
								case NIVEAU_DE_REMPLISSAGE:
								case PRECIPITATIONS:
								case PRESSION_ATMOSPHERIQUE:
								case THERMOMETRE:
								case AZIMUT_SOLAIRE:
								case ELEVATION_DU_SOLEIL:
								case DETECTEUR_DE_VIBRATION:
								case IRRADIANCE_SOLAIRE:
								case THERMOSTAT_UNIVERSEL:
								case LIGHTING_UNIVERSEL:
								case MOTOR_UNIVERSEL:
								case REMOTE_UNIVERSEL:
								case TRAITEMENT_EAU_UNIVERSEL:
								case VENTILATION_UNIVERSEL:
								case CONSUMPTION_UNIVERSEL:
								case SENSOR_UNIVERSEL:
								case DETECTOR_UNIVERSEL:
								case PROTECTION_UNIVERSEL:
								case TELECOMMANDE_UNIVERSELLE:
								case TYWATT:
								case VOC:
								case O3:
								case PARTICLE:
								case RADON:
								case EIS:
									bdf = SensorDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor)device);
									break;
								case BRIS_DE_GLACE:
								case FERMETURE:
								case FOND_DE_PORTE:
								case FUITE_DE_GAZ:
								case FUITE_D_EAU:
								case FUITE_DE_CARBURANT:
								case FUITE_DE_LIQUIDE:
								case FUMEE_FEU:
								case MOUVEMENT:
								case OUVERTURE:
								case PRESENCE:
								case CHUTE:
								case APPEL_D_URGENCE:
								case DETECTEUR_DE_PLUIE:
								case DETECTEUR_DE_NEIGE:
								case POIGNEE_DE_FENETRE:
									bdf = DetectorDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor)device);
									break;
								case DATE:
								case HEURE:
								case STATION_D_HORLOGE:
									bdf = DateDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor)device);
									break;
								case GESTIONNAIRE_ENERGIE:
									bdf = RTDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor)device);
									break;
								case TELEINFO:
									bdf = ConsumptionDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor)device);
									break;
								default:
									bdf = DetectorDetailsFragment.newInstance(stockedDevice, (DeviceDescriptor)device);
									break;
							}
							FragmentManager fm = activity.getSupportFragmentManager();
							if (fm != null && bdf != null) {
								// The action bar subtitle follows the row's naming rule: a
								// non-empty stored display name, else the device label. There is
								// no server-name fallback here.
								if (ConsumptionListItemController.this.stockedDevice != null && ConsumptionListItemController.this.stockedDevice.getDisplayName() != null && !ConsumptionListItemController.this.stockedDevice.getDisplayName().isEmpty()) {
									activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(ConsumptionListItemController.this.stockedDevice.getDisplayName()));
								} else {
									activity.getSupportActionBar().setSubtitle(LocaleManager.getLocalizedString(ConsumptionListItemController.this.device.getLabel()));
								}
								// Uses slide animations and replaces the dashboard content frame.
								// The transaction goes on the back stack so Back returns to the
								// list. commitAllowingStateLoss lets the commit go through even
								// after the activity's state has been saved.
								FragmentTransaction transaction = fm.beginTransaction();
								transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
										R.anim.slide_in_right, R.anim.slide_out_right);
								transaction.replace(R.id.dashboard_content_frame, bdf);
								transaction.addToBackStack(null);
								transaction.commitAllowingStateLoss();
							}

						}
					}
				});
			} else {
				// On large landscape screens the edit button stays present in layout but is hidden
				// and inert; the background overlay handles taps instead.
				holder.ivEdit_button.setOnClickListener(null);
				holder.ivEdit_button.setFocusable(false);
				holder.ivEdit_button.setVisibility(View.INVISIBLE);
				holder.ivAction1.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows this device's detail view inside the detail zone. It runs only when the dashboard
	 * content frame holds a fragment. The zone is detailViewGroup when one was given, otherwise
	 * that fragment's rlDeviceDetail view.
	 */
	@Override
	public synchronized void onItemSelect() {
		if (device != null && device instanceof DeviceDescriptor) {
			Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);
			if (f != null) {
				try {
					ViewGroup rlDetailsZone = null;
					if (detailViewGroup != null) {
						rlDetailsZone = detailViewGroup;
					} else {
						rlDetailsZone = (ViewGroup) f.getView().findViewById(R.id.rlDeviceDetail);
					}
					// The detail view is built once per controller, using the same type grouping
					// as the edit button but as in-place views. TELEINFO uses a generic view with
					// consumption holders and no permission holder. Later taps only refresh the
					// existing view.
					if (detailView == null) {
						switch (device.getDevc_clsid()) {
							case CONSOMMATION_D_EAU:
							case CONSOMMATION_DE_LIQUIDE:
							case COMPTEUR_ELECTRIQUE:
							case ENERGIE_ELECTRIQUE:
							case INTENSITE:
							case TENSION:
							case FREQUENCE_ELECTRIQUE:
							case CONSOMMATION_DE_GAZ:
							case CONSOMMATION_DE_CARBURANT:
							case ANEMOMETRE:
							case DENSITE_DE_L_AIR:
							case ENTHALPIE:
							case HUMIDITE_DE_L_AIR:
							case HUMIDITE_DU_SOL:
							case LUMINOSITE:
							case MESURER_ET_AJUSTER_LE_VOLUME_DU_DEBIT:
							case NIVEAU_DE_BRUIT:
							case NIVEAU_CO2:
							case NIVEAU_DE_CHLORE:
							case NIVEAU_PH:
							case NIVEAU_DE_REMPLISSAGE:
							case PRECIPITATIONS:
							case PRESSION_ATMOSPHERIQUE:
							case THERMOMETRE:
							case AZIMUT_SOLAIRE:
							case ELEVATION_DU_SOLEIL:
							case DETECTEUR_DE_VIBRATION:
							case IRRADIANCE_SOLAIRE:
							case THERMOSTAT_UNIVERSEL:
							case LIGHTING_UNIVERSEL:
							case MOTOR_UNIVERSEL:
							case REMOTE_UNIVERSEL:
							case TRAITEMENT_EAU_UNIVERSEL:
							case VENTILATION_UNIVERSEL:
							case CONSUMPTION_UNIVERSEL:
							case SENSOR_UNIVERSEL:
							case DETECTOR_UNIVERSEL:
							case PROTECTION_UNIVERSEL:
							case TELECOMMANDE_UNIVERSELLE:
							case TYWATT:
							case VOC:
							case O3:
							case PARTICLE:
							case RADON:
							case EIS:
								 detailView = new GenericDeviceDetailsView(stockedDevice, (DeviceDescriptor) device, activity, new DetectorActionPermHolder(), new DetectorStateHolder(), new SensorDetailsViewHolder());
								break;
							case BRIS_DE_GLACE:
							case FERMETURE:
							case FOND_DE_PORTE:
							case FUITE_DE_GAZ:
							case FUITE_D_EAU:
							case FUITE_DE_CARBURANT:
							case FUITE_DE_LIQUIDE:
							case FUMEE_FEU:
							case MOUVEMENT:
							case OUVERTURE:
							case PRESENCE:
							case CHUTE:
							case APPEL_D_URGENCE:
							case DETECTEUR_DE_PLUIE:
							case DETECTEUR_DE_NEIGE:
							case POIGNEE_DE_FENETRE:
								detailView = new DetectorDetailView(stockedDevice, (DeviceDescriptor) device, activity);
								break;
							case DATE:
							case HEURE:
							case STATION_D_HORLOGE:
								detailView = new DateDetailView(stockedDevice, (DeviceDescriptor) device, activity);
								break;
							case GESTIONNAIRE_ENERGIE:
								detailView = new RTDetailView(stockedDevice, (DeviceDescriptor) device, activity);
								break;
							case TELEINFO:
								detailView = new GenericDeviceDetailsView(stockedDevice, (DeviceDescriptor) device, activity, null, new ConsumptionStateHolder(), new ConsumptionDetailsViewHolderImpl());
								break;
							default:
								detailView = new DetectorDetailView(stockedDevice, (DeviceDescriptor) device, activity);
								break;
						}
						detailView.setOnDeviceChangedListener(new BaseDetailView.OnDeviceChangedListener() {

							@Override
							public void onDeviceChangedListener() {
								// The change callback posts refreshView through runOnUiThread, so
								// the row's views are touched on the UI thread whichever thread
								// reports the change.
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
					// The zone is emptied before adding, so it holds only this device's view,
					// which fills it with MATCH_PARENT in both directions.
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					rlDetailsZone.removeAllViews();
					rlDetailsZone.addView(detailView, lp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected ActionPermHolder getActionPermHolder() {
		return null;
	}
}
