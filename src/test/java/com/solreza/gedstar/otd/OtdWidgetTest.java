/*
 * Runs the On This Day widgets through the host's widget manager. Each provider is added,
 * configured through the activity it starts, and its rendered view is checked against today's
 * counts from the sample script. The same flow covers the notification and opening it, the removal
 * of settings along with a widget, and the configuration's refusals: no database, no event kind
 * ticked, and a cancel. selectDatabase brings the flow back to the configuration, and lastMessage
 * reads and dismisses the newest alert.
 */
package com.solreza.gedstar.otd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.solreza.gedstar.AppHost;
import com.solreza.gedstar.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class OtdWidgetTest {

	@Rule
	public final TestRule mHost = AppHost.rule();

	private final Application mApp = RuntimeEnvironment.getApplication();

	/** Picks the first database in the configuration's database list. */
	static Activity selectDatabase(Activity cfg) {
		// The selection list opens as its own activity; clicking row 0 and going back hands the
		// choice to the configuration, which back returns.
		cfg.findViewById(R.id.cfg_db_button).performClick();
		Activity sel = AppHost.follow();
		((ListView) sel.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		return AppHost.back();
	}

	private static String lastMessage() {
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog already dismissed reads as no message; dismissing here keeps a later call from
		// reporting the same one.
		String msg = dlg != null && dlg.isShowing() ? shadowOf(dlg).getMessage().toString() : null;
		if (dlg != null)
			dlg.dismiss();
		return msg;
	}

	private List<String> widgetTexts(int id) {
		return AppHost.texts(shadowOf(AppWidgetManager.getInstance(mApp)).getViewFor(id));
	}

	/**
	 * Job 25: each of the four widgets, added to the home screen, is configured and then shows
	 * today's counts in its own layout; the notification opens the day's events; a removed widget
	 * leaves no settings.
	 */
	@Test
	public void eachWidgetConfiguredShowsTodaysCounts() throws Exception {
		AppHost.makeDatabase("Family.gedstar", "src/test/resources/otd_today.sql");
		Calendar now = Calendar.getInstance();
		// Marriages are unticked below, so after the short month name and the day the widget shows
		// only birth and death counts, then Family, from Family.gedstar.
		List<String> shown = Arrays.asList(now.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US),
				String.valueOf(now.get(Calendar.DAY_OF_MONTH)), "Births", "2", "Deaths", "1", "Family");
		List<Class<? extends AppWidgetProvider>> providers = Arrays.asList(OtdWidgetProvider.class,
				OtdWidgetLightProvider.class, OtdWidgetLargeProvider.class, OtdWidgetLargeLightProvider.class);
		int[] layouts = {R.layout.otd_widget, R.layout.otd_widget_light, R.layout.otd_widget_large,
				R.layout.otd_widget_large_light};
		int[] ids = new int[4];
		for (int i = 0; i < 4; i++) {
			ids[i] = AppHost.addWidget(providers.get(i));
			Activity cfg = selectDatabase(AppHost.top());
			assertEquals(CfgOTDWidgetActivity.class, cfg.getClass());
			((CheckBox) cfg.findViewById(R.id.cfg_marriages)).setChecked(false);
			cfg.findViewById(R.id.cfg_save_button).performClick();
			// The widget host places a configured widget only when its configuration finishes with
			// RESULT_OK and the widget id in the result.
			assertEquals(Activity.RESULT_OK, shadowOf(cfg).getResultCode());
			assertEquals(ids[i], shadowOf(cfg).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
			AppHost.back();

			View widget = shadowOf(AppWidgetManager.getInstance(mApp)).getViewFor(ids[i]);
			assertEquals(providers.get(i).getSimpleName(), layouts[i], widget.getSourceLayoutResId());
			assertEquals(shown, AppHost.texts(widget));
		}

		NotificationManager mgr = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(mgr).getAllNotifications();
		// Four configured widgets still post a single notification, and its count of 4 is the
		// day's two births, one marriage and one death, marriages included though no widget shows
		// them.
		assertEquals(1, posted.size());
		assertEquals("4 family events on this day", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Activity events = AppHost.start(shadowOf(posted.get(0).contentIntent).getSavedIntent());
		assertEquals(OtdShowEvents.class, events.getClass());
		// Opening the events from the notification clears it.
		assertTrue(shadowOf(mgr).getAllNotifications().isEmpty());

		AppHost.removeWidget(ids[0]);
		assertNull(OTDWidgetModel.retrieveModel(mApp, ids[0]));
		assertNotNull(OTDWidgetModel.retrieveModel(mApp, ids[1]));
	}

	/**
	 * Without a database, Save and Select give their messages and Cancel stores nothing; with one,
	 * Save wants one kind of event ticked, and with notifications off nothing is posted.
	 */
	@Test
	public void configurationMessagesCancelAndNotificationsOff() throws Exception {
		int id = AppHost.addWidget(OtdWidgetLightProvider.class);
		Activity cfg = AppHost.top();
		cfg.findViewById(R.id.cfg_save_button).performClick();
		assertEquals("Select a database before saving.", lastMessage());
		cfg.findViewById(R.id.cfg_db_button).performClick();
		AppHost.follow();
		// Going into the selection screen and back leaves the no-database message showing.
		cfg = AppHost.back();
		assertEquals("No database was found in storage.", lastMessage());
		cfg.findViewById(R.id.cfg_cancel_button).performClick();
		assertTrue(cfg.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cfg).getResultCode());
		AppHost.back();
		AppHost.removeWidget(id);
		// The cancel and the removal both leave the preferences file named after OtdWidgetProvider
		// empty, even though this widget came from the light provider.
		assertTrue(mApp.getSharedPreferences("com.solreza.gedstar.otd.OtdWidgetProvider", 0).getAll().isEmpty());

		AppHost.makeDatabase("Family.gedstar", "src/test/resources/otd_today.sql");
		id = AppHost.addWidget(OtdWidgetProvider.class);
		cfg = selectDatabase(AppHost.top());
		for (int box : new int[] {R.id.cfg_births, R.id.cfg_deaths, R.id.cfg_marriages, R.id.cfg_notify})
			((CheckBox) cfg.findViewById(box)).setChecked(false);
		cfg.findViewById(R.id.cfg_save_button).performClick();
		assertEquals("Tick at least one of births, deaths or marriages.", lastMessage());
		// A refused save keeps the configuration open so the boxes can be changed.
		assertFalse(cfg.isFinishing());
		((CheckBox) cfg.findViewById(R.id.cfg_deaths)).setChecked(true);
		cfg.findViewById(R.id.cfg_save_button).performClick();
		assertTrue(cfg.isFinishing());
		// Items 0 and 1 are the month and the day; only the deaths count follows, then the
		// database name.
		assertEquals(Arrays.asList("Deaths", "1", "Family"), widgetTexts(id).subList(2, 5));
		NotificationManager mgr = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notify box was cleared with the others and is still off.
		assertTrue(shadowOf(mgr).getAllNotifications().isEmpty());
	}
}
