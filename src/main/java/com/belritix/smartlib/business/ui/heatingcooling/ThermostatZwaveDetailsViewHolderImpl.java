/*
 * Binds the widgets of the control_thermostat_zwave layout to the fields of
 * ThermostatZwaveDetailsViewHolder: seven mode buttons in two containers, temperature and humidity
 * readouts, and two setpoint rows, each with minus and plus buttons. initView expects a view
 * inflated from getLayout_resId and marks the holder as initialised once all fields are set.
 */
package com.belritix.smartlib.business.ui.heatingcooling;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.ui.heatingcooling.ThermostatZwaveDetailsViewHolder;

public class ThermostatZwaveDetailsViewHolderImpl extends ThermostatZwaveDetailsViewHolder {

    /**
     * This is public and not final, so another layout can be used if it defines the same ids.
     */
    public int layout_resId = R.layout.control_thermostat_zwave;

    /**
     * This constructor is public, unlike the X3d holder's, and passes true to the superclass.
     */
    public ThermostatZwaveDetailsViewHolderImpl() {
        super(true);
    }

    @Override
    public int getLayout_resId() {
        return layout_resId;
    }

    @Override
    public void initView(Activity activity, View root) {

        // Any id missing from the inflated layout leaves its field null.
        llContainerMode1 = (LinearLayout) root.findViewById(R.id.llContainerMode1);
        llContainerMode2 = (LinearLayout) root.findViewById(R.id.llContainerMode2);
        ibMode1 = (ImageButton) root.findViewById(R.id.ibMode1);
        ibMode2 = (ImageButton) root.findViewById(R.id.ibMode2);
        ibMode3 = (ImageButton) root.findViewById(R.id.ibMode3);
        ibMode4 = (ImageButton) root.findViewById(R.id.ibMode4);
        ibMode5 = (ImageButton) root.findViewById(R.id.ibMode5);
        ibMode6 = (ImageButton) root.findViewById(R.id.ibMode6);
        ibMode7 = (ImageButton) root.findViewById(R.id.ibMode7);
        llContainerValues = (LinearLayout) root.findViewById(R.id.llContainerValues);
        tvTemperature = (TextView) root.findViewById(R.id.tvTemperature);
        tvHumidity = (TextView) root.findViewById(R.id.tvHumidity);
        llContainerConsigne = (LinearLayout) root.findViewById(R.id.llContainerConsigne);
        ibMinus = (ImageButton) root.findViewById(R.id.ibMinus);
        tvConsigne = (TextView) root.findViewById(R.id.tvConsigne);
        ibPlus = (ImageButton) root.findViewById(R.id.ibPlus);
        // The second setpoint row has its own container, minus button, value and plus button,
        // separate from the first row.
        llContainerConsigne2 = (LinearLayout) root.findViewById(R.id.llContainerConsigne2);
        ibMinus2 = (ImageButton) root.findViewById(R.id.ibMinus2);
        tvConsigne2 = (TextView) root.findViewById(R.id.tvConsigne2);
        ibPlus2 = (ImageButton) root.findViewById(R.id.ibPlus2);

        // Marks the holder as initialised only after all fields are bound.
        setViewInited();
    }
}
