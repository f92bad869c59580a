package com.telletor.itydom.tabs.home.consumption.data;

import java.text.NumberFormat;

import model.consumption.rt.RtDataTypeEnum;

/**
 * Writes a consumption value for display, in the default locale's number format and followed by
 * its unit (or currency): "12,345.68 kWh". Temperatures keep one decimal, gas volumes three, the
 * other energies two.
 */
public class ConsumptionValueManager {

	private final String unit;
	private final RtDataTypeEnum energy;

	public ConsumptionValueManager(String unit, RtDataTypeEnum energy) {
		this.unit = unit;
		this.energy = energy;
	}

	public String getCounterText(float value) {
		int decimals = 2;
		if (energy == RtDataTypeEnum.TEMP) {
			decimals = 1;
		} else if (energy == RtDataTypeEnum.GAS) {
			decimals = 3;
		}

		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMinimumFractionDigits(decimals);
		format.setMaximumFractionDigits(decimals);
		String text = format.format(value);

		return unit == null || unit.isEmpty() ? text : text + " " + unit;
	}
}
