/*
 * Supplies the sensor layout to the inherited detail view holder, binds its annotated views with
 * ButterKnife and then marks the holder as initialised.
 */
package com.belritix.smartlib.business.ui.sensor;

import android.app.Activity;
import android.view.View;

import butterknife.ButterKnife;

import com.belritix.smartlib.R;
import com.belritix.ui.sensor.NetatmoDetailsViewHolder;

public class NetatmoDetailsViewHolderImpl extends NetatmoDetailsViewHolder {
	
	public int layout_resId = R.layout.smart_control_sensor_netatmo;
	
	NetatmoDetailsViewHolderImpl() {
		super(true);
	}

	@Override
	public int getLayout_resId() {
		return layout_resId;
	}

	@Override
	public void initView(Activity activity, View view) {
		ButterKnife.bind(this, view);
		
		setViewInited();
	}
}
