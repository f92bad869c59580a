/*
 * Starts one BoxStandIn for the whole class and drives LoginToSiteTask through a helper that fills
 * in a site record, sets remote access and waits for the task's LoginResult. The single test runs
 * three logins in order against the same box: a correct password, then a wrong one, then the
 * correct one again after the application's version name is lowered. Later steps rely on what
 * earlier ones leave behind, such as the Session singleton's box version and the changed package
 * info.
 */
package com.belritix.smartlib.asynchronous;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.model.LoginResult;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.stubs.box.BoxStandIn;

import data.Session;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** LoginToSiteTask against the box stand-in: CoreServices version checks, login infos, rooms, scenarios and visiophone rings. */
@RunWith(RobolectricTestRunner.class)
public class LoginToSiteTaskTest {

    /**
     * Shared by every test in the class: started once before any of them and stopped once after
     * all of them.
     */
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
     * Points the site at the local address on the box's HTTPS port and switches the application to
     * remote access to match. It then blocks for up to 60 seconds on the task's result; a slower
     * task makes get throw TimeoutException and the test fails.
     */
    private static LoginResult logIn(BaseApplication app, String password) throws Exception {
        StockedSite site = new StockedSite();
        site.setSiteKey("SITE_00000000000000000000000000000000001");
        site.setUser_key("USER_00000000000000000000000000000000001");
        site.setPassword(password);
        site.setExternalAccess("127.0.0.1");
        site.setExternalPort(String.valueOf(box.httpsPort()));
        app.setNetworkAccess(Session.NetworkAccessType.REMOTE);
        return new LoginToSiteTask(app, app, site, false).execute().get(60, TimeUnit.SECONDS);
    }

    @Test
    public void logsInAndFailsOnAWrongPassword() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

        LoginResult result = logIn(app, "1234");
        assertFalse(result.getLoginError());
        assertEquals(0, result.getBoxVersionResponse());
        // A response of 0 means the box accepted the application's version; the box's own version
        // ends up in the Session singleton.
        assertEquals("2.2.4", Session.getInstance().getBoxVersion());
        assertNotNull(app.getSessionKey());
        assertFalse(result.getRooms().isEmpty());
        assertFalse(result.getScenarios().isEmpty());
        // The ring of the visiophone whose configuration names one is cached
        assertTrue(new File(app.getCacheDir(), "sounds/SOUN_00000000000000000000000000000000001").length() > 44);

        // Same site and user keys with another password, so only the password explains the
        // INVALID_SESSION error.
        result = logIn(app, "0000");
        assertTrue(result.getLoginError());
        assertEquals("INVALID_SESSION", result.getErrorCode());

        // An application older than the box accepts is told to upgrade (-1)
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Robolectric's package info for this application is changed in place and stays changed,
        // so this check has to come after the two logins above.
        info.versionName = "1.9.0";
        assertEquals(-1, logIn(app, "1234").getBoxVersionResponse());
    }
}
