/*
 * Settings screen for energy prices. It inflates the currency layout, fills the main and warning
 * labels from string resources, and keeps references to the electricity, gas, water and undefined
 * ConsumptionEnergyLayout containers. The view it returns is the one DimensionHelper builds around
 * the inflated layout.
 */
package com.telletor.itydom.tabs.home.consumption.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritix.helpers.DimensionHelper;
import com.belritix.smartlib.R;

import java.text.DecimalFormat;

import model.consumption.rt.RtDataTypeEnum;

public class ConsumptionCurrencyFragment extends Fragment {
	private ConsumptionEnergyLayout electricityContainer;
	private ConsumptionEnergyLayout gasContainer;
	private ConsumptionEnergyLayout waterContainer;
	private ConsumptionEnergyLayout undefinedContainer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View rootView = inflater.inflate(R.layout.consumption_currency_layout, container, false);
	   
	    TextView mainTextView = (TextView) rootView.findViewById(R.id.consumption_main_label);
	    TextView warningTextView = (TextView) rootView.findViewById(R.id.consumption_warning_label);
	    mainTextView.setText(getResources().getString(R.string.consumption_currency_main_text));
	    warningTextView.setText(getResources().getString(R.string.consumption_currency_warning_text));
	    
	    // Each container starts hidden, as ConsumptionEnergyLayout.initView leaves it, until
	    // initWithArgs is called on it.
	    this.electricityContainer = (ConsumptionEnergyLayout) rootView.findViewById(R.id.consumption_electricity_container);
	    this.gasContainer = (ConsumptionEnergyLayout) rootView.findViewById(R.id.consumption_gas_container);
	    this.waterContainer = (ConsumptionEnergyLayout) rootView.findViewById(R.id.consumption_water_container);
	    this.undefinedContainer = (ConsumptionEnergyLayout) rootView.findViewById(R.id.consumption_undefined_container);

	    return DimensionHelper.getSettingsDisplayLayout(rootView, getActivity());
	}

	private View.OnClickListener getOnConfirmButtonClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		};
	}

	/**
	 * Splits a cost into an integer string and a four-digit fractional string. With the cost 0.1f,
	 * intPart is 0, the fraction formats as "0.1000", and substring(2) drops the leading zero and
	 * the separator, giving {"0", "1000"}.
	 */
	public String[] getCostLabel(RtDataTypeEnum energyType){
		DecimalFormat formatter = new DecimalFormat("0.0000");
		float cost = 0.1f;
		
		// intValue truncates toward zero, so the subtraction below leaves only the fractional
		// part, which the pattern formats to exactly four digits.
		int intPart = Float.valueOf(cost).intValue();
		return new String[]{Integer.valueOf(intPart).toString(), formatter.format(cost - intPart).length() > 2 ? formatter.format(cost - intPart).substring(2) : ""};
	}
	
	public void setCostForEnergy(RtDataTypeEnum energyType, float cost){
	}
}
