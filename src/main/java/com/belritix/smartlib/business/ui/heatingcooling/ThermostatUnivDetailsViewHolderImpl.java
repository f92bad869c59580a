/*
 * Binds the universal thermostat layout to ThermostatUnivDetailsViewHolder with ButterKnife, then
 * marks the holder initialised.
 */
package com.belritix.smartlib.business.ui.heatingcooling;

import android.app.Activity;
import android.view.View;

import butterknife.ButterKnife;

import com.belritix.smartlib.R;
import com.belritix.ui.heatingcooling.ThermostatUnivDetailsViewHolder;

/**
 * Universal thermostat control
 *
 */
public class ThermostatUnivDetailsViewHolderImpl extends ThermostatUnivDetailsViewHolder {

    ThermostatUnivDetailsViewHolderImpl() {
        super(true);
    }

    public int layout_resId = R.layout.smart_control_thermostat_univ;

    @Override
    public int getLayout_resId() {
        return layout_resId;
    }

    @Override
    public void initView(Activity activity, View root) {
        // Binding comes before setViewInited, so the view fields are filled from root first.
        ButterKnife.bind(this, root);
        /** View initialised */
        setViewInited();
    }
}
