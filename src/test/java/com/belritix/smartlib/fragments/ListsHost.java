package com.belritix.smartlib.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.asynchronous.LoginToSiteTask;
import com.belritix.smartlib.asynchronous.v2_RefreshDeviceTask;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.base.MainActivityFragment;
import com.belritix.smartlib.db.dao.FavoriteDAL;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.LoginResult;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.smartlib.model.enumerations.FavoriteCategory;
import com.belritix.stubs.box.BoxStandIn;

import data.Session;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import model.state.DeviceStateEnum;

import org.robolectric.RuntimeEnvironment;

/**
 * Test host for the drawer's screens while v2_DashBoardActivity is out of the build: the
 * dashboard's own layout (toolbar as action bar, content frame) on its base class; {@link #show}
 * puts a screen in the frame as the drawer's selectItem does.
 */
public class ListsHost extends MainActivityFragment {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_dashboard);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    public void show(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(R.id.dashboard_content_frame, fragment, tag)
                .addToBackStack("dashboard").commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /** Alice's login to a new box stand-in (LoginToSiteTask), leaving the app's state as a login leaves it. */
    static BoxStandIn logIn() throws Exception {
        BoxStandIn box = BoxStandIn.start(new File(System.getProperty("user.dir")), 0, 0);
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        StockedSite site = new StockedSite();
        site.setSiteKey("SITE_00000000000000000000000000000000001");
        site.setUser_key("USER_00000000000000000000000000000000001");
        site.setPassword("1234");
        site.setExternalAccess("127.0.0.1");
        site.setExternalPort(String.valueOf(box.httpsPort()));
        SiteDAL sites = new SiteDAL(app);
        site.setSiteID(sites.insert(site));
        sites.close();
        app.setNetworkAccess(Session.NetworkAccessType.REMOTE);
        ResourcesSingleton.getInstance().setCurrentSite(site);
        ResourcesSingleton.getInstance().setLoginResult(login());
        return box;
    }

    /** A login to the current site again: what the box holds now. */
    static LoginResult login() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        return new LoginToSiteTask(app, app, ResourcesSingleton.getInstance().getCurrentSite(), false).execute().get(60, TimeUnit.SECONDS);
    }

    /** A device's state at the box, as the app's refresh reads it. */
    String state(String device, DeviceStateEnum state) throws Exception {
        return new v2_RefreshDeviceTask(this, device).execute().get(10, TimeUnit.SECONDS)
                .getState(state.toString()).getValue(0).getValue();
    }

    /**
     * Whether the site's Favorite table holds that key; false while the app's own tasks have the
     * shared database closed (they close it when done).
     */
    boolean favourite(String key, FavoriteCategory category) {
        FavoriteDAL favorites = new FavoriteDAL(this);
        try {
            return favorites.itemExist(key, category, ResourcesSingleton.getInstance().getCurrentSite().getSiteID());
        } catch (IllegalStateException closedMeanwhile) {
            return false;
        } finally {
            favorites.close();
        }
    }

    /** Waits until the app's requests to the box (the request layer's pool) are answered. */
    static void answered() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        App.until("the requests answered", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }
}
