/*
 * Drives a home-screen widget that shows and toggles one device, chosen per widget in
 * LightingToggleConfigActivity, whose saved preferences give the site id, device key, device type
 * and title. updateAppWidget builds each widget's RemoteViews from those preferences and the
 * WidgetData state cache, and it registers a state to watch when the cache has none. Taps come
 * back either as broadcasts to this provider (dialog, On, Off) or as the config activity, and
 * onReceive turns the broadcasts into actions or the control dialog. A repeating one-minute alarm,
 * started or stopped from the refresh preference and tracked by WidgetData.isAlarmManagerEnabled,
 * refreshes states while the screen is on. The static isOutOfDate flag, written during redraws,
 * decides whether screen-off ticks still redraw.
 */
package com.belritix.smartlib.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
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
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.state.DeviceStateEnum;

public class LightingToggleProvider extends MyAppWidgetProvider {
    /**
     * Private action names put on the PendingIntents that getPendingSelfIntent builds, so
     * onReceive can tell which part of the widget was tapped.
     */
    private static final String BUTTON_ON_CLICKED = "ButtonOnClick";
    private static final String BUTTON_OFF_CLICKED = "ButtonOffClick";
    private static final String BUTTON_DIALOG_CLICKED = "ButtonDialogClick";

    // Extras for dialog
    public static final String EXTRA_SITE_ID = "EXTRA_SITE_ID";
    /**
     * Keys shared with LightingToggleControlActivity, which reads the same names from its starting
     * intent.
     */
    public static final String EXTRA_DEVICE_KEY = "EXTRA_DEVICE_KEY";
    public static final String EXTRA_DEVICE_CLSID = "EXTRA_DEVICE_CLSID";
    public static final String EXTRA_DEVICE_LABEL = "EXTRA_DEVICE_LABEL";
    
    /**
     * Static so that every provider instance shares it; updateAppWidget writes it and the
     * screen-off branches of onReceive read it under lockOutOfDate.
     */
    private static boolean isOutOfDate = false; 
    private static Object lockOutOfDate = new Object();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	// The refresh preference is read before the redraw loop, and the alarm state is then made to
	// follow it on every update.
	boolean _toggle_refresh = WidgetData.loadStateRefreshPref(context);
	
	// There may be multiple widgets active, so update all of them
	for (int appWidgetId : appWidgetIds) {
	    updateAppWidget(context, appWidgetManager, appWidgetId); 
	}
	
	if (_toggle_refresh) {
	    startAlarmManager(context);
	} else {
	    stopAlarmManager(context);
	}

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the preference associated with it.
        for (int appWidgetId : appWidgetIds) {
            // Removes the preference stored for each deleted widget id through deleteTitlePref.
            LightingToggleConfigActivity.deleteTitlePref(context, appWidgetId);
        }
    }

    @Override
    public void onDisabled(Context context) {
        // When the last widget is removed, stop the alarm
	stopAlarmManager(context);
	// The alarm is stopped before the base class handles the disable broadcast.
	super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // When the first widget is created, start the alarm if refresh is enabled
	if (WidgetData.loadStateRefreshPref(context)) {
	    startAlarmManager(context);
	} else {
	    stopAlarmManager(context);
	}	
    }

    /**
     * The shared flag turns repeated calls into no-ops until stopAlarmManager clears it, so the
     * alarm is not rescheduled on every update.
     */
    public synchronized void startAlarmManager(Context context) {
	if (WidgetData.isAlarmManagerEnabled) {
	    return;
	}
	WidgetData.isAlarmManagerEnabled = true;
	
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Get the current time and add +5 seconds
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.setTimeInMillis(System.currentTimeMillis());
        // The first tick fires 5 seconds from now and then every 60000 ms. RTC alarms do not wake
        // the device; a tick due while it sleeps is delivered on wake.
        alarmTime.add(Calendar.SECOND, 5);
        // schedule an alarm every minute        
        alarmManager.setRepeating(AlarmManager.RTC, alarmTime.getTimeInMillis(), 
                                  1000*60, createClockTickIntent(context));
    }

    public synchronized void stopAlarmManager(Context context) {
	// An alarm left from an earlier process still has its PendingIntent, so it is cancelled too.
	if (!WidgetData.isAlarmManagerEnabled && PendingIntent.getBroadcast(context, 0,
		new Intent(WidgetData.CLOCK_WIDGET_UPDATE), PendingIntent.FLAG_NO_CREATE) == null) {
	    return;
	}
	// Cleared before cancelling, so a later startAlarmManager schedules again.
	WidgetData.isAlarmManagerEnabled = false;
	
	AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancel the current clock alarm
	alarmManager.cancel(createClockTickIntent(context));
    }
    
    @Override     
    public void onReceive(final Context context, Intent intent) {
	// The base class first dispatches the standard widget broadcasts to onUpdate, onDeleted,
	// onEnabled and onDisabled; the branches below handle the other actions.
	super.onReceive(context, intent);
	
	// Only widgets that have a site id above 0 and a device key get this click bound in
	// updateAppWidget, so the preferences read here are expected to be set.
	if (BUTTON_DIALOG_CLICKED.equals(intent.getAction())) {
            // get the appWidgetId
	    int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            // get the stored settings 
	    long site_id = LightingToggleConfigActivity.loadSiteIdPref(context, appWidgetId);
	    CharSequence device_key = LightingToggleConfigActivity.loadDeviceKeyPref(context, appWidgetId);
	    CharSequence device_clsid = LightingToggleConfigActivity.loadDeviceClsidPref(context, appWidgetId);
	    CharSequence title = LightingToggleConfigActivity.loadTitlePref(context, appWidgetId);

	    // Start Activity
            Intent dialogIntent = new Intent(context, LightingToggleControlActivity.class);
            // NEW_TASK is needed to start an activity from a broadcast context, and CLEAR_TASK
            // replaces any dialog already open with one for this widget.
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    dialogIntent.putExtra(EXTRA_SITE_ID, site_id);
	    dialogIntent.putExtra(EXTRA_DEVICE_KEY, device_key.toString());
	    dialogIntent.putExtra(EXTRA_DEVICE_CLSID, device_clsid.toString());
	    dialogIntent.putExtra(EXTRA_DEVICE_LABEL, title.toString());
            context.startActivity(dialogIntent);
	    
        } else if (BUTTON_ON_CLICKED.equals(intent.getAction())) {
            // get the appWidgetId
	    int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            // get the stored settings 
	    long site_id = LightingToggleConfigActivity.loadSiteIdPref(context, appWidgetId);
	    String target_key = LightingToggleConfigActivity.loadDeviceKeyPref(context, appWidgetId);
	    String target_clsid = LightingToggleConfigActivity.loadDeviceClsidPref(context, appWidgetId);
	    // Same device type mapping as LightingToggleControlActivity; keep them in step.
	    String controlTarget = DevicePropertyEnum.TOR_SW.toString();
	    String stateClsid = DeviceStateEnum.LIGHT.toString();

	    if (target_clsid.equals(DeviceTypeEnum.VARIATEUR_1_10V.toString()) || target_clsid.toString().equals(DeviceTypeEnum.VARIATEUR_230V.toString())) {
		controlTarget = DevicePropertyEnum.DIMMER_SW.toString();
	    } else
		if (target_clsid.equals(DeviceTypeEnum.PHILIPS_HUE.toString())) {
		    controlTarget = DevicePropertyEnum.LEDHUE_SW.toString();
		} else
		    if (target_clsid.equals(DeviceTypeEnum.LED_RVB.toString())) {
			controlTarget = DevicePropertyEnum.LEDRGB_SW.toString();
			stateClsid = DeviceStateEnum.LED.toString();
		    } else
			if (target_clsid.equals(DeviceTypeEnum.PRISES_ELECTRIQUES.toString())) {
			    stateClsid = DeviceStateEnum.SOCKET.toString();
			} else
			    if (target_clsid.equals(DeviceTypeEnum.SWITCH.toString())) {
				stateClsid = DeviceStateEnum.OPENED.toString();
			    }		
	    // The action runs in the background of the broadcast, with no dialog; the Off branch below
	    // differs only in sending OFF.
	    WidgetData.executeAction(LightingToggleProvider.class, context,
		    site_id, target_key,controlTarget, DeviceActionEnum.ON.toString(), "0", null, stateClsid);
	    
        } else if (BUTTON_OFF_CLICKED.equals(intent.getAction())) {
            // get the appWidgetId
	    int appWidgetId = intent.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
            // get the stored settings 
	    long site_id = LightingToggleConfigActivity.loadSiteIdPref(context, appWidgetId);
	    String target_key = LightingToggleConfigActivity.loadDeviceKeyPref(context, appWidgetId);
	    String target_clsid = LightingToggleConfigActivity.loadDeviceClsidPref(context, appWidgetId);
	    String controlTarget = DevicePropertyEnum.TOR_SW.toString();
	    String stateClsid = DeviceStateEnum.LIGHT.toString();

	    if (target_clsid.equals(DeviceTypeEnum.VARIATEUR_1_10V.toString()) || target_clsid.toString().equals(DeviceTypeEnum.VARIATEUR_230V.toString())) {
		controlTarget = DevicePropertyEnum.DIMMER_SW.toString();
	    } else
		if (target_clsid.equals(DeviceTypeEnum.PHILIPS_HUE.toString())) {
		    controlTarget = DevicePropertyEnum.LEDHUE_SW.toString();
		} else
		    if (target_clsid.equals(DeviceTypeEnum.LED_RVB.toString())) {
			controlTarget = DevicePropertyEnum.LEDRGB_SW.toString();
			stateClsid = DeviceStateEnum.LED.toString();
		    } else
			if (target_clsid.equals(DeviceTypeEnum.PRISES_ELECTRIQUES.toString())) {
			    stateClsid = DeviceStateEnum.SOCKET.toString();
			} else
			    if (target_clsid.equals(DeviceTypeEnum.SWITCH.toString())) {
				stateClsid = DeviceStateEnum.OPENED.toString();
			    }		
	    WidgetData.executeAction(LightingToggleProvider.class, context,
		    site_id, target_key,controlTarget, DeviceActionEnum.OFF.toString(), "0", null, stateClsid);
	    
	} else if (WidgetData.WIDGET_STATE_UPDATE.equals(intent.getAction())) {
	    // Update all widgets
	    ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
	    // Redraws every instance of this provider, for example after WidgetData has new state
	    // values.
	    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
	    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
	    for (int widgetId : appWidgetIds) {
		updateAppWidget(context, appWidgetManager, widgetId);
	    }
	} else if (WidgetData.CLOCK_WIDGET_UPDATE.equals(intent.getAction())) {
	    // If screen is on, refresh the states; otherwise only redraw the widgets
	    if (isScreenOn(context)) {
		// With the screen on, each widget asks for a refresh of its own site (argument false);
		// widgets that share a site trigger one refresh each.
		ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
		for (int widgetId : appWidgetIds) {
		    long site_id = LightingToggleConfigActivity.loadSiteIdPref(context, widgetId);
		    WidgetData.refreshAllState(LightingToggleProvider.class, context, site_id, false);
		}
	    }
	    else {
		// Force widget to check if out of date. Atomic
		boolean upToDate;
		// Takes a snapshot under the lock, because updateAppWidget may be rewriting the flag at
		// the same time.
		synchronized(lockOutOfDate) {
			upToDate = (!isOutOfDate);
		}
		// Screen-off ticks redraw only while the data is fresh, which lets the out-of-date icon
		// appear once 30 seconds pass. After the flag turns true, these ticks stop redrawing until
		// another path calls updateAppWidget.
		if (upToDate) {
			ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
			for (int widgetId : appWidgetIds) {
			    updateAppWidget(context, appWidgetManager, widgetId);
			}
		}
	    }
	} else if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
	    // If screen is on, refresh the states; otherwise only redraw the widgets
	    if (isScreenOn(context)) {
		// A connectivity change is handled exactly like a clock tick.
		ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
		for (int widgetId : appWidgetIds) {
		    long site_id = LightingToggleConfigActivity.loadSiteIdPref(context, widgetId);
		    WidgetData.refreshAllState(LightingToggleProvider.class, context, site_id, false);
		}
	    }
	    else {
		// Force widget to check if out of date. Atomic
		boolean upToDate;
		synchronized(lockOutOfDate) {
			upToDate = (!isOutOfDate);
		}
		if (upToDate) {
			ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);			
			for (int widgetId : appWidgetIds) {
			    updateAppWidget(context, appWidgetManager, widgetId);
			}
		}
	    }
	} else
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		// The constant exists only from API 16. Redrawing after a resize lets the On/Off row
		// follow the new size.
		if (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(intent.getAction())) {
		    // Update all widgets
		    ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
		    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
		    for (int widgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, widgetId);
		    }
		}
	    }
    }

    private PendingIntent createClockTickIntent(Context context) {
        Intent intent = new Intent(WidgetData.CLOCK_WIDGET_UPDATE);
        // Request code 0 with a fixed action gives one shared PendingIntent, and
        // FLAG_UPDATE_CURRENT reuses it instead of creating duplicates.
        return PendingIntent.getBroadcast(context, 0 , intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Rebuilds the full RemoteViews for one widget and pushes it. A widget counts as configured
     * only when its site id is above 0 and its device key is not null; otherwise a tap opens the
     * config activity.
     */
    public static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
	boolean _toggle_refresh = WidgetData.loadStateRefreshPref(context);
	WidgetData.loadStateRefreshMobilePref(context);

	// Construct the RemoteViews object
	// Update the widget
	CharSequence widgetText = LightingToggleConfigActivity.loadTitlePref(context, appWidgetId);
	long site_id = LightingToggleConfigActivity.loadSiteIdPref(context, appWidgetId);
	CharSequence device_key = LightingToggleConfigActivity.loadDeviceKeyPref(context, appWidgetId);
	// Turns the stored type string into the enum, and the display enum supplies the three images
	// used below: on/opened, off/closed and default.
	DeviceTypeEnum _device_type = EnumHelper.getEnumFromString(DeviceTypeEnum.class, LightingToggleConfigActivity.loadDeviceClsidPref(context, appWidgetId));
	DeviceTypeDisplayEnum _device_res  = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(_device_type);

	RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_lighting_toggle);
	views.setTextViewText(R.id.tvDeviceLabel, widgetText);

	// site_id defaults to 0, so a widget that has not been configured fails this test.
	if (site_id > 0 && device_key != null) {
            // Set the on click listener
	    views.setOnClickPendingIntent(R.id.vBackground, getPendingSelfIntent(context, BUTTON_DIALOG_CLICKED, appWidgetId));

	    // Differentiate between State to watch, used if no state in cache
	   String stateClsid = DeviceStateEnum.LIGHT.toString();
	   // Must match LightingToggleControlActivity's lookup so both compute the same state_key.
	   // Dimmers and PHILIPS_HUE stay on LIGHT.
	   if (_device_type == DeviceTypeEnum.LED_RVB) {
	       stateClsid = DeviceStateEnum.LED.toString();
	   } else if (_device_type == DeviceTypeEnum.PRISES_ELECTRIQUES) {
	       stateClsid = DeviceStateEnum.SOCKET.toString();
	   }  else if (_device_type == DeviceTypeEnum.SWITCH) {
	       stateClsid = DeviceStateEnum.OPENED.toString();
	   }		
	   int state_key = WidgetData.StateHashCode(site_id, "DEVICE", device_key.toString(), stateClsid);
	   
	   // Build a state to listen if not existing
	   if (WidgetData.getInstance(context).getState(state_key) == null) {
	       Log.d("LD-WIDGET", "Lighting update site_id="+site_id+", target_key="+device_key.toString()+", state_clsid="+stateClsid+" NOT FOUND");
	       // Registering the descriptor means later refreshes fetch this state. Until then the
	       // widget shows the off/closed image and the On/Off buttons get no click intents.
	       WidgetData.getInstance(context).putState(state_key, new WidgetData.WidgetStateDescriptor(site_id, "DEVICE", device_key.toString(), stateClsid));
	       // Set default image used
	       views.setImageViewResource(R.id.ivLampeOn, _device_res.getResIdOffClosed());
	   } else {
	       String state_value = WidgetData.getInstance(context).getStateValue(state_key);
	       Log.d("LD-WIDGET", "Lighting update site_id="+site_id+", target_key="+device_key.toString()+", state_clsid="+stateClsid+", value="+state_value);
		
	       // Set On-Off buttons behavior only if active state and size is enough
	       Bundle customSizes = appWidgetManager.getAppWidgetOptions(appWidgetId);
	       // The sizes are in dp.
	       if (customSizes != null) {
		   int min_width = customSizes.getInt("appWidgetMinWidth");
		   int max_width = customSizes.getInt("appWidgetMaxWidth");
		   int min_height = customSizes.getInt("appWidgetMinHeight");
		   int max_height = customSizes.getInt("appWidgetMaxHeight");
		   int orientation = context.getResources().getConfiguration().orientation;
		   // The row appears only if the height is at least 126 and the width at least 160.
		   // Landscape tests min height and max width, portrait tests max height and min width.
		   // Example: portrait, max_height 130 and min_width 150 gives 150 < 160, so the row is
		   // hidden.
		   boolean landscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
		    // Show the On/Off buttons only if the widget is large enough
		    if ((landscape && min_height >= 2*63 && max_width >= 2*80) || (!landscape && max_height >= 2*63 && min_width >= 2*80)) {
			views.setViewVisibility(R.id.vgContainerOnOff, View.VISIBLE);

			views.setOnClickPendingIntent(R.id.bOn, getPendingSelfIntent(context, BUTTON_ON_CLICKED, appWidgetId));
			views.setOnClickPendingIntent(R.id.bOff, getPendingSelfIntent(context, BUTTON_OFF_CLICKED, appWidgetId));
		    } else {
			views.setViewVisibility(R.id.vgContainerOnOff, View.GONE);
		    }
	       }
	       
	       // Possibly show not up to date icon
	       long now = System.currentTimeMillis();
	       long diff = now - WidgetData.getLastRefreshTime();
	       // diff/1000 is integer division, so 30999 ms gives 30 seconds, which is not out of
	       // date, and 31000 ms gives 31, which is.
	       long diffInSeconds = Math.round((diff/1000));
	       // Define out of date flag as atomic
		synchronized(lockOutOfDate) {
		    // This write is shared with every other widget: the widget redrawn last sets the flag
		    // that onReceive later reads.
		    isOutOfDate = (diffInSeconds > 30);
		}
	       // The icon shows only when periodic refresh is on and the value is either stale or
	       // missing; with refresh off it is always hidden.
	       if (state_value != null && _toggle_refresh && isOutOfDate) {
		   views.setViewVisibility(R.id.ivOutOfDate, View.VISIBLE);
	       } else if (state_value == null && _toggle_refresh) {
		   views.setViewVisibility(R.id.ivOutOfDate, View.VISIBLE);
	       } else {
		   views.setViewVisibility(R.id.ivOutOfDate, View.GONE);
	       }
	       
	       // Set default image used
	       if (state_value != null) {
		   // Only the exact string "true" picks the on/opened image; any other non-null value
		   // shows off/closed.
		   views.setImageViewResource(R.id.ivLampeOn, (state_value.equals("true") ? _device_res.getResIdOnOpened() : _device_res.getResIdOffClosed()));
	       } else {
		   views.setImageViewResource(R.id.ivLampeOn, _device_res.getResIdDeft());
	       }
	   }
        } else {
	    // Activity to set up widget
	    Intent configIntent = new Intent(context, LightingToggleConfigActivity.class);
            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Extras play no part in PendingIntent matching, so the per-widget data URI keeps each
            // widget's config intent separate despite request code 0.
            configIntent.setData(Uri.withAppendedPath(Uri.parse("abc://widget/id/"), String.valueOf(appWidgetId)));
	    // FLAG_UPDATE_CURRENT refreshes the widget id extra if a matching PendingIntent already
	    // exists.
	    PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    // Bind onClick to start Activity
	    views.setOnClickPendingIntent(R.id.vBackground, configPendingIntent);
	}
	
	// Instruct the widget manager to update the widget
	appWidgetManager.updateAppWidget(appWidgetId, views);
	
    }

    protected static PendingIntent getPendingSelfIntent(Context context, String action, int widgetId) {
        Intent intent = new Intent(context, LightingToggleProvider.class);
        intent.setAction(action);
        // To differentiate widgets
	intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Setting the intent's own URI form, which contains its action and extras, as data makes
        // each action and widget id pair a separate PendingIntent. Without it all widgets would
        // share one, and the last extra written would win.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * Any display not in STATE_OFF counts as on, so a dozing or secondary display also returns
     * true.
     */
    public static boolean isScreenOn(Context context) {
	// Check for real status
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
	    // API: 20, API name: KITKAT_WATCH	
	    DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
	    boolean screenOn = false;
	    for (Display display : dm.getDisplays()) {
		if (display.getState() != Display.STATE_OFF) {
		    screenOn = true;
		} 
	    }
	    return screenOn;
	} else {
	    // deprecated in API 20
	    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	    // Before API 20 only the interactive state reported by PowerManager is available.
	    return pm.isScreenOn();
	}
    }
}
