package com.solreza.gedstar.otd;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.util.Log;

/**
 * Required class to handle broadcasts from the Widget Manager about
 * updating widgets. Inherits the framework AppWidgetProvider.
 *
 */
public class OtdWidgetLargeProvider extends AppWidgetProvider {
	private static String TAG = "OtdAppWidgetProvider";
	
	
	/*
	 * (non-Javadoc)
	 * @see android.appwidget.AppWidgetProvider#onUpdate(android.content.Context, android.appwidget.AppWidgetManager, int[])
	 */
	@Override
	public void onUpdate(Context ctx, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.d(TAG, "onUpdate Light");
		// Delegate to separate class for handling
		new OtdUpdateWidget().UpdateWidget(ctx, appWidgetIds, 2);
	}

	/*
	 * (non-Javadoc)
	 * @see android.appwidget.AppWidgetProvider#onDeleted(android.content.Context, int[])
	 */
	@Override
	public void onDeleted(Context ctx, int[] appWidgetIds) {
		Log.d(TAG, "onDeleted");
		// Each deleted widget's stored preferences are removed so its settings do not remain after
		// the widget is gone.
		for (int wid : appWidgetIds) {
			OTDWidgetModel model = OTDWidgetModel.retrieveModel(ctx, wid);
			// A null model means nothing was stored for this widget, so there is nothing to
			// remove.
			if (model != null) {
				model.removePrefs(ctx);
				Log.d(TAG, "Prefs removed for #" + wid);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.appwidget.AppWidgetProvider#onEnabled(android.content.Context)
	 */
	@Override
	public void onEnabled(Context ctx) {
		// When the first widget is created.
		Log.d(TAG, "onEnabled");
	}

	/*
	 * (non-Javadoc)
	 * @see android.appwidget.AppWidgetProvider#onDisabled(android.content.Context)
	 */
	@Override
	public void onDisabled(Context ctx) {
		// When the last widget is deleted.
		Log.d(TAG, "onDisabled");
	}

}
