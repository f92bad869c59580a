package com.telletor.itydom.tabs.home.consumption;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import helpers.EnumHelper;

import model.consumption.rt.ChartTypeLabelEnum;
import model.consumption.rt.RtDataTypeEnum;

/**
 * One button per period (today, yesterday, week, month, year, total); a tap changes the
 * dashboard's period. It also tells which charts the period has: the histogram always, the
 * distribution pie for the year and the total of an energy other than the temperature.
 */
public class DateChoiceView extends GenericChoiceView {

	private boolean historicAvailable;
	private boolean distributionAvailable;

	public DateChoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initValues(ConsumptionDashboardFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Builds the buttons and gives the dashboard its first period: the one it has, else today.
	 */
	public void setData() {
		remove();
		for (ChartTypeLabelEnum date : ChartTypeLabelEnum.values()) {
			addButton(getContext(), date);
		}

		ChartTypeLabelEnum date = fragment.getDate() != null ? fragment.getDate() : ChartTypeLabelEnum.TODAY;
		for (Button button : choiceButtonList) {
			if (date.toString().equals(button.getTag())) {
				button.setSelected(true);
			}
		}
		sendMessageToHandler(UPDATE_UI);

		fragment.setInitialDate(date);
		updateAvailability();
	}

	public void modifyEnergy() {
		updateAvailability();
	}

	public void onDataUpdated() {
		updateAvailability();
	}

	public boolean isHistoricAvailable() {
		return historicAvailable;
	}

	public boolean isDistributionAvailable() {
		return distributionAvailable;
	}

	private void updateAvailability() {
		ChartTypeLabelEnum date = fragment.getDate();
		RtDataTypeEnum energy = fragment.getEnergy();

		historicAvailable = date != null && energy != null;
		distributionAvailable = historicAvailable && energy != RtDataTypeEnum.TEMP
				&& (date == ChartTypeLabelEnum.YEAR || date == ChartTypeLabelEnum.TOTAL);
	}

	@Override
	public void onClick(View v) {
		setButtonClicked(v);
		fragment.modifyDate(EnumHelper.getEnumFromString(ChartTypeLabelEnum.class, (String) v.getTag()));
		updateAvailability();
	}
}
