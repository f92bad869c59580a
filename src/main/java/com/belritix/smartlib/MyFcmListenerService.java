/*
 * Receives Firebase data messages carrying reg_id, key and message, and drops any that lack one of
 * them. A notification is posted only when reg_id equals the token stored under
 * GCMIntentService.PROPERTY_REG_ID and key matches a stored site; otherwise reg_id and key go to
 * ServerUtilities.unregister. Unlike GCMIntentService it does not compare the stored app version,
 * and it keeps its own notification counter and an Android O notification channel.
 */
package com.belritix.smartlib;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belritix.smartlib.activities.SplashScreen;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.gcm.ServerUtilities;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.model.StockedSite;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {
    public static final String NOTIFICATION_CHANNEL_ID = "global";
    /**
     * Static counter starting at 0, separate from GCMIntentService.NOTIFICATION_ID; each
     * notification takes the next value, so none replaces another.
     */
    public static int notificationId = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getFrom();

        Map<String, String> data = remoteMessage.getData();

        String message = null;
        String reg_id = null;
        String key = null;

        if(!data.isEmpty()){
            // Only the three expected keys are read; any other data entries are ignored.
            for (Iterator<Map.Entry<String, String>> it = data.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, String> e = it.next();
                if (e.getKey().equals("reg_id")) {
                    reg_id = e.getValue();
                }
                if (e.getKey().equals("key")) {
                    key = e.getValue();
                }
                if (e.getKey().equals("message")) {
                    message = e.getValue();
                }
            }
        }

        // A message missing any field, or with an empty one, returns without unregistering or
        // notifying.
        if ( TextUtils.isEmpty(reg_id) || TextUtils.isEmpty(key) || TextUtils.isEmpty(message)){
            return;
        }

        boolean isCurrentTokenValid = false;

        SharedPreferences regPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String storedRegId = regPreferences.getString(GCMIntentService.PROPERTY_REG_ID, "");
        // reg_id is non-empty here, so the empty default returned for a missing stored token never
        // matches.
        if ( reg_id.equals(storedRegId) ) {
            isCurrentTokenValid = true;
        }

        boolean isCurrentSiteValid = false;

        if ( isCurrentTokenValid  ) {

            SiteDAL siteDAL = null;
            try {
                siteDAL = new SiteDAL(this);

                List<StockedSite> listSS = siteDAL.getAll();

                for (StockedSite ss : listSS) {
                    if ( ss.getUuid() != null && ss.getSiteKey() != null && ss.getUser_key() != null ) {
                        // Same site rule as GCMIntentService: Global.md5 of uuid, site key and
                        // user key joined in that order must equal key, and sites with a null part
                        // are skipped.
                        String sskey = Global.md5(ss.getUuid() + ss.getSiteKey() + ss.getUser_key());
                        if ( key.equals(sskey) ) {
                            isCurrentSiteValid = true;
                            break;
                        }
                    }
                }
            }
            catch (Exception e1) {
                // A database error drops the message without unregistering.
                e1.printStackTrace();
                return;
            }
            finally {
                if ( siteDAL != null )
                    siteDAL.close();
            }
        }

        // Any failed check unregisters; both values are known to be non-empty from the earlier
        // guard.
        if ( !(isCurrentTokenValid && isCurrentSiteValid) ) {
            ServerUtilities.unregister(getApplicationContext(), reg_id, key);
        } else {
            sendNotification(message);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void sendNotification(String msg) {

        Intent main = new Intent(getBaseContext(), SplashScreen.class);
        // The notification opens this intent; request code 0 with FLAG_UPDATE_CURRENT makes every
        // notification reuse one PendingIntent.
        main.addFlags(android.content.Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist from Android O; this channel uses the same ID passed to the
        // builder below, so notifications are posted into it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "My Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT);

// Configure the notification channel.
            channel.setDescription("Channel description");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            // Pattern in milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);
            mNotificationManager.createNotificationChannel(channel);
        }

        // The builder's vibration, sound, lights and priority apply below Android O; from O the
        // channel's settings govern. Its vibration pattern is a 0 ms wait, then alternating 100 ms
        // on and off.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID)
                        .setVibrate(new long[]{0, 100, 100, 100, 100, 100})
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setLights(Color.RED, 500, 200)
                        .setSmallIcon(R.drawable.icon_home)
                        .setContentTitle(this.getBaseContext().getString(R.string.app_name))
                        .setContentText(msg)
                        .setContentIntent(PendingIntent.getActivity(getBaseContext(),
                                0,
                                main,
                                PendingIntent.FLAG_UPDATE_CURRENT))
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);

        mNotificationManager.notify(notificationId++, notificationBuilder.build());
    }
}
