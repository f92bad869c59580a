package com.telletor.itydom.tabs.home.consumption.charts;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Labels of the bars of the consumption charts whose periods end today: the week chart has one bar
 * per day of the 7 days ending today, the total chart one per year up to the current one.
 */
public class ConsumptionLabelManager {

	private static ConsumptionLabelManager instance;

	public static synchronized ConsumptionLabelManager getInstance() {
		if (instance == null) {
			instance = new ConsumptionLabelManager();
		}
		return instance;
	}

	/**
	 * The day names of the 7 days ending today, the oldest first, in the default locale: short
	 * ("Mon") or full ("Monday").
	 */
	public String[] getWeekLabel(boolean isShort) {
		DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
		// Indexed by Calendar.DAY_OF_WEEK, 1 (Sunday) to 7
		String[] names = isShort ? symbols.getShortWeekdays() : symbols.getWeekdays();

		String[] labels = new String[7];
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -6);
		for (int i = 0; i < labels.length; i++) {
			labels[i] = names[day.get(Calendar.DAY_OF_WEEK)];
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return labels;
	}

	/**
	 * The years of the numberOfYears bars of the total chart, the oldest first and the current year
	 * last: 3 in 2025 gives "2023", "2024", "2025".
	 */
	public String[] getTotalLabel(int numberOfYears) {
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		String[] labels = new String[Math.max(numberOfYears, 0)];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = Integer.toString(currentYear - labels.length + 1 + i);
		}
		return labels;
	}
}
