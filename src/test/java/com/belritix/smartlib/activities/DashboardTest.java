package com.belritix.smartlib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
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
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 16 and 17: the dashboard's drawer and its customising, after a login as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Discovery's Demo, then the demo site's page in the site list: the login ends on the dashboard. */
    private StockedSite loginToDemo() {
        v2_SiteDiscoverActivity discover = Robolectric.buildActivity(v2_SiteDiscoverActivity.class,
                new Intent().putExtra(SplashScreen.FROM_SPLASHSCREEN, true)).setup().get();
        App.click(discover, R.id.bDemo);
        v2_SiteListActivity list = App.open(v2_SiteListActivity.class);
        ViewPager pages = list.findViewById(R.id.vpSites);
        App.until("the site page", () -> pages.getChildCount() > 0);
        pages.getChildAt(0).performClick();
        App.started(v2_SiteListActivity.DASHBOARD);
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

    /**
     * Job 17: in the site preferences, a tap hides an entry (not ROOMS), sort mode drags one to
     * another place, and the auto-connect switch is stored; leaving the screen saves the entries in
     * their new order and asks the dashboard to rebuild its drawer.
     */
    @Test
    public void drawerEntriesAreHiddenSortedAndAutoConnectIsStored() {
        StockedSite site = loginToDemo();
        ActivityController<v2_SitePreferences> screen = Robolectric.buildActivity(v2_SitePreferences.class).setup().visible();
        v2_SitePreferences prefs = screen.get();
        DragSortListView list = prefs.findViewById(R.id.dslvListView);
        App.until("the 15 entries", () -> list.getChildCount() > 3 && list.getAdapter().getCount() == 15);

        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(prefs).clickMenuItem(R.id.action_sort);
        View from = list.getChildAt(2);
        float rowHeight = from.getHeight();
        touch(list, MotionEvent.ACTION_DOWN, from.getTop() + rowHeight / 2);
        for (int step = 1; step <= 4; step++)
            touch(list, MotionEvent.ACTION_MOVE, from.getTop() + rowHeight / 2 + step * rowHeight * 3 / 4);
        touch(list, MotionEvent.ACTION_UP, from.getTop() + rowHeight * 3.5f);
        prefs.findViewById(R.id.cbAutoConnect).performClick();
        screen.pause().stop();
        App.until("the entries saved", () -> stored(site.getSiteID(), false).indexOf(DashbordMenuItemEnum.TYCAM) == 5);

        List<DashbordMenuItemEnum> order = stored(site.getSiteID(), false);
        assertEquals(DashbordMenuItemEnum.ROOMS, order.get(0));
        assertEquals(DashbordMenuItemEnum.VISIO, order.get(2));
        assertFalse(stored(site.getSiteID(), true).contains(DashbordMenuItemEnum.CAMERA));
        assertTrue(stored(site.getSiteID(), true).contains(DashbordMenuItemEnum.ROOMS));
        assertTrue(ResourcesSingleton.getInstance().refreshDashboardMenu);
        SiteDAL sites = new SiteDAL(context);
        App.until("auto-connect stored", () -> sites.getBySiteId(site.getSiteID()).isAutoConnect());
        sites.close();
    }
}
