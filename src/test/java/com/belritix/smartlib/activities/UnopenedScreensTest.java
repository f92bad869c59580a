package com.belritix.smartlib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.smartlib.App;
import com.belritix.smartlib.business.ui.DetailScreens;
import com.belritix.smartlib.R;
import com.belritix.smartlib.business.ui.DetailScreens;
import com.belritix.smartlib.fragments.ContentDisplayCardFragment;
import com.belritix.smartlib.fragments.dashboard.DashboardAlarmsFragment;
import com.belritix.smartlib.fragments.dashboard.DashboardZoneFragment;
import com.belritix.smartlib.fragments.dashboard.zone.DashboardGlobalZoneListRecyclerViewFragment;
import com.belritix.smartlib.fragments.test_smart_design_fragment_backup2;
import com.belritix.smartlib.fragments.test_smart_design_fragment_target;
import com.belritix.smartlib.fragments.test_smart_design_fragment_target2;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.StockedZone;
import com.belritix.stubs.box.BoxStandIn;

import model.state.DeviceStateEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Screens that no other test opens, each from its start with the data it reads. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UnopenedScreensTest {

    private BoxStandIn box;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void close() {
        for (ActivityController<?> screen : opened)
            screen.pause().stop().destroy();
        if (box != null)
            box.stop();
    }

    /** Alice's dashboard on the box stand-in. */
    private v2_DashBoardActivity dashboard() throws Exception {
        box = BoxStandIn.start(new File(System.getProperty("user.dir")), 0, 0);
        ActivityController<v2_DashBoardActivity> dashboard = App.dashboard(box);
        opened.add(dashboard);
        return dashboard.get();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().visible();
        opened.add(0, controller);
        return controller.get();
    }

    /** The zone of a room, once the rooms home screen has read the zones. */
    private static StockedZone zone(String room) {
        App.until("the zones", () -> ResourcesSingleton.getInstance().getLoginResult().getZones() != null
                && !ResourcesSingleton.getInstance().getLoginResult().getZones().isEmpty());
        for (StockedZone zone : ResourcesSingleton.getInstance().getLoginResult().getZones())
            if (room.equals(ResourcesSingleton.getInstance().getRoom(zone.getRoomKey()).getLabel()))
                return zone;
        throw new AssertionError("no zone " + room);
    }

    /** Puts a screen in the dashboard's content frame, as its drawer does (menu screens stacked under "dashboard"). */
    private static void show(v2_DashBoardActivity dashboard, Fragment screen, boolean home) {
        if (home)
            dashboard.getSupportFragmentManager().beginTransaction().replace(R.id.dashboard_content_frame, screen).commit();
        else
            dashboard.getSupportFragmentManager().beginTransaction().replace(R.id.dashboard_content_frame, screen)
                    .addToBackStack("dashboard").commit();
    }

    /** The card named {@code name}, once the finger's swipes (up, then down) bring it whole onto the screen. */
    private static View card(RecyclerView cards, String name) {
        View[] card = new View[1];
        int[] swipes = {0};
        App.until(name + "'s card", () -> {
            for (int i = 0; i < cards.getChildCount(); i++) {
                int[] at = new int[2];
                cards.getChildAt(i).getLocationInWindow(at);
                if (text(cards.getChildAt(i), R.id.device_name).equals(name) && at[1] >= 0 && at[1] + cards.getChildAt(i).getHeight() <= cards.getRootView().getHeight())
                    return (card[0] = cards.getChildAt(i)) != null;
            }
            DetailScreens.swipe(cards, swipes[0]++ % 30 < 15 ? -100 : 100);
            return false;
        });
        return card[0];
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int picture(View view) {
        return shadowOf(((ImageView) view.findViewById(R.id.device_image)).getDrawable()).getCreatedFromResId();
    }

    /** A name that reads: its lines break between words only. */
    private static void reads(TextView name) {
        for (int line = 0; line < name.getLineCount() - 1; line++)
            assertEquals(name.getText().toString(), ' ', name.getText().charAt(name.getLayout().getLineEnd(line) - 1));
    }

    /** A card whose name, state and set-point read on what the screen draws behind them. */
    private static void readable(View card) {
        for (int id : new int[] {R.id.device_name, R.id.device_etat, R.id.device_consigne}) {
            TextView shown = card.findViewById(id);
            if (shown != null && shown.isShown() && shown.length() > 0)
                assertTrue(text(card, R.id.device_name) + ": " + shown.getText(), App.contrast(shown) >= 4.5);
        }
    }

    /**
     * On a 320x470 dp phone, a room's screen (intent_zone) and its card fragment show the room's devices as cards,
     * one per device, with its name and state; a set-point card shows the picture, reading and set-point of its
     * family's list row; a dimmer card's name reads; a motor's card shows the picture (and a door's that reports only up/down, the state)
     * of its row's position. The cards' names, states and set-points read on what the screen draws behind them, as does the room's name
     * on its picture.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roomDevicesShowAsCards() throws Exception {
        v2_DashBoardActivity dashboard = dashboard();
        App.drawer(dashboard, R.string.category_other);
        String[][] rows = new String[2][];
        for (String device : new String[] {"Thermostat Z-Wave", "Thermostat virtuel"}) {
            View row = App.deviceRow(dashboard.findViewById(R.id.dashboard_content_frame), device);
            rows[rows[0] == null ? 0 : 1] = new String[] {text(row, R.id.device_etat), text(row, R.id.device_consigne), "" + picture(row)};
        }
        int velux = picture(App.deviceRow(dashboard.findViewById(R.id.dashboard_content_frame), "Velux"));
        View door = App.deviceRow(dashboard.findViewById(R.id.dashboard_content_frame), "Porte d'entrée");
        List<String> doorRow = Arrays.asList(text(door, R.id.device_etat), "" + picture(door));
        String setPoint = App.state(dashboard, "DEVC_00000000000000000000000000000000074", DeviceStateEnum.COMFORT_TEMPERATURE, 0);
        assertTrue(rows[0][1], rows[0][1].startsWith(setPoint));
        StockedZone kitchen = zone("Cuisine");
        RoomDetailActivity room = open(RoomDetailActivity.class,
                new Intent(dashboard, RoomDetailActivity.class).putExtra("intent_zone", kitchen));
        RecyclerView cards = room.findViewById(R.id.recycler_view);
        App.until("the cards", () -> cards.getAdapter().getItemCount() == 7);
        assertEquals("Cuisine", ((CollapsingToolbarLayout) room.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        App.until("the room's picture", () -> ((ImageView) room.findViewById(R.id.backdrop)).getDrawable() != null);
        assertTrue("the room's name reads on its picture", App.contrast(room.findViewById(R.id.collapsing_toolbar)) >= 4.5);
        // a card shows its device's name and state, as the box holds it
        String socket = App.state(room, "DEVC_00000000000000000000000000000000007", DeviceStateEnum.SOCKET, 0);
        String on = room.getString(Boolean.parseBoolean(socket) ? R.string.devices_on : R.string.devices_off).toUpperCase();
        View[] card = {card(cards, "Prise plan de travail")};
        App.until("the socket's state", () -> text(card[0], R.id.device_etat).equals(on));
        for (int text : new int[] {R.id.device_name, R.id.device_etat})
            DetailScreens.onScreen(card[0].findViewById(text), 1);
        readable(card[0]);
        for (int i = 0; i < 2; i++) {
            View consigne = card(cards, i == 0 ? "Thermostat Z-Wave" : "Thermostat virtuel");
            assertEquals(Arrays.asList(rows[i]), Arrays.asList(text(consigne, R.id.device_etat), text(consigne, R.id.device_consigne), "" + picture(consigne)));
            DetailScreens.onScreen(consigne.findViewById(R.id.device_consigne), 8);
            reads(consigne.findViewById(R.id.device_name));
            readable(consigne);
        }

        StockedZone bedroom = zone("Chambre");
        ContentDisplayCardFragment inDashboard = ContentDisplayCardFragment.newInstance(bedroom);
        show(dashboard, inDashboard, false);
        App.until("the room's cards", () -> inDashboard.getView() != null
                && ((RecyclerView) inDashboard.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 11);
        assertTrue(App.texts(dashboard), App.texts(dashboard).contains("Chambre"));
        RecyclerView bedroomCards = inDashboard.getView().findViewById(R.id.recycler_view);
        App.pictured(inDashboard.getView());
        assertTrue("the room's name reads", App.contrast(inDashboard.getView().findViewById(R.id.tvHeader)) >= 4.5);
        reads(card(bedroomCards, "Lampe de chevet").findViewById(R.id.device_name));
        readable(card(bedroomCards, "Lampe de chevet"));
        assertEquals("the Velux at 60 %", velux, picture(card(bedroomCards, "Velux")));
        readable(card(bedroomCards, "Velux"));
        // media players show their category's picture, not the lamp
        for (String media : new String[] {"Plex", "Multiroom"})
            assertTrue(media, Arrays.asList(R.drawable.icon_aux, R.drawable.icon_telecommande).contains(picture(card(bedroomCards, media))));

        // a door that reports only up/down shows the state and picture of its row (down: closed)
        ContentDisplayCardFragment entrance = ContentDisplayCardFragment.newInstance(zone("Entrée"));
        show(dashboard, entrance, false);
        App.until("the entrance's cards", () -> entrance.getView() != null);
        View doorCard = card(entrance.getView().findViewById(R.id.recycler_view), "Porte d'entrée");
        assertEquals(doorRow, Arrays.asList(text(doorCard, R.id.device_etat), "" + picture(doorCard)));
    }

    /** The other rooms home screens show the rooms, and the dashboard keeps them as home (Back leaves it). */
    @Test
    public void otherHomeLayoutsShowTheRooms() throws Exception {
        v2_DashBoardActivity dashboard = dashboard();
        show(dashboard, new DashboardZoneFragment(), true);
        App.until("the rooms pager", () -> dashboard.getSupportFragmentManager().findFragmentById(R.id.globalzone) != null
                && App.texts(dashboard).contains("Salle de bains"));

        show(dashboard, new DashboardGlobalZoneListRecyclerViewFragment(), true);
        RecyclerView cards = dashboard.findViewById(R.id.rvMainLayout);
        App.until("the room cards", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 8);
        assertTrue(App.texts(dashboard), App.texts(dashboard).contains("Cuisine"));

        dashboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dashboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dashboard.isFinishing());
    }

    /**
     * The alarm pager shows the requests and alarms tabs, and the box's alert logs on the alarms page;
     * Delete on the requests page, with no request yet, says there is nothing to delete.
     */
    @Test
    public void alarmPagerShowsTheAlertLogs() throws Exception {
        v2_DashBoardActivity dashboard = dashboard();
        show(dashboard, DashboardAlarmsFragment.newInstance(), false);
        App.until("the pager", () -> dashboard.findViewById(R.id.pager) != null);
        App.menu(dashboard, R.id.action_delete);
        assertEquals("No history to delete", ShadowToast.getTextOfLatestToast());
        ((ViewPager) dashboard.findViewById(R.id.pager)).setCurrentItem(1);
        App.until("the alert logs", () -> App.texts(dashboard).contains("Détecteur de fuite d'eau"));
        String texts = App.texts(dashboard);
        assertTrue(texts, texts.contains("Requests") && texts.contains("Alarms") && texts.contains("History"));
    }

    /** Each design mock-up opens and shows its content (texts, the overlay it reveals, the panel its FAB opens). */
    @Test
    public void designMockUpsShowTheirContent() {
        assertTrue(App.texts(open(test_design_blue.class, new Intent())).contains("Ma Maison"));
        for (Class<? extends Activity> screen : new Class[] {test_smart_design.class, test_smart_design_blue.class}) {
            Activity overlay = open(screen, new Intent());
            App.until("the feature overlay of " + screen.getSimpleName(),
                    () -> overlay.findViewById(R.id.vgFeatureDiscovery).getVisibility() == View.VISIBLE);
        }
        for (Class<? extends Activity> screen : new Class[] {test_smart_design_content_edit2.class, test_smart_design_ligne_edit.class}) {
            Activity edit = open(screen, new Intent());
            App.click(edit, R.id.fab);
            assertEquals(View.VISIBLE, edit.findViewById(R.id.vgControlsCols).getVisibility());
        }
        Activity onboarding = open(test_smart_design_onboarding.class, new Intent());
        assertTrue(App.texts(onboarding).contains("Smart design"));
        App.click(onboarding, R.id.vContainer);
        assertTrue(App.texts(onboarding).contains("Productive"));
        assertTrue(App.texts(open(test_smart_design_top_user_benefits.class, new Intent())).contains("Personnalisé"));

        AppCompatActivity host = open(AppCompatActivity.class, new Intent());
        for (Fragment page : new Fragment[] {new test_smart_design_fragment_backup2(), new test_smart_design_fragment_target(), new test_smart_design_fragment_target2()}) {
            host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, page).commitNow();
            assertTrue(page.getView().isShown());
        }
    }
}
