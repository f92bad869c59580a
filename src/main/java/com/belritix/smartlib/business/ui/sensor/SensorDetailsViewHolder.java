/*
 * Renders a sensor's detail view: up to two labelled value lines, a picture chosen from the device
 * class and, for thermometers, a mask view sized from the reading. initView looks up every widget
 * and marks the holder initialised, and both refresh methods return at once until that has
 * happened. refreshView fills the value lines and sizes the thermometer mask from the state
 * holder, while refreshViewAction picks the picture from the device class id. Any exception in
 * refreshView is printed and leaves the view partly updated.
 */
package com.belritix.smartlib.business.ui.sensor;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.ui.DetailsViewHolder;

import holders.detector.DetectorActionPermHolder;
import holders.detector.DetectorStateHolder;

import model.device.DeviceTypeEnum;
import model.device.IDeviceDescriptor;
import model.state.DeviceStateEnum;

public class SensorDetailsViewHolder extends DetailsViewHolder<DetectorStateHolder, DetectorActionPermHolder> {
	
	public int layout_resId = R.layout.control_sensor;

	@Override
	public int getLayout_resId() {
		return layout_resId;
	}

	private ImageView ivSensor;
	private LinearLayout llStateContainer1;
	private TextView tvTitle;
	private ImageView ivIcon;
	private TextView tvValue;
	private LinearLayout llStateContainer2;
	private TextView tvTitle2;
	private ImageView ivIcon2;
	private TextView tvValue2;
	private View ivThermometreMasque;
	private ImageView ivSensorGraduations;
	
	/**
	 * Icon drawables for the two value lines, where 0 means no icon; being fields, a value set by
	 * one refresh is kept by later refreshes even if the energy states go away.
	 */
	private int resId1;
	private int resId2;

	@Override
	public void initView(Activity activity, View view) {
		ivSensor = (ImageView)view.findViewById(R.id.ivSensor);
		llStateContainer1 = (LinearLayout)view.findViewById(R.id.llStateContainer1);
		tvTitle = (TextView)view.findViewById(R.id.tvTitle);
		ivIcon = (ImageView)view.findViewById(R.id.ivIcon);
		tvValue = (TextView)view.findViewById(R.id.tvValue);
		llStateContainer2 = (LinearLayout)view.findViewById(R.id.llStateContainer2);
		tvTitle2 = (TextView)view.findViewById(R.id.tvTitle2);
		ivIcon2 = (ImageView)view.findViewById(R.id.ivIcon2);
		tvValue2 = (TextView)view.findViewById(R.id.tvValue2);
		ivThermometreMasque = view.findViewById(R.id.ivThermometreMasque);
		ivSensorGraduations = (ImageView)view.findViewById(R.id.ivSensorGraduations);
		
		setViewInited();
	}

	@Override
	public void refreshView(Context context, IDeviceDescriptor device, DetectorStateHolder stateHolder, DetectorActionPermHolder actionPermHolder) {
		if (!isViewInited()) return;
		
		try {
			// A null first value hides the whole first line, including its title and icon.
			if (stateHolder.value1 == null) {
				llStateContainer1.setVisibility(View.GONE);
			} else {
				// Icons come from the energy states: heating alone gives conso_heater on line one,
				// water alone gives conso_cumulus on line one, and both give conso_heater on line
				// one and conso_cumulus on line two.
				if (device.getState(stateHolder.getFilterStateList(), DeviceStateEnum.TYWATT_HEATINGENERGY.toString()) == null) {
					if (device.getState(stateHolder.getFilterStateList(), DeviceStateEnum.TYWATT_WATERENERGY.toString()) != null) {
						resId1 = R.drawable.conso_cumulus;
					}
				} else {
					resId1 = R.drawable.conso_heater;
					if (device.getState(stateHolder.getFilterStateList(), DeviceStateEnum.TYWATT_WATERENERGY.toString()) != null) {
						resId2 = R.drawable.conso_cumulus;
					}
				}
			
				llStateContainer1.setVisibility(View.VISIBLE);
				
				// A null or empty title hides the title view instead of leaving a blank gap.
				if (stateHolder.title1 == null || stateHolder.title1.isEmpty()) {
					tvTitle.setVisibility(View.GONE);
				} else {
					tvTitle.setVisibility(View.VISIBLE);
					tvTitle.setText(stateHolder.title1);
				}

				// A null unit adds nothing, e.g. value "3,2" with unit " kWh" shows "3,2 kWh".
				tvValue.setText(stateHolder.value1 + (stateHolder.unit1 == null ? "" : stateHolder.unit1));
				
				if (resId1 > 0) {
					ivIcon.setVisibility(View.VISIBLE);
					ivIcon.setBackgroundResource(resId1);
				} else {
					ivIcon.setVisibility(View.GONE);
				}
			}
			
			// The second line works the same way, but its icon comes only from resId2, which is
			// set when heating and water energy are both present.
			if (stateHolder.value2 == null) {
				llStateContainer2.setVisibility(View.GONE);
			} else {
				llStateContainer2.setVisibility(View.VISIBLE);

				if (stateHolder.title2 == null || stateHolder.title2.isEmpty()) {
					tvTitle2.setVisibility(View.GONE);
				} else {
					tvTitle2.setVisibility(View.VISIBLE);
					tvTitle2.setText(stateHolder.title2);
				}

				tvValue2.setText(stateHolder.value2 + (stateHolder.unit2 == null ? "" : stateHolder.unit2));
				
				if (resId2 > 0) {
					ivIcon2.setVisibility(View.VISIBLE);
					ivIcon2.setBackgroundResource(resId2);
				} else {
					ivIcon2.setVisibility(View.GONE);
				}
			}
	        
			if (device.getDevc_clsid() == DeviceTypeEnum.THERMOMETRE) {
				// Mask geometry is scaled from a 246px-high reference thermometer drawable
				float top = ivSensor.getHeight() * 26.5f / 246.0f;
				float width = ivSensor.getHeight() * 34.0f / 246.0f;
				float maxHeight = ivSensor.getHeight() * 130.0f / 246.0f;
				// Spaces are removed and a decimal comma becomes a dot, so "1 2,5" parses as 12.5;
				// a null or unparsable first value throws into the catch and leaves the mask as it
				// was.
				Double valueDouble = Double.parseDouble(stateHolder.value1.replace(" ", "").replace(",", "."));
				// Clamped to the range from tempMin to tempMax, so with tempMin below tempMax the
				// height stays between 0 and maxHeight.
				valueDouble = Math.min(stateHolder.tempMax, Math.max(stateHolder.tempMin, valueDouble));
				// Height grows as the reading falls: with tempMin 0, tempMax 40, a value of 10 and
				// maxHeight 260, it is (40-10)*260/40 = 195.
				double height = (stateHolder.tempMax - valueDouble) * maxHeight / (stateHolder.tempMax - stateHolder.tempMin);
				
				// The layout parameters are changed in place, and the cast below only succeeds
				// when the mask's parent is a RelativeLayout.
				ivThermometreMasque.getLayoutParams().height = (int) height;
				ivThermometreMasque.getLayoutParams().width = (int) width;
				((RelativeLayout.LayoutParams)ivThermometreMasque.getLayoutParams()).setMargins(0, (int) top, 0, 0);
				
				ivThermometreMasque.setVisibility(View.VISIBLE);
				ivSensorGraduations.setVisibility(View.VISIBLE);
			} else {
				// Other device classes hide both the mask and the graduations.
				ivThermometreMasque.setVisibility(View.GONE);
				ivSensorGraduations.setVisibility(View.GONE);
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refreshViewAction(Context context, IDeviceDescriptor device, DetectorStateHolder stateHolder, DetectorActionPermHolder actionPermHolder) {
		if (!isViewInited()) return;
		
		// A null device or null class id falls back to the generic gauge picture.
		if (device == null) {
			ivSensor.setImageResource(R.drawable.details_jauges);
			return;
		}
		if (device.getDevc_clsid() == null) {
			ivSensor.setImageResource(R.drawable.details_jauges);
			return;
		} else {
			// Each listed class id maps to its own picture; six measurement classes share the
			// barometer drawable, and any other class gets the gauge picture.
			switch (device.getDevc_clsid()) {
			case CONSOMMATION_D_EAU:
				ivSensor.setImageResource(R.drawable.details_cpt_eau);
				break;
			case CONSOMMATION_DE_CARBURANT:
				ivSensor.setImageResource(R.drawable.details_cpt_fuel);
				break;
			case CONSOMMATION_DE_GAZ:
				ivSensor.setImageResource(R.drawable.details_cpt_gaz);
				break;
			case CONSOMMATION_DE_LIQUIDE:
				ivSensor.setImageResource(R.drawable.details_cpt_liquide);
				break;
			case NIVEAU_DE_BRUIT:
				ivSensor.setImageResource(R.drawable.details_noise_level);
				break;
			case NIVEAU_DE_CHLORE:
				ivSensor.setImageResource(R.drawable.details_chlore);
				break;
			case NIVEAU_DE_REMPLISSAGE:
				ivSensor.setImageResource(R.drawable.details_fill_level);
				break;
			case NIVEAU_PH:
				ivSensor.setImageResource(R.drawable.details_ph_level);
				break;
			case ANEMOMETRE:
				ivSensor.setImageResource(R.drawable.details_anemometre);
				break;
			case NIVEAU_CO2:
				ivSensor.setImageResource(R.drawable.details_co2);
				break;
			case PRECIPITATIONS:
				ivSensor.setImageResource(R.drawable.details_rain_level);
				break;
			case PRESSION_ATMOSPHERIQUE:
				ivSensor.setImageResource(R.drawable.details_barometre);
				break;
			case FREQUENCE_ELECTRIQUE:
				ivSensor.setImageResource(R.drawable.details_tension);
				break;
			case ELEVATION_DU_SOLEIL:
			case AZIMUT_SOLAIRE:
				ivSensor.setImageResource(R.drawable.details_sun);
				break;
			case THERMOMETRE:
				// This picture sets the ivSensor height that refreshView scales the thermometer
				// mask from.
				ivSensor.setImageResource(R.drawable.thermo_bg0);
				break;
			case DENSITE_DE_L_AIR:
			case ENTHALPIE:
			case HUMIDITE_DE_L_AIR:
			case HUMIDITE_DU_SOL:
			case LUMINOSITE:
			case MESURER_ET_AJUSTER_LE_VOLUME_DU_DEBIT:
				ivSensor.setImageResource(R.drawable.details_barometre);
				break;
			default:
				ivSensor.setImageResource(R.drawable.details_jauges);
				break;
			
			}
			
		}
	}
}
