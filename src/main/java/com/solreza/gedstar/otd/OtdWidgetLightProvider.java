package com.solreza.gedstar.otd;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.util.Log;

/**
 * Required class to handle broadcasts from the Widget Manager about updating widgets. Inherits the framework AppWidgetProvider.
 *
 */
public class OtdWidgetLightProvider extends AppWidgetProvider {
    private static String TAG = "OtdAppWidgetProvider";

    /*
     * (non-Javadoc)
     * @see android.appwidget.AppWidgetProvider#onUpdate(android.content.Context, android.appwidget.AppWidgetManager, int[])
     */
    @Override
    public void onUpdate(Context ctx, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate Light");
        // Delegate to separate class for handling
        new OtdUpdateWidget().UpdateWidget(ctx, appWidgetIds, 1);

    }

    /**
     * Removes the stored preferences of each deleted widget. Widgets without a stored model are
     * skipped.
     */
    @Override
    public void onDeleted(Context ctx, int[] appWidgetIds) {
        Log.d(TAG, "onDeleted");
        for (int wid : appWidgetIds) {
            OTDWidgetModel model = OTDWidgetModel.retrieveModel(ctx, wid);
            if (model != null) {
                model.removePrefs(ctx);
                Log.d(TAG, "Prefs removed for #" + wid);
            }
        }
    }

    @Override
    public void onEnabled(Context ctx) {
        // When the first widget is created.
        Log.d(TAG, "onEnabled");
    }

    @Override
    public void onDisabled(Context ctx) {
        // When the last widget is deleted.
        Log.d(TAG, "onDisabled");
    }

}
