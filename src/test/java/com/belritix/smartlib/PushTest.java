package com.belritix.smartlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.belritix.smartlib.activities.SplashScreen;
import com.belritix.smartlib.helpers.Global;
import com.belritix.stubs.box.BoxStandIn;
import com.belritix.stubs.box.UpdateServerStandIn;
import com.belritix.stubs.play.PlayServicesStandIn;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * The dashboard registers the push token that Play services issued with the box, and so at the
 * update server; a message that the push cloud delivers through Play services is shown for the stored site, and the
 * update server still holds the token.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PushTest {

    private static final String UUID = "0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0", SITE = "SITE_00000000000000000000000000000000001",
            ALICE = "USER_00000000000000000000000000000000001", KEY = Global.md5(UUID + SITE + ALICE);

    @Test
    @SuppressWarnings("unchecked")
    public void dashboardRegistersTheTokenAndAMessageIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(System.getProperty("user.dir"));
        App.box(); // the update server at the port the app unregisters at, which shares this one's tokens
        BoxStandIn box = BoxStandIn.start(root, 0, 0);
        UpdateServerStandIn update = UpdateServerStandIn.start(root, 0);
        try {
            box.reportTo(update);
            App.until("the token the app asked for at its start", () -> FirebaseInstanceId.getInstance().getToken() != null);
            App.dashboard(box);
            App.until("the token registered", () -> update.hasPushToken(KEY, PlayServicesStandIn.token()));

            Map<String, String> data = new HashMap<>();
            data.put("reg_id", PlayServicesStandIn.token());
            data.put("key", KEY);
            data.put("message", "Porte d'entrée ouverte");
            shadowOf(app).clearStartedServices();
            PlayServicesStandIn.deliver(app, app.getString(R.string.gcm_defaultSenderId), data);
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            List<Service> ran = new ArrayList<>();
            App.until("the notification", () -> {
                // Android runs the app's services that the receivers start (Robolectric only records them, and bindings)
                for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                    if (started.getComponent() == null || !started.getComponent().getPackageName().equals(app.getPackageName()))
                        continue;
                    try {
                        ran.add(Robolectric.buildService((Class<Service>) Class.forName(started.getComponent().getClassName()), started).create().startCommand(0, 1).get());
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return shadowOf(notifications).size() == 1;
            });
            Notification shown = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals(app.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Porte d'entrée ouverte", shown.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(SplashScreen.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
            // Once the services the push started are done (an IntentService stops itself), the update server still holds the token
            App.until("the push's services done", () -> ran.stream().allMatch(s -> !(s instanceof IntentService) || shadowOf(s).isStoppedBySelf()));
            assertTrue(update.hasPushToken(KEY, PlayServicesStandIn.token()));
        } finally {
            box.stop();
            update.stop();
        }
    }
}
