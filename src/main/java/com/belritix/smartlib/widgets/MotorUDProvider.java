/*
 * Drives a home-screen widget that shows one configured device's state and sends that device
 * actions. Each widget's setup is read per widget id through MotorUDConfigActivity's preference
 * loaders, and cached state values through WidgetData. updateAppWidget builds the RemoteViews and
 * wires taps to broadcasts aimed back at this provider (getPendingSelfIntent). onReceive then
 * either opens MotorUDControlActivity or calls WidgetData.executeAction. A repeating one-minute
 * alarm, started or stopped to match the state-refresh preference, and connectivity broadcasts
 * call WidgetData.refreshAllState while the screen is on. The static isOutOfDate flag is written
 * in updateAppWidget under lockOutOfDate and read in onReceive to decide whether a screen-off tick
 * still redraws from cache.
 */
package com.belritix.smartlib.widgets;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.RemoteViews;

import com.belritix.model.device.DeviceTypeDisplayEnum;
import com.belritix.smartlib.R;

import helpers.EnumHelper;

import java.util.Calendar;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.state.DeviceStateEnum;
import model.state.StateDataTypeEnum;

/**
 * Implementation of App Widget functionality.
 */
public class MotorUDProvider extends MyAppWidgetProvider {

    /**
     * These private action strings only travel inside intents built by getPendingSelfIntent and
     * are matched again in onReceive, so a button's behaviour depends on which constant it was
     * wired with in updateAppWidget.
     */
    private static final String BUTTON_DIALOG_CLICKED   = "ButtonDialogClick";
    private static final String BUTTON_ACTION1_CLICKED   = "ButtonAction1Click";
    private static final String BUTTON_ACTION2_CLICKED   = "ButtonAction2Click";
    private static final String BUTTON_STOP_CLICKED   = "ButtonStopClick";

    /**
     * Extra keys under which the dialog branch of onReceive passes the widget's stored
     * configuration to MotorUDControlActivity; they are public so other classes can use the same
     * key names.
     */
    public static final String EXTRA_DEVICE_KEY         = "EXTRA_DEVICE_KEY";
    public static final String EXTRA_DEVICE_LABEL       = "EXTRA_DEVICE_LABEL";
    public static final String EXTRA_DEVICE_CLSID       = "EXTRA_DEVICE_CLSID";
    public static final String EXTRA_DEVICE_STATE_CLSID = "EXTRA_DEVICE_STATE_CLSID";
    public static final String EXTRA_DEVICE_STATE_DATA_TYPE = "EXTRA_DEVICE_STATE_DATA_TYPE";
    public static final String EXTRA_DEVICE_ACTION_1    = "EXTRA_DEVICE_ACTION_1";
    public static final String EXTRA_DEVICE_ACTION_2    = "EXTRA_DEVICE_ACTION_2";
    public static final String EXTRA_DEVICE_ACTION_STOP = "EXTRA_DEVICE_ACTION_STOP";
    public static final String EXTRA_SITE_ID            = "EXTRA_SITE_ID";
    /**
     * isOutOfDate is static, so it is shared by every instance of this widget: whichever
     * updateAppWidget call ran last decides it. It is set true when WidgetData's last refresh is
     * more than 30 seconds old, and reading it under lockOutOfDate gives onReceive a consistent
     * snapshot.
     */
    private static Object lockOutOfDate = new Object();
    static private boolean isOutOfDate;

    /**
     * Redraws each requested id from cached state first, then makes the alarm match the refresh
     * preference, so switching the preference off takes effect on the next update broadcast.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Utiliser la préférence de mise à jour de l'état si elle a été définit par l'utilisateur.
        boolean stateRefresh = WidgetData.loadStateRefreshPref(context);

        // There may be multiple widgets active, so update all of them
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }

        // Gérer l'affichage de la l'horloge'
        if (stateRefresh) {
            startAlarmManager(context);
        } else {
            stopAlarmManager(context);
        }
    }

    /**
     * Only each deleted id's title preference is removed here; the alarm is left running until
     * onDisabled, when no instance remains.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            MotorUDConfigActivity.deleteTitlePref(context, appWidgetId);
        }
    }

    /**
     * The framework calls this when the last instance of this widget is removed, so the minute
     * tick is cancelled before the base class handles the event.
     */
    @Override
    public void onDisabled(Context context) {
        stopAlarmManager(context);
        super.onDisabled(context);
    }

    /**
     * Called when the first instance is placed; the alarm starts or stops from the stored
     * preference, just as onUpdate does later.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        if (WidgetData.loadStateRefreshPref(context)) {
            startAlarmManager(context);
        } else {
            stopAlarmManager(context);
        }
    }

    /**
     * The static WidgetData.isAlarmManagerEnabled flag makes repeated calls no-ops, so each
     * onUpdate does not re-register the alarm; the flag is set before scheduling and, being
     * static, lasts only as long as the process.
     */
    public synchronized void startAlarmManager(Context context) {
        if (WidgetData.isAlarmManagerEnabled)
            return;
        WidgetData.isAlarmManagerEnabled = true;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // First tick five seconds from now, then every 60,000 ms; for example, called at 12:00:00
        // it fires at 12:00:05, 12:01:05 and so on. With RTC, ticks that fall while the device
        // sleeps are delivered when it next wakes instead of waking it.
        c.add(Calendar.SECOND, 5);
        // The PendingIntent passed here is rebuilt identically by createClockTickIntent, which is
        // what lets stopAlarmManager cancel it later.
        alarmManager.setRepeating(AlarmManager.RTC, c.getTimeInMillis(), 60*1000, createClockTickIntent(context));
    }

    public synchronized void stopAlarmManager(Context context) {
        // This returns early only when the flag says no alarm was started and no tick
        // PendingIntent is registered, so an alarm left from an earlier process is still cancelled.
        if (!WidgetData.isAlarmManagerEnabled && PendingIntent.getBroadcast(context, 0,
                new Intent(WidgetData.CLOCK_WIDGET_UPDATE), PendingIntent.FLAG_NO_CREATE) == null)
            return;

        // Clears the flag before cancelling, so a following startAlarmManager call schedules
        // afresh.
        WidgetData.isAlarmManagerEnabled = false;
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // cancel matches on an equal PendingIntent (same action, request code 0), so a newly
        // created one removes the schedule set in startAlarmManager.
        alarmManager.cancel(createClockTickIntent(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base receiver runs first, so standard widget broadcasts still reach onUpdate,
        // onDeleted, onEnabled and onDisabled; the chain below handles this provider's own actions
        // plus the tick, connectivity and options broadcasts.
        super.onReceive(context, intent);

        if (BUTTON_DIALOG_CLICKED.equals(intent.getAction())) {

            // A missing extra falls back to id 0, and every preference below is then read for id
            // 0.
            final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

            // get data from config prefr
            long siteId = MotorUDConfigActivity.loadSiteIdPref(context, appWidgetId);
            String key = MotorUDConfigActivity.loadDeviceKeyPref(context, appWidgetId);
            String label = MotorUDConfigActivity.loadTitlePref(context, appWidgetId);
            String clsid = MotorUDConfigActivity.loadDeviceClsidPref(context, appWidgetId);
            String stateClsid = MotorUDConfigActivity.loadStateClsidPref(context, appWidgetId);
            String action1State = MotorUDConfigActivity.loadAction1Pref(context, appWidgetId);
            String action2State = MotorUDConfigActivity.loadAction2Pref(context, appWidgetId);
            String actionStop = MotorUDConfigActivity.loadStopPref(context, appWidgetId);
            String stateDataType = MotorUDConfigActivity.loadStateDataTypePref(context, appWidgetId);

            // NEW_TASK is required because a broadcast receiver context has no activity task;
            // CLEAR_TASK replaces any existing task of the activity, so the control screen starts
            // fresh with these extras.
            Intent intentActivity = new Intent(context, MotorUDControlActivity.class);
            intentActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intentActivity.putExtra(EXTRA_SITE_ID, siteId);
            intentActivity.putExtra(EXTRA_DEVICE_KEY, key);
            intentActivity.putExtra(EXTRA_DEVICE_CLSID, clsid);
            intentActivity.putExtra(EXTRA_DEVICE_LABEL, label);
            intentActivity.putExtra(EXTRA_DEVICE_STATE_CLSID, stateClsid);
            intentActivity.putExtra(EXTRA_DEVICE_STATE_DATA_TYPE, stateDataType);
            intentActivity.putExtra(EXTRA_DEVICE_ACTION_1, action1State);
            intentActivity.putExtra(EXTRA_DEVICE_ACTION_2, action2State);
            intentActivity.putExtra(EXTRA_DEVICE_ACTION_STOP, actionStop);

            context.startActivity(intentActivity);

        } else if (BUTTON_ACTION1_CLICKED.equals(intent.getAction())) {
            final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

            // get data from config prefr
            long siteId = MotorUDConfigActivity.loadSiteIdPref(context, appWidgetId);
            String key = MotorUDConfigActivity.loadDeviceKeyPref(context, appWidgetId);
            String clsid = MotorUDConfigActivity.loadDeviceClsidPref(context, appWidgetId);
            // The device type is used only in the VALUE case, to pick which end position this
            // button sends.
            DeviceTypeEnum deviceType = EnumHelper.getEnumFromString(DeviceTypeEnum.class, clsid);
            String stateClsid = MotorUDConfigActivity.loadStateClsidPref(context, appWidgetId);
            String actionState = MotorUDConfigActivity.loadAction1Pref(context, appWidgetId);
            // Maps the stored Action1 string to the property and value to send. TOR_SW is compared
            // against the property enum, not the action enum, and sends OPEN. Any string matching
            // no branch leaves propertyName null, so nothing is sent.
            if (actionState != null) {
                String propertyName = null;
                String actionValue = null;
                String actionParameters = null;
                if (actionState.equals(DeviceActionEnum.PUSH.toString())) {
                    propertyName = DevicePropertyEnum.MOTOR_ON_OFF.toString();
                    actionValue = DeviceActionEnum.PUSH.toString();
                } else if (actionState.equals(DeviceActionEnum.OPEN.toString())) {
                    propertyName = DevicePropertyEnum.MOTOR_UD.toString();
                    actionValue = DeviceActionEnum.OPEN.toString();
                } else if (actionState.equals(DeviceActionEnum.UP.toString())) {
                    propertyName = DevicePropertyEnum.MOTOR_UD.toString();
                    actionValue = DeviceActionEnum.UP.toString();
                } else if (actionState.equals(DevicePropertyEnum.TOR_SW.toString())) {
                    propertyName = DevicePropertyEnum.TOR_SW.toString();
                    actionValue = DeviceActionEnum.OPEN.toString();
                } else if (actionState.equals(DeviceActionEnum.LOCK_DEFAULT_ACTIVATION.toString())) {
                    propertyName = DevicePropertyEnum.MOTOR_ON_OFF.toString();
                    actionValue = DeviceActionEnum.LOCK_DEFAULT_ACTIVATION.toString();
                } else if (actionState.equals(DeviceActionEnum.LOCK.toString())) {
                    propertyName = DevicePropertyEnum.MOTOR_ON_OFF.toString();
                    actionValue = DeviceActionEnum.LOCK.toString();
                } else if (actionState.equals(DeviceActionEnum.VALUE.toString())) {
                    propertyName = DevicePropertyEnum.MOTOR_VA_POS.toString();
                    actionValue = DeviceActionEnum.VALUE.toString();
                    // Pour le bouton Action1 ouvrir les stores et les ecrans de cinéma.
                    if (deviceType == DeviceTypeEnum.STORE_BANNE || deviceType == DeviceTypeEnum.ECRAN_DE_CINEMA) {
                        // VALUE sends an XML argument list naming POSITION; here it carries 100
                        // for STORE_BANNE and ECRAN_DE_CINEMA and 0 for every other type, the
                        // reverse of the Action2 branch.
                        actionParameters = "<Args><Arg><name>" + PropertyValueEnum.POSITION.toString()
                        + "</name><value>100</value></Arg></Args>";
                    } else {
                        actionParameters = "<Args><Arg><name>" + PropertyValueEnum.POSITION.toString()
                                + "</name><value>0</value></Arg></Args>";
                    }
                }

                // Both fields are set together in every branch, so this test is only false for
                // unmatched strings; actionParameters is null except for VALUE, and the same "0"
                // literal is passed in all three button branches.
                if (propertyName != null && actionValue != null) {
                    WidgetData.executeAction(MotorUDProvider.class, context, siteId, key, propertyName, actionValue, "0", actionParameters, stateClsid);
                }
            }

        } else if (BUTTON_ACTION2_CLICKED.equals(intent.getAction())) {
            final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

            // get data from config prefr
            long siteId = MotorUDConfigActivity.loadSiteIdPref(context, appWidgetId);
            String key = MotorUDConfigActivity.loadDeviceKeyPref(context, appWidgetId);
            String clsid = MotorUDConfigActivity.loadDeviceClsidPref(context, appWidgetId);
            DeviceTypeEnum deviceType = EnumHelper.getEnumFromString(DeviceTypeEnum.class, clsid);
            String stateClsid = MotorUDConfigActivity.loadStateClsidPref(context, appWidgetId);
            String actionState = MotorUDConfigActivity.loadAction2Pref(context, appWidgetId);
            // Mirror of Action1 for the second button. CLOSE and DOWN go to MOTOR_UD, TOR_SW sends
            // CLOSE, and the lock-related values go to MOTOR_ON_OFF. Unknown strings send nothing.
            if (actionState != null) {
                String propertyName = null;
                String actionValue = null;
                String actionParameters = null;
                if (actionState.equals(DeviceActionEnum.CLOSE.toString())) {
                    propertyName = DevicePropertyEnum.MOTOR_UD.toString();
                    actionValue = DeviceActionEnum.CLOSE.toString();
                } else if (actionState.equals(DeviceActionEnum.DOWN.toString())) {
                    propertyName = DevicePropertyEnum.MOTOR_UD.toString();
                    actionValue = DeviceActionEnum.DOWN.toString();
                } else if (actionState.equals(DevicePropertyEnum.TOR_SW.toString())) {
                    propertyName = DevicePropertyEnum.TOR_SW.toString();
                    actionValue = DeviceActionEnum.CLOSE.toString();
                } else if (actionState.equals(DeviceActionEnum.LOCK_RELEASE.toString())) {
                    propertyName = DevicePropertyEnum.MOTOR_ON_OFF.toString();
                    actionValue = DeviceActionEnum.LOCK_RELEASE.toString();
                } else if (actionState.equals(DeviceActionEnum.DEFAULT_UNLOCK.toString())) {
                    propertyName = DevicePropertyEnum.MOTOR_ON_OFF.toString();
                    actionValue = DeviceActionEnum.DEFAULT_UNLOCK.toString();
                } else if (actionState.equals(DeviceActionEnum.UNLOCK.toString())) {
                    propertyName = DevicePropertyEnum.MOTOR_ON_OFF.toString();
                    actionValue = DeviceActionEnum.UNLOCK.toString();
                } else if (actionState.equals(DeviceActionEnum.VALUE.toString())) {
                    propertyName = DevicePropertyEnum.MOTOR_VA_POS.toString();
                    actionValue = DeviceActionEnum.VALUE.toString();
                    // Pour le bouton Action2 fermer les stores et les ecrans de cinéma.
                    if (deviceType == DeviceTypeEnum.STORE_BANNE || deviceType == DeviceTypeEnum.ECRAN_DE_CINEMA) {
                        // Opposite of Action1: 0 for STORE_BANNE and ECRAN_DE_CINEMA, 100
                        // otherwise, so the two buttons always drive a positioned device toward
                        // opposite ends.
                        actionParameters = "<Args><Arg><name>" + PropertyValueEnum.POSITION.toString()
                                + "</name><value>0</value></Arg></Args>";
                    } else {
                        actionParameters = "<Args><Arg><name>" + PropertyValueEnum.POSITION.toString()
                                + "</name><value>100</value></Arg></Args>";
                    }
                }

                if (propertyName != null && actionValue != null)
                    WidgetData.executeAction(MotorUDProvider.class, context, siteId, key, propertyName, actionValue, "0", actionParameters, stateClsid);
            }

        } else if (BUTTON_STOP_CLICKED.equals(intent.getAction())) {
            // Stop reads no action preference: any BUTTON_STOP_CLICKED broadcast sends
            // MOTOR_SW_STOP / STOP with no parameters for the widget's stored device.
            final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);

            // get data from config prefr
            long siteId = MotorUDConfigActivity.loadSiteIdPref(context, appWidgetId);
            String key = MotorUDConfigActivity.loadDeviceKeyPref(context, appWidgetId);
            String stateClsid = MotorUDConfigActivity.loadStateClsidPref(context, appWidgetId);

            WidgetData.executeAction(MotorUDProvider.class, context, siteId, key, DevicePropertyEnum.MOTOR_SW_STOP.toString(), DeviceActionEnum.STOP.toString(), "0", null, stateClsid);
        } else if (WidgetData.WIDGET_STATE_UPDATE.equals(intent.getAction())) {
            // Redraws every instance of this provider from already cached state without triggering
            // a fetch; getClass() makes the component name follow the runtime class.
            ComponentName thisWidget = new ComponentName(context.getPackageName(), getClass().getName());
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            for (int appWidgetId : appWidgetIds) {
                updateAppWidget(context, appWidgetManager, appWidgetId);
            }
        } else if (WidgetData.CLOCK_WIDGET_UPDATE.equals(intent.getAction())
                || ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // refreshAllState is called once per widget id with that widget's own site, so two
            // widgets on the same site cause two calls.
            if (isScreenOn(context)) { // Si l'écran est allumé met à jour l'état du device.
                ComponentName thisWidget = new ComponentName(
                        context.getPackageName(), getClass().getName());
                int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
                        thisWidget);
                for (int appWidgetId : appWidgetIds) {
                    long siteId = MotorUDConfigActivity.loadSiteIdPref(context, appWidgetId);
                    WidgetData.refreshAllState(MotorUDProvider.class, context, siteId, false);
                }
            } else { // Voir si j'ai pas depassé le temps de 30 s
                // With the screen off, nothing is fetched. Instances are redrawn from cache only
                // while the last computed freshness is under 30 seconds. Because isOutOfDate is
                // only recomputed inside updateAppWidget, once it is true these ticks stop
                // redrawing until another path (onUpdate, WIDGET_STATE_UPDATE, options change)
                // runs updateAppWidget.
                boolean currentIsOutOfDate;

                synchronized (lockOutOfDate) {
                    currentIsOutOfDate = isOutOfDate;
                }

                if (!currentIsOutOfDate) {
                    // Mettre ajour le widget avec les états deja charger
                    ComponentName thisWidget = new ComponentName(context.getPackageName(), getClass().getName());
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
                    for (int appWidgetId : appWidgetIds) {
                        updateAppWidget(context, appWidgetManager, appWidgetId);
                    }
                }
            }
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // A resize changes the options Bundle read by updateAppWidget, so a redraw
            // re-evaluates whether the control buttons fit.
            if (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(intent.getAction())) {
                ComponentName thisWidget = new ComponentName(context.getPackageName(), getClass().getName());
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
                for (int appWidgetId : appWidgetIds) {
                    updateAppWidget(context, appWidgetManager, appWidgetId);
                }
            }
        }
    }

    /**
     * The intent carries only the action, and the request code is fixed at 0, so every call yields
     * a PendingIntent equal to the one scheduled, which cancel relies on.
     */
    private PendingIntent createClockTickIntent(Context context) {
        Intent intent = new Intent(WidgetData.CLOCK_WIDGET_UPDATE);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds the full view for one widget id and pushes it. If a site and device key are stored,
     * the tap opens the dialog, the icon reflects cached state and buttons show when the size
     * allows. Otherwise the whole widget becomes a shortcut to the configuration screen. It is
     * static so onReceive and onUpdate can share it.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        boolean stateRefresh = WidgetData.loadStateRefreshPref(context);
        WidgetData.loadStateRefreshMobilePref(context);

        // Construct the RemoteViews object
        RemoteViews views = null;

        String title = MotorUDConfigActivity.loadTitlePref(context, appWidgetId);
        long siteId = MotorUDConfigActivity.loadSiteIdPref(context, appWidgetId);
        String key = MotorUDConfigActivity.loadDeviceKeyPref(context, appWidgetId);
        String clsid = MotorUDConfigActivity.loadDeviceClsidPref(context, appWidgetId);
        DeviceTypeEnum deviceType = EnumHelper.getEnumFromString(DeviceTypeEnum.class, clsid);
        DeviceTypeDisplayEnum displayEnum = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(deviceType);

        views = new RemoteViews(context.getPackageName(), R.layout.appwidget_motor_toggle);
        // The title is set in both branches, so an unconfigured widget shows whatever
        // loadTitlePref returns for its id.
        views.setTextViewText(R.id.tvDeviceLabel, title);

        // A widget counts as configured only with a positive site id and a non-null device key;
        // anything else falls to the configuration-shortcut branch.
        if (siteId > 0 && key != null) {
            views.setOnClickPendingIntent(R.id.vBackground, getPendingSelfIntent(context, BUTTON_DIALOG_CLICKED, appWidgetId));

            final String stateClsid = MotorUDConfigActivity.loadStateClsidPref(context, appWidgetId);
            DeviceStateEnum deviceStateEnum = EnumHelper.getEnumFromString(DeviceStateEnum.class, stateClsid);

            String stateDt = MotorUDConfigActivity.loadStateDataTypePref(context, appWidgetId);
            final StateDataTypeEnum stateDataType = EnumHelper.getEnumFromString(StateDataTypeEnum.class, stateDt);

            // Both the state name and its data type must parse; otherwise the default icon is
            // drawn and the out-of-date marker keeps its layout default.
            if (deviceStateEnum != null && stateDataType != null) {
                // The cache key is built from site id, the literal "DEVICE", the device key and
                // the state name, the same four parts given to WidgetStateDescriptor below when no
                // entry exists.
                int stateCode = WidgetData.StateHashCode(siteId, "DEVICE", key.toString(), deviceStateEnum.toString());
                String value = null;

                // On a miss, the descriptor is stored under that code and the default icon is
                // shown; the freshness flag is not recomputed on this path.
                if (WidgetData.getInstance(context).getState(stateCode) == null) {
                    Log.d("LD-WIDGET", "Motor update site_id=" + siteId + ", target_key=" + key.toString() + ", state_clsid=" + deviceStateEnum + " NOT FOUND");
                    WidgetData.getInstance(context).putState(stateCode, new WidgetData.WidgetStateDescriptor(siteId, "DEVICE", key.toString(), deviceStateEnum.toString()));
                    views.setImageViewResource(R.id.ivLampeOn, displayEnum.getResIdDeft());
                } else {
                    value = WidgetData.getInstance(context).getStateValue(stateCode);
                    Log.d("LD-WIDGET", "Motor update site_id=" + siteId + ", target_key=" + key.toString() + ", state_clsid=" + deviceStateEnum + ", stateDataType=" + stateDataType + ", value=" + value);

                    // afficher l'etat suivant sont besoin
                    long delta = Math.round((System.currentTimeMillis() - WidgetData.getLastRefreshTime())/1000);
                    synchronized (lockOutOfDate) {
                        isOutOfDate = (delta > 30 ? true : false);
                    }
                    // The out-of-date marker appears only with the refresh preference on: either
                    // the value is present but stale, or no value has arrived yet. With the
                    // preference off it is always hidden.
                    if (value != null && stateRefresh && isOutOfDate) {
                        views.setViewVisibility(R.id.ivOutOfDate, View.VISIBLE);
                    } else if (value == null && stateRefresh) {
                        views.setViewVisibility(R.id.ivOutOfDate, View.VISIBLE);
                    } else {
                        views.setViewVisibility(R.id.ivOutOfDate, View.GONE);
                    }
                    if (value != null) {
                        // Switching on the enum is safe from a null here because stateDataType was
                        // checked non-null above.
                        switch (stateDataType) {
                            // Only the exact strings POSSTATE_LOW and POSSTATE_HIGH pick an end
                            // image, and their meaning is swapped for STORE_BANNE and
                            // ECRAN_DE_CINEMA. For example, POSSTATE_LOW shows opened for those
                            // and closed for other types; any other string shows the intermediate
                            // image.
                            case POSITION_STATE:
                                if (value.equals("POSSTATE_LOW")) {
                                    if (deviceType == DeviceTypeEnum.STORE_BANNE || deviceType == DeviceTypeEnum.ECRAN_DE_CINEMA) {
                                        views.setImageViewResource(R.id.ivLampeOn, displayEnum.getResIdOnOpened());
                                    } else {
                                        views.setImageViewResource(R.id.ivLampeOn, displayEnum.getResIdOffClosed());
                                    }
                                } else if (value.equals("POSSTATE_HIGH")) {
                                    if (deviceType == DeviceTypeEnum.STORE_BANNE || deviceType == DeviceTypeEnum.ECRAN_DE_CINEMA) {
                                        views.setImageViewResource(R.id.ivLampeOn, displayEnum.getResIdOffClosed());
                                    } else {
                                        views.setImageViewResource(R.id.ivLampeOn, displayEnum.getResIdOnOpened());
                                    }
                                } else {
                                    views.setImageViewResource(R.id.ivLampeOn, displayEnum.getResIdIntermediate());
                                }
                                break;
                            case NUMERIC:
                                // 50 is the fallback so an unparsable value lands in the
                                // intermediate branch. For example, "abc" gives 50 and the
                                // intermediate image, "100" shows opened for STORE_BANNE, and "0"
                                // shows opened for other types, matching the positions the two
                                // buttons send.
                                int numValue = 50;
                                try {
                                    numValue = Integer.parseInt(value);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (numValue == 100) {
                                    if (deviceType == DeviceTypeEnum.STORE_BANNE || deviceType == DeviceTypeEnum.ECRAN_DE_CINEMA) {
                                        views.setImageViewResource(R.id.ivLampeOn, displayEnum.getResIdOnOpened());
                                    } else {
                                        views.setImageViewResource(R.id.ivLampeOn, displayEnum.getResIdOffClosed());
                                    }
                                } else if (numValue == 0) {
                                    if (deviceType == DeviceTypeEnum.STORE_BANNE || deviceType == DeviceTypeEnum.ECRAN_DE_CINEMA) {
                                        views.setImageViewResource(R.id.ivLampeOn, displayEnum.getResIdOffClosed());
                                    } else {
                                        views.setImageViewResource(R.id.ivLampeOn, displayEnum.getResIdOnOpened());
                                    }
                                } else {
                                    views.setImageViewResource(R.id.ivLampeOn, displayEnum.getResIdIntermediate());
                                }
                                break;
                            // Only the exact lowercase "true" counts as true; "TRUE" or "1" take
                            // the false image.
                            case BOOLEAN:
                                if (deviceType == DeviceTypeEnum.STORE_BANNE || deviceType == DeviceTypeEnum.ECRAN_DE_CINEMA) {
                                    views.setImageViewResource(R.id.ivLampeOn, value.equals("true") ? displayEnum.getResIdOnOpened() : displayEnum.getResIdOffClosed());
                                } else {
                                    views.setImageViewResource(R.id.ivLampeOn, value.equals("true") ? displayEnum.getResIdOffClosed() : displayEnum.getResIdOnOpened());
                                }
                                break;
                            default:
                                views.setImageViewResource(R.id.ivLampeOn, displayEnum.getResIdDeft());
                                break;
                        }
                    } else {
                        views.setImageViewResource(R.id.ivLampeOn, displayEnum.getResIdDeft());
                    }
                }
            } else {
                views.setImageViewResource(R.id.ivLampeOn, displayEnum.getResIdDeft());
            }

            // Show the control buttons only when the widget is large enough
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            if (options != null){
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

                // Any orientation other than landscape, including undefined, is treated as
                // portrait.
                boolean isPortrait = context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;

                boolean actionButton     = false;

                // get data from config prefr
                String actionState = MotorUDConfigActivity.loadAction1Pref(context, appWidgetId);
                String action2State = MotorUDConfigActivity.loadAction2Pref(context, appWidgetId);
                String actionStop = MotorUDConfigActivity.loadStopPref(context, appWidgetId);

                // Controls can only appear if at least one of the three actions is configured.
                // Launchers report the portrait size as minWidth by maxHeight and the landscape
                // size as maxWidth by minHeight, hence the pairing. For example, in portrait
                // minWidth 180 dp and maxHeight 140 dp pass (180 ≥ 160, 140 ≥ 126), while
                // maxHeight 110 dp hides the controls.
                if (actionState != null || action2State != null || actionStop != null) {
                    if (isPortrait) {
                        if (maxHeight >= 126 && minWidth >= 160) {
                            actionButton = true;
                        }
                    } else { // landscape
                        if (minHeight >= 126 && maxWidth >= 160) {
                            actionButton = true;
                        }
                    }
                }

                // Both bOpen and bUp send Action1, and both bClose and bDown send Action2.
                // onReceive reads the stored action again, so what happens depends on the
                // preference, not on which button was tapped; the branches below only choose which
                // one is visible and its label.
                if (actionButton) {
                    views.setViewVisibility(R.id.vgContainerControls, View.VISIBLE);
                    views.setOnClickPendingIntent(R.id.bOpen, getPendingSelfIntent(context, BUTTON_ACTION1_CLICKED, appWidgetId));
                    views.setOnClickPendingIntent(R.id.bUp, getPendingSelfIntent(context, BUTTON_ACTION1_CLICKED, appWidgetId));
                    views.setOnClickPendingIntent(R.id.bClose, getPendingSelfIntent(context, BUTTON_ACTION2_CLICKED, appWidgetId));
                    views.setOnClickPendingIntent(R.id.bDown, getPendingSelfIntent(context, BUTTON_ACTION2_CLICKED, appWidgetId));
                    views.setOnClickPendingIntent(R.id.bStop, getPendingSelfIntent(context, BUTTON_STOP_CLICKED, appWidgetId));

                    // The stop button is shown only when a stop preference exists.
                    views.setViewVisibility(R.id.bStop, actionStop != null ? View.VISIBLE : View.GONE);

                    // TOR_SW and VALUE share the Open label with OPEN. UP shows the separate bUp
                    // button without changing any text. Unknown values hide both.
                    if (actionState == null) {
                        views.setViewVisibility(R.id.bOpen, View.GONE);
                        views.setViewVisibility(R.id.bUp, View.GONE);
                    } else if (actionState.equals(DeviceActionEnum.PUSH.toString())) {
                        views.setViewVisibility(R.id.bOpen, View.VISIBLE);
                        views.setViewVisibility(R.id.bUp, View.GONE);
                        views.setTextViewText(R.id.bOpen, context.getString(R.string.CLSID_LBL_ACTION));
                    } else if (actionState.equals(DeviceActionEnum.OPEN.toString()) || actionState.equals(DevicePropertyEnum.TOR_SW.toString()) || actionState.equals(DeviceActionEnum.VALUE.toString())) {
                        views.setViewVisibility(R.id.bOpen, View.VISIBLE);
                        views.setViewVisibility(R.id.bUp, View.GONE);
                        views.setTextViewText(R.id.bOpen, context.getString(R.string.CLSID_LBL_OPEN));
                    } else if (actionState.equals(DeviceActionEnum.UP.toString())) {
                        views.setViewVisibility(R.id.bOpen, View.GONE);
                        views.setViewVisibility(R.id.bUp, View.VISIBLE);
                    } else if (actionState.equals(DeviceActionEnum.LOCK_DEFAULT_ACTIVATION.toString())) {
                        views.setViewVisibility(R.id.bOpen, View.VISIBLE);
                        views.setViewVisibility(R.id.bUp, View.GONE);
                        views.setTextViewText(R.id.bOpen, context.getString(R.string.CLSID_LBL_LOCK_ACTIVATION));
                    } else if (actionState.equals(DeviceActionEnum.LOCK.toString())) {
                        views.setViewVisibility(R.id.bOpen, View.VISIBLE);
                        views.setViewVisibility(R.id.bUp, View.GONE);
                        views.setTextViewText(R.id.bOpen, context.getString(R.string.CLSID_LBL_ACTION_LOCK));
                    } else {
                        views.setViewVisibility(R.id.bOpen, View.GONE);
                        views.setViewVisibility(R.id.bUp, View.GONE);
                    }

                    // Second-button visibility and labels. CLOSE, TOR_SW and VALUE use the Close
                    // label, DOWN shows bDown, LOCK_RELEASE and the two unlock actions reuse
                    // bClose with their own labels, and anything else hides both.
                    if (action2State == null) {
                        views.setViewVisibility(R.id.bClose, View.GONE);
                        views.setViewVisibility(R.id.bDown, View.GONE);
                    } else if (action2State.equals(DeviceActionEnum.CLOSE.toString()) || action2State.equals(DevicePropertyEnum.TOR_SW.toString()) || action2State.equals(DeviceActionEnum.VALUE.toString())) {
                        views.setViewVisibility(R.id.bClose, View.VISIBLE);
                        views.setViewVisibility(R.id.bDown, View.GONE);
                        views.setTextViewText(R.id.bClose, context.getString(R.string.CLSID_LBL_CLOSE));
                    } else if (action2State.equals(DeviceActionEnum.DOWN.toString())) {
                        views.setViewVisibility(R.id.bClose, View.GONE);
                        views.setViewVisibility(R.id.bDown, View.VISIBLE);
                        views.setTextViewText(R.id.bClose, context.getString(R.string.CLSID_LBL_LOCK_RELEASE));
                    } else if (action2State.equals(DeviceActionEnum.LOCK_RELEASE.toString())) {
                        views.setViewVisibility(R.id.bClose, View.VISIBLE);
                        views.setViewVisibility(R.id.bDown, View.GONE);
                        views.setTextViewText(R.id.bClose, context.getString(R.string.CLSID_LBL_LOCK_RELEASE));
                    } else if (action2State.equals(DeviceActionEnum.DEFAULT_UNLOCK.toString()) || action2State.equals(DeviceActionEnum.UNLOCK.toString())) {
                        views.setViewVisibility(R.id.bClose, View.VISIBLE);
                        views.setViewVisibility(R.id.bDown, View.GONE);
                        views.setTextViewText(R.id.bClose, context.getString(R.string.CLSID_LBL_ACTION_UNLOCK));
                    } else {
                        views.setViewVisibility(R.id.bClose, View.GONE);
                        views.setViewVisibility(R.id.bDown, View.GONE);
                    }
                } else {
                    views.setViewVisibility(R.id.vgContainerControls, View.GONE);
                }
            }

        } else {
            Intent configIntent = new Intent(context, MotorUDConfigActivity.class);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            configIntent.setData(Uri.withAppendedPath(Uri.parse("abc://widget/id/"), String.valueOf(appWidgetId)));
            views.setOnClickPendingIntent(R.id.vBackground, PendingIntent.getActivity(context, 0,
                configIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Builds an explicit broadcast back to this provider carrying the widget id. Setting the data
     * to the intent's own URI, which encodes the action and the id extra, makes intents for
     * different widgets or buttons unequal. Without it, all of them would share request code 0 and
     * FLAG_UPDATE_CURRENT would replace one widget's id with another's.
     */
    protected static PendingIntent getPendingSelfIntent(Context context, String action, int appWidgetId) {
        Intent intent = new Intent(context, MotorUDProvider.class);
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * From API 20, the screen counts as on if any display is in a state other than STATE_OFF, so
     * dozing or unknown states count as on. Earlier versions fall back to PowerManager.isScreenOn.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static boolean isScreenOn(Context context) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            // API 20 onwards
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            boolean screenOn = false;
            // The loop does not stop at the first match; the result is true if at least one
            // display is not off, and false when there are no displays.
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    screenOn = true;
                }
            }
            return screenOn;
        } else {
            // Older than API 20
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pm.isScreenOn();
        }
    }
}
