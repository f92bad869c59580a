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
import com.belritix.smartlib.activities.v2_DashBoardActivity;
import com.belritix.smartlib.fragments.scenario.ScenarioListActionFragment;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.enumerations.FavoriteCategory;
import com.belritix.stubs.box.BoxStandIn;

import java.io.File;

import model.state.DeviceStateEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Three screens from the dashboard's drawer (scenarios, alert history, consumption), after Alice's
 * login to a box stand-in of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ListsTest {

    static final String SCENARIO = "SCNR_00000000000000000000000000000000004";
    static final String LIGHT = "DEVC_00000000000000000000000000000000001";

    private BoxStandIn box;
    private ActivityController<v2_DashBoardActivity> dashboard;
    private v2_DashBoardActivity host;

    @Before
    public void logIn() throws Exception {
        box = BoxStandIn.start(new File(System.getProperty("user.dir")), 0, 0);
        dashboard = App.dashboard(box);
        host = dashboard.get();
    }

    /** Leaves no screen polling and no request running for the next tests. */
    @After
    public void stopBox() {
        dashboard.pause().stop().destroy();
        Lists.answered();
        box.stop();
    }

    private String light() throws Exception {
        return App.state(host, LIGHT, DeviceStateEnum.LIGHT, 0);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog dialog) {
        App.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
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
     * On a phone, the drawer's SCENARIO screen lists the scenarios, whose names read on its
     * background; a row's arrow runs one after the confirmation (its tasks switch the light off at
     * the box), and its tasks button shows the tasks.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scenariosRunAfterConfirmationAndShowTheirTasks() throws Exception {
        App.drawer(host, R.string.dashboard_scenarios);
        ListView list = host.findViewById(R.id.scenarios_liste);
        App.until("the scenarios", () -> list.getChildCount() == 4);
        assertEquals("true", light());
        App.pictured(host.getWindow().getDecorView());
        for (int i = 0; i < 4; i++)
            assertTrue("a scenario's name reads", App.contrast(list.getChildAt(i).findViewById(R.id.device_name)) >= 4.5);

        App.tap(row(list, "Éteindre tout", R.id.ivArrow));
        assertTrue(App.texts(host).contains("\"Éteindre tout\""));
        ok(dialog());
        Lists.answered();
        assertEquals("false", light());

        App.tap(row(list, "Allumer tout", R.id.ivEdit_button));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame) instanceof ScenarioListActionFragment);
        App.until("the tasks", () -> App.texts(host).contains("Plafonnier entrée"));

        // its automatic run switched, the list is refreshed when next shown; while the box is away,
        // the list keeps its scenarios
        App.tap(auto());
        App.until("the switch saved", () -> ResourcesSingleton.getInstance().refreshScenarios);
        box.stop();
        App.drawer(host, R.string.dashboard_history);
        App.drawer(host, R.string.dashboard_scenarios);
        Lists.answered();
        App.drawer(host, R.string.dashboard_history);
        App.drawer(host, R.string.dashboard_scenarios);
        ListView kept = host.findViewById(R.id.scenarios_liste);
        App.until("the kept scenarios", () -> kept.getChildCount() == 4);
    }

    /**
     * The mistake the scenario screen checks for (large landscape, the tasks beside the list, run
     * from the toolbar): the protected scenario asks for the password the box wants; a wrong one
     * changes nothing, the right one runs it; its switch turns its automatic run off at the box, as the next
     * refresh shows, and its star makes it a favourite, whose name reads on the favourites' Scenarios tab (the
     * tab title's right side taps to the next tab); the refreshed list's row tells its last run readably.
     */
    @Test
    @Config(qualifiers = "large-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void protectedScenarioRunsOnlyWithThePassword() throws Exception {
        App.drawer(host, R.string.dashboard_scenarios);
        ListView list = host.findViewById(R.id.scenarios_liste);
        App.until("the scenarios", () -> list.getChildCount() == 4);
        App.tap(row(list, "Départ", R.id.ibBackground));
        App.until("its tasks", () -> App.texts(host).contains("Volet baie vitrée"));

        for (String password : new String[] {"0000", "1234"}) {
            App.menu(host, R.id.action_play);
            ok(dialog());
            App.until("the password prompt", () -> dialog().findViewById(R.id.etPassword) != null);
            AlertDialog asked = dialog();
            ((EditText) asked.findViewById(R.id.etPassword)).setText(password);
            ok(asked);
            Lists.answered();
            assertEquals(password.equals("1234") ? "false" : "true", light());
        }

        App.tap(auto());
        App.until("the switch saved", () -> ResourcesSingleton.getInstance().refreshScenarios);
        App.menu(host, R.id.action_favorite);
        App.until("the star stored", () -> Lists.favourite(host, SCENARIO, FavoriteCategory.SCENARIO));
        App.drawer(host, R.string.dashboard_favorites);
        ViewPager pages = host.findViewById(R.id.pager);
        View titles = host.findViewById(R.id.indicator);
        int[] at = new int[2];
        titles.getLocationInWindow(at);
        // the pager settles on a page as the screen draws it
        App.until("the scenarios page", () -> {
            if (App.drawn(titles.getRootView()) != null && pages.getScrollX() % pages.getWidth() == 0 && pages.getCurrentItem() < 2)
                App.finger(titles.getRootView(), at[0] + titles.getWidth() - 8, at[1] + titles.getHeight() / 2f, 0);
            return pages.getCurrentItem() == 2 && pages.getScrollX() == 2 * pages.getWidth();
        });
        ListView favourites = host.findViewById(R.id.scenarios_liste);
        App.until("the favourite scenario", () -> favourites.getChildCount() == 1);
        assertTrue("the favourite's name reads", App.contrast((TextView) row(favourites, "Départ", R.id.device_name)) >= 4.5);
        App.drawer(host, R.string.dashboard_history);
        App.drawer(host, R.string.dashboard_scenarios);
        ListView again = host.findViewById(R.id.scenarios_liste);
        App.until("the refreshed scenarios", () -> again.getChildCount() == 4 && !ResourcesSingleton.getInstance().refreshScenarios);
        App.tap(row(again, "Départ", R.id.ibBackground));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(auto().isChecked());
        App.until("its last run", () -> row(again, "Départ", R.id.tvDescription).getWidth() > 0);
        assertTrue("its last run reads", App.contrast((TextView) row(again, "Départ", R.id.tvDescription)) >= 4.5);
    }

    /** The toolbar's switch of the shown scenario's automatic run. */
    private CompoundButton auto() {
        return ((Toolbar) host.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_auto_switch).getActionView().findViewById(R.id.cbAuto);
    }

    /** The alert history shows the box's alerts, polled while the screen is shown. */
    @Test
    public void alertHistoryShowsTheBoxAlerts() {
        App.drawer(host, R.string.dashboard_history);
        App.until("the alert", () -> App.texts(host).contains("Détecteur de fuite d'eau"));
    }

    /**
     * The consumption pages show the site's draw, per room and per device; tapping a
     * device's picture switches it off at the box, and the next poll shows the lower total.
     */
    @Test
    public void consumptionShowsTheDrawAndSwitchesADeviceOff() throws Exception {
        App.drawer(host, R.string.rooms_power);
        App.until("the total", () -> App.texts(host).contains("3640"));
        ViewPager pager = host.findViewById(R.id.pager);
        App.turn(pager, false);
        App.turn(pager, false);
        App.until("the devices", () -> App.texts(host).contains("Plafonnier entrée"));
        ListView devices = host.findViewById(R.id.lvDevice);
        App.tap(row(devices, R.id.device_etat, "Plafonnier entrée", R.id.device_image));
        Lists.answered();
        assertEquals("false", light());
        App.turn(pager, true);
        App.turn(pager, true);
        App.until("the lower total", () -> App.texts(host).contains("3580"));
    }
}
