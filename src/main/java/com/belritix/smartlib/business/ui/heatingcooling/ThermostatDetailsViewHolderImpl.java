/*
 * Binds the widgets of the KNX thermostat layout to the view fields inherited from
 * ThermostatKnxDetailsViewHolder. The fragment inflates whatever getLayout_resId returns and then
 * calls initView on that view. initView looks up each widget by id and marks the holder as
 * initialised once every field is set.
 */
package com.belritix.smartlib.business.ui.heatingcooling;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.ui.heatingcooling.ThermostatKnxDetailsViewHolder;

public class ThermostatDetailsViewHolderImpl extends ThermostatKnxDetailsViewHolder{
 /**
  * Public and mutable, and getLayout_resId returns its current value, so changing it before
  * inflation changes which layout is used.
  */
 public int layout_resId = R.layout.control_thermostat_knx;

	/**
	 * --------------- CONSTRUCTEUR ---------------
	 */
	public ThermostatDetailsViewHolderImpl() {
		super(true);
	}
	
	@Override
	public int getLayout_resId() {
		return layout_resId;
	}
	
	@Override
	public void initView(Activity activity, View view) {
		
		// Elements de la vue
	ivThermModeChaud = (ImageView) view
			.findViewById(R.id.ivThermModeChaud);
	ivThermModeFroid = (ImageView) view
			.findViewById(R.id.ivThermModeFroid);
	llContainerThermMode = (ViewGroup) view.findViewById(R.id.llContainerThermMode);
	llContainerMode = (LinearLayout) view
			.findViewById(R.id.llContainerMode);
	llContainerConsigne = (LinearLayout) view
			.findViewById(R.id.llContainerConsigne);
	
	ibModeConfort = (ImageButton) view
			.findViewById(R.id.ibModeConfort);
	ibModeReduit = (ImageButton) view
			.findViewById(R.id.ibModeReduit);

	ibModeEco = (ImageButton) view.findViewById(R.id.ibModeEco);
	ibModeHortGel = (ImageButton) view
			.findViewById(R.id.ibModeHortGel);
	ibModeAuto = (ImageButton) view.findViewById(R.id.ibModeAuto);
	ibModeMan = (ImageButton) view.findViewById(R.id.ibModeMan);

	ibMinus = (ImageButton) view.findViewById(R.id.ibMinus);
	tvConsigne = (TextView) view.findViewById(R.id.tvConsigne);
	ibPlus = (ImageButton) view.findViewById(R.id.ibPlus);
	
	ivParams = (ImageView) view.findViewById(R.id.ivParams);
	
	llContainerValues = (LinearLayout) view
			.findViewById(R.id.llContainerValues);
	tvTemperature = (TextView) view.findViewById(R.id.tvTemperature);
	
		// Called last, so the holder is flagged as initialised only after every widget field has
		// been assigned.
		setViewInited();
	}
}
