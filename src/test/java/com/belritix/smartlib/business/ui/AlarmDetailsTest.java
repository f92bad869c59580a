package com.belritix.smartlib.business.ui;

import static com.belritix.smartlib.business.ui.DetailScreens.click;
import static com.belritix.smartlib.business.ui.DetailScreens.nextRefresh;
import static com.belritix.smartlib.business.ui.DetailScreens.onScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.graphics.ColorUtils;
import android.text.Layout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.business.ui.protection.knxalarm.KNXAlarmDetailsFragment;
import com.belritix.smartlib.business.ui.protection.tyxalplus.AlarmTyxalPlusDetailsFragment;
import com.belritix.smartlib.business.ui.protection.varuna.VarunaDetailsFragment;


import model.state.DeviceStateEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The alarm screens from a row's edit button, against the box stand-in: a wrong code does nothing, the right one acts. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AlarmDetailsTest extends DetailScreensAtBox {

    private static final String KNX = "DEVC_00000000000000000000000000000000038";
    private static final String TYXAL = "DEVC_00000000000000000000000000000000039";
    private static final String VARUNA = "DEVC_00000000000000000000000000000000040";
    private static final int[] DIGITS = {R.id.bAlarm0, R.id.bAlarm1, R.id.bAlarm2, R.id.bAlarm3, R.id.bAlarm4,
            R.id.bAlarm5, R.id.bAlarm6, R.id.bAlarm7, R.id.bAlarm8, R.id.bAlarm9};

    /** Types the code on the keypad (each key shown, 24 dp or more), then taps the key that sends it. */
    private static void code(View screen, String code, int send) {
        for (char digit : code.toCharArray()) {
            onScreen(screen.findViewById(DIGITS[digit - '0']), 24);
            click(screen.findViewById(DIGITS[digit - '0']));
        }
        click(screen.findViewById(send));
    }

    /** The list's first row reads on the panel's dark background: each of its texts at 4.5:1 or more. */
    private static void readsOnPanel(View screen, ListView list) {
        App.until("the first row", () -> list.getChildCount() > 0);
        int panel = ((ColorDrawable) screen.findViewById(R.id.vPanel).getBackground()).getColor();
        for (int text : new int[]{R.id.tvAlertTitle, R.id.tvAlertMessage, R.id.tvAlertDate}) {
            int colour = ((TextView) list.getChildAt(0).findViewById(text)).getCurrentTextColor();
            assertTrue(Integer.toHexString(colour) + " on " + Integer.toHexString(panel), ColorUtils.calculateContrast(colour, panel) >= 4.5);
        }
    }

    /** The tab's label, as laid out, breaks only after a space or a hyphen. */
    private static void readsWhole(TextView tab) {
        Layout label = tab.getLayout();
        for (int line = 0; line + 1 < label.getLineCount(); line++)
            assertTrue(label.getText().toString(), " -".indexOf(label.getText().charAt(label.getLineEnd(line) - 1)) >= 0);
    }

    private static String row(ListView list, int position, int view) {
        App.until("row " + position, () -> list.getChildCount() > position);
        return ((TextView) list.getChildAt(position).findViewById(view)).getText().toString();
    }

    /** A wrong code leaves the zones and says so; the right one arms them all at the box, the zone page following. */
    @Test
    public void knxKeypadArmsTheZonesWithTheRightCodeOnly() throws Exception {
        KNXAlarmDetailsFragment screen = screens.open(KNX);
        View view = screen.getView();
        ListView zones = view.findViewById(R.id.lvZones);
        assertEquals("Off", row(zones, 0, R.id.tvState));

        code(view, "9999", R.id.bAlarmLock);
        String refused = view.getContext().getString(R.string.alarm_code_not_sent);
        App.until("the code refused", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("false", screens.state(KNX, DeviceStateEnum.STATE_KNX_ALARM, 1));

        code(view, "1234", R.id.bAlarmLock);
        screens.atBox(KNX, DeviceStateEnum.STATE_KNX_ALARM, "true", 1);
        nextRefresh();
        assertEquals("On", row(zones, 0, R.id.tvState));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /**
     * On a 320x470 dp phone, a wrong code keeps the keypad (access denied); the right one shows the
     * controls, which arm the panel at the box; the history opens on the panel's events; Faults shows each tab,
     * its label whole, and the faults of each; the rows read on the dark panel.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a phone, so the tabs share the width as there
    @Config(qualifiers = "w320dp-h470dp")
    public void tyxalCodeGivesTheControlsThatArmAndTheHistory() throws Exception {
        AlarmTyxalPlusDetailsFragment screen = screens.open(TYXAL);
        View view = screen.getView();
        View keypad = view.findViewById(R.id.rlDigicodeContainer);
        View controls = view.findViewById(R.id.rlControlsContainer);

        code(view, "999999", R.id.bAlarmUnlock);
        App.until("the access level", () -> view.findViewById(R.id.loadingIcon).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, keypad.getVisibility());
        assertEquals(View.GONE, controls.getVisibility());

        code(view, "654321", R.id.bAlarmUnlock);
        App.until("the controls", () -> controls.getVisibility() == View.VISIBLE);
        click(view.findViewById(R.id.bAlarmOn));
        screens.atBox(TYXAL, DeviceStateEnum.OPERATING_MODE, "FULL_ARMING");

        click(view.findViewById(R.id.bHistoryAll));
        App.until("the history panel", () -> view.findViewById(R.id.vsContainerHistoOverlayed) != null);
        ListView history = view.findViewById(R.id.vsContainerHistoOverlayed).findViewById(R.id.lvAlerts);
        App.until("the history", () -> history.getAdapter() != null && history.getAdapter().getCount() > 1);
        readsOnPanel(view, history);

        click(view.findViewById(R.id.bHistoryAll));
        App.until("the history closed", () -> view.findViewById(R.id.vPanel).getVisibility() != View.VISIBLE);
        View faults = view.findViewById(R.id.bFaults);
        App.until("the faults button", () -> faults.isShown() && faults.isEnabled());
        onScreen(faults, 1);
        click(faults);
        App.until("the faults panel", () -> view.findViewById(R.id.vsContainerFaultsOverlayed) != null);
        View panel = view.findViewById(R.id.vsContainerFaultsOverlayed);
        ListView list = panel.findViewById(R.id.lvAlerts);
        for (int tab : new int[]{R.id.bFaultEntrance, R.id.bFaultSelf, R.id.bFaultOthers, R.id.bFaultInhibitions}) {
            onScreen(panel.findViewById(tab), 24);
            readsWhole(panel.findViewById(tab));
        }
        assertEquals("Autoprotection", row(list, 0, R.id.tvAlertTitle));
        readsOnPanel(view, list);
        onScreen(list.getChildAt(0).findViewById(R.id.tvAlertTitle), 1);
        click(panel.findViewById(R.id.bFaultInhibitions));
        App.until("the inhibition", () -> "Inhibition".equals(row(list, 0, R.id.tvAlertTitle)));
        onScreen(list.getChildAt(0).findViewById(R.id.tvAlertTitle), 1);
    }

    /** The code sent to the entry panel switches its first zone's surveillance at the box; the alarm list shows the panel's alarms. */
    @Test
    public void varunaCodeSwitchesSurveillanceAndListsAlarms() throws Exception {
        VarunaDetailsFragment screen = screens.open(VARUNA);
        View view = screen.getView();

        code(view, "1111", R.id.bAlarmUnlock);
        Thread.sleep(1500);
        assertEquals("true", screens.state(VARUNA, DeviceStateEnum.STATE_GROUP, 1));

        code(view, "0000", R.id.bAlarmUnlock);
        screens.atBox(VARUNA, DeviceStateEnum.STATE_GROUP, "false", 1);
        nextRefresh();
        ListView zones = view.findViewById(R.id.lvZones);
        assertEquals(screens.host.getString(R.string.surveillance) + " " + screens.host.getString(R.string.devices_off),
                row(zones, 0, R.id.tvZoneState));

        ListView alarms = view.findViewById(R.id.lvVarunaList);
        App.until("the alarms", () -> alarms.getAdapter() != null && alarms.getAdapter().getCount() == 2);
        assertTrue(row(alarms, 0, R.id.tvVarunaMessage) + row(alarms, 1, R.id.tvVarunaMessage), (row(alarms, 0, R.id.tvVarunaMessage) + row(alarms, 1, R.id.tvVarunaMessage)).contains("Intrusion zone 2"));
    }
}
