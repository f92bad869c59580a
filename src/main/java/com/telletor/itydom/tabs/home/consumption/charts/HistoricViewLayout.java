package com.telletor.itydom.tabs.home.consumption.charts;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.androidplot.Plot;
import com.androidplot.ui.Insets;
import com.androidplot.ui.SeriesRenderer;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.StepMode;
import com.androidplot.xy.StepModelFit;
import com.androidplot.xy.XYGraphWidget;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.belritix.helpers.DimensionHelper;
import com.belritix.smartlib.R;
import com.belritix.smartlib.helpers.Global;
import com.telletor.itydom.tabs.home.consumption.ConsumptionDashboardFragment;
import com.telletor.itydom.tabs.home.consumption.HistoricInformationDialogFragment;

import data.consumption.rt.RtData;
import data.consumption.rt.RtDataLoader;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import model.consumption.rt.ChartTypeLabelEnum;
import model.consumption.rt.RtDataTypeEnum;
import model.state.ValueDescriptor;

/**
 * Bar chart of the period's consumption: one bar per hour (today, yesterday), per day of the 7
 * days ending today (week), per day of the month, per month of the year or per year (total). A tap
 * on a bar shows its time and value; for the year and the total it also chooses the period of the
 * distribution pie, whose bar is then highlighted.
 */
public class HistoricViewLayout extends GenericChart {

	private final XYPlot plot;
	private final BarFormatter barFormatter;
	private final BarFormatter selectedFormatter;
	private SimpleXYSeries series;
	private String[] domainLabels = new String[0];
	/**
	 * The highlighted bar, as periods back from the current one (the dashboard's bar index); -1
	 * for none.
	 */
	private int currentIndex = -1;

	public HistoricViewLayout(Context context, ConsumptionDashboardFragment fragment, RtDataTypeEnum energy, ChartTypeLabelEnum date) {
		super(context, fragment, energy, date);

		plot = new XYPlot(context, "", Plot.RenderMode.USE_MAIN_THREAD);
		// After the plot, which sets up the pixel sizes the formatters use
		barFormatter = new HistoricFormatter(ContextCompat.getColor(context, R.color.meterNormal));
		selectedFormatter = new HistoricFormatter(ContextCompat.getColor(context, R.color.meterSelected));
		plot.getLegend().setVisible(false);
		plot.setRangeLowerBoundary(0, BoundaryMode.FIXED);
		plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.BOTTOM).setFormat(new DomainFormat());
		// The periods' names under the bars (whose centres the domain lines pass through) and a value
		// scale in round steps at their left, in room the grid leaves them
		float dp = DimensionHelper.convertOneDpToPixel(1, context);
		plot.getGraph().setLineLabelEdges(XYGraphWidget.Edge.LEFT, XYGraphWidget.Edge.BOTTOM);
		plot.getGraph().setGridInsets(new Insets(16 * dp, 20 * dp, 50 * dp, 0));
		plot.getGraph().setLineLabelInsets(new Insets(0, 4 * dp, 25 * dp, 0));
		plot.setUserDomainOrigin(0);
		plot.setRangeStepModel(new StepModelFit(plot.getBounds().getyRegion(), new double[] {0.01, 0.02, 0.05, 0.1, 0.2, 0.5, 1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000}, 5));
		plot.getGraph().getLineLabelStyle(XYGraphWidget.Edge.LEFT).setFormat(new DecimalFormat("0.##"));

		final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (series != null && plot.containsPoint(e.getX(), e.getY())) {
					onBarTapped(Math.round(plot.screenToSeriesX(e.getX()).floatValue()));
				}
				return true;
			}
		});
		plot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});

		addView(plot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		onDataUpdated();
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
		draw();
	}

	@Override
	public void reset() {
		series = null;
		draw();
	}

	@Override
	public void onDataUpdated() {
		String deviceKey = RtData.getInstance().getDeviceKey();
		List<ValueDescriptor> values = null;
		if (deviceKey != null && energy != null && date != null) {
			values = RtDataLoader.getInstance().getHistogramValue(deviceKey, date.getChartType(), date, energy, null);
		}
		if (values == null) {
			reset();
			return;
		}

		// x is the bar's position, which the information dialog reads back from the series
		List<Number> xVals = new ArrayList<>();
		List<Number> yVals = new ArrayList<>();
		for (int i = 0; i < values.size(); i++) {
			xVals.add(i);
			yVals.add(Global.getFloatValue(values.get(i).getValue()));
		}
		series = new SimpleXYSeries(xVals, yVals, "");
		domainLabels = getDomainLabels(values.size());
		draw();
	}

	private String[] getDomainLabels(int count) {
		String[] labels;
		switch (date) {
			case WEEK:
				labels = ConsumptionLabelManager.getInstance().getWeekLabel(true);
				break;
			case YEAR:
				labels = new DateFormatSymbols().getShortMonths();
				break;
			case TOTAL:
				labels = ConsumptionLabelManager.getInstance().getTotalLabel(count);
				break;
			case MONTH:
				labels = new String[count];
				for (int i = 0; i < count; i++) {
					labels[i] = Integer.toString(i + 1);
				}
				break;
			default:
				labels = new String[count];
				for (int i = 0; i < count; i++) {
					labels[i] = i + "h";
				}
				break;
		}
		return labels;
	}

	private void draw() {
		plot.clear();
		if (series != null && series.size() > 0) {
			int count = series.size();
			plot.addSeries(series, barFormatter);
			plot.getRenderer(HistoricRenderer.class).setBarGroupWidth(BarRenderer.BarGroupWidthMode.FIXED_GAP,
					DimensionHelper.convertOneDpToPixel(count > 12 ? 2 : 6, getContext()));
			// Half a bar of margin on each side
			plot.setDomainBoundaries(-0.5, count - 0.5, BoundaryMode.FIXED);
			// Every bar named up to a week's, else about six, so that the names lie apart
			plot.setDomainStep(StepMode.INCREMENT_BY_VAL, count > 7 ? Math.ceil(count / 6.0) : 1);
		}
		plot.redraw();
	}

	/**
	 * Periods back from the current one of bar i: months for the year (whose bars are January to
	 * December), years for the total (whose last bar is the current year); -1 otherwise.
	 */
	private int getPeriodsAgo(int i) {
		if (date == ChartTypeLabelEnum.YEAR) {
			return Calendar.getInstance().get(Calendar.MONTH) - i;
		} else if (date == ChartTypeLabelEnum.TOTAL) {
			return series.size() - 1 - i;
		}
		return -1;
	}

	private void onBarTapped(int i) {
		if (i < 0 || i >= series.size() || fragment.getActivity() == null) {
			return;
		}

		HistoricInformationDialogFragment dialog = new HistoricInformationDialogFragment();
		Bundle args = new Bundle();
		args.putStringArray("values", HistoricInformationDialogFragment.getHistoricInformation(energy, date, energy.getUnit(),
				new Pair<Integer, XYSeries>(i, series), series.size()));
		dialog.setArguments(args);
		dialog.show(fragment.getActivity().getSupportFragmentManager(), null);

		int periodsAgo = getPeriodsAgo(i);
		if (periodsAgo >= 0 && fragment.getDateChoiceView().isDistributionAvailable()) {
			fragment.setBarIndex(periodsAgo);
			fragment.setDistributionIndex(periodsAgo);
		}
	}

	/**
	 * The period's label under each whole x.
	 */
	private class DomainFormat extends Format {
		@Override
		public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
			double x = ((Number) obj).doubleValue();
			int i = (int) Math.round(x);
			if (Math.abs(x - i) < 0.01 && i >= 0 && i < domainLabels.length) {
				toAppendTo.append(domainLabels[i]);
			}
			return toAppendTo;
		}

		@Override
		public Object parseObject(String source, ParsePosition pos) {
			return null;
		}
	}

	/**
	 * Bars drawn by a HistoricRenderer.
	 */
	private class HistoricFormatter extends BarFormatter {
		HistoricFormatter(int color) {
			super(color, Color.TRANSPARENT);
		}

		@Override
		public Class<? extends SeriesRenderer> getRendererClass() {
			return HistoricRenderer.class;
		}

		@Override
		public SeriesRenderer doGetRendererInstance(XYPlot plot) {
			return new HistoricRenderer(plot);
		}
	}

	/**
	 * Draws the highlighted bar in the selected colour.
	 */
	private class HistoricRenderer extends BarRenderer<BarFormatter> {
		HistoricRenderer(XYPlot plot) {
			super(plot);
		}

		@Override
		public BarFormatter getFormatter(int index, XYSeries s) {
			if (currentIndex >= 0 && getPeriodsAgo(index) == currentIndex) {
				return selectedFormatter;
			}
			return barFormatter;
		}
	}
}
