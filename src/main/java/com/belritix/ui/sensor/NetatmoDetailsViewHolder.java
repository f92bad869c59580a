package com.belritix.ui.sensor;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.belritix.smartlib.R;
import com.belritix.ui.DetailsViewHolder;

import holders.ActionPermHolder;
import holders.sensor.SensorNetatmoStateHolder;

import model.device.IDeviceDescriptor;

/**
 * Detail control of a Netatmo station module or home coach: temperature and humidity with their
 * units and, for a home coach, the health index as a tinted mark. Read-only: no action is sent.
 * Subclasses bind the fields with ButterKnife in initView.
 */
public abstract class NetatmoDetailsViewHolder extends DetailsViewHolder<SensorNetatmoStateHolder, ActionPermHolder> {

    @BindView(R.id.tvTemperature)
    protected TextView tvTemperature;
    @BindView(R.id.tvHumidity)
    protected TextView tvHumidity;
    @BindView(R.id.ivHealthIndex)
    protected ImageView ivHealthIndex;

    public NetatmoDetailsViewHolder(boolean forwardInteractions) {
        super(forwardInteractions);
    }

    @Override
    public abstract void initView(Activity activity, View view);

    @Override
    public void refreshView(Context context, IDeviceDescriptor device, SensorNetatmoStateHolder stateHolder, ActionPermHolder actionPermHolder) {
        if (!isViewInited()) return;

        tvTemperature.setText(stateHolder.temperature == null ? null
                : stateHolder.temperature + (stateHolder.temperatureUnit == null ? "" : stateHolder.temperatureUnit));
        tvHumidity.setText(stateHolder.humidity == null ? null
                : stateHolder.humidity + (stateHolder.humidityUnit == null ? "" : stateHolder.humidityUnit));

        // Only a home coach has a health index; the mark keeps its place otherwise.
        ivHealthIndex.clearColorFilter();
        if (stateHolder.stateHealthIndexEnabled && stateHolder.healthIndex != null) {
            ivHealthIndex.setVisibility(View.VISIBLE);
            ivHealthIndex.setColorFilter(stateHolder.healthIndex.getColor(), PorterDuff.Mode.SRC_IN);
        } else {
            ivHealthIndex.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void refreshViewAction(Context context, IDeviceDescriptor device, SensorNetatmoStateHolder stateHolder, ActionPermHolder actionPermHolder) {
    }
}
