package net.business.coreservices.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.belritix.smartlib.R;
import com.belritix.smartlib.asynchronous.v2_RefreshDeviceTask;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.business.model.device.DeviceDescriptor;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.stubs.box.BoxStandIn;

import data.Session;
import data.user.request.LoginRequest;

import java.io.File;
import java.util.concurrent.TimeUnit;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.state.DeviceStateEnum;

import net.request.BaseRequest;
import net.request.RequestArgs;
import net.request.RequestResponse;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Actions sent through ExecuteOneActionRequest to the box stand-in, read back by v2_RefreshDeviceTask. */
@RunWith(RobolectricTestRunner.class)
public class ExecuteOneActionRequestTest {

    private static final String SITE = "SITE_00000000000000000000000000000000001";
    private static final String ALICE = "USER_00000000000000000000000000000000001";
    private static final String LIGHT = "DEVC_00000000000000000000000000000000001";

    private static BoxStandIn box;
    /**
     * Rebuilt before each test and used as the context for the refresh task.
     */
    private AppCompatActivity activity;

    @BeforeClass
    public static void startBox() throws Exception {
        box = BoxStandIn.start(new File(System.getProperty("user.dir")), 0, 0);
    }

    @AfterClass
    public static void stopBox() {
        box.stop();
    }

    @Before
    public void logIn() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        StockedSite site = new StockedSite();
        site.setSiteKey(SITE);
        site.setUser_key(ALICE);
        site.setPassword("1234");
        site.setExternalAccess("127.0.0.1");
        site.setExternalPort(String.valueOf(box.httpsPort()));
        app.setNetworkAccess(Session.NetworkAccessType.REMOTE);
        app.setCurrentSite(site);
        LoginRequest login = new LoginRequest(NetworkManager.GeneratePrefixUrl(app), SITE, ALICE, "1234");
        login.execute();
        // A null result means the login failed; every test needs a session key before it sends
        // anything.
        assertNotNull(login.getResults());
        app.setSessionKey(login.getResults());
        activity = Robolectric.buildActivity(AppCompatActivity.class).get();
        activity.setTheme(R.style.AppTheme);
    }

    private static RequestResponse send(String action) throws Exception {
        // A one-element array lets the anonymous callback hand back the response, because a
        // captured local must be effectively final.
        final RequestResponse[] response = new RequestResponse[1];
        ExecuteOneActionRequest.executeAsync(new ExecuteOneActionRequest.ExecuteOneActionArgs(LIGHT, DevicePropertyEnum.TOR_SW.toString(), action),
                new BaseRequest.Callback() {
                    @Override
                    public void onResponse(RequestArgs args, RequestResponse r) {
                        response[0] = r;
                    }
                });
        // Polls every 10 ms up to a 10000 ms deadline, idling the main looper to run what the
        // request posted there; on timeout null is returned, and the caller's read of isSuccessful
        // then throws a NullPointerException.
        for (long end = System.currentTimeMillis() + 10000; response[0] == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return response[0];
    }

    private String light() throws Exception {
        // Blocks for at most 10 s for the task's result, then reads value 0 of the LIGHT state as
        // text, "true" or "false".
        DeviceDescriptor device = new v2_RefreshDeviceTask(activity, LIGHT).execute().get(10, TimeUnit.SECONDS);
        return device.getState(DeviceStateEnum.LIGHT.toString()).getValue(0).getValue();
    }

    @Test
    public void anActionChangesTheStateTheRefreshTaskReads() throws Exception {
        // OFF is sent first so that the later ON check sees a real change from "false" to "true".
        assertTrue(send(DeviceActionEnum.OFF.toString()).isSuccessful);
        assertEquals("false", light());
        assertTrue(send(DeviceActionEnum.ON.toString()).isSuccessful);
        assertEquals("true", light());
    }

    @Test
    public void anExpiredSessionKeyIsRenewedThroughTheLoginTwin() throws Exception {
        // After dropSessions this key is unknown to the box, so the send can only succeed if a new
        // key is obtained, and the changed key in Session shows that it was.
        String expired = Session.getInstance().getSessionKey();
        box.dropSessions();
        assertTrue(send(DeviceActionEnum.OFF.toString()).isSuccessful);
        assertNotEquals(expired, Session.getInstance().getSessionKey());
        assertEquals("false", light());
    }
}
