/*
 * Binds the consumption detail layout to the view fields inherited from
 * ConsumptionDetailsViewHolder. initView looks up four rows by id, each as a title TextView, a
 * container View and a value TextView, and assigns them to those fields. It then calls
 * setViewInited as its final step. The constructor passes true to the superclass.
 */
package com.belritix.smartlib.business.ui.consumption;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.ui.consumption.ConsumptionDetailsViewHolder;

public class ConsumptionDetailsViewHolderImpl extends ConsumptionDetailsViewHolder {

	/**
	 * Because this field is public and read by getLayout_resId, reassigning it before the fragment
	 * inflates the view changes which layout is used.
	 */
	public int layout_resId = R.layout.control_consumption;
	
	public ConsumptionDetailsViewHolderImpl() {
		super(true);
	}
	
	@Override
	public int getLayout_resId() {
		return layout_resId;
	}
	
	@Override
	public void initView(Activity context, View rootView) {
		tvTitleConso = (TextView) rootView.findViewById(R.id.tvTitleConso);
		// Containers are kept as plain Views with no cast.
		vgContainerConso = rootView.findViewById(R.id.vgContainerConso);
		tvConso = (TextView) rootView.findViewById(R.id.tvConso);
		
		tvTitleIntensiteSouscrite = (TextView) rootView.findViewById(R.id.tvTitleIntensiteSouscrite);
		vgContainerIntensiteSouscrite = rootView.findViewById(R.id.vgContainerIntensiteSouscrite);
		tvIntensiteSouscrite = (TextView) rootView.findViewById(R.id.tvIntensiteSouscrite);
		
		tvTitleOptionTarifaire = (TextView) rootView.findViewById(R.id.tvTitleOptionTarifaire);
		vgContainerOptionTarifaire = rootView.findViewById(R.id.vgContainerOptionTarifaire);
		tvOptionTarifaire = (TextView) rootView.findViewById(R.id.tvOptionTarifaire);
		
		tvTitlePeriodeTarifaire = (TextView) rootView.findViewById(R.id.tvTitlePeriodeTarifaire);
		vgContainerPeriodeTarifaire = rootView.findViewById(R.id.vgContainerPeriodeTarifaire);
		tvPeriodeTarifaire = (TextView) rootView.findViewById(R.id.tvPeriodeTarifaire);
				
		// Called only after all twelve view fields are assigned.
		setViewInited();
	}
}
