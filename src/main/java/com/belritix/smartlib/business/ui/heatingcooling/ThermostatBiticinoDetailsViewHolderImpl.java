/*
 * Binds the Bticino thermostat detail layout. It looks up the mode buttons, the setpoint minus and
 * plus controls and text, the offset and setpoint-with-offset texts, and the temperature display,
 * storing them in inherited fields. It then marks the view initialised; drawing is left to the
 * inherited refresh methods.
 */
package com.belritix.smartlib.business.ui.heatingcooling;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.ui.heatingcooling.ThermostatBticinoDetailsViewHolder;

public class ThermostatBiticinoDetailsViewHolderImpl extends ThermostatBticinoDetailsViewHolder {

    public int layout_resId = R.layout.control_thermostat_bticino;

    /**
     * Package-private, so only classes in this package, such as ThermostatBticinoDetailsFragment,
     * can create it.
     */
    ThermostatBiticinoDetailsViewHolderImpl() {
        super(false);
    }

    @Override
    public int getLayout_resId() {
        return layout_resId;
    }

    @Override
    public void initView(Activity activity, View root) {
        llContainerMode = (LinearLayout) root.findViewById(R.id.llContainerMode);
        llContainerConsigne = (LinearLayout) root.findViewById(R.id.llContainerConsigne);
        ibModeAuto = (ImageButton) root.findViewById(R.id.ibModeAuto);
        ibModeMan = (ImageButton) root.findViewById(R.id.ibModeMan);
        ibMinus = (ImageButton) root.findViewById(R.id.ibMinus);
        tvConsigne = (TextView) root.findViewById(R.id.tvConsigne);
        ibPlus = (ImageButton) root.findViewById(R.id.ibPlus);
        tvOffset = (TextView) root.findViewById(R.id.tvOffset);
        tvConsigneWithOffset = (TextView) root.findViewById(R.id.tvConsigneWithOffset);
        llContainerValues = (LinearLayout) root.findViewById(R.id.llContainerValues);
        tvTemperature = (TextView) root.findViewById(R.id.tvTemperature);

        // Called after every lookup, so the holder reports itself initialised only once all its
        // fields are assigned.
        setViewInited();
    }

}
