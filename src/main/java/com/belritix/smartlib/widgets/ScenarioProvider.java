/*
 * Drives a home-screen scenario widget. Each update reads the widget's title, site id and scenario
 * key through ScenarioConfigActivity. If the widget is configured, a tap sends a broadcast back to
 * this provider; if not, a tap opens the configuration activity. The tap broadcast arrives in
 * onReceive, which rereads the same three values and launches ScenarioControlActivity with them as
 * extras. Deleting a widget removes its stored title.
 */
package com.belritix.smartlib.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.belritix.smartlib.R;

/**
 * Implementation of App Widget functionality.
 * App Widget Configuration implemented in {@link ScenarioConfigActivity ScenarioConfigActivity}
 */
public class ScenarioProvider extends AppWidgetProvider 
{
	/**
	 * Extra keys under which onReceive hands the site id (a long), the scenario key and the label
	 * to ScenarioControlActivity.
	 */
	public static final String EXTRA_SITE_ID = "EXTRA_SITE_ID";
	public static final String EXTRA_SCENARIO_KEY = "EXTRA_SCENARIO_KEY";
	public static final String EXTRA_SCENARIO_LABEL = "EXTRA_SCENARIO_LABEL";
	/**
	 * Action of the tap broadcast built by getPendingSelfIntent; onReceive acts only on intents
	 * carrying it.
	 */
	private static final String BUTTON_ACTION_CLICKED = "ButtonActionClick";

	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds)
	{
	    for (final int appWidgetId : appWidgetIds) 
	    {
	        updateAppWidget(context, appWidgetManager, appWidgetId);
	    }
	}

	@Override
	public void onDeleted(final Context context, final int[] appWidgetIds) 
	{
	    for (final int appWidgetId : appWidgetIds) 
	    {
	    	ScenarioConfigActivity.deleteTitlePref(context, appWidgetId);
	    }
	}

	@Override
	public void onReceive(final Context context, final Intent intent) 
	{
	    // The base class dispatches the standard widget broadcasts to onUpdate and onDeleted, so
	    // this must run before the custom action check.
	    super.onReceive(context, intent);

	    if (BUTTON_ACTION_CLICKED.equals(intent.getAction()))
	    {
	        final int      mAppWidgetId    = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
	                    AppWidgetManager.INVALID_APPWIDGET_ID);
	        // Values are reread at tap time rather than carried in the broadcast, so the launch
	        // reflects whatever is stored when the user taps.
	        final long     siteId          = ScenarioConfigActivity.loadSiteIdPref(context, mAppWidgetId);
	        final String   scenarioKey     = ScenarioConfigActivity.loadScenarioKeyPref(context, mAppWidgetId);
	        final String   scenarioLabel   = ScenarioConfigActivity.loadTitlePref(context, mAppWidgetId);

	        Intent scenarioIntent = new Intent(context, ScenarioControlActivity.class);
	        // NEW_TASK is needed to start an activity from a receiver's non-activity context, and
	        // CLEAR_TASK discards any task already running that activity.
	        scenarioIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        scenarioIntent.putExtra(EXTRA_SITE_ID, siteId);
	        scenarioIntent.putExtra(EXTRA_SCENARIO_KEY, scenarioKey);
	        scenarioIntent.putExtra(EXTRA_SCENARIO_LABEL, scenarioLabel);
	        context.startActivity(scenarioIntent);
	    }
	}

	/**
	 * Update a widget.
	 * 
	 * @param context The activity context
	 * @param appWidgetManager The app widget manager
	 * @param appWidgetId The app widget identifier
	 */
	public static void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager, final int appWidgetId)
	{
	    
		final String 			titlePreference = ScenarioConfigActivity.loadTitlePref(context, appWidgetId);
		final long    			siteId          = ScenarioConfigActivity.loadSiteIdPref(context, appWidgetId);
		final String  			scenarioKey     = ScenarioConfigActivity.loadScenarioKeyPref(context, appWidgetId);
		
		// The view set is rebuilt from scratch on each call, so every click target must be set
		// again here.
		final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_scenario);
		
		views.setTextViewText(R.id.tvDeviceLabel, titlePreference);
		
		// A widget counts as configured only with a positive site id and a non-null key; for
		// example, a site id of 0 routes the tap to configuration instead.
		if (siteId > 0 && scenarioKey != null)
		{
		    views.setOnClickPendingIntent(R.id.vBackground, getPendingSelfIntent(context, BUTTON_ACTION_CLICKED, appWidgetId));
		}
		else
		{
		    Intent configIntent = new Intent(context, ScenarioConfigActivity.class);
	        
		    configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	        // Intents differing only in extras match the same PendingIntent, so this per-id data
	        // URI keeps each widget's config intent distinct despite the shared request code 0.
	        configIntent.setData(Uri.withAppendedPath(Uri.parse("abc://widget/id/"), String.valueOf(appWidgetId))); 

	        PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        views.setOnClickPendingIntent(R.id.vBackground, configPendingIntent);
		}

		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	protected static PendingIntent getPendingSelfIntent(final Context context, final String action, final int AppWidgeId) 
	{
	    Intent intent = new Intent(context, ScenarioProvider.class);
	    
	    intent.setAction(action);
	    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgeId);
	    // The intent's own URI form, which includes the widget id extra, becomes its data, making
	    // each widget's broadcast PendingIntent distinct.
	    intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

	    return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
