package com.belritix.smartlib.business.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.belritix.core.IOnBackPressedManager;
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

/**
 * The families' detail screens as a user reaches them: a login to the box stand-in as Alice, a
 * room's device list as v2_RefreshDevicesTask gives it, and the row's edit button, which puts the
 * detail fragment in the dashboard's content frame (while the dashboard is out of the build, in a
 * plain host with the same frames and its Back listener).
 */
final class FamilyScreens {

    /** The dashboard's part the detail screens use: its frames and the Back listener of IOnBackPressedManager. */
    public static class Host extends AppCompatActivity implements IOnBackPressedManager {
        OnBackPressedListener back;

        @Override
        public void setOnBackPressedListener(OnBackPressedListener listener) {
            back = listener;
        }
    }

    final Host host;

    private FamilyScreens(Host host) {
        this.host = host;
    }

    static FamilyScreens login(BoxStandIn box) throws Exception {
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

        org.robolectric.android.controller.ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
        controller.get().setTheme(R.style.AppTheme);
        Host host = controller.setup().get();
        FrameLayout screen = new FrameLayout(host);
        for (int id : new int[]{R.id.dashboard_content_frame, R.id.flDialogContainer}) {
            FrameLayout frame = new FrameLayout(host);
            frame.setId(id);
            screen.addView(frame);
        }
        host.setContentView(screen);
        return new FamilyScreens(host);
    }

    /** The device's row as its room's list holds it (stocked row and descriptor). */
    private Object[] row(String deviceKey) {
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

    /** A state of the device as the box stand-in holds it (index 0 unless given); the app's last-seen states stay as they were. */
    String state(String deviceKey, DeviceStateEnum state, int... index) throws Exception {
        DeviceDescriptor seen = ResourcesSingleton.getInstance().getDevice(deviceKey);
        DeviceDescriptor device;
        try {
            device = new v2_RefreshDeviceTask(host, deviceKey).execute().get(10, TimeUnit.SECONDS);
        } finally {
            if (seen != null)
                ResourcesSingleton.getInstance().storeDevice(seen);
        }
        return device.getState(state.toString()).getValue(index.length == 0 ? 0 : index[0]).getValue();
    }

    /** Waits until the box stand-in holds the value (an action is sent in the background). */
    void atBox(String deviceKey, DeviceStateEnum state, String value, int... index) {
        App.until(state + " = " + value + " at the box", () -> {
            try {
                return value.equals(state(deviceKey, state, index));
            } catch (Exception e) {
                return false;
            }
        });
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen's poll bring the box's state (every 3 s, held 3 s after an action). */
    static void nextRefresh() {
        long end = System.currentTimeMillis() + 7000;
        App.until("the next refresh", () -> System.currentTimeMillis() > end);
    }
}
