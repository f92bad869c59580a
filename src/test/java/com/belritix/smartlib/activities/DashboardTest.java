package com.belritix.smartlib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.db.dao.MenuItemDAL;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.DashbordMenuItem;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.model.enumerations.DashbordMenuItemEnum;
import com.belritix.stubs.box.BoxStandIn;
import com.mobeta.android.dslv.DragSortListView;


import java.io.File;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/** The dashboard's drawer and its customising, after a login as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Discovery's Demo, then the demo site's page in the site list: the login ends on the dashboard. */
    private StockedSite loginToDemo() {
        App.demo();
        return ResourcesSingleton.getInstance().getCurrentSite();
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private List<DashbordMenuItemEnum> stored(long siteId, boolean visibleOnly) {
        MenuItemDAL dal = new MenuItemDAL(context);
        List<DashbordMenuItemEnum> out = new ArrayList<>();
        for (DashbordMenuItem item : dal.getAllMenuItemFromSiteId(siteId))
            if (!visibleOnly || item.getIsVisible())
                out.add(item.getData());
        dal.close();
        return out;
    }

    /** The drawer's entries, the checked one marked with a star. */
    private static String drawer(Activity dashboard) {
        Menu menu = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu();
        App.until("the drawer", () -> menu.size() > 1);
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < menu.size(); i++)
            entries.append(menu.getItem(i).getTitle()).append(menu.getItem(i).isChecked() ? "* " : " ");
        return entries.toString().trim();
    }

    /**
     * The drawer holds the site's entries (the demo user has neither Tycam nor visio rights),
     * with the rooms home screen chosen, each with an icon of its own colour, clearly apart from the
     * others'; the header's gear opens the preferences, and a hidden entry leaves the drawer on return.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawerShowsTheSiteEntriesAndFollowsThePreferences() {
        ActivityController<v2_DashBoardActivity> dashboard = Robolectric.buildActivity(v2_DashBoardActivity.class, App.demo()).setup();
        assertEquals("Rooms* Cameras History Scenarios Favorites Lights Shutters Detectors Sensors Heating Other Groups Consumption",
                drawer(dashboard.get()));
        NavigationView nav = dashboard.get().findViewById(R.id.nav_view);
        assertTrue("the Rooms icon's own colour", App.shows(nav, App.fill(DashbordMenuItemEnum.ROOMS.getIconOffResId())));
        Menu menu = nav.getMenu();
        for (int i = 0; i < menu.size(); i++)
            for (int j = 0; j < i; j++) {
                int a = App.fill(((BitmapDrawable) menu.getItem(i).getIcon()).getBitmap()), b = App.fill(((BitmapDrawable) menu.getItem(j).getIcon()).getBitmap());
                assertTrue(menu.getItem(i).getTitle() + " and " + menu.getItem(j).getTitle() + " alike", Math.abs(Color.red(a) - Color.red(b))
                        + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) >= 32);
            }
        nav.getHeaderView(0).findViewById(R.id.ivSettings).performClick();
        ActivityController<v2_SitePreferences> prefs = Robolectric.buildActivity(v2_SitePreferences.class, App.started(v2_SitePreferences.class)).setup().visible();
        DragSortListView list = prefs.get().findViewById(R.id.dslvListView);
        App.until("the entries", () -> list.getChildCount() > 4);
        list.performItemClick(list.getChildAt(4), 4, 4);
        prefs.pause().stop().destroy();
        dashboard.pause().resume();
        App.until("the drawer rebuilt", () -> !drawer(dashboard.get()).contains("History"));
    }

    /**
     * Against the box stand-in, the first dashboard after a login shows the services page
     * over it, which its Close button closes; later ones do not (the launch dialogs are skipped in the demo).
     */
    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void firstDashboardShowsTheServicesOnce() throws Exception {
        BoxStandIn box = BoxStandIn.start(new File(System.getProperty("user.dir")), 0, 0);
        try {
            App.login(box);
            Activity first = Robolectric.buildActivity(v2_DashBoardActivity.class).setup().get();
            drawer(first);
            assertTrue(App.texts(first).contains(context.getString(R.string.services_title)));
            App.click(first, R.id.bServicesClose);
            assertFalse(App.texts(first).contains(context.getString(R.string.services_title)));
            Activity second = Robolectric.buildActivity(v2_DashBoardActivity.class).setup().get();
            drawer(second);
            assertFalse(App.texts(second).contains(context.getString(R.string.services_title)));
        } finally {
            box.stop();
        }
    }

    /**
     * In the site preferences, a tap hides an entry (not ROOMS), sort mode drags one to
     * another place, and the auto-connect switch is stored; leaving the screen saves the entries in
     * their new order and asks the dashboard to rebuild its drawer.
     */
    @Test
    public void drawerEntriesAreHiddenSortedAndAutoConnectIsStored() {
        StockedSite site = loginToDemo();
        ActivityController<v2_SitePreferences> screen = Robolectric.buildActivity(v2_SitePreferences.class).setup().visible();
        v2_SitePreferences prefs = screen.get();
        DragSortListView list = prefs.findViewById(R.id.dslvListView);
        App.until("the 15 entries", () -> list.getChildCount() > 5 && list.getAdapter().getCount() == 15);

        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(4), 4, 4);
        shadowOf(prefs).clickMenuItem(R.id.action_sort);
        View camera = list.getChildAt(1);
        float rowHeight = camera.getHeight();
        float y = camera.getTop() + rowHeight / 2;
        touch(list, MotionEvent.ACTION_DOWN, y);
        for (int step = 1; step <= 4; step++)
            touch(list, MotionEvent.ACTION_MOVE, y + step * rowHeight);
        touch(list, MotionEvent.ACTION_UP, y + 4 * rowHeight);
        prefs.findViewById(R.id.cbAutoConnect).performClick();
        screen.pause().stop();
        App.until("the entries saved", () -> stored(site.getSiteID(), false).indexOf(DashbordMenuItemEnum.CAMERA) == 5);

        assertEquals(Arrays.asList(DashbordMenuItemEnum.ROOMS, DashbordMenuItemEnum.TYCAM, DashbordMenuItemEnum.VISIO,
                DashbordMenuItemEnum.HISTORY, DashbordMenuItemEnum.SCENARIO, DashbordMenuItemEnum.CAMERA),
                stored(site.getSiteID(), false).subList(0, 6));
        List<DashbordMenuItemEnum> shown = stored(site.getSiteID(), true);
        assertTrue(shown.contains(DashbordMenuItemEnum.ROOMS) && !shown.contains(DashbordMenuItemEnum.HISTORY));
        assertTrue(ResourcesSingleton.getInstance().refreshDashboardMenu);
        SiteDAL sites = new SiteDAL(context);
        App.until("auto-connect stored", () -> sites.getBySiteId(site.getSiteID()).isAutoConnect());
        sites.close();
    }
}
