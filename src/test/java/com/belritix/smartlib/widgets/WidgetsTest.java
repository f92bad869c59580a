package com.belritix.smartlib.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.text.Layout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.model.device.DeviceTypeDisplayEnum;
import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.SplashScreen;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.stubs.box.BoxStandIn;

import data.state.request.WSNewValueListRequest;
import data.user.request.LoginRequest;

import java.io.File;
import java.lang.reflect.Field;

import model.device.DeviceTypeEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

/**
 * Each home-screen widget added on the launcher (the AppWidgetManager shadow), tapped
 * while unconfigured to open its configuration (the one stored site, then its device or scenario and
 * label), then shown and driven by its buttons and control dialog against the box stand-in.
 * Each test starts as a new process would: WidgetData's statics reset (among them the time of the
 * last refresh, which holds unforced refreshes back for 30 s).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WidgetsTest {

    private static final String SITE = "SITE_00000000000000000000000000000000001", GUEST = "USER_00000000000000000000000000000000002",
            LIGHT = "DEVC_00000000000000000000000000000000001", TV = "DEVC_00000000000000000000000000000000062";

    private final Context context = RuntimeEnvironment.getApplication();
    private final AppWidgetManager widgets = AppWidgetManager.getInstance(context);
    private BoxStandIn box;

    @Before
    public void storeSite() throws Exception {
        box = BoxStandIn.start(new File(System.getProperty("user.dir")), 0, 0);
        App.wifi("Home");
        SiteDAL sites = new SiteDAL(context);
        sites.insert(new StockedSite(SITE, "Maison", "Invité", GUEST, "", "", "", "", "", "127.0.0.1",
                String.valueOf(box.httpsPort()), "", false, null, false, null, false, false));
        sites.close();
        newProcess();
    }

    /** As a new process starts (Robolectric keeps a class's statics from one test to the next). */
    private static void newProcess() throws Exception {
        WidgetData.reset();
        WidgetData.isAlarmManagerEnabled = false;
        Field lastRefresh = WidgetData.class.getDeclaredField("lastRefreshTime");
        lastRefresh.setAccessible(true);
        lastRefresh.setLong(null, 0);
    }

    @After
    public void stopBox() {
        box.stop();
    }

    /** Adds a widget on the launcher and taps it: the configuration opens; picks {@code row}, labels it {@code label}. */
    private int add(Class<? extends AppWidgetProvider> provider, int layout, Class<? extends Activity> config, String row, String label) {
        int id = shadowOf(widgets).createWidget(provider, layout);
        tap(id, R.id.vBackground);
        configure(id, App.open(config), row, label);
        return id;
    }

    /** On the widget {@code id}'s open configuration {@code screen}: picks {@code row}, labels it {@code label}. */
    private void configure(int id, Activity screen, String row, String label) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        App.until("the row " + row, () -> row(list, row) != null);
        row(list, row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(row, ((EditText) screen.findViewById(R.id.etLabel)).getText().toString());
        App.type(screen, R.id.etLabel, label);
        App.menu(screen, R.id.action_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertEquals(label, ((TextView) view(id, R.id.tvDeviceLabel)).getText().toString());
    }

    private static View row(RecyclerView list, String label) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().equals(label))
                return list.getChildAt(i);
        return null;
    }

    private View view(int id, int view) {
        return shadowOf(widgets).getViewFor(id).findViewById(view);
    }

    private void tap(int id, int view) {
        view(id, view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int picture(int id) {
        return shadowOf(((ImageView) view(id, R.id.ivLampeOn)).getDrawable()).getCreatedFromResId();
    }

    /** The user makes the widget {@code w} x {@code h} dp: the launcher tells its provider. */
    private void resize(Class<? extends AppWidgetProvider> provider, int id, int w, int h) {
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, w);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, w);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, h);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, h);
        widgets.updateAppWidgetOptions(id, size);
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setComponent(new ComponentName(context, provider))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, size));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A device's state as the box holds it. */
    private String atTheBox(String device, String state) {
        String prefix = "https://127.0.0.1:" + box.httpsPort() + "/";
        LoginRequest login = new LoginRequest(prefix, SITE, GUEST, "");
        login.execute();
        WSNewValueListRequest values = new WSNewValueListRequest(prefix, "<session_key>" + login.getResults() + "</session_key><site_key>" + SITE
                + "</site_key><target_list><target_type>DEVICE</target_type><target_key>" + device + "</target_key><state_clsid>" + state
                + "</state_clsid><prop_numr>0</prop_numr><index>0</index></target_list>");
        values.execute();
        return values.getResults().get(0).getValue();
    }

    /** The scenario widget asks before running its scenario, its whole question shown, which then runs at the box once Run is tapped. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scenarioWidgetRunsItsScenario() {
        int id = add(ScenarioProvider.class, R.layout.appwidget_scenario, ScenarioConfigActivity.class, "Éteindre tout", "Bonne nuit");
        tap(id, R.id.vBackground);
        Activity confirm = App.open(ScenarioControlActivity.class);
        TextView prompt = confirm.findViewById(R.id.tvContent);
        assertTrue(prompt.getText().toString().contains("\"Bonne nuit\""));
        assertTrue("the question cut", prompt.getLayout().getHeight() <= prompt.getHeight() - prompt.getTotalPaddingTop() - prompt.getTotalPaddingBottom()
                && prompt.getLayout().getEllipsisCount(prompt.getLineCount() - 1) == 0);
        assertEquals("true", atTheBox(LIGHT, "CLSID-DEVC-STATE-LIGHT"));
        App.tap(confirm.findViewById(R.id.bValid));
        App.until("the lights off at the box", () -> "false".equals(atTheBox(LIGHT, "CLSID-DEVC-STATE-LIGHT")));
    }

    /** The scenario widget is set up although its configuration screen was briefly paused (a dialog over it) while it loaded. */
    @Test
    public void scenarioWidgetSetUpAfterItsScreenPausedWhileLoading() {
        int id = shadowOf(widgets).createWidget(ScenarioProvider.class, R.layout.appwidget_scenario);
        tap(id, R.id.vBackground);
        ActivityController<ScenarioConfigActivity> screen = Robolectric.buildActivity(ScenarioConfigActivity.class, App.started(ScenarioConfigActivity.class)).setup();
        screen.pause().resume();
        configure(id, screen.get(), "Éteindre tout", "Bonne nuit");
    }

    /**
     * The TV and opening widgets are set up on a Wi-Fi network their site does not know, the site
     * having a home address too: the box is reached from outside.
     */
    @Test
    public void tvAndMotorWidgetsSetUpOnAnUnknownWifi() {
        SiteDAL sites = new SiteDAL(context);
        StockedSite site = sites.getAll().get(0);
        site.setInternalAccess("192.168.1.20");
        sites.update(site);
        sites.close();
        add(AudiovideoTvProvider.class, R.layout.appwidget_av_tv, AudiovideoTvConfigActivity.class, "Télévision", "Salon");
        add(MotorUDProvider.class, R.layout.appwidget_motor_toggle, MotorUDConfigActivity.class, "Store banne", "Terrasse");
    }

    /**
     * The lighting widget shows its light's state once the minute clock refreshes it; its
     * Off button and its dialog's On switch the light at the box; the dialog opens the app.
     */
    @Test
    public void lightingWidgetShowsAndSwitchesItsLight() {
        DeviceTypeDisplayEnum lamp = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(DeviceTypeEnum.ECLAIRAGE);
        int id = add(LightingToggleProvider.class, R.layout.appwidget_lighting_toggle, LightingToggleConfigActivity.class, "Plafonnier entrée", "Entrée");
        resize(LightingToggleProvider.class, id, 180, 140);
        assertEquals(View.VISIBLE, view(id, R.id.vgContainerOnOff).getVisibility());
        assertEquals(View.VISIBLE, view(id, R.id.ivOutOfDate).getVisibility());

        shadowOf(context.getSystemService(AlarmManager.class)).fireAlarm(shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        App.until("the light shown on", () -> view(id, R.id.ivOutOfDate).getVisibility() == View.GONE && picture(id) == lamp.getResIdOnOpened());

        tap(id, R.id.bOff);
        App.until("the light shown off", () -> picture(id) == lamp.getResIdOffClosed());
        assertEquals("false", atTheBox(LIGHT, "CLSID-DEVC-STATE-LIGHT"));

        tap(id, R.id.vBackground);
        LightingToggleControlActivity dialog = App.open(LightingToggleControlActivity.class);
        assertTrue(dialog.findViewById(R.id.bOff).isSelected());
        App.click(dialog, R.id.ivApp);
        App.started(SplashScreen.class);
        tap(id, R.id.vBackground);
        App.click(App.open(LightingToggleControlActivity.class), R.id.bOn);
        App.until("the light shown on", () -> picture(id) == lamp.getResIdOnOpened());
        assertEquals("true", atTheBox(LIGHT, "CLSID-DEVC-STATE-LIGHT"));
    }

    /**
     * Two homes and the light widget of each; the first home's box is out of reach when the
     * minute clock refreshes them. After the phone restarts, the second home's widget still knows its light on.
     */
    @Test
    public void lightingWidgetsOfTwoHomesKeepTheirOwnStatesAfterARestart() throws Exception {
        BoxStandIn chalet = BoxStandIn.start(new File(System.getProperty("user.dir")), 0, 0);
        SiteDAL sites = new SiteDAL(context);
        sites.insert(new StockedSite(SITE, "Chalet", "Invité", GUEST, "", "", "", "", "", "127.0.0.1",
                String.valueOf(chalet.httpsPort()), "", false, null, false, null, false, false));
        sites.close();
        int[] ids = new int[2];
        String[] homes = {"Maison", "Chalet"};
        for (int h = 0; h < 2; h++) {
            ids[h] = shadowOf(widgets).createWidget(LightingToggleProvider.class, R.layout.appwidget_lighting_toggle);
            tap(ids[h], R.id.vBackground);
            Activity screen = App.open(LightingToggleConfigActivity.class);
            RecyclerView list = screen.findViewById(R.id.recycler_view);
            String home = homes[h];
            App.until("the home " + home, () -> row(list, home) != null);
            row(list, home).performClick();
            configure(ids[h], screen, "Plafonnier entrée", home);
        }
        box.stop();
        shadowOf(context.getSystemService(AlarmManager.class)).fireAlarm(shadowOf(context.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
        DeviceTypeDisplayEnum lamp = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(DeviceTypeEnum.ECLAIRAGE);
        App.until("the second home's light shown on", () -> picture(ids[1]) == lamp.getResIdOnOpened());
        chalet.stop();

        newProcess();
        tap(ids[1], R.id.vBackground);
        assertTrue(App.open(LightingToggleControlActivity.class).findViewById(R.id.bOn).isSelected());
    }

    /**
     * The opening widget is set up although its configuration screen was briefly paused while it loaded. At 160 and
     * 180 dp wide each key of the widget shows, its words whole; its Open button and its dialog's Close move the
     * awning at the box, and it shows where it is.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void motorWidgetOpensAndClosesItsAwning() {
        DeviceTypeDisplayEnum awning = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(DeviceTypeEnum.STORE_BANNE);
        int id = shadowOf(widgets).createWidget(MotorUDProvider.class, R.layout.appwidget_motor_toggle);
        tap(id, R.id.vBackground);
        ActivityController<MotorUDConfigActivity> screen = Robolectric.buildActivity(MotorUDConfigActivity.class, App.started(MotorUDConfigActivity.class)).setup();
        screen.pause().resume();
        configure(id, screen.get(), "Store banne", "Terrasse");
        resize(MotorUDProvider.class, id, 160, 140);
        keysWithin(id, R.id.vgContainerControls, 160, 140);
        resize(MotorUDProvider.class, id, 180, 140);
        keysWithin(id, R.id.vgContainerControls, 180, 140);
        assertEquals(context.getString(R.string.CLSID_LBL_OPEN), ((TextView) view(id, R.id.bOpen)).getText().toString());
        assertEquals(View.VISIBLE, view(id, R.id.bStop).getVisibility());

        tap(id, R.id.bOpen);
        App.until("the awning shown open", () -> picture(id) == awning.getResIdOnOpened());
        assertEquals("100", atTheBox("DEVC_00000000000000000000000000000000011", "CLSID-DEVC-STATE-POSITION-PERCENTAGE"));

        tap(id, R.id.vBackground);
        MotorUDControlActivity dialog = App.open(MotorUDControlActivity.class);
        assertTrue(dialog.findViewById(R.id.bOpen).isSelected());
        App.click(dialog, R.id.bClose);
        App.until("the awning shown closed", () -> picture(id) == awning.getResIdOffClosed());
    }

    /**
     * The launcher lays the widget out at {@code w} x {@code h} dp: each shown key of the row lies within it, tappable and 24 dp
     * wide or more, and a key's text breaks its lines between words only.
     */
    private void keysWithin(int id, int row, int w, int h) {
        ViewGroup widget = (ViewGroup) shadowOf(widgets).getViewFor(id), keys = (ViewGroup) view(id, row);
        float dp = context.getResources().getDisplayMetrics().density;
        widget.measure(View.MeasureSpec.makeMeasureSpec((int) (w * dp), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec((int) (h * dp), View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
        assertEquals(View.VISIBLE, keys.getVisibility());
        for (int i = 0; i < keys.getChildCount(); i++) {
            if (keys.getChildAt(i).getVisibility() == View.GONE)
                continue;
            Layout text = keys.getChildAt(i) instanceof TextView ? ((TextView) keys.getChildAt(i)).getLayout() : null;
            for (int l = 0; text != null && l + 1 < text.getLineCount(); l++)
                assertTrue(text.getText() + " broken within a word", Character.isWhitespace(text.getText().charAt(text.getLineEnd(l) - 1)));
            Rect key = new Rect(0, 0, keys.getChildAt(i).getWidth(), keys.getChildAt(i).getHeight());
            widget.offsetDescendantRectToMyCoords(keys.getChildAt(i), key);
            assertTrue(keys.getChildAt(i) + " at " + key + " in " + widget.getWidth() + "x" + widget.getHeight() + " px", keys.getChildAt(i).isClickable()
                    && key.left >= 0 && key.top >= 0 && key.right <= widget.getWidth() && key.bottom <= widget.getHeight() && key.width() >= 24 * dp);
        }
    }

    /** At 240 and 280 dp wide each key of the TV widget's row shows; its power key and the remote dialog's switch the TV on and off at the box. */
    @Test
    public void tvWidgetSwitchesItsTv() {
        int id = add(AudiovideoTvProvider.class, R.layout.appwidget_av_tv, AudiovideoTvConfigActivity.class, "Télévision", "Salon");
        resize(AudiovideoTvProvider.class, id, 240, 150);
        keysWithin(id, R.id.vgContainerRemote_48dp, 240, 150);
        resize(AudiovideoTvProvider.class, id, 280, 170);
        keysWithin(id, R.id.vgContainerRemote_56dp, 280, 170);

        tap(id, R.id.ivPower_56dp);
        App.until("the TV on at the box", () -> "true".equals(atTheBox(TV, "CLSID-DEVC-STATE-SWITCHED-ON")));
        tap(id, R.id.ivTeleco_56dp);
        App.click(App.open(AudiovideoTvControlActivity.class), R.id.ivRemoteControlPower);
        App.until("the TV off at the box", () -> "false".equals(atTheBox(TV, "CLSID-DEVC-STATE-SWITCHED-ON")));
    }
}
