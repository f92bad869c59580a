/*
 * Rebuilds the pie from scratch on each data update, from the dashboard's period (energy, date)
 * and a period offset. The offset comes from the fragment's bar index on construction and on
 * energy or period changes, or from setCurrentIndex. setCurrentIndex also requests the day's
 * values from RtDataLoader when they are missing. onDataUpdated fills three parallel lists
 * (categories, values, segments) alongside the pie's segments. The tap handler relies on those
 * lists sharing one index to turn the touched segment into a category and amount for a dialog.
 */
package com.telletor.itydom.tabs.home.consumption.charts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.androidplot.Plot;
import com.androidplot.pie.PieChart;
import com.androidplot.pie.PieRenderer;
import com.androidplot.pie.Segment;
import com.androidplot.pie.SegmentFormatter;
import com.belritix.helpers.DimensionHelper;
import com.belritix.smartlib.helpers.Global;
import com.telletor.itydom.tabs.home.consumption.ConsumptionDashboardFragment;
import com.telletor.itydom.tabs.home.consumption.SegmentInformationPieDialogFragment;
import com.telletor.itydom.tabs.home.consumption.TotalInformationPieDialogFragment;

import data.consumption.rt.RtData;
import data.consumption.rt.RtDataLoader;

import helpers.EnumHelper;
import helpers.StringHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import model.consumption.rt.CategoryValueTypeEnum;
import model.consumption.rt.ChartTypeLabelEnum;
import model.consumption.rt.LdDateDescriptor;
import model.consumption.rt.RtDataTypeEnum;
import model.core.MonthEnum;
import model.state.ValueDescriptor;

/**
 * Pie of the consumption split by category, for the year and total periods, on the day the
 * dashboard's bar index chooses (counted back from today in months for the year, in years for the
 * total). A tap on a slice shows its share; a tap in the hole or beside the pie shows every category
 * and the total.
 */
public class DistributionViewLayout extends GenericChart {

	/**
	 * Two colours per category, in the order of CategoryValueTypeEnum: the top and the bottom of
	 * its gradient.
	 */
	private static final int[][] COLORS = {
			{0xFFF5A623, 0xFFD0850F},
			{0xFF4A90E2, 0xFF2C6CB8}};

	private final PieChart pie;
	/**
	 * The slices drawn and their categories, in the same order.
	 */
	private final List<CategoryValueTypeEnum> categories = new ArrayList<>();
	/**
	 * Amounts of the drawn slices, by the same index as categories; they feed the dialog's value
	 * and total.
	 */
	private final List<Float> values = new ArrayList<>();
	/**
	 * Kept so that indexOf on the segment the renderer finds under a tap gives the index into
	 * categories and values.
	 */
	private final List<Segment> segments = new ArrayList<>();
	/**
	 * Periods back from today; getDay turns it into months or years.
	 */
	private int currentIndex;

	public DistributionViewLayout(Context context, ConsumptionDashboardFragment fragment, RtDataTypeEnum energy, ChartTypeLabelEnum date) {
		super(context, fragment, energy, date);
		// Set before onDataUpdated at the end of the constructor, because getDay reads it.
		currentIndex = fragment.getBarIndex();

		pie = new PieChart(context, "", Plot.RenderMode.USE_MAIN_THREAD);
		pie.getLegend().setVisible(false);

		final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Accepting the down event makes onTouch return true, so the view keeps receiving
				// the gesture and onSingleTapUp can fire.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onPieTapped(e.getX(), e.getY());
				return true;
			}
		});
		pie.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});

		addView(pie, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		onDataUpdated();
	}

	/**
	 * The two gradient colours of a category (grey for none).
	 */
	public static int[] getColors(CategoryValueTypeEnum category) {
		if (category == null) {
			return new int[]{Color.LTGRAY, Color.GRAY};
		}
		// The modulo wraps categories past the table: with two pairs, ordinal 2 gets the first
		// pair and ordinal 3 the second.
		return COLORS[category.ordinal() % COLORS.length];
	}

	/**
	 * Shows the pie of the period index periods back, loading it when it is not yet loaded.
	 */
	public void setCurrentIndex(int index) {
		currentIndex = index;
		LdDateDescriptor day = getDay();
		// onDataUpdated below then draws whatever getPieChartValue returns for that day, and
		// leaves the pie empty if nothing is there yet.
		if (day != null && !RtDataLoader.getInstance().isPieChartValueLoaded(RtData.getInstance().getDeviceKey(), date.getChartType(), date, energy, day)) {
			RtDataLoader.getInstance().loadPieChartValue(RtData.getInstance().getDeviceKey(), date.getChartType(), date, energy, day);
		}
		onDataUpdated();
	}

	@Override
	public void modifyEnergy(RtDataTypeEnum energy) {
		// Taken before super, whose onDataUpdated builds the day from it.
		currentIndex = fragment.getBarIndex();
		super.modifyEnergy(energy);
	}

	@Override
	public void modifyDate(ChartTypeLabelEnum date) {
		currentIndex = fragment.getBarIndex();
		super.modifyDate(date);
	}

	@Override
	public void reset() {
		// The lists are cleared with the pie, so tap indices never point at slices that are no
		// longer drawn.
		categories.clear();
		values.clear();
		segments.clear();
		pie.clear();
		pie.redraw();
	}

	@Override
	public void onDataUpdated() {
		// Clearing first means a missing day or unloaded value leaves an empty pie rather than the
		// previous one.
		reset();

		LdDateDescriptor day = getDay();
		List<ValueDescriptor> loaded = day == null ? null
				: RtDataLoader.getInstance().getPieChartValue(RtData.getInstance().getDeviceKey(), date.getChartType(), date, energy, day);
		if (loaded == null) {
			return;
		}

		for (ValueDescriptor value : loaded) {
			CategoryValueTypeEnum category = EnumHelper.getEnumFromString(CategoryValueTypeEnum.class, value.getLabel());
			float amount = Global.getFloatValue(value.getValue());
			// Unknown labels and zero or negative amounts get no slice, so the three lists hold
			// only drawn slices.
			if (category == null || amount <= 0) {
				continue;
			}

			// getIdentifier gives 0 when no resource has the derived name, and the slice is then
			// left without a label.
			int resId = getResources().getIdentifier(StringHelper.clsidToResName(category.getLabelClsid()), "string", getContext().getPackageName());
			Segment segment = new Segment(resId > 0 ? getResources().getString(resId) : "", amount);
			SegmentFormatter formatter = new SegmentFormatter(getColors(category)[0], Color.WHITE);
			formatter.getLabelPaint().setTextSize(DimensionHelper.convertOneDpToPixel(14, getContext()));
			pie.addSegment(segment, formatter);

			categories.add(category);
			values.add(amount);
			segments.add(segment);
		}

		if (!segments.isEmpty()) {
			// Hole of 30% of the pie, set only when there is something to draw.
			pie.getRenderer(PieRenderer.class).setDonutSize(0.3f, PieRenderer.DonutMode.PERCENT);
		}
		pie.redraw();
	}

	/**
	 * The day the dashboard asks the pie for (today less currentIndex months for the year, years
	 * for the total), or null when the chart has no pie.
	 */
	private LdDateDescriptor getDay() {
		if (RtData.getInstance().getDeviceKey() == null || energy == null
				|| (date != ChartTypeLabelEnum.YEAR && date != ChartTypeLabelEnum.TOTAL)) {
			return null;
		}

		Calendar calendar = Calendar.getInstance();
		// Calendar.add rolls over boundaries: index 3 on 10 February of a YEAR chart gives 10
		// November of the year before; for TOTAL, index 2 gives the same day two years back.
		calendar.add(date == ChartTypeLabelEnum.TOTAL ? Calendar.YEAR : Calendar.MONTH, -currentIndex);

		LdDateDescriptor day = new LdDateDescriptor();
		day.setYear(calendar.get(Calendar.YEAR));
		day.setMonth(MonthEnum.getMonth(calendar.get(Calendar.MONTH)));
		day.setDayInMonth(calendar.get(Calendar.DAY_OF_MONTH));
		return day;
	}

	private void onPieTapped(float x, float y) {
		if (segments.isEmpty() || fragment.getActivity() == null) {
			return;
		}

		// Sum of the drawn slices only; skipped categories are not in values.
		float total = 0;
		for (Float value : values) {
			total += value;
		}

		Bundle args = new Bundle();
		args.putString("unity", energy.getUnit());
		args.putString("energy", energy.toString());

		DialogFragment dialog;
		// indexOf gives -1 when the point is in the hole or off the pie, which selects the
		// all-categories dialog.
		int i = segments.indexOf(pie.getRenderer(PieRenderer.class).getContainingSegment(new PointF(x, y)));
		if (i >= 0) {
			args.putString("title", categories.get(i).toString());
			// Amounts go out as thousandths, truncated by the cast: 1.2345 becomes 1234.
			args.putInt("value", (int) (values.get(i) * 1000));
			args.putInt("total", (int) (total * 1000));
			dialog = new SegmentInformationPieDialogFragment();
		} else {
			String[] titles = new String[segments.size()];
			int[] amounts = new int[segments.size()];
			// Two entries per category: the gradient top at 2j and its bottom at 2j+1.
			int[] colors = new int[segments.size() * 2];
			for (int j = 0; j < titles.length; j++) {
				titles[j] = categories.get(j).toString();
				amounts[j] = (int) (values.get(j) * 1000);
				colors[2 * j] = getColors(categories.get(j))[0];
				colors[2 * j + 1] = getColors(categories.get(j))[1];
			}
			args.putStringArray("titles", titles);
			args.putIntArray("values", amounts);
			args.putIntArray("colors", colors);
			dialog = new TotalInformationPieDialogFragment();
		}
		dialog.setArguments(args);
		dialog.show(fragment.getActivity().getSupportFragmentManager(), null);
	}
}
