package com.belritix.smartlib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.fragments.dashboard.DashboardAlarmsOnlyFragment;
import com.belritix.smartlib.fragments.dashboard.DashboardConsommationFragment;
import com.belritix.smartlib.fragments.scenario.ScenarioListActionFragment;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.enumerations.FavoriteCategory;
import com.belritix.stubs.box.BoxStandIn;
import com.belritix.ui.scenario.ScenarioEditorDialogFragment;

import model.state.DeviceStateEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 26-28 from the drawer (scenarios, alert history, consumption), each screen started as the
 * drawer's selectItem starts it, after a login to the box stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ListsTest {

    static final String SCENARIO = "SCNR_00000000000000000000000000000000004";
    static final String LIGHT = "DEVC_00000000000000000000000000000000001";

    private BoxStandIn box;
    private ActivityController<ListsHost> screen;
    private ListsHost host;

    @Before
    public void logIn() throws Exception {
        box = ListsHost.logIn();
        screen = Robolectric.buildActivity(ListsHost.class).setup();
        host = screen.get();
    }

    /** Leaves no screen polling and no request running for the next tests. */
    @After
    public void stopBox() {
        screen.pause().stop().destroy();
        ListsHost.answered();
        box.stop();
    }

    private String light() throws Exception {
        return host.state(LIGHT, DeviceStateEnum.LIGHT);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A child view of the shown row whose name is {@code label}. */
    private static View row(ListView list, String label, int view) {
        return row(list, R.id.device_name, label, view);
    }

    private static View row(ListView list, int name, String label, int view) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(name)).getText().toString().equals(label))
                return list.getChildAt(i).findViewById(view);
        throw new AssertionError("no row " + label);
    }

    /**
     * Job 26 (phone): the drawer's SCENARIO screen lists the scenarios; a row's arrow runs one
     * after the confirmation (its tasks switch the light off at the box), its tasks button shows
     * the tasks, and Back leaves the screen.
     */
    @Test
    public void scenariosRunAfterConfirmationAndShowTheirTasks() throws Exception {
        host.show(ScenarioEditorDialogFragment.newInstance(), ScenarioEditorDialogFragment.TAG);
        ListView list = host.findViewById(R.id.scenarios_liste);
        App.until("the scenarios", () -> list.getChildCount() == 4);
        assertEquals("true", light());

        row(list, "Éteindre tout", R.id.ivArrow).performClick();
        assertTrue(App.texts(host).contains("\"Éteindre tout\""));
        ok(dialog());
        ListsHost.answered();
        assertEquals("false", light());

        row(list, "Allumer tout", R.id.ivEdit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame) instanceof ScenarioListActionFragment);
        App.until("the tasks", () -> App.texts(host).contains("Plafonnier entrée"));
    }

    /**
     * Job 26 (large landscape, the tasks beside the list): the protected scenario asks for the
     * password the box wants; a wrong one changes nothing, the right one runs it. The switch turns
     * its automatic run off at the box (shown by the next refresh), and the star makes it a favourite.
     */
    @Test
    @Config(qualifiers = "large-land")
    public void protectedScenarioRunsWithThePasswordAndIsDeactivatedAndStarred() throws Exception {
        host.show(ScenarioEditorDialogFragment.newInstance(), ScenarioEditorDialogFragment.TAG);
        ListView list = host.findViewById(R.id.scenarios_liste);
        App.until("the scenarios", () -> list.getChildCount() == 4);
        row(list, "Départ", R.id.ibBackground).performClick();
        App.until("its tasks", () -> App.texts(host).contains("Volet baie vitrée"));

        for (String password : new String[] {"0000", "1234"}) {
            App.menu(host, R.id.action_play);
            ok(dialog());
            App.until("the password prompt", () -> dialog().findViewById(R.id.etPassword) != null);
            AlertDialog asked = dialog();
            ((EditText) asked.findViewById(R.id.etPassword)).setText(password);
            ok(asked);
            ListsHost.answered();
            assertEquals(password.equals("1234") ? "false" : "true", light());
        }

        Toolbar toolbar = host.findViewById(R.id.toolbar);
        CompoundButton auto = toolbar.getMenu().findItem(R.id.action_auto_switch).getActionView().findViewById(R.id.cbAuto);
        assertTrue(auto.isChecked());
        auto.performClick();
        App.menu(host, R.id.action_favorite);
        App.until("the switch saved", () -> ResourcesSingleton.getInstance().refreshScenarios);
        App.until("the star stored", () -> host.favourite(SCENARIO, FavoriteCategory.SCENARIO));

        host.show(ScenarioEditorDialogFragment.newInstance(), ScenarioEditorDialogFragment.TAG);
        ListView again = host.findViewById(R.id.scenarios_liste);
        App.until("the refreshed scenarios", () -> again.getChildCount() == 4 && !ResourcesSingleton.getInstance().refreshScenarios);
        row(again, "Départ", R.id.ibBackground).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CompoundButton refreshed = toolbar.getMenu().findItem(R.id.action_auto_switch).getActionView().findViewById(R.id.cbAuto);
        assertFalse(refreshed.isChecked());
    }

    /** Job 27: the alert history shows the box's alerts, polled while the screen is shown. */
    @Test
    public void alertHistoryShowsTheBoxAlerts() {
        host.show(DashboardAlarmsOnlyFragment.newInstance(), null);
        App.until("the alert", () -> App.texts(host).contains("Détecteur de fuite d'eau"));
    }

    /**
     * Job 28: the consumption pages show the site's draw, per room and per device; tapping a
     * device's picture switches it off at the box, and the next poll shows the lower total.
     */
    @Test
    public void consumptionShowsTheDrawAndSwitchesADeviceOff() throws Exception {
        host.show(new DashboardConsommationFragment(), null);
        App.until("the total", () -> App.texts(host).contains("3640"));
        ViewPager pager = host.findViewById(R.id.pager);
        pager.setCurrentItem(2);
        App.until("the devices", () -> App.texts(host).contains("Plafonnier entrée"));
        ListView devices = host.findViewById(R.id.lvDevice);
        row(devices, R.id.device_etat, "Plafonnier entrée", R.id.device_image).performClick();
        ListsHost.answered();
        assertEquals("false", light());
        pager.setCurrentItem(0);
        App.until("the lower total", () -> App.texts(host).contains("3580"));
    }
}
