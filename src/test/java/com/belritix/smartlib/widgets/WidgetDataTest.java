package com.belritix.smartlib.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belritix.smartlib.App;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.stubs.box.BoxStandIn;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.state.DeviceStateEnum;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A lighting widget's action on mobile data: WidgetData sends it through the login twin, then
 * refreshes the widget's state (LoginRequest, WSNewValueListRequest, LogoutRequest) from the box
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WidgetDataTest {

    private static final String LIGHT = "DEVC_00000000000000000000000000000000001";

    private static BoxStandIn box;

    @BeforeClass
    public static void startBox() throws Exception {
        box = BoxStandIn.start(new File(System.getProperty("user.dir")), 0, 0);
    }

    @AfterClass
    public static void stopBox() {
        box.stop();
    }

    /**
     * Rx plugin handlers are static, so without this reset the trampoline handlers would stay in
     * place for the tests that follow.
     */
    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /** The phone on mobile data only (no Wi-Fi network at all): the widget reaches the box at its external address. */
    private static void mobileDataOnly(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // Clearing first removes the shadow's default networks, so mobile is the only network and
        // the active one.
        shadowOf(cm).clearAllNetworks();
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), mobile);
        shadowOf(cm).setActiveNetworkInfo(mobile);
    }

    private static String act(Context context, long siteId, DeviceActionEnum action, int state) {
        // The wait below compares against this value, so it ends only after a refresh that follows
        // this action.
        long before = WidgetData.getLastRefreshTime();
        WidgetData.executeAction(AppWidgetProvider.class, context, siteId, LIGHT, DevicePropertyEnum.TOR_SW.toString(),
                action.toString(), "0", null, DeviceStateEnum.LIGHT.toString());
        App.until("the widget's refresh", () -> WidgetData.getLastRefreshTime() > before);
        // The value WidgetData holds under the state hash, for example "false" after OFF.
        return WidgetData.getInstance(context).getStateValue(state);
    }

    @Test
    public void anActionIsReadBackIntoTheWidgetState() {
        // Trampoline runs work scheduled on the io and main-thread schedulers at once on the
        // calling thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        Context context = RuntimeEnvironment.getApplication();
        mobileDataOnly(context);
        SiteDAL sites = new SiteDAL(context);
        long siteId = sites.insert(new StockedSite("SITE_00000000000000000000000000000000001", "Maison", "Alice",
                "USER_00000000000000000000000000000000001", "", "", "", "", "", "127.0.0.1", String.valueOf(box.httpsPort()), "1234",
                false, null, false, "", false, false));
        sites.close();
        // The descriptor is put under the same hash that act reads, so the refresh has this state
        // to fill.
        int state = WidgetData.StateHashCode(siteId, "DEVICE", LIGHT, DeviceStateEnum.LIGHT.toString());
        WidgetData.getInstance(context).putState(state, new WidgetData.WidgetStateDescriptor(siteId, "DEVICE", LIGHT, DeviceStateEnum.LIGHT.toString()));

        // OFF then ON: reading "false" and then "true" shows that each value follows its own
        // action.
        assertEquals("false", act(context, siteId, DeviceActionEnum.OFF, state));
        assertEquals("true", act(context, siteId, DeviceActionEnum.ON, state));
    }
}
