package com.telletor.itydom.tabs.home.consumption.charts;

import android.content.Context;
import android.widget.RelativeLayout;

import com.telletor.itydom.tabs.home.consumption.ConsumptionDashboardFragment;

import model.consumption.rt.ChartTypeLabelEnum;
import model.consumption.rt.RtDataTypeEnum;

/**
 * A chart of the consumption dashboard: it draws what RtDataLoader has loaded for the meter of
 * RtData, for its energy and period, and stays empty while that is not loaded.
 */
public abstract class GenericChart extends RelativeLayout {

	protected final ConsumptionDashboardFragment fragment;
	protected RtDataTypeEnum energy;
	protected ChartTypeLabelEnum date;

	public GenericChart(Context context, ConsumptionDashboardFragment fragment, RtDataTypeEnum energy, ChartTypeLabelEnum date) {
		super(context);
		this.fragment = fragment;
		this.energy = energy;
		this.date = date;
	}

	/**
	 * Empties the chart.
	 */
	public abstract void reset();

	/**
	 * Draws the loaded data again.
	 */
	public abstract void onDataUpdated();

	public void modifyEnergy(RtDataTypeEnum energy) {
		this.energy = energy;
		onDataUpdated();
	}

	public void modifyDate(ChartTypeLabelEnum date) {
		this.date = date;
		onDataUpdated();
	}
}
