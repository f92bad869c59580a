/*
 * Declares a widget provider that adds nothing to AppWidgetProvider.
 */
package com.belritix.smartlib.widgets;

import android.appwidget.AppWidgetProvider;

public class MyAppWidgetProvider extends AppWidgetProvider {

}
