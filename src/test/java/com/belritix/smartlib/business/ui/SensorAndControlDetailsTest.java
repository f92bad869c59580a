/*
 * Drives the detail screens of a leak detector, a push button, several sensors, a scene, a mobile
 * scheme row and a universal control. Each test opens a screen by device key through the inherited
 * screens helper, acts on its views with clicks or raw touch events, and then checks the text
 * shown or the state the box records. Robolectric's main looper does not run posted work by
 * itself, so every touch idles it before the next check. Step order matters where a later check
 * reads what an earlier step set, such as the scene id moved by + before the scene is tapped.
 */
package com.belritix.smartlib.business.ui;

import static com.belritix.smartlib.business.ui.DetailScreens.click;
import static com.belritix.smartlib.business.ui.DetailScreens.nextRefresh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.business.ui.detector.DetectorDetailsFragment;
import com.belritix.smartlib.business.ui.remotecontrol.RemoteButtonDetailsFragment;
import com.belritix.smartlib.business.ui.scenario.SceneDetailsFragment;
import com.belritix.smartlib.business.ui.universal.UniversalControlDetailsFragment;


import holders.sensor.HealthIndexEnum;

import model.state.DeviceStateEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** The sensor and control screens from a row's edit button, against the box stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SensorAndControlDetailsTest extends DetailScreensAtBox {

    private static final String LEAK = "DEVC_00000000000000000000000000000000043";
    private static final String THERMOMETER = "DEVC_00000000000000000000000000000000047";
    private static final String TELEINFO = "DEVC_00000000000000000000000000000000056";
    private static final String CLOCK = "DEVC_00000000000000000000000000000000057";
    private static final String HOME_COACH = "DEVC_00000000000000000000000000000000061";
    private static final String PUSH_BUTTON = "DEVC_00000000000000000000000000000000069";
    private static final String SCENE = "DEVC_00000000000000000000000000000000070";
    private static final String SCHEME = "DEVC_00000000000000000000000000000000096";
    private static final String UNIVERSAL = "DEVC_00000000000000000000000000000000071";

    /**
     * Sends exactly one MotionEvent at (1, 1) in the view's coordinates. Callers send ACTION_DOWN
     * and ACTION_UP as separate calls, so the box can be checked between the press and the
     * release.
     */
    private static void touch(View view, int action) {
        // The same uptime serves as both down time and event time, which is enough for a single
        // event.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
        view.dispatchTouchEvent(event);
        // Recycling after dispatch hands the event back to the MotionEvent pool.
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the screen
     * lacks it.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A triggered leak detector shows its alarm and calls the preferences' number; its alarm switch turns the alarm off at the box. */
    @Test
    public void detectorShowsItsAlertCallsAndSwitchesItsAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The number is stored with commit(), which writes synchronously, before the screen opens;
        // it must come back as "tel:0601020304" in the call intent below.
        app.getSharedPreferences(app.getString(R.string.preferences_exposedPreferences), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.preferences_exposedPreferences_leak), "0601020304").commit();
        // Granted before the screen opens, since the ACTION_CALL intent checked below needs
        // CALL_PHONE.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        DetectorDetailsFragment screen = screens.open(LEAK);
        View view = screen.getView();
        // Also waits until no layout is pending, so the onScreen checks that follow work on
        // laid-out views.
        App.until("the alarm", () -> app.getString(R.string.state_alarm).equals(text(view, R.id.tvState)) && !view.isLayoutRequested());
        DetailScreens.onScreen(view.findViewById(R.id.ivDetector), 16);
        DetailScreens.onScreen(view.findViewById(R.id.ivLED), 16);

        DetailScreens.onScreen(view.findViewById(R.id.ibAlertCall), 24);
        click(view.findViewById(R.id.ibAlertCall));
        // getNextStartedActivity takes the intent Robolectric recorded for the host activity.
        Intent call = shadowOf(screens.host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0601020304", call.getDataString());

        CompoundButton alarm = view.findViewById(R.id.cbActionAlarm);
        DetailScreens.onScreen(view.findViewById(R.id.tvActionAlarm), 1);
        assertEquals(app.getString(R.string.detector_alarm), text(view, R.id.tvActionAlarm));
        DetailScreens.onScreen(alarm, 24);
        // The alarm switch starts checked, so one click turns it off and DT_ALARM must then read
        // "false" at the box.
        assertTrue(alarm.isChecked());
        click(alarm);
        screens.atBox(LEAK, DeviceStateEnum.DT_ALARM, "false");
    }

    /** Pushing the button sends PUSH, letting go sends RELEASE. */
    @Test
    public void pushButtonPushesAndReleases() throws Exception {
        RemoteButtonDetailsFragment screen = screens.open(PUSH_BUTTON);
        View button = screen.getView().findViewById(R.id.ivRemotePush);
        // ACTION_DOWN alone must set REMOTE to "true", which shows the push is sent on press
        // rather than on release.
        touch(button, MotionEvent.ACTION_DOWN);
        screens.atBox(PUSH_BUTTON, DeviceStateEnum.REMOTE, "true");
        touch(button, MotionEvent.ACTION_UP);
        screens.atBox(PUSH_BUTTON, DeviceStateEnum.REMOTE, "false");
    }

    /** A thermometer, a meter, a clock and a home coach show the box's readings; the home coach's row shows its health index's colour (1, FINE), with no heating flag. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sensorsMeterClockAndNetatmoShowTheirReadings() throws Exception {
        View view = screens.open(THERMOMETER).getView();
        // The shown text is also the assertion message, so a failure reports it; startsWith lets a
        // unit follow the number.
        assertTrue(text(view, R.id.tvValue), text(view, R.id.tvValue).startsWith("12.5"));

        view = screens.open(TELEINFO).getView();
        assertTrue(text(view, R.id.tvConso), text(view, R.id.tvConso).startsWith("1850"));
        assertTrue(text(view, R.id.tvIntensiteSouscrite), text(view, R.id.tvIntensiteSouscrite).startsWith("8"));
        // The tariff option container must be GONE for this meter.
        assertEquals(View.GONE, view.findViewById(R.id.vgContainerOptionTarifaire).getVisibility());

        view = screens.open(CLOCK).getView();
        // view is reassigned in this test, so an effectively final copy is needed for the lambda.
        View clock = view;
        // The time may appear in either tvDate or tvHour, so either field matching HH:MM:SS
        // passes.
        App.until("the time", () -> text(clock, R.id.tvDate).matches("\\d\\d:\\d\\d:\\d\\d") || text(clock, R.id.tvHour).matches("\\d\\d:\\d\\d:\\d\\d"));

        // This is read from the device list row, before the home coach's own screen opens.
        ImageView health = screens.row(HOME_COACH).findViewById(R.id.device_image_mask);
        DetailScreens.onScreen(health, 24);
        assertTrue("the health colour", App.shows(health, HealthIndexEnum.FINE.getColor()));
        assertFalse("no heating flag over it", screens.row(HOME_COACH).findViewById(R.id.ivStateIconFlagOver).isShown());
        view = screens.open(HOME_COACH).getView();
        assertTrue(text(view, R.id.tvTemperature), text(view, R.id.tvTemperature).startsWith("19"));
        assertTrue(text(view, R.id.tvHumidity), text(view, R.id.tvHumidity).startsWith("50"));
    }

    /**
     * On the scene screen, + picks the next scene within the device's range, a tap runs it at the box, record mode records it;
     * the mobile scheme's row opens the store page of its app, which the phone lacks.
     */
    @Test
    public void sceneRunsAndRecordsThePickedScene() throws Exception {
        SceneDetailsFragment screen = screens.open(SCENE);
        View view = screen.getView();
        // The scene id starts at 2 and + moves it to 3, so the RUN and RECORDED checks expect
        // scene 3.
        assertEquals("2", text(view, R.id.tvSceneId));
        click(view.findViewById(R.id.tvIncrement));
        assertEquals("3", text(view, R.id.tvSceneId));

        click(view.findViewById(R.id.ivScene));
        screens.atBox(SCENE, DeviceStateEnum.VALUE, "RUN", 3);

        // A long click shows record mode, where bRecord stores the picked scene.
        view.findViewById(R.id.ivScene).performLongClick();
        click(view.findViewById(R.id.bRecord));
        screens.atBox(SCENE, DeviceStateEnum.VALUE, "RECORDED", 3);

        View scheme = screens.row(SCHEME).findViewById(R.id.ibImageButton);
        DetailScreens.onScreen(scheme, 24);
        click(scheme);
        assertEquals("market://details?id=com.example.meteo", shadowOf(screens.host).getNextStartedActivity().getDataString());
    }

    /** Holding the scene image down past a long press opens record mode and runs no scene at the box. */
    @Test
    public void holdingTheSceneOpensRecordModeWithoutRunningIt() throws Exception {
        SceneDetailsFragment screen = screens.open(SCENE);
        View view = screen.getView();
        assertEquals("2", text(view, R.id.tvSceneId));
        // Scene 2's value is read before the hold, so the check below shows that no run was sent.
        String before = screens.state(SCENE, DeviceStateEnum.VALUE, 2);

        App.hold(view.findViewById(R.id.ivScene), 1000);
        assertTrue("record mode", view.findViewById(R.id.bRecord).isShown());
        // The sleep gives any delayed run time to reach the box before the value is compared
        // again.
        Thread.sleep(1500);
        assertEquals(before, screens.state(SCENE, DeviceStateEnum.VALUE, 2));
    }

    /**
     * The universal control's screen shows the box's measured value; + and − (shown, of a tappable size) move the setpoint, OK
     * sends it to the box; the screen shows it after the refresh.
     */
    @Test
    public void universalControlSetsItsSetpoint() throws Exception {
        UniversalControlDetailsFragment screen = screens.open(UNIVERSAL);
        View view = screen.getView();
        // The setpoint starts at 21°C; the plus, plus, minus presses below give 21 + 1 + 1 − 1 =
        // 22.
        assertEquals("21°C", text(view, R.id.tvConsigne));
        DetailScreens.onScreen(view.findViewById(R.id.tvValue), 1);
        // The measured value must match the box's TEMPERATURE with "°C" appended.
        assertEquals(screens.state(UNIVERSAL, DeviceStateEnum.TEMPERATURE) + "°C", text(view, R.id.tvValue));
        View minus = view.findViewById(R.id.ivDecrement);
        View plus = view.findViewById(R.id.ivIncrement);
        for (View button : new View[] {plus, plus, minus}) {
            DetailScreens.onScreen(button, 24);
            // Each key is pressed with separate raw DOWN and UP events rather than performClick.
            touch(button, MotionEvent.ACTION_DOWN);
            touch(button, MotionEvent.ACTION_UP);
        }
        assertEquals("22°C", text(view, R.id.tvConsigne));
        click(view.findViewById(R.id.bOk));
        screens.atBox(UNIVERSAL, DeviceStateEnum.STATE_CONTROL_CONS, "22");
        // The setpoint still reads 22°C after a refresh, so the value shown agrees with the one
        // stored at the box.
        nextRefresh();
        assertEquals("22°C", text(view, R.id.tvConsigne));
    }
}
