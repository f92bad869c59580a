/*
 * Drives the meter's consumption dashboard inside a Robolectric app whose network calls reach the
 * box server held by DetailScreensAtBox. Each result on screen is checked against the JSON that
 * the same server returns when box asks it directly in the app's session. Every test first opens
 * the meter's screen and waits for the dashboard fragment and its charts. It then acts through
 * button clicks and screen touches, and reads the results from three places: each chart's
 * registered series, the texts recorded while a chart is drawn onto a bitmap canvas, and whichever
 * dialog is showing. The first test covers the gas history, the pie, the tap dialogs, the
 * instantaneous flow and a confirmed counter reset; the second checks where bar labels fall with
 * native graphics; the third checks the large-landscape pane.
 */
package com.telletor.itydom.tabs.home.consumption;

import static com.belritix.smartlib.business.ui.DetailScreens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.util.Pair;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.androidplot.Plot;
import com.androidplot.Series;
import com.androidplot.pie.PieChart;
import com.androidplot.pie.PieRenderer;
import com.androidplot.pie.Segment;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.business.ui.DetailScreens;
import com.belritix.smartlib.business.ui.DetailScreensAtBox;
import com.belritix.smartlib.business.ui.consumption.RTDetailView;
import com.belritix.smartlib.business.ui.consumption.RTDetailsFragment;
import com.belritix.smartlib.helpers.NetworkManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import data.Session;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormatSymbols;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import model.consumption.rt.RtDataTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The consumption dashboard from the energy manager's edit button, against the box stand-in, which keeps the meter's history and counter. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ConsumptionDashboardTest extends DetailScreensAtBox {

    /**
     * Key of the meter whose screen every test opens and whose values box requests.
     */
    private static final String METER = "DEVC_00000000000000000000000000000000090";

    /** A JSON call of the meter, asked of the box directly in the app's session. */
    private static JsonObject box(String op, String query) throws Exception {
        // The session key is read at call time from the app's Session, so the request runs in
        // whatever session the app holds at that moment. The meter's key is always appended, and
        // query adds the operation's own parameters.
        String url = "https://127.0.0.1:" + box.httpsPort() + "/DomoBox/rest/Mobile/" + op + "?session_key="
                + Session.getInstance().getSessionKey() + "&device_key=" + METER + query;
        // Goes through the app's own NetworkManager.HttpsGetInputStream; try-with-resources closes
        // the reader and its stream once the JSON is parsed.
        try (InputStreamReader in = new InputStreamReader(NetworkManager.HttpsGetInputStream(url, null, 10000), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    private static String day(LocalDate d) {
        // Builds the date parameter as URL-encoded JSON. The month is written as the Month enum's
        // name, so a day in March gives "MARCH", and dayInMonth is the day number.
        return Uri.encode("{\"year\":" + d.getYear() + ",\"month\":\"" + d.getMonth() + "\",\"dayInMonth\":" + d.getDayOfMonth() + "}");
    }

    private static Button choice(ViewGroup choices, String text) {
        // Matches the label exactly. App.reveal is applied to the match before it is returned, and
        // a missing label fails the test with the label's text.
        for (int i = 0; i < choices.getChildCount(); i++)
            if (((Button) choices.getChildAt(i)).getText().toString().equals(text)) {
                App.reveal(choices.getChildAt(i));
                return (Button) choices.getChildAt(i);
            }
        throw new AssertionError("no choice " + text);
    }

    /** The series a chart draws: the histogram's bars, or the pie's slices. */
    private static List<? extends Series> drawn(ConsumptionDashboardFragment dashboard, int chart) {
        // Each chart container holds its plot as its first child; the plot's registry lists the
        // series it draws.
        return ((Plot<?, ?, ?, ?, ?>) dashboard.lstCharts[chart].getChildAt(0)).getRegistry().getSeriesList();
    }

    /** Draws a chart as the screen would, which places its parts; gives each text drawn, with the box it takes. */
    private static List<Pair<String, RectF>> draw(View chart) {
        List<Pair<String, RectF>> texts = new ArrayList<>();
        // Requires a laid-out chart, because Bitmap.createBitmap throws for a zero width or
        // height. The box is derived from the paint: its width comes from measureText, its left
        // edge moves back by half the width for centred text, and its top and bottom are the
        // ascent (negative) and descent around the baseline y. For example, a 40-pixel-wide
        // centred text at x = 100 spans 80 to 120.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                float width = paint.measureText(text), left = x - width * (paint.getTextAlign() == Paint.Align.CENTER ? 0.5f : 0);
                texts.add(Pair.create(text, new RectF(left, y + paint.ascent(), left + width, y + paint.descent())));
                super.drawText(text, x, y, paint);
            }
        });
        return texts;
    }

    private static <D extends DialogFragment> D shown(FragmentManager fm, Class<D> type) {
        // Takes the first fragment of the type whose dialog is currently showing, so a dismissed
        // dialog of the same type still held by the manager is skipped.
        for (Fragment f : fm.getFragments())
            if (type.isInstance(f) && ((DialogFragment) f).getDialog().isShowing())
                return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The meter's screen, opened from its row's edit button, and its charts' dashboard once loaded. */
    private ConsumptionDashboardFragment dashboard(FragmentManager fm) throws Exception {
        // After the meter's detail screen opens, the dashboard is added under RT_FRAGMENT_TAG and
        // its lstCharts is filled later, so the wait checks both before returning.
        assertTrue(screens.open(METER) instanceof RTDetailsFragment);
        App.until("the dashboard", () -> fm.findFragmentByTag(ConsumptionDashboardFragment.RT_FRAGMENT_TAG) instanceof ConsumptionDashboardFragment
                && ((ConsumptionDashboardFragment) fm.findFragmentByTag(ConsumptionDashboardFragment.RT_FRAGMENT_TAG)).lstCharts != null);
        return (ConsumptionDashboardFragment) fm.findFragmentByTag(ConsumptionDashboardFragment.RT_FRAGMENT_TAG);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void chartsShowTheMetersHistoryAndAConfirmedResetReachesTheBox() throws Exception {
        FragmentManager fm = screens.host.getSupportFragmentManager();
        ConsumptionDashboardFragment dashboard = dashboard(fm);
        View root = dashboard.getView();
        ViewGroup energies = root.findViewById(R.id.consumption_energy_choice_layout);
        ViewGroup dates = root.findViewById(R.id.consumption_date_choice_layout);
        // The meter offers two energies, so the energy row holds exactly two buttons.
        assertEquals(2, energies.getChildCount());

        // Gas, yesterday: the 24 hourly bars the box has
        click(choice(energies, "Gas"));
        click(choice(dates, "Yesterday"));
        // Yesterday's gas is requested with the day chart, and the box answers with one value per
        // hour.
        JsonArray hours = box("GetRtHistogramValues", "&data_type=GAS&chart_type=DAY&chart_label=YESTERDAY&date="
                + day(LocalDate.now().minusDays(1))).getAsJsonArray("value");
        assertEquals(24, hours.size());
        // The chart fills in asynchronously, so the wait checks the energy, a single series of 24
        // bars and the last bar against the box (within 0.001) before the full comparison.
        App.until("yesterday's gas", () -> dashboard.getEnergy() == RtDataTypeEnum.GAS
                && drawn(dashboard, 0).size() == 1 && ((XYSeries) drawn(dashboard, 0).get(0)).size() == 24
                && Math.abs(((XYSeries) drawn(dashboard, 0).get(0)).getY(23).floatValue()
                        - hours.get(23).getAsJsonObject().get("value").getAsFloat()) < 0.001);
        XYSeries bars = (XYSeries) drawn(dashboard, 0).get(0);
        // Bar h must equal the box's value for hour h, so the app must keep the box's order.
        for (int h = 0; h < 24; h++)
            assertEquals(hours.get(h).getAsJsonObject().get("value").getAsFloat(), bars.getY(h).floatValue(), 0.001);

        // The year: its pie splits the gas into peak and off-peak hours as the box does
        click(choice(dates, "Year"));
        // Chart 1 is the pie; it is ready once it holds two segments.
        App.until("the year's pie", () -> drawn(dashboard, 1).size() == 2);
        // The year's pie is requested with today's date and compared with the screen slice by
        // slice, in the box's order.
        JsonArray slices = box("GetRtPieChartValues", "&data_type=GAS&chart_type=YEAR&chart_label=YEAR&date=" + day(LocalDate.now()))
                .getAsJsonArray("value");
        for (int i = 0; i < 2; i++)
            assertEquals(slices.get(i).getAsJsonObject().get("value").getAsFloat(),
                    ((Segment) drawn(dashboard, 1).get(i)).getValue().floatValue(), 0.05);

        // A tap on the current month's bar tells its month; on a slice, its share; in the pie's hole, every category and the total
        App.until("the year's bars", () -> drawn(dashboard, 0).size() == 1 && ((XYSeries) drawn(dashboard, 0).get(0)).size() == 12);
        XYPlot plot = (XYPlot) dashboard.lstCharts[0].getChildAt(0);
        // Drawn first, so the screen positions used for the tap are those of a drawn plot.
        draw(plot);
        // The current month's bar is at index month − 1, because month values run from 1 to 12, so
        // May is index 4. The tap goes to that bar's x at the grid's vertical middle.
        DetailScreens.touch(plot, plot.seriesToScreenX(LocalDate.now().getMonthValue() - 1), plot.getGraph().getGridRect().centerY());
        HistoricInformationDialogFragment bar = shown(fm, HistoricInformationDialogFragment.class);
        // The dialog gives the full month name from the default locale, at the same index as the
        // bar.
        assertEquals(new DateFormatSymbols().getMonths()[LocalDate.now().getMonthValue() - 1], text(bar.getView(), R.id.consumption_information_time_label));
        bar.dismiss();

        ((LockableLoopViewPager) root.findViewById(R.id.pager)).setCurrentItem(1, false);
        PieChart pie = (PieChart) dashboard.lstCharts[1].getChildAt(0);
        draw(pie);
        // The pie's centre is the centre of the widget's padded area.
        RectF area = pie.getPie().getWidgetDimensions().paddedRect;
        PieRenderer renderer = pie.getRenderer(PieRenderer.class);
        Segment peak = (Segment) drawn(dashboard, 1).get(0);
        // Points are probed at 80% of the renderer's radius. peakShare is the first segment's
        // fraction of both segments, so values of 30 and 70 give 0.3.
        float radius = renderer.getRadius(area) * 0.8f, peakShare = peak.getValue().floatValue()
                / (peak.getValue().floatValue() + ((Segment) drawn(dashboard, 1).get(1)).getValue().floatValue());
        // Walks the circle in 10-degree steps and taps the first point that falls on the peak
        // segment; if no point does, no tap happens and shown fails.
        for (int deg = 0; deg < 360; deg += 10) {
            PointF p = new PointF(area.centerX() + radius * (float) Math.cos(Math.toRadians(deg)), area.centerY() + radius * (float) Math.sin(Math.toRadians(deg)));
            if (renderer.getContainingSegment(p) == peak) {
                DetailScreens.touch(pie, p.x, p.y);
                break;
            }
        }
        SegmentInformationPieDialogFragment slice = shown(fm, SegmentInformationPieDialogFragment.class);
        assertEquals("Peak hours", text(slice.getView(), R.id.segment_infopie_title));
        // The share is truncated to a whole percent, so a share of 0.678 shows "67 %", not 68.
        assertEquals((int) (peakShare * 100) + " %", text(slice.getView(), R.id.segment_infopie_pourcentage));
        slice.dismiss();
        // A tap at the centre, inside the pie's hole, opens the total dialog rather than a
        // slice's.
        DetailScreens.touch(pie, area.centerX(), area.centerY());
        TotalInformationPieDialogFragment total = shown(fm, TotalInformationPieDialogFragment.class);
        // All texts on screen, joined by " | ", must list both categories with their cubic-metre
        // amounts and then end with the total.
        assertTrue(App.texts(screens.host).matches(".*Peak hours \\| [0-9.,]+ m³ \\| Off-peak hours \\| [0-9.,]+ m³ \\| [0-9.,]+ m³ \\|"));
        total.dismiss();

        // The instantaneous view shows the meter's real-time gas flow
        click(root.findViewById(R.id.instantaneousButton));
        // The instantaneous view is shown under the tag fragment_help. The wait lasts until it
        // shows 0.4 m³/h, and the pop then brings the dashboard back.
        App.until("the gas flow", () -> fm.findFragmentByTag("fragment_help") instanceof InstantaneousFragment
                && text(fm.findFragmentByTag("fragment_help").getView(), R.id.instantaneous_value_label).equals("0.4 m³/h"));
        fm.popBackStackImmediate();

        // The counter, reset after the confirmation, starts again from zero at the box and on screen
        Button counter = root.findViewById(R.id.counterButton);
        // The wait takes the enabled button as the sign that the totals have loaded.
        App.until("the counter's totals", counter::isEnabled);
        // Before the reset, the box's total since the last reset is over 1000, so the later check
        // for a value below 1 shows that a reset really happened.
        assertTrue(box("GetRtTotalValue", "&data_type=GAS").getAsJsonObject("total").get("value_reset").getAsDouble() > 1000);
        click(counter);
        // The counter screen uses the same fragment_help tag as the instantaneous view.
        CounterFragment counterScreen = (CounterFragment) fm.findFragmentByTag("fragment_help");
        // The wait ends once the date label no longer shows the "-" it holds before the data
        // arrives.
        App.until("the counter", () -> counterScreen.isResumed() && !text(counterScreen.getView(), R.id.counter_date_label).equals("-"));
        click(counterScreen.getView().findViewById(R.id.counter_button_initialize));
        // The initialise button only opens a confirmation dialog; nothing reaches the box until
        // its positive button is pressed.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Reset the counter to zero?", shadowOf(confirm).getMessage().toString());
        App.button(confirm, DialogInterface.BUTTON_POSITIVE);
        // Polls the box until the total falls below 1. The lambda cannot throw checked exceptions,
        // so a failed request is rethrown as an AssertionError and fails the test.
        App.until("the counter reset at the box", () -> {
            try {
                return box("GetRtTotalValue", "&data_type=GAS").getAsJsonObject("total").get("value_reset").getAsDouble() < 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The screen then shows zero with three decimals and the cubic-metre unit.
        App.until("the counter shown from zero", () -> text(counterScreen.getView(), R.id.counter_date_label).equals("0.000 m³"));

        // Back leaves the counter, then the screen, which takes its dashboard away
        fm.popBackStackImmediate();
        // The first pop leaves the counter and the second leaves the meter's screen. Idling the
        // main looper lets the removal finish before the dashboard's tag is checked.
        fm.popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fm.findFragmentByTag(ConsumptionDashboardFragment.RT_FRAGMENT_TAG));
    }

    /** On a phone the week's, month's and year's bars name their periods under them, apart, beside a value scale, each whole on the chart. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a phone
    public void barsNameTheirPeriodsBesideAValueScale() throws Exception {
        FragmentManager fm = screens.host.getSupportFragmentManager();
        ConsumptionDashboardFragment dashboard = dashboard(fm);
        ViewGroup dates = dashboard.getView().findViewById(R.id.consumption_date_choice_layout);
        // Each period has a pattern that its bar names must match: a weekday abbreviation, a
        // number from 1 to 99, or a month abbreviation, with letter case ignored.
        String[] periods = {"Week", "Month", "Year"}, names = {"(?i)(sun|mon|tue|wed|thu|fri|sat)", "[1-9][0-9]?", "(?i)(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec)"};
        // Bars expected for each period: 7 days, the number of days in the current month, and 12
        // months.
        int[] bars = {7, LocalDate.now().lengthOfMonth(), 12};
        for (int p = 0; p < periods.length; p++) {
            click(choice(dates, periods[p]));
            // Copied into an effectively final local so the wait's lambda can read it.
            int count = bars[p];
            App.until(periods[p] + "'s bars", () -> drawn(dashboard, 0).size() == 1 && ((XYSeries) drawn(dashboard, 0).get(0)).size() == count);
            XYPlot plot = (XYPlot) dashboard.lstCharts[0].getChildAt(0);
            List<Pair<String, RectF>> texts = draw(plot);
            RectF grid = plot.getGraph().getGridRect(), last = new RectF();
            List<String> scale = new ArrayList<>();
            int named = 0;
            for (Pair<String, RectF> text : texts) {
                // Texts are sorted by position: one whose top is at or below the grid's bottom
                // counts as a period name, and any other counts as a scale value.
                if (text.second.top >= grid.bottom) { // under the bars: a period's name, right of the one before
                    // Each name must match the period's pattern, start at or after the right edge
                    // of the name before it (so no two names overlap), and end within the plot's
                    // height.
                    assertTrue(periods[p] + " " + text.first, text.first.matches(names[p]) && text.second.left >= last.right && text.second.bottom <= plot.getHeight());
                    last = text.second;
                    named++;
                } else { // at their left: a value
                    // A scale value holds only digits and dots, and lies between the plot's left
                    // edge and the grid's left edge.
                    assertTrue(periods[p] + " " + text.first, text.first.matches("[0-9.]+") && text.second.left >= 0 && text.second.right <= grid.left);
                    scale.add(text.first);
                }
            }
            // At least min(count, 6) names are required, so not every bar needs a name, but a
            // 7-bar week needs 6. The last name must end inside the plot's width, and the scale
            // must hold at least three values, one of them "0".
            assertTrue(periods[p] + ": " + named + " names, scale " + scale, named >= Math.min(count, 6) && last.right <= plot.getWidth()
                    && scale.contains("0") && scale.size() >= 3);
        }
    }

    /** In the large-landscape pane, RTDetailView puts the same dashboard beside the list once the meter's energies are in. */
    @Test
    @Config(qualifiers = "large-land")
    public void paneShowsTheDashboard() throws Exception {
        // In the large-landscape configuration, screens.pane opens the meter as an RTDetailView.
        assertEquals(RTDetailView.class, screens.pane(METER).getClass());
        FragmentManager fm = screens.host.getSupportFragmentManager();
        // The dashboard sits in frameContainer. The wait ends when the dashboard exists, its
        // charts are set and its histogram holds one series.
        App.until("the dashboard's charts", () -> fm.findFragmentById(R.id.frameContainer) instanceof ConsumptionDashboardFragment
                && ((ConsumptionDashboardFragment) fm.findFragmentById(R.id.frameContainer)).lstCharts != null
                && drawn((ConsumptionDashboardFragment) fm.findFragmentById(R.id.frameContainer), 0).size() == 1);
        ViewGroup energies = fm.findFragmentById(R.id.frameContainer).getView().findViewById(R.id.consumption_energy_choice_layout);
        // Electricity is the first energy listed, and it starts selected.
        assertEquals("Electricity", ((Button) energies.getChildAt(0)).getText().toString());
        assertTrue(energies.getChildAt(0).isSelected());
    }
}
