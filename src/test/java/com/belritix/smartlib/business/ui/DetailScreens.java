package com.belritix.smartlib.business.ui;

import static org.junit.Assert.assertNotNull;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.asynchronous.LoginToSiteTask;
import com.belritix.smartlib.asynchronous.v2_RefreshDeviceTask;
import com.belritix.smartlib.asynchronous.v2_RefreshDevicesTask;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.helpers.ResourcesSingleton;
import com.belritix.smartlib.model.LoginResult;
import com.belritix.smartlib.model.Room;
import com.belritix.smartlib.model.StockedDevice;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.stubs.box.BoxStandIn;

import data.Session;

import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;

import model.state.DeviceStateEnum;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Detail screens as a user reaches them: a login to the box stand-in, a room's device list as
 * v2_RefreshDevicesTask gives it, and a device's edit button, which puts its detail fragment in
 * the dashboard's content frame (while the dashboard is out of the build, in a plain host with the
 * same frames).
 */
public final class DetailScreens {

    static final String LIGHT = "DEVC_00000000000000000000000000000000001";

    public final AppCompatActivity host;

    private DetailScreens(AppCompatActivity host) {
        this.host = host;
    }

    /** Logs in to the box as Alice over the remote access, leaving the app's state as a login does. */
    public static DetailScreens login(BoxStandIn box) throws Exception {
        App.wifi("\"home\"");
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
        LoginResult login = new LoginToSiteTask(app, app, site, false).execute().get(60, TimeUnit.SECONDS);
        ResourcesSingleton.getInstance().setCurrentSite(site);
        ResourcesSingleton.getInstance().setLoginResult(login);

        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity host = controller.setup().get();
        FrameLayout screen = new FrameLayout(host);
        for (int id : new int[]{R.id.dashboard_content_frame, R.id.flDialogContainer}) {
            FrameLayout frame = new FrameLayout(host);
            frame.setId(id);
            screen.addView(frame);
        }
        host.setContentView(screen);
        return new DetailScreens(host);
    }

    /** The device's row of its room, as the room's list holds it, and its descriptor. */
    private Object[] row(String deviceKey) throws Exception {
        long siteId = ResourcesSingleton.getInstance().getCurrentSite().getSiteID();
        for (Room room : ResourcesSingleton.getInstance().getLoginResult().getRooms()) {
            final Object[] found = new Object[2];
            v2_RefreshDevicesTask task = new v2_RefreshDevicesTask(host, true, null, room.getRoom_key(), siteId);
            task.setOnDeviceRefreshedListener((map, first, stocked, devices, categories, changed) -> {
                for (StockedDevice s : stocked)
                    if (s.getDeviceKey().equals(deviceKey)) found[0] = s;
                for (DeviceDescriptor d : devices)
                    if (d.getDevice_key().equals(deviceKey)) found[1] = d;
            });
            task.execute();
            App.until("the room's devices", () -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
            if (found[0] != null)
                return found;
        }
        throw new AssertionError("no row " + deviceKey);
    }

    /** Taps the row's edit button: the device's detail fragment, shown. */
    public <F extends Fragment> F open(String deviceKey, BiFunction<StockedDevice, DeviceDescriptor, F> newInstance) throws Exception {
        Object[] row = row(deviceKey);
        F fragment = newInstance.apply((StockedDevice) row[0], (DeviceDescriptor) row[1]);
        host.getSupportFragmentManager().beginTransaction()
                .replace(R.id.dashboard_content_frame, fragment).addToBackStack(null).commitAllowingStateLoss();
        App.until("the detail screen", () -> fragment.isResumed() && fragment.getView() != null && fragment.getView().getHeight() > 0);
        return fragment;
    }

    /** The large-landscape pane: the row's detail view, shown beside the list. */
    public <V extends View> V pane(String deviceKey, BiFunction<StockedDevice, DeviceDescriptor, V> newView) throws Exception {
        Object[] row = row(deviceKey);
        V view = newView.apply((StockedDevice) row[0], (DeviceDescriptor) row[1]);
        ((ViewGroup) host.findViewById(R.id.dashboard_content_frame)).addView(view);
        App.until("the detail view", () -> view.getHeight() > 0);
        return view;
    }

    /**
     * A state of the device as the box stand-in holds it. The app's record of what it last saw
     * is put back, so the screen's own poll still finds the change.
     */
    public String state(String deviceKey, DeviceStateEnum state) {
        DeviceDescriptor device;
        DeviceDescriptor seen = ResourcesSingleton.getInstance().getDevice(deviceKey);
        try {
            device = new v2_RefreshDeviceTask(host, deviceKey).execute().get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            if (seen != null)
                ResourcesSingleton.getInstance().storeDevice(seen);
        }
        assertNotNull(device);
        return device.getState(state.toString()).getValue(0).getValue();
    }
}
