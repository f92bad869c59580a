package com.belritix.ui.heatingcooling;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.business.ui.heatingcooling.ThermostatFlatDetailsView;
import com.belritix.ui.DetailsViewHolder;

import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.ThermostatActionPermHolder;

import model.device.IDeviceDescriptor;

/**
 * Detail control of an X3D ("flat") thermostat (layout control_thermostat_flat). The control is
 * ThermostatFlatDetailsView, which already drives these widgets: the 6- and 3-position set-points,
 * on/off, the set-point in 0.5 steps, the heating/cooling authorisations behind the parameters
 * button, the flags and faults. This holder hands it the widgets the subclass binds and lets it draw
 * them; it sends its actions itself.
 */
public abstract class ThermostatX3dDetailsViewHolder extends DetailsViewHolder<HeatingCoolingStateHolder, ThermostatActionPermHolder> {

    protected ImageView ivThermModeChaud, ivThermModeFroid, ivThermModeOff, ivThermModeAuto;
    protected ImageView ivFlag1, ivFlag2, ivFlag3, ivParams;
    protected ViewGroup llContainerThermMode, llContainerFlags;
    protected LinearLayout llContainerMode, llContainerConsigne;
    protected ImageButton ibMode1, ibMode2, ibMode3, ibMode4, ibMinus, ibPlus;
    protected TextView tvConsigne, tvPowerState, tvTemperature;

    private ThermostatFlatDetailsView control;

    public ThermostatX3dDetailsViewHolder(boolean forwardInteractions) {
        super(forwardInteractions);
    }

    /**
     * The flat view over this holder's widgets, made for the first device shown. It sits hidden
     * in the smallest view holding them all, so its timers (the authorisation panel closing) run
     * while the screen is attached.
     */
    private ThermostatFlatDetailsView control(Context context, IDeviceDescriptor device) {
        if (control == null) {
            ViewGroup root = (ViewGroup) tvConsigne.getParent();
            while (!holds(root, ivParams) || !holds(root, ibMode1) || !holds(root, tvTemperature) || !holds(root, ivFlag1)) {
                root = (ViewGroup) root.getParent();
            }
            control = new ThermostatFlatDetailsView(null, (DeviceDescriptor) device, context, root);
            control.setVisibility(View.GONE);
            root.addView(control, 0, 0);
        }
        return control;
    }

    private static boolean holds(ViewGroup group, View view) {
        for (Object parent = view.getParent(); parent != null; parent = ((View) parent).getParent()) {
            if (parent == group) {
                return true;
            }
            if (!(parent instanceof View)) {
                break;
            }
        }
        return false;
    }

    @Override
    public void refreshView(Context context, IDeviceDescriptor device, HeatingCoolingStateHolder stateHolder, ThermostatActionPermHolder actionPermHolder) {
        if (!isViewInited() || !(device instanceof DeviceDescriptor)) {
            return;
        }
        ThermostatFlatDetailsView control = control(context, device);
        control.refreshView((DeviceDescriptor) device);
        control.refreshViewImpl();
    }

    @Override
    public void refreshViewAction(Context context, IDeviceDescriptor device, HeatingCoolingStateHolder stateHolder, ThermostatActionPermHolder actionPermHolder) {
        if (!isViewInited() || !(device instanceof DeviceDescriptor)) {
            return;
        }
        control(context, device).refreshViewAction();
    }
}
