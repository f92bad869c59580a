/*
 * Binds the radiator detail layout. initView looks up the on/off buttons, six heat-mode buttons,
 * the setpoint minus and plus controls and a state icon, then marks the view ready. refreshView
 * draws the on/off icon and defers to the base holder, but does nothing while an interaction is in
 * progress or just after an action was sent. refreshViewAction labels the two buttons as power or
 * lock controls, depending on which actions are permitted, before the base class handles the rest.
 */
package com.belritix.smartlib.business.ui.heatingcooling;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.ui.heatingcooling.RadiatorDetailsViewHolder;

import core.LocaleManager;

import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.RadiatorActionPermHolder;

import model.device.IDeviceDescriptor;

public class RadiatorDetailsViewHolderImpl extends RadiatorDetailsViewHolder {

    /**
     * This is the layout that RadiatorDetailsFragment inflates through getLayout_resId.
     */
    public int layout_resId = R.layout.control_radiator;
    public ImageView ivState;

    public RadiatorDetailsViewHolderImpl() {
        super(true);
    }

    @Override
    public int getLayout_resId() {
        return layout_resId;
    }

    @Override
    public void initView(Activity activity, View root) {
        // The containers and controls go into inherited fields; ivState is the only view this
        // subclass declares. A layout without one of these ids leaves its field null.
        llCcontainerOnOff = root.findViewById(R.id.llCcontainerOnOff);
        bOn = (Button) root.findViewById(R.id.bOn);
        bOff = (Button) root.findViewById(R.id.bOff);

        llCcontainerHeatmode = (ViewGroup) root.findViewById(R.id.llCcontainerHeatmode);
        ibHeatMode1 = (ImageButton) root.findViewById(R.id.ibHeatMode1);
        ibHeatMode2 = (ImageButton) root.findViewById(R.id.ibHeatMode2);
        ibHeatMode3 = (ImageButton) root.findViewById(R.id.ibHeatMode3);
        ibHeatMode4 = (ImageButton) root.findViewById(R.id.ibHeatMode4);
        ibHeatMode5 = (ImageButton) root.findViewById(R.id.ibHeatMode5);
        ibHeatMode6 = (ImageButton) root.findViewById(R.id.ibHeatMode6);

        llContainerConsigne = root.findViewById(R.id.llContainerConsigne);
        ibMinus = (ImageButton) root.findViewById(R.id.ibMinus);
        tvConsigne = (TextView) root.findViewById(R.id.tvConsigne);
        ibPlus = (ImageButton) root.findViewById(R.id.ibPlus);

        ivState = (ImageView) root.findViewById(R.id.ivState);

        // Called after all lookups. Both refresh methods check isViewInited and return without
        // drawing until this is set.
        setViewInited();
    }

    @Override
    public void refreshView(Context context, IDeviceDescriptor device, HeatingCoolingStateHolder stateHolder, RadiatorActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }
        // An interaction in progress suppresses the whole refresh, including the base class part.
        if (isInteractionStarted) {
            return;
        }
        // Skip refreshing shortly after an action has been sent
        if (lastSend > 0 && (System.currentTimeMillis() - lastSend < 2990L)) {
            return;
        }

        // An unknown on state (isOn null) is drawn as off.
        ivState.setImageResource((stateHolder.isOn != null && stateHolder.isOn) ? R.drawable.device_radiateur_on : R.drawable.device_radiateur_off);

        super.refreshView(context, device, stateHolder, actionPermHolder);
    }

    @Override
    public void refreshViewAction(Context context, IDeviceDescriptor device, HeatingCoolingStateHolder stateHolder, RadiatorActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }

        // Because && binds tighter than ||, the power labels are used when both on and off are
        // permitted, or when toggle alone is. Failing that, both lock actions give the lock
        // labels. With neither, the button texts stay as they were.
        if (actionPermHolder.actionOffEnabled && actionPermHolder.actionOnEnabled || actionPermHolder.actionToggleEnabled) {
            bOn.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-ON}", context).toUpperCase());
            bOff.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-OFF}", context).toUpperCase());
        } else if (actionPermHolder.actionLockOffEnabled && actionPermHolder.actionLockOnEnabled) {
            bOn.setText(LocaleManager.getLocalizedString("{CLSID-LBL-ACTION-LOCK}", context).toUpperCase());
            bOff.setText(LocaleManager.getLocalizedString("{CLSID-LBL-ACTION-UNLOCK}", context).toUpperCase());
        }

        // The base refresh runs in every case, after any label change.
        super.refreshViewAction(context, device, stateHolder, actionPermHolder);
    }

}
