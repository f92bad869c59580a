/*
 * Handles a push delivered through a wakeful broadcast. The push is accepted only when its reg_id
 * matches the token stored in default SharedPreferences for the current app version, and its key
 * matches a stored site; then a notification is posted. When either check fails and both values
 * are present, the service calls ServerUtilities.unregister instead. Every path out of
 * onHandleIntent releases the wake lock held by GcmBroadcastReceiver.
 */
package com.belritix.smartlib;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.belritix.smartlib.activities.SplashScreen;
import com.belritix.smartlib.db.dao.SiteDAL;
import com.belritix.smartlib.gcm.ServerUtilities;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.model.StockedSite;

import java.util.List;

public class GCMIntentService extends IntentService {

	public static final String PROPERTY_REG_ID = "registration_id";
	public static final String PROPERTY_APP_VERSION = "appVersion";
	private static final String[] TOPICS = { "global" };
	/**
	 * Static counter that gives each posted notification its own ID, so a new push does not
	 * replace an earlier one; it starts again at 1 when the process restarts.
	 */
	public static int NOTIFICATION_ID = 1;

	private NotificationManager mNotificationManager;

	private static final String TAG = "LDRegIntentService";

	/**
	 * Returns the application version from Manifest.
	 */
	public static int getAppVersion(Context context) {
		// Reads versionCode for this package from PackageManager; a failed lookup of the app's own
		// package name is rethrown unchecked.
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	public GCMIntentService() {
		super("LDRegIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if ( !extras.isEmpty() ) {
			SharedPreferences regPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

			// We check if the registered value is ok
			String message = extras.getString("message");
			String reg_id = extras.getString("reg_id");
			String storedRegId = regPreferences.getString(PROPERTY_REG_ID, "");
			// Integer.MIN_VALUE as the default means a token saved without a version never
			// matches, so it counts as invalid.
			int registeredVersion = regPreferences.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
			int currentVersion = getAppVersion(getApplicationContext());

			boolean isCurrentTokenValid = false;
			// Example: token "abc" saved under version 5, current version 5 and incoming reg_id
			// "abc" give a valid token; after an update to version 6 the same token fails and the
			// push leads to unregistering.
			if ( currentVersion > 0 && storedRegId != null && registeredVersion == currentVersion && !storedRegId.isEmpty() ) {
				if ( storedRegId.equals(reg_id) )
					isCurrentTokenValid = true;
			}

			String key = extras.getString("key");

			boolean isCurrentSiteValid = false;
			if ( isCurrentTokenValid && key != null ) {
				// Check if the phone is paired with a site

				SiteDAL siteDAL = null;
				try {
					siteDAL = new SiteDAL(this);

					List<StockedSite> listSS = siteDAL.getAll();

					for (StockedSite ss : listSS) {
						if ( ss.getUuid() != null && ss.getSiteKey() != null && ss.getUser_key() != null ) {
							// A site matches when Global.md5 of uuid, site key and user key,
							// joined in that order, equals the pushed key exactly; sites with any
							// of the three null are skipped, and the first match ends the loop.
							String sskey = Global.md5(ss.getUuid() + ss.getSiteKey() + ss.getUser_key());
							if ( key.equals(sskey) ) {
								isCurrentSiteValid = true;
								break;
							}
						}
					}
				}
				catch (Exception e1) {
					// A database error drops the push without unregistering or showing a
					// notification.
					e1.printStackTrace();
					// The early return skips the release at the end of the method, so the wake
					// lock must be released here.
					GcmBroadcastReceiver.completeWakefulIntent(intent);
					return;
				}
				finally {
					if ( siteDAL != null )
						siteDAL.close();
				}
			}

			if ( !(isCurrentTokenValid && isCurrentSiteValid) ) {
				// Unregistering needs both values, so a push missing either is dropped silently;
				// an accepted push with no message posts nothing.
				if ( reg_id != null && key != null )
					// If not, we unregister and unplug
					ServerUtilities.unregister(getApplicationContext(), reg_id, key);
			}
			else if ( message != null && !message.isEmpty() ) {
				sendNotification(message);
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void sendNotification(String msg) {

		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon_home).setDefaults(
			Notification.DEFAULT_ALL).setLights(Color.RED, 500, 200).setContentIntent(
			PendingIntent.getActivity(getBaseContext(), 0, new Intent(getBaseContext(), SplashScreen.class), PendingIntent.FLAG_UPDATE_CURRENT)).setAutoCancel(
			true).setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

		// Three API bands: below Honeycomb the compat builder gets a plain title and text,
		// Honeycomb up to Jelly Bean uses the custom notification layout, and from Jelly Bean the
		// platform builder below is used.
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
			builder.setContentTitle(this.getBaseContext().getString(R.string.app_name));
			builder.setContentText(msg);
		}
		else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) {
			RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);
			contentView.setTextViewText(R.id.tvNotif, msg);
			contentView.setImageViewResource(R.id.ivIcLauncher, R.drawable.icon_home);
			builder.setContent(contentView);
		}

		Notification k = null;
		Intent main = new Intent(getBaseContext(), SplashScreen.class);
		main.addFlags(android.content.Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		// Only from Jelly Bean is k built, with BigTextStyle so long messages can expand; when k
		// is set, the compat builder is never posted.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {

			Notification.BigTextStyle styleBig = new Notification.BigTextStyle();
			styleBig.bigText(msg);

			k = new Notification.Builder(this).setDefaults(Notification.DEFAULT_ALL).setLights(Color.RED, 500, 200).setContentTitle(
				this.getBaseContext().getString(R.string.app_name)).setAutoCancel(true).setContentText(msg).setSmallIcon(
				R.drawable.icon_home).setStyle(styleBig).setSound(Settings.System.DEFAULT_NOTIFICATION_URI).build();

			PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), 0, main, PendingIntent.FLAG_UPDATE_CURRENT);
			k.contentIntent = contentIntent;
		}
		// Replaces the content intent set earlier with one carrying
		// FLAG_ACTIVITY_BROUGHT_TO_FRONT; request code 0 with FLAG_UPDATE_CURRENT reuses one
		// PendingIntent for all notifications.
		builder.setContentIntent(PendingIntent.getActivity(getBaseContext(), 0, main, PendingIntent.FLAG_UPDATE_CURRENT));
		if ( k != null )
			mNotificationManager.notify(NOTIFICATION_ID++, k);
		else
			mNotificationManager.notify(NOTIFICATION_ID++, builder.getNotification());
	}
}
