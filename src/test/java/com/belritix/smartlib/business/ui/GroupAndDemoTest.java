package com.belritix.smartlib.business.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.v2_DashBoardActivity;
import com.belritix.smartlib.business.ui.group.GroupDetailsFragment;
import com.belritix.smartlib.business.ui.group.GroupDetailsView;
import com.belritix.stubs.box.BoxStandIn;

import java.io.File;

import model.state.DeviceStateEnum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A group's detail screen (from the groups list, against the box stand-in) and a row's action (the
 * dashboard's action handler: the demo simulation, and the password prompt for a protected action).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GroupAndDemoTest {

    private static final String LIGHT = "DEVC_00000000000000000000000000000000001";
    private static final String DIMMER = "DEVC_00000000000000000000000000000000003";
    private static final String SHUTTER = "DEVC_00000000000000000000000000000000008";
    private static final String SHUTTER2 = "DEVC_00000000000000000000000000000000009";
    private static final String KITCHEN_LIGHT = "DEVC_00000000000000000000000000000000007";
    private static final String VARUNA = "DEVC_00000000000000000000000000000000040";

    private BoxStandIn box;
    private ActivityController<v2_DashBoardActivity> dashboard;

    @After
    public void stop() {
        if (dashboard != null)
            dashboard.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        if (box != null)
            box.stop();
    }

    private v2_DashBoardActivity atBox() throws Exception {
        box = BoxStandIn.start(new File(System.getProperty("user.dir")), 0, 0);
        dashboard = App.dashboard(box);
        return dashboard.get();
    }

    /** The group's state, as its screen's first control shows it. */
    private static String label(View screen) {
        ViewGroup controls = screen.findViewById(R.id.llGroupControls);
        return controls == null || controls.getChildCount() == 0 ? ""
                : ((TextView) controls.getChildAt(0).findViewById(R.id.tvValue)).getText().toString();
    }

    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard.get().getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);
    }

    /** A state of a device as the box (or, in demo, the DEMO tables) holds it. */
    private String state(String device, DeviceStateEnum state) throws Exception {
        return state(device, state, 0);
    }

    /** Its value of that index (the zone of an alarm panel). */
    private String state(String device, DeviceStateEnum state, int index) throws Exception {
        return App.state(dashboard.get(), device, state, index);
    }

    private void atBox(String device, DeviceStateEnum state, String value) {
        atBox(device, state, value, 0);
    }

    private void atBox(String device, DeviceStateEnum state, String value, int index) {
        App.until(device + " " + value, () -> {
            try {
                return value.equals(state(device, state, index));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * On a phone, the lights group's edit button opens its screen with the members and the
     * group's controls; Off switches every member off at the box, and the next refresh shows it.
     */
    @Test
    public void groupScreenSwitchesItsMembersOff() throws Exception {
        v2_DashBoardActivity screen = atBox();
        App.drawer(screen, R.string.rooms_groups);
        DetailScreens.click(App.deviceRow(shown().getView(), "Éclairages").findViewById(R.id.ivEdit_button));
        App.until("the group's screen", () -> shown() instanceof GroupDetailsFragment && shown().getView() != null);
        View group = shown().getView();
        App.until("its state and controls", () -> label(group).equals(screen.getString(R.string.devices_on).toUpperCase())
                && group.findViewById(R.id.bActionOff) != null);
        ListView members = group.findViewById(R.id.lvGroupDevices);
        App.until("its members", () -> members.getAdapter().getCount() == 3 && !group.isLayoutRequested());
        ViewGroup controls = group.findViewById(R.id.llGroupControls);
        for (int i = 0; i < controls.getChildCount(); i++)
            DetailScreens.onScreen(controls.getChildAt(i), 1);
        assertTrue("a member row laid out", members.getChildCount() > 0);
        DetailScreens.onScreen(members.getChildAt(0), 1);

        DetailScreens.onScreen(group.findViewById(R.id.bActionOff), 24);
        DetailScreens.click(group.findViewById(R.id.bActionOff));
        atBox(LIGHT, DeviceStateEnum.LIGHT, "false");
        assertEquals("false", state(DIMMER, DeviceStateEnum.LIGHT));
        App.until("the next refresh", () -> label(group).equals(screen.getString(R.string.devices_off).toUpperCase()));
    }

    /**
     * In large landscape, with the group's pane beside the list, the shutters group's position
     * slider at 100 closes both shutters at the box, and the pane shows them closed after the
     * list's next refresh.
     */
    @Test
    @Config(qualifiers = "large-land")
    public void groupPaneSetsTheShuttersPosition() throws Exception {
        v2_DashBoardActivity screen = atBox();
        App.drawer(screen, R.string.rooms_groups);
        ViewGroup pane = shown().getView().findViewById(R.id.rlDeviceDetail);
        App.until("the first group's pane", () -> pane.getChildCount() > 0);
        View first = pane.getChildAt(0);
        DetailScreens.click(App.deviceRow(shown().getView(), "Volets").findViewById(R.id.ibBackground));
        App.until("the group's pane", () -> pane.getChildAt(0) != first && pane.getChildAt(0) instanceof GroupDetailsView
                && pane.findViewById(R.id.sbValue) != null);
        assertEquals(screen.getString(R.string.CLSID_LBL_UNDEFINED).toUpperCase(), label(pane));
        SeekBar position = pane.findViewById(R.id.sbValue);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(position).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(position);
        position.setProgress(100);
        listener.onStopTrackingTouch(position);
        shadowOf(Looper.getMainLooper()).idle();

        atBox(SHUTTER, DeviceStateEnum.POSITION_PERCENTAGE, "100");
        assertEquals("100", state(SHUTTER2, DeviceStateEnum.POSITION_PERCENTAGE));
        App.until("the next refresh", () -> label(pane).equals(screen.getString(R.string.state_close).toUpperCase()));
    }

    /**
     * Outside the demo, the box refuses the entry panel's action for want of the password
     * (a wrong code on its keypad); the dashboard's handler asks for it: a wrong one changes
     * nothing and asks again, the right one runs the action.
     */
    @Test
    public void protectedActionAsksForThePassword() throws Exception {
        v2_DashBoardActivity screen = atBox();
        App.drawer(screen, R.string.category_other);
        DetailScreens.click(App.deviceRow(shown().getView(), "Varuna").findViewById(R.id.ivEdit_button));
        App.until("the panel's screen", () -> shown().getView() != null && shown().getView().findViewById(R.id.bAlarmUnlock) != null);
        View panel = shown().getView();
        for (char digit : "1111".toCharArray())
            DetailScreens.click(panel.findViewById(DIGITS[digit - '0']));
        DetailScreens.click(panel.findViewById(R.id.bAlarmUnlock));

        for (String password : new String[] {"2222", "0000"}) {
            App.until("the password prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.etPassword) != null);
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) prompt.findViewById(R.id.etPassword)).setText(password);
            DetailScreens.click(prompt.getButton(DialogInterface.BUTTON_POSITIVE));
            if (password.equals("2222")) {
                App.until("the refusal", () -> ShadowDialog.getLatestDialog() != prompt);
                assertEquals("true", state(VARUNA, DeviceStateEnum.STATE_GROUP, 1));
            }
        }
        atBox(VARUNA, DeviceStateEnum.STATE_GROUP, "false", 1);
    }

    /**
     * The demo dashboard's handler takes a row's action: the kitchen light's quick
     * button rewrites its DEMO value row, and the list, read again, shows the light off; the OTHER
     * list's names read on the demo site's picture.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void demoRowActionRewritesTheDemoValues() throws Exception {
        dashboard = Robolectric.buildActivity(v2_DashBoardActivity.class, App.demo()).setup();
        v2_DashBoardActivity screen = dashboard.get();

        App.drawer(screen, R.string.category_lampe);
        String label = screen.getString(R.string.Eclairage_plafond) + " - " + screen.getString(R.string.Cuisine);
        View row = App.deviceRow(shown().getView(), label);
        assertEquals("true", state(KITCHEN_LIGHT, DeviceStateEnum.LIGHT));
        DetailScreens.click(row.findViewById(R.id.ibImageButton));
        assertEquals("false", state(KITCHEN_LIGHT, DeviceStateEnum.LIGHT));

        Fragment list = shown();
        App.drawer(screen, R.string.category_other);
        ListView other = shown().getView().findViewById(R.id.device_global_liste);
        App.until("the OTHER list", () -> other.getChildCount() > 0);
        App.pictured(shown().getView());
        assertTrue("a name reads", App.contrast(other.getChildAt(0).findViewById(R.id.device_name)) >= 4.5);
        App.drawer(screen, R.string.category_lampe);
        App.until("the list read again", () -> shown() != list);
        App.until("the light off", () -> screen.getString(R.string.devices_off).toUpperCase().equals(
                ((TextView) App.deviceRow(shown().getView(), label).findViewById(R.id.device_etat)).getText().toString()));
    }

    private static final int[] DIGITS = {R.id.bAlarm0, R.id.bAlarm1, R.id.bAlarm2, R.id.bAlarm3, R.id.bAlarm4,
            R.id.bAlarm5, R.id.bAlarm6, R.id.bAlarm7, R.id.bAlarm8, R.id.bAlarm9};
}
