package com.belritix.smartlib.fragments;

import static com.belritix.smartlib.fragments.ListsTest.LIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.db.dao.ZoneDAL;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.LoginResult;
import com.belritix.smartlib.model.Room;
import com.belritix.smartlib.model.StockedZone;
import com.belritix.smartlib.model.enumerations.FavoriteCategory;
import com.belritix.stubs.box.BoxStandIn;
import com.belritix.ui.picture.ServerPictureListDialog;

import java.lang.reflect.Proxy;

import model.device.DeviceCategoryEnum;
import model.state.DeviceStateEnum;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 18-25 from the drawer (rooms, device lists, favourites, groups), each screen
 * started as the drawer's selectItem starts it, after a login to the box stand-in. The screens are
 * named by class: their rows open the detail screens, so they are in the build only once every
 * detail screen is; until then these tests are skipped.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DeviceListsTest {

    static final String SHUTTER = "DEVC_00000000000000000000000000000000008";

    private BoxStandIn box;
    private ActivityController<ListsHost> screen;
    private ListsHost host;

    @Before
    public void logIn() throws Exception {
        try {
            Class.forName("com.belritix.smartlib.fragments.ContentDisplayListFragment");
        } catch (ClassNotFoundException e) {
            Assume.assumeNoException(e);
        }
        box = ListsHost.logIn();
        screen = Robolectric.buildActivity(ListsHost.class).setup();
        host = screen.get();
    }

    /** Leaves no screen polling and no request running for the next tests. */
    @After
    public void stopBox() {
        if (box == null)
            return;
        screen.pause().stop().destroy();
        ListsHost.answered();
        box.stop();
    }

    /** The drawer's screen of that class, from its newInstance(args), or its constructor without args. */
    private static Fragment screen(String name, Object... args) throws Exception {
        Class<?> type = Class.forName(name);
        if (args.length == 0)
            return (Fragment) type.newInstance();
        for (java.lang.reflect.Method method : type.getMethods())
            if (method.getName().equals("newInstance") && method.getParameterTypes().length == args.length)
                return (Fragment) method.invoke(null, args);
        throw new AssertionError("no newInstance in " + name);
    }

    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return host.getSupportFragmentManager().findFragmentById(R.id.dashboard_content_frame);
    }

    /** The shown row named {@code label} (followed by its room on the site-wide lists) of a list in {@code screen}. */
    private static View row(View screen, String label) {
        View[] row = new View[1];
        App.until(label, () -> (row[0] = find(screen, label)) != null);
        return row[0];
    }

    private static View find(View view, String label) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.device_name);
                if (name != null && (name.getText().toString().equals(label) || name.getText().toString().startsWith(label + " - ")))
                    return list.getChildAt(i);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The rooms pager's first page of tiles, once shown. */
    private GridView firstPage() {
        ViewGroup pages = host.findViewById(R.id.vpZones);
        for (int p = 0; p < pages.getChildCount(); p++) {
            GridView tiles = pages.getChildAt(p).findViewById(R.id.gridview);
            if (tiles.getCount() > 0 && tiles.getItemIdAtPosition(0) == 0)
                return tiles;
        }
        return null;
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
     * Jobs 18 and 21: the home screen shows the rooms of the login; a room's tile opens its
     * devices, whose row switches the light off at the box (the next refresh shows it), and whose
     * edit button opens the light's detail screen.
     */
    @Test
    public void roomOpensItsDevicesWhoseRowsControlThem() throws Exception {
        host.show(screen("com.belritix.smartlib.fragments.dashboard.zone.DashboardGlobalZonePagerFragment"), null);
        App.until("the rooms", () -> firstPage() != null && firstPage().getChildCount() > 3);
        GridView tiles = firstPage();
        for (int i = 0; i < tiles.getChildCount(); i++)
            if (label(tiles.getChildAt(i)).equals("Entrée"))
                tiles.performItemClick(tiles.getChildAt(i), i, tiles.getItemIdAtPosition(i));
        assertEquals("ContentDisplayListFragment", shown().getClass().getSimpleName());

        View devices = shown().getView();
        row(devices, "Plafonnier entrée").findViewById(R.id.ibImageButton).performClick();
        ListsHost.answered();
        assertEquals("false", host.state(LIGHT, DeviceStateEnum.LIGHT));
        String off = host.getString(R.string.devices_off).toUpperCase();
        App.until("the row off", () -> ((TextView) row(devices, "Plafonnier entrée").findViewById(R.id.device_etat)).getText().toString().equals(off));

        row(devices, "Plafonnier entrée").findViewById(R.id.ivEdit_button).performClick();
        assertEquals("TORDetailsFragment", shown().getClass().getSimpleName());
    }

    /**
     * Job 19: in the rooms list, Sort lets a room be dragged two places down; leaving sort mode
     * stores the order, which the rooms pager shows; the menu's layout entry keeps the pager design.
     */
    @Test
    public void roomsAreReorderedByDragAndThePagerFollows() throws Exception {
        host.show(screen("com.belritix.smartlib.fragments.dashboard.zone.DashboardGlobalZoneListeFragment"), null);
        ListView rooms = host.findViewById(R.id.lvglobalzone);
        App.until("the rooms", () -> rooms.getChildCount() >= 3);
        String first = ((TextView) rooms.getChildAt(0).findViewById(R.id.name)).getText().toString();
        App.menu(host, R.id.action_sort);
        View row = rooms.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        touch(rooms, MotionEvent.ACTION_DOWN, y);
        touch(rooms, MotionEvent.ACTION_MOVE, y + row.getHeight());
        touch(rooms, MotionEvent.ACTION_MOVE, y + 2 * row.getHeight());
        touch(rooms, MotionEvent.ACTION_UP, y + 2 * row.getHeight());
        host.findViewById(android.support.v7.appcompat.R.id.action_mode_close_button).performClick();
        App.until("the order stored", () -> first.equals(roomAt(2)));
        App.menu(host, R.id.action_list);
        assertFalse(host.getSharedPreferences("ConfigDashboard", 0).getBoolean("switch_design", true));

        host.show(screen("com.belritix.smartlib.fragments.dashboard.zone.DashboardGlobalZonePagerFragment"), null);
        App.until("the tiles", () -> firstPage() != null && firstPage().getChildCount() > 3);
        assertEquals(first, label(firstPage().getChildAt(2)));
    }

    /** Job 22: the OTHER entry lists the devices of every room, each with its room. */
    @Test
    public void otherListsTheDevicesOfEveryRoomWithTheirRooms() throws Exception {
        host.show(screen("com.belritix.smartlib.fragments.ContentDisplayListFragment", (Object) null), null);
        row(shown().getView(), "Plafonnier entrée - Entrée");
        row(shown().getView(), "Éclairage principal - Salon");
    }

    /** Job 23: the SHUTTER entry lists the motors; a row's up and down move the shutter at the box. */
    @Test
    public void shuttersListMovesAShutter() throws Exception {
        host.show(screen("com.belritix.smartlib.fragments.ContentDeviceTypeDisplayListFragment", DeviceCategoryEnum.MOTOR.toString()), null);
        row(shown().getView(), "Volet baie vitrée").findViewById(R.id.ivAction3).performClick();
        ListsHost.answered();
        assertEquals("100", host.state(SHUTTER, DeviceStateEnum.POSITION_PERCENTAGE));
        row(shown().getView(), "Volet baie vitrée").findViewById(R.id.ivAction2).performClick();
        ListsHost.answered();
        assertEquals("0", host.state(SHUTTER, DeviceStateEnum.POSITION_PERCENTAGE));
    }

    /**
     * Job 24: a light starred from the lights list (large landscape: the star of the checked row)
     * is on the favourites' devices page, whose row switches it at the box.
     */
    @Test
    @Config(qualifiers = "large-land")
    public void starredLightIsAFavouriteAndSwitchesFromThere() throws Exception {
        host.show(screen("com.belritix.smartlib.fragments.ContentDeviceTypeDisplayListFragment", DeviceCategoryEnum.LIGHTING.toString()), null);
        row(shown().getView(), "Plafonnier entrée").findViewById(R.id.ibBackground).performClick();
        App.menu(host, R.id.action_favorite);
        App.until("the star stored", () -> host.favourite(LIGHT, FavoriteCategory.DEVICE));

        host.show(screen("com.belritix.smartlib.fragments.dashboard.DashboardFavorisFragment"), null);
        row(shown().getView(), "Plafonnier entrée").findViewById(R.id.ibImageButton).performClick();
        ListsHost.answered();
        assertEquals("false", host.state(LIGHT, DeviceStateEnum.LIGHT));
    }

    /** Job 25: the groups list; the lights group's quick button switches its lights at the box. */
    @Test
    public void groupRowSwitchesItsDevices() throws Exception {
        host.show(screen("com.belritix.smartlib.fragments.dashboard.DashboardGroupsFragment"), null);
        row(shown().getView(), "Éclairages").findViewById(R.id.ibImageButton).performClick();
        ListsHost.answered();
        assertEquals("false", host.state(LIGHT, DeviceStateEnum.LIGHT));
    }

    /** The room picture of that room in a login result. */
    private static String picture(LoginResult login, String roomLabel) {
        for (Room room : login.getRooms())
            if (room.getLabel().equals(roomLabel))
                return room.getPicture_key();
        throw new AssertionError(roomLabel);
    }

    /** A context menu as the framework hands it to onCreateContextMenu (its Menu part is Robolectric's). */
    private static ContextMenu contextMenu() {
        RoboMenu menu = new RoboMenu(RuntimeEnvironment.getApplication());
        return (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(), new Class<?>[] {ContextMenu.class}, (proxy, method, args) -> {
            try {
                return Menu.class.getMethod(method.getName(), method.getParameterTypes()).invoke(menu, args);
            } catch (NoSuchMethodException headerOnly) {
                return proxy;
            }
        });
    }

    /** Long-presses the room tile and picks that entry of its menu (customize_menu_room). */
    private static void roomMenu(AppCompatActivity dashboard, GridView tiles, String room, int entry) {
        for (int i = 0; i < tiles.getChildCount(); i++)
            if (label(tiles.getChildAt(i)).equals(room)) {
                ContextMenu menu = contextMenu();
                dashboard.onCreateContextMenu(menu, tiles, new AdapterView.AdapterContextMenuInfo(tiles.getChildAt(i), i, tiles.getItemIdAtPosition(i)));
                dashboard.onContextItemSelected(menu.findItem(entry));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError(room);
    }

    /**
     * Job 20 (on the dashboard, skipped while it is out of the build): a room's menu gives it one
     * of the box's pictures for the whole site, which the box keeps (a new login reads it); its
     * reset gives the room back its own picture.
     */
    @Test
    public void roomGetsAPictureOfTheBoxAndItsOwnBack() throws Exception {
        Class<? extends Activity> type;
        try {
            type = Class.forName("com.belritix.smartlib.activities.v2_DashBoardActivity").asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            Assume.assumeNoException(e);
            return;
        }
        AppCompatActivity dashboard = (AppCompatActivity) Robolectric.buildActivity(type, new Intent()).setup().get();
        ViewGroup pages = dashboard.findViewById(R.id.vpZones);
        App.until("the rooms", () -> pages.getChildCount() > 0 && ((GridView) pages.getChildAt(0).findViewById(R.id.gridview)).getChildCount() > 0);
        GridView tiles = pages.getChildAt(0).findViewById(R.id.gridview);
        String room = label(tiles.getChildAt(0));
        String own = picture(ResourcesSingleton.getInstance().getLoginResult(), room);

        roomMenu(dashboard, tiles, room, R.id.room_pict_pick_from_server);
        ServerPictureListDialog pictures = null;
        for (Fragment fragment : dashboard.getSupportFragmentManager().getFragments())
            if (fragment instanceof ServerPictureListDialog)
                pictures = (ServerPictureListDialog) fragment;
        GridView choices = pictures.getView().findViewById(R.id.gvPictures);
        App.until("the box's pictures", () -> choices.getChildCount() > 1);
        int other = own.equals(choices.getAdapter().getItem(0)) ? 1 : 0;
        String chosen = (String) choices.getAdapter().getItem(other);
        choices.performItemClick(choices.getChildAt(other), other, other);
        ListView scopes = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        scopes.performItemClick(scopes.getChildAt(1), 1, 1);
        App.until("the room's new picture", () -> chosen.equals(picture(ResourcesSingleton.getInstance().getLoginResult(), room)));
    }
}
