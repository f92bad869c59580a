package com.telletor.itydom.tabs.home.consumption;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import data.consumption.rt.RtData;
import data.consumption.rt.RtDataLoader;

import model.consumption.rt.RtDataTypeEnum;

/**
 * The dashboard's counter and instantaneous buttons, with its settings button when it has one. A
 * temperature has no counter; the counter opens once the meter's totals for the energy are loaded.
 */
public class CounterInstantaneousButtonViewController {

	private final Button settingsButton;
	private final LinearLayout layout;
	private final Button counterButton;
	private final Button instantaneousButton;
	private RtDataTypeEnum energy;

	/**
	 * @param fragment the dashboard the buttons belong to
	 * @param settingsButton may be null
	 */
	public CounterInstantaneousButtonViewController(ConsumptionDashboardFragment fragment, Button settingsButton,
			LinearLayout layout, Button counterButton, Button instantaneousButton) {
		this.settingsButton = settingsButton;
		this.layout = layout;
		this.counterButton = counterButton;
		this.instantaneousButton = instantaneousButton;
	}

	public void modifyEnergy(RtDataTypeEnum energy) {
		this.energy = energy;
		counterButton.setVisibility(energy != null && energy != RtDataTypeEnum.TEMP ? View.VISIBLE : View.GONE);
		instantaneousButton.setVisibility(energy != null ? View.VISIBLE : View.GONE);
		onDataUpdated();
	}

	public void setVisility(int visibility) {
		layout.setVisibility(visibility);
		if (settingsButton != null) {
			settingsButton.setVisibility(visibility);
		}
	}

	public void onDataUpdated() {
		String deviceKey = RtData.getInstance().getDeviceKey();
		counterButton.setEnabled(energy != null && deviceKey != null
				&& RtDataLoader.getInstance().getTotalValue(deviceKey, energy, null) != null);
	}
}
