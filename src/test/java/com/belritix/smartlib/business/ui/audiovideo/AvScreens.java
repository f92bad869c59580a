package com.belritix.smartlib.business.ui.audiovideo;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belritix.smartlib.App;
import com.belritix.smartlib.R;
import com.belritix.smartlib.asynchronous.LoginToSiteTask;
import com.belritix.smartlib.asynchronous.v2_RefreshDeviceTask;
import com.belritix.smartlib.asynchronous.v2_RefreshDevicesTask;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.base.MainActivityFragment;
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
 * The audio and video screens as a user reaches them, as DetailScreens does it (a login to the box
 * stand-in, the device's row in its room's list, the row's edit button putting the detail fragment
 * in the dashboard's content frame), hosted by the dashboard's base MainActivityFragment: the Sonos
 * panels hand it their Back listener.
 */
final class AvScreens {

    final MainActivityFragment host;

    private AvScreens(MainActivityFragment host) {
        this.host = host;
    }

    static AvScreens login(BoxStandIn box) throws Exception {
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

        ActivityController<MainActivityFragment> controller = Robolectric.buildActivity(MainActivityFragment.class);
        controller.get().setTheme(R.style.AppTheme);
        MainActivityFragment host = controller.setup().get();
        FrameLayout screen = new FrameLayout(host);
        for (int id : new int[]{R.id.dashboard_content_frame, R.id.flDialogContainer}) {
            FrameLayout frame = new FrameLayout(host);
            frame.setId(id);
            screen.addView(frame);
        }
        host.setContentView(screen);
        return new AvScreens(host);
    }

    /** The device's row in its room's list: its stored device and its descriptor. */
    Object[] row(String deviceKey) {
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
            App.until("the room's devices", () -> task.getStatus() == AsyncTask.Status.FINISHED);
            if (found[0] != null)
                return found;
        }
        throw new AssertionError("no row " + deviceKey);
    }

    /** The row's edit button: the device's detail fragment, shown. */
    <F extends Fragment> F open(String deviceKey, BiFunction<StockedDevice, DeviceDescriptor, F> newInstance) {
        Object[] row = row(deviceKey);
        F fragment = newInstance.apply((StockedDevice) row[0], (DeviceDescriptor) row[1]);
        host.getSupportFragmentManager().beginTransaction()
                .replace(R.id.dashboard_content_frame, fragment).addToBackStack(null).commitAllowingStateLoss();
        App.until("the detail screen", () -> fragment.isResumed() && fragment.getView() != null && fragment.getView().getHeight() > 0);
        return fragment;
    }

    /**
     * A state of the device as the box holds it. The app's record of what it last saw is put back,
     * so the screen's own poll still finds the change.
     */
    String state(String deviceKey, DeviceStateEnum state) {
        DeviceDescriptor seen = ResourcesSingleton.getInstance().getDevice(deviceKey);
        try {
            DeviceDescriptor device = new v2_RefreshDeviceTask(host, deviceKey).execute().get(10, TimeUnit.SECONDS);
            assertNotNull(device);
            return device.getState(state.toString()).getValue(0).getValue();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            if (seen != null)
                ResourcesSingleton.getInstance().storeDevice(seen);
        }
    }

    /** Waits until the box's state of the device is {@code value}. */
    void until(String deviceKey, DeviceStateEnum state, String value) {
        App.until(state + " = " + value, () -> value.equals(state(deviceKey, state)));
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down and lifted at (x, y) on a view. */
    static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
