package com.belritix.ui.consumption;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belritix.smartlib.R;
import com.belritix.ui.DetailsViewHolder;

import holders.ActionPermHolder;
import holders.consumption.ConsumptionStateHolder;

import model.device.IDeviceDescriptor;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.ValueDescriptor;

/**
 * Detail control of a meter (TELEINFO): the consumption (the main reading of the state holder) and
 * the meter's subscribed intensity, tariff option and tariff period, each in its own container,
 * shown only when the device reports it. Read-only: no action is sent.
 */
public abstract class ConsumptionDetailsViewHolder extends DetailsViewHolder<ConsumptionStateHolder, ActionPermHolder> {

    protected TextView tvTitleConso;
    protected View vgContainerConso;
    protected TextView tvConso;

    protected TextView tvTitleIntensiteSouscrite;
    protected View vgContainerIntensiteSouscrite;
    protected TextView tvIntensiteSouscrite;

    protected TextView tvTitleOptionTarifaire;
    protected View vgContainerOptionTarifaire;
    protected TextView tvOptionTarifaire;

    protected TextView tvTitlePeriodeTarifaire;
    protected View vgContainerPeriodeTarifaire;
    protected TextView tvPeriodeTarifaire;

    public ConsumptionDetailsViewHolder(boolean forwardInteractions) {
        super(forwardInteractions);
    }

    @Override
    public void refreshView(Context context, IDeviceDescriptor device, ConsumptionStateHolder stateHolder, ActionPermHolder actionPermHolder) {
        if (!isViewInited()) return;

        show(vgContainerConso, tvTitleConso, context.getString(R.string.consumption_title_conso), tvConso, stateHolder.mainValue);
        show(vgContainerIntensiteSouscrite, tvTitleIntensiteSouscrite, context.getString(R.string.consumption_title_amperage),
                tvIntensiteSouscrite, reading(device, DeviceStateEnum.AMPERAGE));
        // The box reports no tariff option or period state for a meter: those containers stay hidden.
        show(vgContainerOptionTarifaire, tvTitleOptionTarifaire, null, tvOptionTarifaire, null);
        show(vgContainerPeriodeTarifaire, tvTitlePeriodeTarifaire, null, tvPeriodeTarifaire, null);
    }

    @Override
    public void refreshViewAction(Context context, IDeviceDescriptor device, ConsumptionStateHolder stateHolder, ActionPermHolder actionPermHolder) {
    }

    /** The state's first value followed by its unit, null when the device lacks it. */
    private static String reading(IDeviceDescriptor device, DeviceStateEnum state) {
        IStateDescriptor descriptor = device == null ? null : device.getState(state.toString());
        ValueDescriptor value = descriptor == null ? null : descriptor.getValue(0);
        if (value == null || value.getValue() == null) return null;
        return value.getValue() + (value.getUnit() == null ? "" : value.getUnit());
    }

    /** Fills one container; a layout without it (null views) is left alone. */
    private static void show(View container, TextView title, String titleText, TextView value, String valueText) {
        if (container != null) container.setVisibility(valueText == null ? View.GONE : View.VISIBLE);
        if (title != null && titleText != null) title.setText(titleText);
        if (value != null) value.setText(valueText);
    }
}
