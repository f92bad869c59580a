/*
 * Binds the Netatmo thermostat layout to the widget fields declared by
 * ThermostatNetatmoDetailsViewHolder. initView looks up each widget by id under the given root and
 * then marks the holder as initialised. The fragment inflates the layout id reported here, so the
 * root passed in comes from that layout.
 */
package com.belritix.smartlib.business.ui.heatingcooling;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.ui.heatingcooling.ThermostatNetatmoDetailsViewHolder;

/**
 * Netatmo thermostat control
 *
 */
public class ThermostatNetatmoDetailsViewHolderImpl extends ThermostatNetatmoDetailsViewHolder {

    public ThermostatNetatmoDetailsViewHolderImpl() {
        super(true);
    }

    /**
     * Public and mutable, and getLayout_resId returns its current value. Any change must happen
     * before the owner inflates the layout.
     */
    public int layout_resId = R.layout.control_thermostat_netatmo;

    @Override
    public int getLayout_resId() {
        return layout_resId;
    }

    @Override
    public void initView(Activity activity, View root) {
        // findViewById returns null when an id is absent from the inflated layout, so these ids
        // must match control_thermostat_netatmo.
        ivAlarme = (ImageView) root.findViewById(R.id.ivAlarme);
        llContainerMode1 = (LinearLayout) root.findViewById(R.id.llContainerMode1);
        llContainerMode2 = (LinearLayout) root.findViewById(R.id.llContainerMode2);
        ibMode1 = (ImageButton) root.findViewById(R.id.ibMode1);
        ibMode2 = (ImageButton) root.findViewById(R.id.ibMode2);
        ibMode3 = (ImageButton) root.findViewById(R.id.ibMode3);
        ibMode4 = (ImageButton) root.findViewById(R.id.ibMode4);
        ibMode5 = (ImageButton) root.findViewById(R.id.ibMode5);
        ibMode6 = (ImageButton) root.findViewById(R.id.ibMode6);
        llContainerValues = (LinearLayout) root.findViewById(R.id.llContainerValues);
        tvTemperature = (TextView) root.findViewById(R.id.tvTemperature);
        llContainerConsigne = (LinearLayout) root.findViewById(R.id.llContainerConsigne);
        ibMinus = (ImageButton) root.findViewById(R.id.ibMinus);
        tvConsigne = (TextView) root.findViewById(R.id.tvConsigne);
        ibPlus = (ImageButton) root.findViewById(R.id.ibPlus);

        /** View initialised */
        setViewInited();
    }
}
