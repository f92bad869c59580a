package com.belritix.ui.heatingcooling;

import android.content.Context;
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
 * ThermostatFlatDetailsView, which draws and drives its own copy of these widgets: the 6- and
 * 3-position set-points, on/off, the set-point in 0.5 steps, the heating/cooling authorisations
 * behind the parameters button, the flags and faults. This holder puts it in place of the widgets
 * the subclass binds and passes it the device; it draws itself and sends its actions itself.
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
     * The flat view with its own control_thermostat_flat, made for the first device shown. It takes
     * the place of this holder's widgets in their layout, so it is laid out and refreshes as it was
     * written to (its timers run while the screen is attached).
     */
    private ThermostatFlatDetailsView control(Context context, IDeviceDescriptor device) {
        if (control == null) {
            ViewGroup root = (ViewGroup) llContainerConsigne.getParent();
            root.removeAllViews();
            control = new ThermostatFlatDetailsView(null, (DeviceDescriptor) device, context);
            root.addView(control);
        }
        return control;
    }

    @Override
    public void refreshView(Context context, IDeviceDescriptor device, HeatingCoolingStateHolder stateHolder, ThermostatActionPermHolder actionPermHolder) {
        if (!isViewInited() || !(device instanceof DeviceDescriptor)) {
            return;
        }
        control(context, device).refreshView((DeviceDescriptor) device);
    }

    @Override
    public void refreshViewAction(Context context, IDeviceDescriptor device, HeatingCoolingStateHolder stateHolder, ThermostatActionPermHolder actionPermHolder) {
        if (!isViewInited() || !(device instanceof DeviceDescriptor)) {
            return;
        }
        control(context, device).refreshViewAction();
    }
}
