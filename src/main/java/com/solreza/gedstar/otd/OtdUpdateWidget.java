package com.solreza.gedstar.otd;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.solreza.gedstar.R;
import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.OTDRec;

/**
 * Updates widget(s) with events on This Date and may create an associated
 * notification.
 *
 */
public class OtdUpdateWidget {
	/**
	 * All per-widget state below is overwritten for each widget in UpdateWidget, so one instance
	 * must not serve two updates at the same time.
	 */
	private static final String TAG = "OtdUpdate";
	private NotificationChannel mChannel = null;
	private Context mCtx;
	private AppWidgetManager mWidgetManager;
	private OTDWidgetModel mPrefs;
	/**
	 * A count of -1 means "unknown" and is shown as "--"; 0 or more is a real count for today.
	 */
	private int mBirths, mDeaths, mMarriages;
	private String mDbName;
	private int mVariant;

	/**
	 * Reads today's event counts from the database of each widget, updates
	 * the widgets and notifies the user if there are any events.
	 * 
	 * @param ctx
	 *            context
	 * @param appWidgetIds
	 *            ids of the widgets to update
	 * @param variant
	 *            which type of widget was called?
	 */
	public void UpdateWidget(Context ctx, int[] appWidgetIds, int variant) {
		Log.d(TAG, "UpdateWidget called");
		mCtx = ctx;
		mVariant = variant;
		mWidgetManager = AppWidgetManager.getInstance(mCtx);

		// For each widget attach
		int otdKey = OtdUtility.dateKey();
		for (int wid : appWidgetIds) {
			Log.d(TAG, "Widget #" + wid);
			// Reset for every widget so values from the previous widget never leak into this one.
			mMarriages = mDeaths = mBirths = -1;
			// Shown as the name when the database cannot be opened.
			mDbName = (String) mCtx.getText(R.string.no_db_selected);

			// Get the db path from the widget; instantiate the db
			mPrefs = OTDWidgetModel.retrieveModel(mCtx, wid);
			if (mPrefs == null) {
				Log.d(TAG, "No prefs retrieved");
				// This widget is left as it was: no views are set and no notification is sent.
				continue;
			}

			String dbPath = mPrefs.getDbPath();
			GedDb gddb = new GedDb(mCtx, dbPath);
			if (!gddb.open()) {
				Log.d(TAG, "Unable to open database");
				// Counts are still -1 here, so the widget shows "--" values and the default name,
				// and no notification follows.
				setWidgetViews(wid);
				continue;
			}

			// The name is set only after a successful open, so the default name is kept on
			// failure.
			mDbName = OtdUtility.pathToName(dbPath);

			// Open this database and get the OTD record for today.
			// If there is no record, then zero events.
			OTDRec rec = gddb.getOTDRec(otdKey);
			if (rec == null) {
				Log.d(TAG, "No record for day" + otdKey);
				mMarriages = mDeaths = mBirths = 0;
			} else {
				mBirths = rec.numBirths();
				mDeaths = rec.numDeaths();
				mMarriages = rec.numMarriages();
			}

			Log.d(TAG, "BMD = " + mBirths + " " + mMarriages + " " + mDeaths);
			// Closed before the views are built; nothing below reads the database.
			gddb.close();

			// Update the widget, then notify the user. If there are no events
			// then don't bother the user.
			setWidgetViews(wid);
			// Negative counts add nothing, so an unknown category cannot reduce the total or cause
			// a notification.
			int totEvt = 0;
			totEvt += (mBirths > 0) ? mBirths : 0;
			totEvt += (mDeaths > 0) ? mDeaths : 0;
			totEvt += (mMarriages > 0) ? mMarriages : 0;
			if (totEvt > 0)
				showNotification(wid, otdKey, totEvt);
		}
		Log.d(TAG, "Returned");
	}

	/**
	 * Copy the widget's preferences into the Remote Views, then ask the
	 * AppWidgetManager to re-paint them.
	 * 
	 * @param widgetId
	 *            id of widget
	 */
	private void setWidgetViews(int widgetId) {
		int layoutId = 0;
		// set the layout ID for the remote view
		switch (mVariant) {
		case 0:
			layoutId = R.layout.otd_widget;
			break;
		case 1:
			layoutId = R.layout.otd_widget_light;
			break;
		case 2:
			layoutId = R.layout.otd_widget_large;
			break;
		case 3:
			layoutId = R.layout.otd_widget_large_light;
		}

		RemoteViews remViews = new RemoteViews(mCtx.getPackageName(), layoutId);

		// set the date into the widget
		String datePart[] = OtdUtility.dateText(mCtx);
		// The date may split into fewer than two parts; missing parts become empty text.
		remViews.setTextViewText(R.id.date1, (datePart.length > 0) ? datePart[0] : "");
		remViews.setTextViewText(R.id.date2, (datePart.length > 1) ? datePart[1] : "");

		// set the values of the remote widget
		updateRemoteViews(remViews, R.id.birth_label, R.id.birth_value, mPrefs.getBirthOpt(), mBirths);
		updateRemoteViews(remViews, R.id.death_label, R.id.death_value, mPrefs.getDeathOpt(), mDeaths);
		updateRemoteViews(remViews, R.id.marriage_label, R.id.marriage_value, mPrefs.getMarriageOpt(), mMarriages);

		remViews.setTextViewText(R.id.db_name, mDbName);

		// set the listener so clicking on the widget does something
		PendingIntent pendIntent = getPendingIntent(widgetId, "_widget");
		remViews.setOnClickPendingIntent(R.id.widget, pendIntent);

		// call the widget manager with these (new) views
		mWidgetManager.updateAppWidget(widgetId, remViews);
	}

	/**
	 * Sets/updates the remote views from the preferences for a specific OTD
	 * category.
	 * 
	 * @param views
	 *            the remote views
	 * @param lv
	 *            id of the label view
	 * @param vv
	 *            id of the value view
	 * @param option
	 *            true if this category is to be displayed
	 * @param val
	 *            the numeric value to put in the widget
	 */
	private void updateRemoteViews(RemoteViews views, int lv, int vv, boolean option, int val) {
		if (!option) {
			views.setViewVisibility(lv, View.GONE);
			views.setViewVisibility(vv, View.GONE);
		} else {
			// A negative value means the count could not be read.
			String txt = (val >= 0) ? String.valueOf(val) : "--";
			views.setViewVisibility(lv, View.VISIBLE);
			views.setViewVisibility(vv, View.VISIBLE);
			views.setTextViewText(vv, txt);
		}
	}

	/**
	 * Method that sends a notification to the user.
	 * 
	 * @param wid
	 *            widget id
	 * @param otdKey
	 *            date key of the OTD record
	 * @param numEvents
	 *            number of events
	 */
	private void showNotification(int wid, int otdKey, int numEvents) {

		// The user can turn notifications off per widget.
		if (!mPrefs.getNotifyOpt())
			return;

		// If we have already posted the notification for this day, don't do
		// it again.
		if (mPrefs.getNotifyDay() == otdKey)
			return;

		// Get the notification manager.
		// May create a channel if we are running Android 8 or higher.

		String channel_id = "gedstar_chan_01";
		NotificationManager mgr = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel is kept on this instance, so it is created at most once per UpdateWidget
			// call.
			if (mChannel == null) {
				CharSequence channel_name = mCtx.getString(R.string.channel_name);
				int importance = NotificationManager.IMPORTANCE_DEFAULT;
				mChannel = new NotificationChannel(channel_id, channel_name, importance);
				mgr.createNotificationChannel(mChannel);
			}
		}
		// Build the notification to be sent to the user
		NotificationCompat.Builder noteBld = new NotificationCompat.Builder(mCtx, channel_id);
		noteBld.setContentTitle(mCtx.getString(R.string.otd_app_name));

		// Use quantity strings according to the number of events
		Resources res = mCtx.getResources();
		// numEvents is passed twice: once to pick the plural form and once as the format argument.
		noteBld.setContentText(res.getQuantityString(R.plurals.notif_text, numEvents, numEvents));

		noteBld.setSmallIcon(R.drawable.ic_stat_notify_otd);

		noteBld.setContentIntent(getPendingIntent(wid, "_notif"));
		noteBld.setAutoCancel(true);
		noteBld.setWhen(System.currentTimeMillis());

		// A fixed id means each new post replaces the previous one, so several widgets share a
		// single notification.
		mgr.notify(R.id.app_notification_id, noteBld.build());
		Log.d(TAG, "Notification posted");

		// We have notified the user for today, so make a note of that.
		mPrefs.setNotifyDay(otdKey);
		mPrefs.savePreferences(mCtx);
	}

	/**
	 * Sets up a Pending Intent that will be associated with an Activity Intent;
	 * the Activity will run if the pending intent is activated.
	 * 
	 * @param wid
	 *            The widget Id is attached to the action. Each widget gets its
	 *            own pending intent.
	 * @param extraStr
	 *            Extra string is to ensure that the Intents for the widget
	 *            surface on user click is different from that created by other
	 *            sources (like a notification) for the same widget.
	 * @return pending intent for use with the event handler
	 */
	private PendingIntent getPendingIntent(int wid, String extraStr) {
		Intent intent = new Intent(mCtx, OtdShowEvents.class);
		// For example widget 42 gives "42_widget" or "42_notif". Intents are compared by action,
		// not extras, so the action is what keeps each widget's PendingIntent distinct under
		// request code 0.
		String action = String.valueOf(wid) + extraStr;
		intent.setAction(action);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// If there is already a pending intent for this widget,
		// cancel it before creating a new one.
		PendingIntent pi = PendingIntent.getActivity(mCtx, 0, intent, PendingIntent.FLAG_NO_CREATE);
		if (pi != null) {
			Log.d(TAG, "Existing PI canceled for " + action);
			// Cancelling first makes the new PendingIntent carry the current extras instead of the
			// old ones.
			pi.cancel();
		} else {
			Log.d(TAG, "Create new PI for " + action);
		}

		pi = PendingIntent.getActivity(mCtx, 0, intent, 0);
		return pi;
	}

}
