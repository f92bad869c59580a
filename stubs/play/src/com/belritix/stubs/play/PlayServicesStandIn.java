package com.belritix.stubs.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the device's Google Play services (package com.google.android.gms), which cannot be had here: a plain
 * stand-in, installed on the Robolectric device, that does their part for the push token and its delivery. Its service
 * for com.google.android.c2dm.intent.REGISTER answers each request that Firebase sends over the Messenger it binds to
 * with registration_id, a token it makes once per device; deliver is the push cloud's delivery as Play services makes
 * it, an ordered broadcast of com.google.android.c2dm.intent.RECEIVE to the app holding the message's data.
 */
public final class PlayServicesStandIn {
    public static final String PACKAGE = "com.google.android.gms", REGISTER = "com.google.android.c2dm.intent.REGISTER";

    private static volatile String token, issued;
    private static int messages;

    private PlayServicesStandIn() {
    }

    /**
     * Installs the package (version 12.0.0, whose token requests go over a bound Messenger), holding the permission to
     * send pushes, and its REGISTER service.
     */
    public static void install(Application app) {
        token = UUID.randomUUID().toString().replace("-", "");
        issued = null;
        PackageInfo gms = new PackageInfo();
        gms.packageName = PACKAGE;
        gms.versionCode = 12_000_000;
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = PACKAGE;
        gms.requestedPermissions = new String[] {"com.google.android.c2dm.permission.SEND"};
        gms.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(gms);
        ComponentName service = new ComponentName(PACKAGE, PACKAGE + ".gcm.RegisterService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(REGISTER));
        Messenger register = new Messenger(new Handler(Looper.getMainLooper(), request -> {
            Bundle result = new Bundle();
            result.putString("registration_id", issued = token);
            Message reply = Message.obtain();
            reply.arg1 = request.arg1;
            reply.getData().putBundle("data", result);
            try {
                request.replyTo.send(reply);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(REGISTER).setPackage(PACKAGE), service, register.getBinder());
        // connected at once: a connection posted to the main looper is lost when a test ends first, and Firebase's
        // client, which outlives the test in this JVM, would wait 30 s for it
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    /** The token issued to the app, null before it asked. */
    public static String token() {
        return issued;
    }

    /** The push cloud's message with {@code data}, from the project's sender, delivered to the app. */
    public static void deliver(Context app, String sender, Map<String, String> data) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("from", sender).putExtra("google.message_id", "0:" + ++messages);
        for (Map.Entry<String, String> e : data.entrySet())
            push.putExtra(e.getKey(), e.getValue());
        app.sendOrderedBroadcast(push, null);
    }
}
