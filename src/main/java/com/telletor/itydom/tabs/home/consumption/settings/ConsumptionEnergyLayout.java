/*
 * A reusable row for editing one energy's price. It inflates its child layout into itself and
 * shows a name, a unit and the default locale's currency symbol. The price is held in two edit
 * fields, one for the integer part and one for the decimal part. The row starts hidden and becomes
 * visible when initWithArgs runs.
 */
package com.telletor.itydom.tabs.home.consumption.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.smartlib.R;

import java.util.Currency;
import java.util.Locale;

public class ConsumptionEnergyLayout extends LinearLayout{
	
	private TextView nameTextView;
	private TextView unitTextView;
	private TextView symbolTextView;
	private EditText costTextArea;
	private EditText decimalCostTextArea;
	/**
	 * Tracks the last value passed to setVisibility: true only for VISIBLE, and false for both
	 * GONE and INVISIBLE.
	 */
	private boolean isVisible;
	
	public ConsumptionEnergyLayout(Context context) {
		super(context);
		initView(context);
	}
	
	public ConsumptionEnergyLayout(Context context, AttributeSet set) {
		super(context, set);
		initView(context);
	}
	
	private void initView(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.consumption_energy_container, this);
		this.nameTextView = (TextView) findViewById(R.id.consumption_energy_name);
		this.unitTextView = (TextView) findViewById(R.id.consumption_energy_unit);
		this.costTextArea = (EditText) findViewById(R.id.consumption_energy_text_area);
		this.decimalCostTextArea = (EditText) findViewById(R.id.consumption_energy_decimal_text_area);
		this.symbolTextView =  (TextView) findViewById(R.id.consumption_money_symbol);
		
		this.isVisible = true;
		// This call goes through the override below, so the flag set just above ends up false and
		// the view starts hidden.
		this.setVisibility(View.GONE);
	}
	
	public void initWithArgs(String name, String unit, String costArg, String decimalArg){
		setName(name);
		setUnitMeter(unit);
		setCosts(costArg, decimalArg);
		// Currency.getInstance throws if the default locale has no supported country.
		setSymbol(Currency.getInstance(Locale.getDefault()).getSymbol());
		setVisibility(View.VISIBLE);
	}
	
	private void setName(String name){
		this.nameTextView.setText(name);
	}
	
	private void setUnitMeter(String unit){
		this.unitTextView.setText(unit);
	}
	
	private void setCosts(String costArg, String decimalArg){
		this.costTextArea.setText(costArg);
		this.decimalCostTextArea.setText(decimalArg);
	}
	
	public Float getCosts(){
		String integerPart = this.costTextArea.getText().toString();
		String decimalPart = this.decimalCostTextArea.getText().toString();
		try{
			// Joins the two fields with a dot, so "0" and "1000" give 0.1. "12" and "" give "12.",
			// which parses as 12.0, while two empty fields give ".", which fails to parse.
			return Float.valueOf(integerPart + "." + decimalPart);
		}catch(NumberFormatException e){
			Log.v("TYDOM2000-ConsumptionEnergyLayout", e.getMessage());
		}
		return 0f;
		
	}
	
	private void setSymbol(String symbol){
		this.symbolTextView.setText(symbol);
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if(visibility == VISIBLE){
			this.isVisible = true;
		}else{
			this.isVisible = false;
		}
	}
	
	public boolean isVisible(){
		return isVisible;
	}
}
