/*
 * Turns a home-screen widget into a TV remote for one configured device. updateAppWidget reads the
 * per-widget values stored by AudiovideoTvConfigActivity and picks one of three layouts from the
 * widget's size and the screen's orientation. It then wires each button to a broadcast back to
 * this provider that carries the widget id. onReceive matches the broadcast action and reloads
 * that widget's site id and device key, then either calls WidgetData.executeAction with a device
 * property string or opens AudiovideoTvControlActivity. A widget without a site id or device key
 * only gets a click that opens the configuration activity.
 */
package com.belritix.smartlib.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;

import com.belritix.smartlib.R;

import model.action.DeviceActionEnum;

/**
 * Implementation of App Widget functionality.
 */
public class AudiovideoTvProvider extends AppWidgetProvider {

    /**
     * Extra keys under which the dialog branch of onReceive passes the stored site id, device key,
     * class id and label to AudiovideoTvControlActivity.
     */
    public final static String EXTRA_SITE_ID = "EXTRA_SITE_ID";
    public final static String EXTRA_DEVICE_KEY = "EXTRA_DEVICE_KEY";
    public final static String EXTRA_DEVICE_CLSID = "EXTRA_DEVICE_CLSID";
    public final static String EXTRA_DEVICE_LABEL = "EXTRA_DEVICE_LABEL";
    /**
     * Action strings that getPendingSelfIntent puts on the button broadcasts and that onReceive
     * compares with equals, so each must stay distinct and identical on both sides.
     */
    private static final String BUTTON_DIALOG_CLICKED = "ButtonDialogClick";
    private static final String BUTTON_POWER_CLICKED = "ButtonPowerClick";
    private static final String BUTTON_MUTE_CLICKED = "ButtonMuteClick";
    private static final String BUTTON_SOUND_UP_CLICKED = "ButtonSoundUpClick";
    private static final String BUTTON_SOUND_DOWN_CLICKED = "ButtonSoundDownClick";
    private static final String BUTTON_CHANNEL_UP_CLICKED = "ButtonChannelUpClick";
    private static final String BUTTON_CHANNEL_DOWN_CLICKED = "ButtonChannelDownClick";

    /**
     * Called with the ids to refresh; each one is rebuilt from its stored preferences through
     * updateAppWidget.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Removed widgets have deleteTitlePref called for their ids; no other stored value is
        // touched here.
        for (int appWidgetId : appWidgetIds) {
            AudiovideoTvConfigActivity.deleteTitlePref(context, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called first so the base class still routes the standard widget broadcasts to onUpdate
        // and onDeleted; the custom actions below are not handled there and fall through to these
        // checks.
        super.onReceive(context, intent);


        if (BUTTON_DIALOG_CLICKED.equals(intent.getAction())) {
            // If the broadcast lacks the widget id, INVALID_APPWIDGET_ID is used as the key for
            // the preference lookups below.
            int appWidgetIdIntent = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            long siteId = AudiovideoTvConfigActivity.loadSiteIdPref(context, appWidgetIdIntent);
            CharSequence deviceKey = AudiovideoTvConfigActivity.loadDeviceKeyPref(context, appWidgetIdIntent);
            CharSequence deviceClsid = AudiovideoTvConfigActivity.loadDeviceClsidPref(context, appWidgetIdIntent);
            CharSequence deviceLabel = AudiovideoTvConfigActivity.loadTitlePref(context, appWidgetIdIntent);

            Intent i = new Intent(context, AudiovideoTvControlActivity.class);
            // NEW_TASK is needed because a receiver context, not an activity, starts this
            // activity; CLEAR_TASK makes it start in a fresh task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.putExtra(AudiovideoTvProvider.EXTRA_SITE_ID, siteId);
            // toString is called on each loaded value, so the key, class id and title must all be
            // stored (non-null) for this widget before the dialog button can be used.
            i.putExtra(AudiovideoTvProvider.EXTRA_DEVICE_KEY, deviceKey.toString());
            i.putExtra(AudiovideoTvProvider.EXTRA_DEVICE_CLSID, deviceClsid.toString());
            i.putExtra(AudiovideoTvProvider.EXTRA_DEVICE_LABEL, deviceLabel.toString());
            context.startActivity(i);
        } else if (BUTTON_POWER_CLICKED.equals(intent.getAction())) {
            int appWidgetIdIntent = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            long siteId = AudiovideoTvConfigActivity.loadSiteIdPref(context, appWidgetIdIntent);
            String deviceKey = AudiovideoTvConfigActivity.loadDeviceKeyPref(context, appWidgetIdIntent);


            // Each button branch follows this pattern: reload site id and key for the tapped
            // widget, then send the AV action with value "0" and a fixed property name. Only the
            // property string differs between power, mute, volume and channel.
            WidgetData.executeAction(AudiovideoTvProvider.class, context, siteId, deviceKey, "CLSID-DEVC-PROP-POWER", DeviceActionEnum.AV.toString(), "0", null, null);


        } else if (BUTTON_MUTE_CLICKED.equals(intent.getAction())) {
            int appWidgetIdIntent = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            long siteId = AudiovideoTvConfigActivity.loadSiteIdPref(context, appWidgetIdIntent);
            String deviceKey = AudiovideoTvConfigActivity.loadDeviceKeyPref(context, appWidgetIdIntent);


            WidgetData.executeAction(AudiovideoTvProvider.class, context, siteId, deviceKey, "CLSID-DEVC-PROP-MUTE", DeviceActionEnum.AV.toString(), "0", null, null);

        } else if (BUTTON_SOUND_UP_CLICKED.equals(intent.getAction())) {
            int appWidgetIdIntent = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            long siteId = AudiovideoTvConfigActivity.loadSiteIdPref(context, appWidgetIdIntent);
            String deviceKey = AudiovideoTvConfigActivity.loadDeviceKeyPref(context, appWidgetIdIntent);


            WidgetData.executeAction(AudiovideoTvProvider.class, context, siteId, deviceKey, "CLSID-DEVC-PROP-VOLUME-UP", DeviceActionEnum.AV.toString(), "0", null, null);

        } else if (BUTTON_SOUND_DOWN_CLICKED.equals(intent.getAction())) {
            int appWidgetIdIntent = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            long siteId = AudiovideoTvConfigActivity.loadSiteIdPref(context, appWidgetIdIntent);
            String deviceKey = AudiovideoTvConfigActivity.loadDeviceKeyPref(context, appWidgetIdIntent);


            WidgetData.executeAction(AudiovideoTvProvider.class, context, siteId, deviceKey, "CLSID-DEVC-PROP-VOLUME-DOWN", DeviceActionEnum.AV.toString(), "0", null, null);

        } else if (BUTTON_CHANNEL_UP_CLICKED.equals(intent.getAction())) {
            int appWidgetIdIntent = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            long siteId = AudiovideoTvConfigActivity.loadSiteIdPref(context, appWidgetIdIntent);
            String deviceKey = AudiovideoTvConfigActivity.loadDeviceKeyPref(context, appWidgetIdIntent);


            WidgetData.executeAction(AudiovideoTvProvider.class, context, siteId, deviceKey, "CLSID-DEVC-PROP-CHANNEL-UP", DeviceActionEnum.AV.toString(), "0", null, null);

        } else if (BUTTON_CHANNEL_DOWN_CLICKED.equals(intent.getAction())) {
            int appWidgetIdIntent = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            long siteId = AudiovideoTvConfigActivity.loadSiteIdPref(context, appWidgetIdIntent);
            String deviceKey = AudiovideoTvConfigActivity.loadDeviceKeyPref(context, appWidgetIdIntent);


            WidgetData.executeAction(AudiovideoTvProvider.class, context, siteId, deviceKey, "CLSID-DEVC-PROP-CHANNEL-DOWN", DeviceActionEnum.AV.toString(), "0", null, null);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Handle orientation change / app widget resize override
            if ("android.appwidget.action.APPWIDGET_UPDATE_OPTIONS".equals(intent.getAction())) {
                // getClass() gives the runtime provider class, so every instance of this widget is
                // rebuilt, not only the one whose options changed.
                ComponentName thisAppWidgetComponentName = new ComponentName(context.getPackageName(), getClass().getName());
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidgetComponentName);
                for (int appWidgetId : appWidgetIds) {
                    updateAppWidget(context, appWidgetManager, appWidgetId);
                }
            }
        }
    }

    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        CharSequence widgetText = AudiovideoTvConfigActivity.loadTitlePref(context, appWidgetId);
        long siteId = AudiovideoTvConfigActivity.loadSiteIdPref(context, appWidgetId);
        String deviceKey = AudiovideoTvConfigActivity.loadDeviceKeyPref(context, appWidgetId);
        // The class id is read but its result is discarded; the layout does not depend on it.
        AudiovideoTvConfigActivity.loadDeviceClsidPref(context, appWidgetId);
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_av_tv);
        views.setTextViewText(R.id.tvDeviceLabel, widgetText);
        // A widget counts as configured only with a positive site id and a non-null device key;
        // otherwise the else branch links the whole background to the configuration screen.
        if (siteId > 0 && deviceKey != null) {
            final Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            // With no options bundle, no layout is chosen and no button is wired; only the label
            // is set before the views are pushed.
            if (options != null) {
                int minWidthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int maxWidthDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
                int minHeightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                int maxHeightDp = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

                int orientation = context.getResources().getConfiguration().orientation;
                boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
                // A screen counts as a tablet when both its width and its height are at least
                // 600dp.
                boolean isTablet = context.getResources().getConfiguration().screenWidthDp >= 600 && context.getResources().getConfiguration().screenHeightDp >= 600;
                boolean isRotationEnabled = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
                // With auto-rotation off, a tablet is handled like a phone, so only the current
                // orientation's size is checked.
                if (!isRotationEnabled) {
                    isTablet = false;
                }
                // Min width and max height give the portrait size, while max width and min height
                // give the landscape size. A tablet must fit in both; a phone only in its current
                // orientation. Example: a portrait phone with maxHeightDp 170 and minWidthDp 270
                // passes the third clause (170 >= 158, 270 >= 264) and gets the 56dp remote.
                if ((isTablet && minHeightDp >= 158 && maxHeightDp >= 158 && minWidthDp >= 264 && maxWidthDp >= 264) ||
                        (!isTablet && isLandscape && minHeightDp >= 158 && maxWidthDp >= 264) ||
                        (!isTablet && !isLandscape && maxHeightDp >= 158 && minWidthDp >= 264)) {
                    // Only one of the three containers is visible at a time, and only that one's
                    // buttons get click intents.
                    views.setViewVisibility(R.id.vgContainerRemote_48dp, View.GONE);
                    views.setViewVisibility(R.id.vgContainerRemote_56dp, View.VISIBLE);
                    views.setViewVisibility(R.id.vgContainerOnOff, View.GONE);

                    views.setOnClickPendingIntent(R.id.ivPower_56dp, getPendingSelfIntent(context, BUTTON_POWER_CLICKED, appWidgetId));
                    views.setOnClickPendingIntent(R.id.ivMute_56dp, getPendingSelfIntent(context, BUTTON_MUTE_CLICKED, appWidgetId));
                    views.setOnClickPendingIntent(R.id.ivSoundUp_56dp, getPendingSelfIntent(context, BUTTON_SOUND_UP_CLICKED, appWidgetId));
                    views.setOnClickPendingIntent(R.id.ivSoundDown_56dp, getPendingSelfIntent(context, BUTTON_SOUND_DOWN_CLICKED, appWidgetId));
                    views.setOnClickPendingIntent(R.id.tvChannelUp_56dp, getPendingSelfIntent(context, BUTTON_CHANNEL_UP_CLICKED, appWidgetId));
                    views.setOnClickPendingIntent(R.id.tvChannelDown_56dp, getPendingSelfIntent(context, BUTTON_CHANNEL_DOWN_CLICKED, appWidgetId));
                    views.setOnClickPendingIntent(R.id.ivTeleco_56dp, getPendingSelfIntent(context, BUTTON_DIALOG_CLICKED, appWidgetId));
                } else if ((isTablet && minHeightDp >= 146 && maxHeightDp >= 146 && minWidthDp >= 232 && maxWidthDp >= 232) ||
                        (!isTablet && isLandscape && minHeightDp >= 146 && maxWidthDp >= 232) ||
                        (!isTablet && !isLandscape && maxHeightDp >= 146 && minWidthDp >= 232)) {
                    views.setViewVisibility(R.id.vgContainerRemote_48dp, View.VISIBLE);
                    views.setViewVisibility(R.id.vgContainerRemote_56dp, View.GONE);
                    views.setViewVisibility(R.id.vgContainerOnOff, View.GONE);

                    views.setOnClickPendingIntent(R.id.ivPower_48dp, getPendingSelfIntent(context, BUTTON_POWER_CLICKED, appWidgetId));
                    views.setOnClickPendingIntent(R.id.ivMute_48dp, getPendingSelfIntent(context, BUTTON_MUTE_CLICKED, appWidgetId));
                    views.setOnClickPendingIntent(R.id.ivSoundUp_48dp, getPendingSelfIntent(context, BUTTON_SOUND_UP_CLICKED, appWidgetId));
                    views.setOnClickPendingIntent(R.id.ivSoundDown_48dp, getPendingSelfIntent(context, BUTTON_SOUND_DOWN_CLICKED, appWidgetId));
                    views.setOnClickPendingIntent(R.id.tvChannelUp_48dp, getPendingSelfIntent(context, BUTTON_CHANNEL_UP_CLICKED, appWidgetId));
                    views.setOnClickPendingIntent(R.id.tvChannelDown_48dp, getPendingSelfIntent(context, BUTTON_CHANNEL_DOWN_CLICKED, appWidgetId));
                    views.setOnClickPendingIntent(R.id.ivTeleco_48dp, getPendingSelfIntent(context, BUTTON_DIALOG_CLICKED, appWidgetId));
                } else {
                    // Too small for either remote: only the on/off container shows, and tapping
                    // anywhere on the background opens the control activity.
                    views.setViewVisibility(R.id.vgContainerRemote_48dp, View.GONE);
                    views.setViewVisibility(R.id.vgContainerRemote_56dp, View.GONE);
                    views.setViewVisibility(R.id.vgContainerOnOff, View.VISIBLE);

                    views.setOnClickPendingIntent(R.id.vBackground, getPendingSelfIntent(context, BUTTON_DIALOG_CLICKED, appWidgetId));
                }
            }
        } else {
            Intent intent = new Intent(context, AudiovideoTvConfigActivity.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The per-widget data URI makes each widget's intent distinct under
            // Intent.filterEquals. Without it, all widgets would share one PendingIntent, and
            // FLAG_UPDATE_CURRENT would overwrite the widget id extra with the last one set.
            intent.setData(Uri.withAppendedPath(Uri.parse("abc://widget/id/"), String.valueOf(appWidgetId)));

            // The request code is 0 for every widget; the data URI set above is what keeps the
            // PendingIntents apart.
            views.setOnClickPendingIntent(R.id.vBackground, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Builds an explicit broadcast to this provider for one action and widget id; onReceive reads
     * both back.
     */
    protected static PendingIntent getPendingSelfIntent(Context context, String action, int appWidgetId) {
        Intent intent = new Intent(context, AudiovideoTvProvider.class);
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The intent's own URI form includes its action and the widget id extra, so each (action,
        // widget) pair yields a distinct PendingIntent. Without this, two widgets with the same
        // button would share one PendingIntent, and FLAG_UPDATE_CURRENT would leave both pointing
        // at the last widget id written.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
