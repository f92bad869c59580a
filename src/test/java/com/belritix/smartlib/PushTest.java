package com.belritix.smartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.belritix.smartlib.activities.SplashScreen;
import com.belritix.smartlib.base.BaseApplication;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.model.StockedSite;
import com.belritix.stubs.box.BoxStandIn;
import com.belritix.stubs.box.UpdateServerStandIn;
import com.google.firebase.iid.FirebaseInstanceId;

import data.Session;
import data.user.request.LoginRequest;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * Jobs 82 and 83: the push token is registered with the box when Firebase refreshes it; a message
 * the push cloud delivers is shown for a stored site, else its token is unregistered at the update
 * server. (The dashboard's registerInBackground, the other caller of the registration, is out of the
 * build: job 83 is tested through MyFirebaseInstanceIDService.)
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushTest {

    private static final String UUID = "0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0", SITE = "SITE_00000000000000000000000000000000001",
            GUEST = "USER_00000000000000000000000000000000002", KEY = Global.md5(UUID + SITE + GUEST);

    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    private final String token = FirebaseInstanceId.getInstance().getToken();

    /** The guest logged in on the box at 127.0.0.1:{port}, the site stored as the phone keeps it. */
    private StockedSite logIn(int port) {
        StockedSite site = new StockedSite(SITE, "Maison", "Invité", GUEST, "", "", "", "", "", "127.0.0.1",
                String.valueOf(port), "", false, null, false, UUID, false, false);
        SiteDAL sites = new SiteDAL(app);
        site.setSiteID(sites.insert(site));
        sites.close();
        app.setNetworkAccess(Session.NetworkAccessType.REMOTE);
        app.setCurrentSite(site);
        LoginRequest login = new LoginRequest(NetworkManager.GeneratePrefixUrl(app), SITE, GUEST, "");
        login.execute();
        app.setSessionKey(login.getResults());
        return site;
    }

    /** Firebase tells the app its token changed. */
    private static void tokenRefreshed() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
    }

    /** The push cloud delivers a message for {@code key} to this phone's token. */
    private void delivered(String key, String text) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "cloud")
                .putExtra("reg_id", token).putExtra("key", key).putExtra("message", text);
        Robolectric.buildService(MyFcmListenerService.class, message).create().startCommand(0, 1);
    }

    /** Job 83: a refreshed token goes to the box, which registers it at the update server for the site and user. */
    @Test
    public void refreshedTokenIsRegisteredWithTheBox() throws Exception {
        File root = new File(System.getProperty("user.dir"));
        BoxStandIn box = BoxStandIn.start(root, 0, 0);
        UpdateServerStandIn update = UpdateServerStandIn.start(root, 0);
        try {
            box.reportTo(update);
            logIn(box.httpsPort());
            tokenRefreshed();
            App.until("the token registered", () -> update.hasPushToken(KEY, token));
        } finally {
            box.stop();
            update.stop();
        }
    }

    /**
     * Job 82: a message for the stored site is shown (it opens the launcher); the legacy GCM route
     * unregisters it (the registration stores no app version), and so does a message for a site
     * the phone no longer holds.
     */
    @Test
    public void messageShownForAStoredSiteElseUnregistered() throws Exception {
        App.box();
        StockedSite site = logIn(BoxStandIn.HTTPS_PORT);
        tokenRefreshed();
        // as the dashboard's registration leaves it
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(GCMIntentService.PROPERTY_REG_ID, token).commit();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        delivered(KEY, "Porte d'entrée ouverte");
        App.until("the notification", () -> shadowOf(notifications).size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Porte d'entrée ouverte", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashScreen.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assumeNotNull(App.pushTokenRegistered(KEY, token));

        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("reg_id", token).putExtra("key", KEY).putExtra("message", "Porte d'entrée ouverte"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent wakeful = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), wakeful.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, wakeful).create().startCommand(0, 1);
        App.until("the legacy route unregistered", () -> !App.pushTokenRegistered(KEY, token));

        tokenRefreshed();
        App.until("registered again", () -> App.pushTokenRegistered(KEY, token));
        SiteDAL sites = new SiteDAL(app);
        sites.delete(site.getSiteID());
        sites.close();
        delivered(KEY, "Porte d'entrée ouverte");
        App.until("unregistered", () -> !App.pushTokenRegistered(KEY, token));
        assertEquals(1, shadowOf(notifications).size());
    }
}
