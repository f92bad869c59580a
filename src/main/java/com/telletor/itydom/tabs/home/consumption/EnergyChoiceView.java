package com.telletor.itydom.tabs.home.consumption;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import helpers.EnumHelper;

import java.util.List;

import model.consumption.rt.RtDataTypeEnum;

/**
 * One button per energy the meter measures; the dashboard's energy is selected, and a tap chooses
 * another.
 */
public class EnergyChoiceView extends GenericChoiceView {

	public EnergyChoiceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Rebuilds the buttons, from energies (none when null).
	 */
	public void setData(ConsumptionDashboardFragment fragment, List<RtDataTypeEnum> energies) {
		this.fragment = fragment;
		remove();

		if (energies != null) {
			for (RtDataTypeEnum energy : energies) {
				addButton(getContext(), energy);
			}
		}

		RtDataTypeEnum current = fragment.getEnergy();
		for (Button button : choiceButtonList) {
			if (current != null && current.toString().equals(button.getTag())) {
				button.setSelected(true);
			}
		}

		sendMessageToHandler(UPDATE_UI);
	}

	@Override
	public void onClick(View v) {
		setButtonClicked(v);
		fragment.modifyEnergy(EnumHelper.getEnumFromString(RtDataTypeEnum.class, (String) v.getTag()));
	}
}
