package com.belritix.smartlib.fragments;

import static com.belritix.smartlib.fragments.ListsTest.LIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.ColorUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.activities.v2_DashBoardActivity;
import com.belritix.smartlib.business.ui.DetailScreens;
import com.belritix.smartlib.business.ui.lighting.TORDetailsFragment;
import com.belritix.smartlib.business.ui.protection.knxalarm.KNXAlarmDetailView;
import com.belritix.smartlib.db.dao.ZoneDAL;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.LoginResult;
import com.belritix.smartlib.model.Room;
import com.belritix.smartlib.model.StockedZone;
import com.belritix.smartlib.model.enumerations.FavoriteCategory;
import com.belritix.stubs.box.BoxStandIn;
import com.belritix.ui.picture.ServerPictureListDialog;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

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
 * The device lists from the dashboard as a user reaches them (the home screen's rooms, the drawer, the
 * toolbar menu, a row's buttons), after Alice's login to a box stand-in of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DeviceListsTest {

    static final String SHUTTER = "DEVC_00000000000000000000000000000000008";
    static final String GROUP = "GRPE_00000000000000000000000000000000001";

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

    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return host.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);
    }

    private String state(String device, DeviceStateEnum state) throws Exception {
        return App.state(host, device, state, 0);
    }

    /** The home screen's first page of room tiles, once shown. */
    private GridView firstPage() {
        App.until("the rooms", () -> page() != null && page().getChildCount() > 3);
        return page();
    }

    private GridView page() {
        ViewGroup pages = host.findViewById(R.id.vpZones);
        for (int p = 0; pages != null && p < pages.getChildCount(); p++) {
            GridView tiles = pages.getChildAt(p).findViewById(R.id.gridview);
            if (tiles.getCount() > 0 && tiles.getItemIdAtPosition(0) == 0)
                return tiles;
        }
        return null;
    }

    /** The tile of that room on the first page. */
    private int tile(GridView tiles, String room) {
        for (int i = 0; i < tiles.getChildCount(); i++)
            if (label(tiles.getChildAt(i)).equals(room))
                return i;
        throw new AssertionError(room);
    }

    private static String label(View tile) {
        return ((TextView) tile.findViewById(R.id.tvSiteLabel)).getText().toString();
    }

    /** The room stored at that place of the rooms order (null while the app has the database closed). */
    private String roomAt(int order) {
        ZoneDAL zones = new ZoneDAL(host);
        try {
            for (StockedZone zone : zones.getAllZoneBySite(ResourcesSingleton.getInstance().getCurrentSite().getSiteID()))
                if (zone.getDisplayOrder() != null && zone.getDisplayOrder() == order)
                    return ResourcesSingleton.getInstance().getRoom(zone.getNumber()).getLabel();
            return null;
        } catch (IllegalStateException closedMeanwhile) {
            return null;
        } finally {
            zones.close();
        }
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The home screen shows the rooms of the login; a room's tile opens its
     * devices, whose row switches the light off at the box (the next refresh shows it, its picture
     * then dark, told apart from the bright "on"), and whose edit button opens the light's detail screen.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roomOpensItsDevicesWhoseRowsControlThem() throws Exception {
        GridView tiles = firstPage();
        int entree = tile(tiles, "Entrée");
        App.tap(tiles.getChildAt(entree));
        assertEquals(ContentDisplayListFragment.class, shown().getClass());

        View devices = shown().getView();
        App.tap(App.deviceRow(devices, "Plafonnier entrée").findViewById(R.id.ibImageButton));
        Lists.answered();
        assertEquals("false", state(LIGHT, DeviceStateEnum.LIGHT));
        String off = host.getString(R.string.devices_off).toUpperCase();
        App.until("the row off", () -> ((TextView) App.deviceRow(devices, "Plafonnier entrée").findViewById(R.id.device_etat)).getText().toString().equals(off));
        int lampOff = App.fill(R.drawable.icon_lampe);
        assertTrue("the picture off", App.shows(App.deviceRow(devices, "Plafonnier entrée").findViewById(R.id.device_image), lampOff));
        assertTrue("off told from on", ColorUtils.calculateContrast(lampOff, App.fill(R.drawable.icon_lampe_on)) >= 3);

        App.tap(App.deviceRow(devices, "Plafonnier entrée").findViewById(R.id.ivEdit_button));
        assertEquals(TORDetailsFragment.class, shown().getClass());
    }

    /** On a 470x320 dp phone held landscape, each room tile shows its room's name, whole on the tile and read over its picture. */
    @Test
    @Config(qualifiers = "w470dp-h320dp-land")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roomTilesShowTheirNames() throws Exception {
        App.until("the rooms", () -> page() != null && page().getChildCount() > 1);
        for (int i = 0; i < page().getChildCount(); i++) {
            ImageView picture = page().getChildAt(i).findViewById(R.id.ivSitePicture);
            App.until("the picture", () -> picture.getDrawable() != null);
            TextView name = page().getChildAt(i).findViewById(R.id.tvSiteLabel);
            DetailScreens.onScreen(name, 8);
            assertTrue(label(page().getChildAt(i)), name.getBottom() <= page().getChildAt(i).getHeight() && App.contrast(name) >= 3);
        }
    }

    /**
     * On a large landscape screen, a tap on a room's row below the first shows that
     * device's detail in the pane beside the list, the row marked.
     */
    @Test
    @Config(qualifiers = "w960dp-h600dp-land")
    public void roomRowShowsItsDetailBesideTheList() throws Exception {
        GridView tiles = firstPage();
        App.tap(tiles.getChildAt(tile(tiles, "Entrée")));
        ViewGroup pane = shown().getView().findViewById(R.id.rlDeviceDetail);
        App.until("the first row's detail", () -> pane.getChildCount() == 1);
        App.tap(App.deviceRow(shown().getView(), "Alarme KNX").findViewById(R.id.ibBackground));
        App.until("the alarm's detail", () -> pane.getChildCount() == 1 && pane.getChildAt(0) instanceof KNXAlarmDetailView);
        DetailScreens.onScreen(App.deviceRow(shown().getView(), "Alarme KNX").findViewById(R.id.vBackground), 56);
    }

    /**
     * The menu's layout entry turns the home screen into the rooms list, where Sort lets a
     * room be dragged two places down; leaving sort mode stores the order, which the rooms pager
     * (the layout entry again) shows. Each room's name reads on its picture.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roomsAreReorderedByDragAndThePagerFollows() throws Exception {
        firstPage();
        App.menu(host, R.id.action_list);
        ListView rooms = host.findViewById(R.id.lvglobalzone);
        App.until("the rooms", () -> rooms.getChildCount() >= 3);
        for (int i = 0; i < rooms.getChildCount() && rooms.getChildAt(i).getBottom() <= rooms.getHeight(); i++) {
            View shown = rooms.getChildAt(i);
            App.until("its picture", () -> ((ImageView) shown.findViewById(R.id.ivBackground)).getDrawable() != null);
            TextView name = shown.findViewById(R.id.name);
            assertTrue(name.getText() + " on its picture", App.contrast(name) >= 4.5);
        }
        String first = ((TextView) rooms.getChildAt(0).findViewById(R.id.name)).getText().toString();
        App.menu(host, R.id.action_sort);
        View row = rooms.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        touch(rooms, MotionEvent.ACTION_DOWN, y);
        touch(rooms, MotionEvent.ACTION_MOVE, y + row.getHeight());
        touch(rooms, MotionEvent.ACTION_MOVE, y + 2 * row.getHeight());
        touch(rooms, MotionEvent.ACTION_UP, y + 2 * row.getHeight());
        App.tap(host.findViewById(android.support.v7.appcompat.R.id.action_mode_close_button));
        App.until("the order stored", () -> first.equals(roomAt(2)));
        App.menu(host, R.id.action_list);
        assertEquals(first, label(firstPage().getChildAt(2)));
    }

    /**
     * The OTHER entry lists the devices of every room, each with its room; scrolled down,
     * only the heating virtual thermostat's row has the heating flag.
     */
    @Test
    public void otherListsTheDevicesOfEveryRoomWithTheirRooms() throws Exception {
        App.drawer(host, R.string.category_other);
        App.deviceRow(shown().getView(), "Plafonnier entrée - Entrée");
        App.deviceRow(shown().getView(), "Éclairage principal - Salon");
        View thermostat = App.deviceRow(shown().getView(), "Thermostat virtuel - Cuisine");
        App.until("its heating flag", () -> thermostat.findViewById(R.id.ivStateIconFlagOver).isShown());
        ListView list = shown().getView().findViewById(R.id.device_global_liste);
        Set<String> flagged = new HashSet<>();
        do
            for (int i = 0; i < list.getChildCount(); i++) {
                View flag = list.getChildAt(i).findViewById(R.id.ivStateIconFlagOver);
                if (flag != null && flag.isShown())
                    flagged.add(((TextView) list.getChildAt(i).findViewById(R.id.device_name)).getText().toString());
            }
        while (!App.toward(list, list.getCount() - 1));
        assertEquals(Collections.singleton("Thermostat virtuel - Cuisine"), flagged);
    }

    /**
     * A set-point row's reading and set-point and a dimmer's and a shutter's
     * state read on the OTHER, LIGHTING and HEATING lists, and with the names on a room's list
     * (Salon's, on its picture), each text against what the screen draws behind it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rowTextsReadOnTheirLists() throws Exception {
        String[] all = {"Thermostat salon", "Variateur canapé", "Volet baie vitrée"};
        int[] lists = {R.string.category_other, R.string.category_lampe, R.string.category_thermostat, 0};
        String[][] rows = {all, {"Variateur canapé"}, {"Thermostat salon"}, all};
        for (int i = 0; i < lists.length; i++) {
            if (lists[i] != 0)
                App.drawer(host, lists[i]);
            else {
                App.drawer(host, R.string.dashboard_rooms);
                App.tap(firstPage().getChildAt(tile(firstPage(), "Salon")));
            }
            App.pictured(host.getWindow().getDecorView());
            App.pictured(shown().getView());
            for (String device : rows[i])
                for (int text : new int[] {R.id.device_name, R.id.device_etat, R.id.device_consigne}) {
                    TextView shown = App.deviceRow(shown().getView(), device).findViewById(text);
                    if (shown != null && shown.isShown())
                        assertTrue(device + "'s " + host.getResources().getResourceEntryName(text), App.contrast(shown) >= 4.5);
                }
        }
    }

    /** Right after login the HEATING entry lists the box's virtual thermostat, flagged as it calls for heat. */
    @Test
    public void heatingListsTheVirtualThermostatWithItsFlag() throws Exception {
        App.drawer(host, R.string.category_thermostat);
        App.until("its heating flag", () -> App.deviceRow(shown().getView(), "Thermostat virtuel").findViewById(R.id.ivStateIconFlagOver).isShown());
    }

    /** The SHUTTER entry lists the motors; a row's up opens the shutter at the box (0 %), its down closes it (100 %). */
    @Test
    public void shuttersListMovesAShutter() throws Exception {
        App.drawer(host, R.string.category_volet_roulant);
        App.tap(App.deviceRow(shown().getView(), "Volet baie vitrée").findViewById(R.id.ivAction3));
        Lists.answered();
        assertEquals("0", state(SHUTTER, DeviceStateEnum.POSITION_PERCENTAGE));
        App.tap(App.deviceRow(shown().getView(), "Volet baie vitrée").findViewById(R.id.ivAction2));
        Lists.answered();
        assertEquals("100", state(SHUTTER, DeviceStateEnum.POSITION_PERCENTAGE));
    }

    /**
     * A light starred from the lights list (large landscape: the star of the checked row)
     * is on the favourites' devices page, whose row switches it at the box.
     */
    @Test
    @Config(qualifiers = "large-land")
    public void starredLightIsAFavouriteAndSwitchesFromThere() throws Exception {
        App.drawer(host, R.string.category_lampe);
        App.tap(App.deviceRow(shown().getView(), "Plafonnier entrée").findViewById(R.id.ibBackground));
        Lists.answered(); // the star shows whether the checked light is a favourite
        App.menu(host, R.id.action_favorite);
        App.until("the star stored", () -> Lists.favourite(host, LIGHT, FavoriteCategory.DEVICE));

        App.drawer(host, R.string.dashboard_favorites);
        App.tap(App.deviceRow(shown().getView(), "Plafonnier entrée").findViewById(R.id.ibImageButton));
        Lists.answered();
        assertEquals("false", state(LIGHT, DeviceStateEnum.LIGHT));
    }

    /** The groups list, whose names read on its background; the lights group's quick button switches its lights at the box. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void groupRowSwitchesItsDevices() throws Exception {
        App.drawer(host, R.string.rooms_groups);
        assertTrue("the group's name reads", App.contrast(App.deviceRow(shown().getView(), "Éclairages").findViewById(R.id.device_name)) >= 3);
        App.tap(App.deviceRow(shown().getView(), "Éclairages").findViewById(R.id.ibImageButton));
        Lists.answered();
        assertEquals("false", state(LIGHT, DeviceStateEnum.LIGHT));
    }

    /** Whichever of the box's pictures a room is given, the white names of its rows read on it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roomRowsReadOnEachPictureOfTheBox() throws Exception {
        for (int i = 0, count = 1; i < count; i++) {
            GridView choices = boxPictures("Entrée");
            count = choices.getCount();
            int at = i;
            App.until("the picture shown", () -> App.toward(choices, at));
            String chosen = (String) choices.getAdapter().getItem(i);
            App.tap(choices.getChildAt(i - choices.getFirstVisiblePosition()));
            App.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getChildAt(0));
            App.until("the room's new picture", () -> chosen.equals(picture(ResourcesSingleton.getInstance().getLoginResult(), "Entrée")));
            App.tap(firstPage().getChildAt(tile(firstPage(), "Entrée")));
            App.pictured(shown().getView());
            assertTrue(chosen, App.contrast(App.deviceRow(shown().getView(), "Plafonnier entrée").findViewById(R.id.device_name)) >= 4.5);
            host.onBackPressed();
        }
    }

    /**
     * A finger held on a row's name starts sort mode, which its close button ends, on OTHER,
     * LIGHTING, the groups, the scenarios (whose light, group and scenario are starred from their
     * screens on the way), a room, and the favourites' devices, groups and scenarios pages.
     */
    @Test
    public void heldRowStartsSortMode() throws Exception {
        int[] lists = {R.string.category_other, R.string.category_lampe, R.string.rooms_groups, R.string.dashboard_scenarios, 0, R.string.dashboard_favorites, -1, -1};
        String[] rows = {"Plafonnier entrée", "Plafonnier entrée", "Éclairages", "Départ", "Plafonnier entrée", "Plafonnier entrée", "Éclairages", "Départ"};
        String[] starred = {null, LIGHT, GROUP, ListsTest.SCENARIO};
        FavoriteCategory[] as = {null, FavoriteCategory.DEVICE, FavoriteCategory.GROUP, FavoriteCategory.SCENARIO};
        String sortable = host.getString(R.string.action_mode_sortable);
        for (int i = 0; i < lists.length; i++) {
            if (lists[i] > 0)
                App.drawer(host, lists[i]);
            else if (lists[i] == 0) {
                App.drawer(host, R.string.dashboard_rooms);
                App.tap(firstPage().getChildAt(tile(firstPage(), "Entrée")));
            } else
                App.turn(host.findViewById(R.id.pager), false);
            App.hold(App.deviceRow(shown().getView(), rows[i]).findViewById(R.id.device_name), 1000);
            assertTrue(rows[i] + " held", App.texts(host).contains(sortable));
            App.tap(host.findViewById(android.support.v7.appcompat.R.id.action_mode_close_button));
            App.until("sort mode ended", () -> !App.texts(host).contains(sortable));
            if (i > 0 && i < starred.length) {
                App.tap(App.deviceRow(shown().getView(), rows[i]).findViewById(R.id.ivEdit_button));
                App.menu(host, R.id.action_favorite);
                int star = i;
                App.until("the star stored", () -> Lists.favourite(host, starred[star], as[star]));
            }
        }
    }

    /** The room picture of that room in a login result. */
    private static String picture(LoginResult login, String roomLabel) {
        for (Room room : login.getRooms())
            if (room.getLabel().equals(roomLabel))
                return room.getPicture_key();
        throw new AssertionError(roomLabel);
    }

    /** Long-presses the room's tile and picks that entry of the menu it opens (customize_menu_room). */
    private void roomMenu(GridView tiles, String room, int entry) {
        tiles.showContextMenuForChild(tiles.getChildAt(tile(tiles, room)));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView entries = menu.getListView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++)
            if (((MenuItem) entries.getAdapter().getItem(i)).getItemId() == entry) {
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no entry " + entry);
    }

    /** The box's pictures that the room's menu offers, once shown. */
    private GridView boxPictures(String room) {
        roomMenu(firstPage(), room, R.id.room_pict_pick_from_server);
        ServerPictureListDialog pictures = null;
        for (Fragment fragment : host.getSupportFragmentManager().getFragments())
            if (fragment instanceof ServerPictureListDialog)
                pictures = (ServerPictureListDialog) fragment;
        GridView choices = pictures.getView().findViewById(R.id.gvPictures);
        App.until("the box's pictures", () -> choices.getChildCount() > 1);
        return choices;
    }

    /**
     * A room's menu gives it one of the box's pictures for the whole site, which the box
     * keeps (a new login reads it); its reset gives the room back its own picture.
     */
    @Test
    public void roomGetsAPictureOfTheBoxAndItsOwnBack() throws Exception {
        String room = "Entrée";
        String own = picture(ResourcesSingleton.getInstance().getLoginResult(), room);
        GridView choices = boxPictures(room);
        int other = own.equals(choices.getAdapter().getItem(0)) ? 1 : 0;
        String chosen = (String) choices.getAdapter().getItem(other);
        choices.performItemClick(choices.getChildAt(other), other, other);
        ListView scopes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        scopes.performItemClick(scopes.getChildAt(1), 1, 1);
        App.until("the room's new picture", () -> chosen.equals(picture(ResourcesSingleton.getInstance().getLoginResult(), room)));
        assertEquals(chosen, picture(Lists.login(), room));

        roomMenu(firstPage(), room, R.id.room_pict_reset);
        App.until("the room's own picture", () -> own.equals(picture(ResourcesSingleton.getInstance().getLoginResult(), room)));
        assertEquals(own, picture(Lists.login(), room));
    }
}
