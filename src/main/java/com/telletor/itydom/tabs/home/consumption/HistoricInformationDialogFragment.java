/*
 * Shows a small popup with a time label and a formatted value for one chart point. The static
 * getHistoricInformation methods build the two strings from a chart period, the energy and its
 * unit. A caller is expected to put them under the "values" argument, which onCreateView reads as
 * index 0 for the time and index 1 for the value. ConsumptionValueManager formats the value; the
 * time label depends on the period and stays null for periods that no branch handles.
 */
package com.telletor.itydom.tabs.home.consumption;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.androidplot.xy.XYSeries;
import com.telletor.itydom.tabs.home.consumption.charts.ConsumptionLabelManager;
import com.telletor.itydom.tabs.home.consumption.data.ConsumptionValueManager;
import com.belritix.smartlib.R;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import model.consumption.rt.ChartTypeLabelEnum;
import model.consumption.rt.RtDataTypeEnum;

public class HistoricInformationDialogFragment extends DialogFragment
{
	private TextView timeTextView;
	private TextView valueTextView;
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.historic_information_dialog_layout, container, false);

		timeTextView =(TextView) rootView.findViewById(R.id.consumption_information_time_label);
		valueTextView =(TextView) rootView.findViewById(R.id.consumption_information_value_label);

		// Expects an array of at least two entries, as built by getHistoricInformation.
		String[] values = getArguments().getStringArray("values");

		timeTextView.setText(values[0]);
		valueTextView.setText(values[1]);
		
	    // Removes the title bar, makes the dialog background transparent and turns off the dimming
	    // behind it.
	    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		this.setCancelable(true);
		
		return rootView;
	}

	/**
	 * Only the hourly periods get a time label, so x = 14.7 gives "14:00"; for other periods
	 * values[0] stays null.
	 */
	public static String[] getHistoricInformation(RtDataTypeEnum energy, ChartTypeLabelEnum chartPeriod, String energyUnit, Number x, Number y)
	{
		String[] values = new String[2];
		
		if(chartPeriod.equals(ChartTypeLabelEnum.YESTERDAY) || chartPeriod.equals(ChartTypeLabelEnum.TODAY))
			values[0] = Integer.toString(x.intValue()) + ":00";
		
		ConsumptionValueManager consumptionManager = new ConsumptionValueManager(energyUnit, energy);
		values[1] = consumptionManager.getCounterText(y.floatValue());
		
		return values;
	}

	@SuppressLint("SimpleDateFormat")
	public static String[] getHistoricInformation(RtDataTypeEnum energy, ChartTypeLabelEnum chartPeriod, String energyUnit, Pair<Integer, XYSeries> bar, int numberOfYears)
	{
		String[] values = new String[2];
		
		if(chartPeriod.equals(ChartTypeLabelEnum.YESTERDAY) || chartPeriod.equals(ChartTypeLabelEnum.TODAY))
		{
			int hour = bar.first.intValue();
			
			// Hours of 24 and above wrap once, so 25 becomes "1:00".
			if(hour >= 24)
				hour -= 24;
			
			values[0] = Integer.toString(hour) + ":00";
		}
		else if(chartPeriod.equals(ChartTypeLabelEnum.WEEK))
		{
			ConsumptionLabelManager consumptionManager = ConsumptionLabelManager.getInstance();
			String[] weekLabels = consumptionManager.getWeekLabel(false);
			// Indexes the week labels from ConsumptionLabelManager, then uppercases the first
			// letter.
			String weekDay = weekLabels[bar.first.intValue()]; 

			if(weekDay.length() > 1)
			{
				Character c = weekDay.charAt(0);
				c = Character.toUpperCase(c);
				weekDay = c + weekDay.substring(1);
			}
			
			values[0] = weekDay;
		}
		else if(chartPeriod.equals(ChartTypeLabelEnum.MONTH))
		{
			String monthValue = null;

			// The index is zero based, so index 4 means day 5 of the current month. It is labelled
			// with that day's full weekday name in the default locale plus the day number; a
			// Friday gives "Friday 5". Calendar is lenient by default, so a day past the month's
			// end rolls into the next month.
			int dayOfMoth = bar.first.intValue();
			dayOfMoth++;

			Calendar c = new GregorianCalendar();
			c.setTime(new Date());
			c.set(Calendar.DAY_OF_MONTH, dayOfMoth);
			DateFormat destDf = new SimpleDateFormat("EEEE");
			String weekDay = destDf.format(c.getTime()); 

			// Uppercases only the first letter; the rest keeps the locale's casing.
			if(weekDay.length() > 1)
			{
				Character cr = weekDay.charAt(0);
				cr = Character.toUpperCase(cr);
				monthValue = cr + weekDay.substring(1);
			}
			
			monthValue += " " + Integer.toString(dayOfMoth);
			values[0] = monthValue;
		}
		else if(chartPeriod.equals(ChartTypeLabelEnum.YEAR))
		{
			DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
			// getMonths is zero based starting at January, so index 0 gives January.
			String[] monthLabels = dfs.getMonths();
			String monthName = monthLabels[bar.first.intValue()];

			if(monthName.length() > 1)
			{
				Character cr = monthName.charAt(0);
				cr = Character.toUpperCase(cr);
				monthName = cr + monthName.substring(1);
			}
			
			values[0] = monthName;
		}
		else if(chartPeriod.equals(ChartTypeLabelEnum.TOTAL))
		{
			ConsumptionLabelManager consumptionManager = ConsumptionLabelManager.getInstance();
			// Labels come from getTotalLabel for the given number of years and are indexed by the
			// bar.
			String[] totalLabels = consumptionManager.getTotalLabel(numberOfYears);
			values[0] = totalLabels[bar.first.intValue()];
		}

		// Takes the y value of the same bar and formats it with the energy's unit.
		float value = bar.second.getY(bar.first.intValue()).floatValue();
		
		ConsumptionValueManager consumptionManager = new ConsumptionValueManager(energyUnit, energy);
		values[1] = consumptionManager.getCounterText(value);
		
		return values;
	}

	@Override public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
	}
}
