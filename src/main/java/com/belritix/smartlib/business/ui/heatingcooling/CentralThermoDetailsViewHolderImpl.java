/*
 * Binds the views of one thermostat layout to the fields inherited from
 * CentralThermoDetailsViewHolder. The caller inflates the layout given by getLayout_resId and
 * passes its root to initView, which looks up every widget by id in that root and then marks the
 * holder as ready.
 */
package com.belritix.smartlib.business.ui.heatingcooling;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.ui.heatingcooling.CentralThermoDetailsViewHolder;

/**
 * Implementation of the {@link CentralThermoDetailsViewHolder} using
 * a dedicated layout.
 */
public class CentralThermoDetailsViewHolderImpl extends CentralThermoDetailsViewHolder{
	
	/**
	 * Public and mutable; getLayout_resId returns whatever value it holds, so a change must happen
	 * before the layout is inflated.
	 */
	public int layout_resId = R.layout.control_centralthermo_bticino;

	/**
	 * Package-private, so instances are created within this package; the fragment in this package
	 * creates one as a field.
	 */
	CentralThermoDetailsViewHolderImpl() {
		super(true);
	}

	@Override
	public int getLayout_resId() {
		return layout_resId;
	}

	/**
	 * Each lookup runs against rootView, so an id missing from the layout leaves its field null
	 * rather than failing here.
	 */
	@Override
	public void initView(Activity activity, View rootView) {
		
		ivThermModeChaud =  (ImageView)rootView.findViewById(R.id.ivThermModeChaud);
		ivThermModeFroid = (ImageView)rootView.findViewById(R.id.ivThermModeFroid);
		llContainerThermMode = (ViewGroup)rootView.findViewById(R.id.llContainerThermMode);
		
		llContainerMode = (ViewGroup)rootView.findViewById(R.id.llContainerMode);
		ibModeAuto = (ImageButton)rootView.findViewById(R.id.ibModeAuto);
		ibModeMan = (ImageButton)rootView.findViewById(R.id.ibModeMan);
		ibModeProtec = (ImageButton)rootView.findViewById(R.id.ibModeProtec);
		ibModeOff = (ImageButton)rootView.findViewById(R.id.ibModeOff);
		
		llContainerProgNConsigne = (ViewGroup)rootView.findViewById(R.id.llContainerProgNConsigne);
		
		llCcontainerProg = (ViewGroup)rootView.findViewById(R.id.llCcontainerProg);
		ibModeProg1 = (ImageButton)rootView.findViewById(R.id.ibModeProg1);
		ibModeProg2 = (ImageButton)rootView.findViewById(R.id.ibModeProg2);
		ibModeProg3 = (ImageButton)rootView.findViewById(R.id.ibModeProg3);
		
		llContainerConsigne = (ViewGroup)rootView.findViewById(R.id.llContainerConsigne);
		ibMinus = (ImageButton)rootView.findViewById(R.id.ibMinus);
		tvConsigne = (TextView)rootView.findViewById(R.id.tvConsigne);
		ibPlus = (ImageButton)rootView.findViewById(R.id.ibPlus);
		
		ivParams = (ImageView)rootView.findViewById(R.id.ivParams);
		
		vgContainerAmbiance = (ViewGroup)rootView.findViewById(R.id.vgContainerAmbiance);
		bAmbiance = (Button)rootView.findViewById(R.id.bAmbiance);
		
		// Called only after every field has been assigned.
		setViewInited();
	}

}
