/*
 * Binds the widgets of the control_thermostat_flat layout to the fields declared in
 * ThermostatX3dDetailsViewHolder. initView must receive a view inflated from getLayout_resId; it
 * assigns every field and then marks the holder as initialised.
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
import com.belritix.ui.heatingcooling.ThermostatX3dDetailsViewHolder;

public class ThermostatX3dDetailsViewHolderImpl extends ThermostatX3dDetailsViewHolder {
    /**
     * This is public and not final, so callers can switch to another layout before inflating, as
     * long as that layout has the same ids.
     */
    public int layout_resId = R.layout.control_thermostat_flat;

    /**
     * The constructor is package-private, so only classes in this package can create the holder;
     * it passes false to the superclass.
     */
    ThermostatX3dDetailsViewHolderImpl() {
        super(false);
    }

    @Override
    public int getLayout_resId() {
        return layout_resId;
    }

    @Override
    public void initView(Activity activity, View view) {
        // findViewById returns null for any id the inflated layout lacks, so the layout must
        // define all of these ids.
        ivThermModeChaud = (ImageView) view.findViewById(R.id.ivThermModeChaud);
        ivThermModeFroid = (ImageView) view.findViewById(R.id.ivThermModeFroid);
        ivThermModeOff = (ImageView) view.findViewById(R.id.ivThermModeOff);
        ivThermModeAuto = (ImageView) view.findViewById(R.id.ivThermModeAuto);
        llContainerThermMode = (ViewGroup) view.findViewById(R.id.llContainerThermMode);
        llContainerFlags = (ViewGroup) view.findViewById(R.id.llContainerFlags);
        llContainerMode = (LinearLayout) view.findViewById(R.id.llContainerMode);
        llContainerConsigne = (LinearLayout) view.findViewById(R.id.llContainerConsigne);
        ibMode1 = (ImageButton) view.findViewById(R.id.ibMode1);
        ibMode2 = (ImageButton) view.findViewById(R.id.ibMode2);
        ibMode3 = (ImageButton) view.findViewById(R.id.ibMode3);
        ibMode4 = (ImageButton) view.findViewById(R.id.ibMode4);
        ibMinus = (ImageButton) view.findViewById(R.id.ibMinus);
        tvConsigne = (TextView) view.findViewById(R.id.tvConsigne);
        ibPlus = (ImageButton) view.findViewById(R.id.ibPlus);
        ivFlag1 = (ImageView) view.findViewById(R.id.ivFlag1);
        ivFlag2 = (ImageView) view.findViewById(R.id.ivFlag2);
        ivFlag3 = (ImageView) view.findViewById(R.id.ivFlag3);
        tvPowerState = (TextView) view.findViewById(R.id.tvPowerState);
        ivParams = (ImageView) view.findViewById(R.id.ivParams);
        tvTemperature = (TextView) view.findViewById(R.id.tvTemperature);

        // Called only after every field is assigned, so code that checks the initialised flag sees
        // a complete holder.
        setViewInited();
    }
}
