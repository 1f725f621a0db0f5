/*
 * Exercises the screen that lists one day's births, marriages and deaths. It is opened either from
 * a configured widget's tap or straight from an intent carrying a widget id, moved to other days
 * through its date picker, and reshaped by the widget's saved options. Rows are compared as joined
 * texts, headers included, and the years-ago figures come from the year read at class load, so the
 * expectations follow the day the test runs on.
 */
package com.solreza.gedstar.otd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solreza.gedstar.AppHost;
import com.solreza.gedstar.GedStar;
import com.solreza.gedstar.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OtdShowEventsTest {

	@Rule
	public final TestRule mHost = AppHost.rule();

	/**
	 * Read once when the class loads; pickDay and ago both rely on it, so every picked day falls
	 * in this year.
	 */
	private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

	/** The rows of the list as shown, each row's texts joined. */
	private static List<String> rows(Activity events) {
		ListView list = (ListView) events.findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		// A missing adapter gives an empty list instead of a failure; header rows such as Births
		// count as rows.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			rows.add(String.join(", ", AppHost.texts(adapter.getView(i, null, list))));
		return rows;
	}

	/** Picks another day through the list's date picker. */
	private static void pickDay(Activity events, int month, int day) {
		events.findViewById(R.id.calendar).performClick();
		// The calendar button's date picker is the newest dialog; its month is zero-based like
		// Calendar's.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(YEAR, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
	}

	private static String ago(int year) {
		// For 1880 this gives "1880 (" followed by YEAR minus 1880 and " years ago)".
		return year + " (" + (YEAR - year) + " years ago)";
	}

	/**
	 * Job 26: a tap on the widget lists today's events; the date picker shows another day (the
	 * next, where the script put William's marriage); the options changed through the settings
	 * button (names, ages, photos) apply to that day's list; a row opens its person.
	 */
	@Test
	public void widgetTapListsTheDayAndFollowsTheOptions() throws Exception {
		AppHost.makeDatabase("Family.gedstar", "src/test/resources/otd_today.sql");
		int id = AppHost.addWidget(OtdWidgetProvider.class);
		// Configures the new widget with the first database found and the default options, then
		// leaves the configuration.
		OtdWidgetTest.selectDatabase(AppHost.top()).findViewById(R.id.cfg_save_button).performClick();
		AppHost.back();

		// Tapping the widget's view only queues an activity start; starting that queued intent
		// opens the events list.
		shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(id).performClick();
		Activity events = AppHost.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		String springfield = "Springfield, Sangamon County, Illinois, USA";
		String peoria = "Peoria, Peoria County, Illinois, USA";
		List<String> today = new ArrayList<String>();
		today.add("Births");
		today.add("John Henry Smith, Grandfather, " + ago(1880) + ", " + springfield);
		today.add("Mary Brown, Grandmother, " + ago(1882) + ", " + peoria);
		today.add("Marriages");
		// Both ages are full years to today: 1905 minus 1880 is 25, and 1905 minus 1882 is 23.
		today.add("John Henry Smith, Grandfather, Mary Brown, Grandmother, " + ago(1905) + ", " + peoria + ", Ages 25 and 23");
		today.add("Deaths");
		today.add("John Henry Smith, Grandfather, " + ago(1950) + ", " + springfield + ", Age 70");
		assertEquals(today, rows(events));

		Calendar next = Calendar.getInstance();
		next.add(Calendar.DATE, 1);
		// The next day's month and day go to pickDay, which puts them in YEAR.
		pickDay(events, next.get(Calendar.MONTH), next.get(Calendar.DATE));
		// Kept to show that coming back from the settings keeps the picked day rather than today.
		CharSequence title = events.getTitle();
		events.findViewById(R.id.settings).performClick();
		Activity cfg = AppHost.follow();
		((CheckBox) cfg.findViewById(R.id.cfg_surname_first)).setChecked(true);
		((CheckBox) cfg.findViewById(R.id.cfg_ages)).setChecked(false);
		((CheckBox) cfg.findViewById(R.id.cfg_photos)).setChecked(true);
		// The saved options put surnames first, drop the ages and show photos, and the next-day
		// row below reflects all three.
		cfg.findViewById(R.id.cfg_save_button).performClick();
		events = AppHost.back();

		assertEquals(title, events.getTitle());
		List<String> nextDay = new ArrayList<String>();
		nextDay.add("Marriages");
		nextDay.add("Smith, William, Father, Jones, Elizabeth, Mother, " + ago(1932) + ", Chicago, Cook County, Illinois, USA");
		assertEquals(nextDay, rows(events));
		ListView list = (ListView) events.findViewById(android.R.id.list);
		// Row 1 is William's marriage; row 0 is the Marriages header.
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.photo_wrapper).getVisibility());

		list.performItemClick(null, 1, 0);
		Activity main = AppHost.follow();
		assertEquals(GedStar.class, main.getClass());
		assertTrue(AppHost.texts(main.findViewById(R.id.content)).contains("William"));
	}

	/**
	 * Ages: one shown for a one-person event, "?" for a birth date no age can be worked out from,
	 * "~" for an approximate one, none for a birth; relations: "great-" and numbered greats with
	 * their ordinals (11th, not 11st), none off the direct line or for its root person.
	 */
	@Test
	public void agesAndRelationsWording() throws Exception {
		File db = AppHost.makeDatabase("Kin.gedstar", "src/test/resources/otd_kin.sql");
		// Saves options for widget id 7 without adding a widget: births, deaths, marriages and
		// ages on, the other four flags off, so names read given name first.
		new OTDWidgetModel(7, db.getPath(), true, true, true, true, false, false, false, false)
				.savePreferences(RuntimeEnvironment.getApplication());
		Activity events = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), OtdShowEvents.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));

		pickDay(events, Calendar.FEBRUARY, 14);
		// John Henry was born 12 Mar 1880, so on 14 Feb 1905 his birthday is still ahead and 1905
		// minus 1880 gives 24.
		assertEquals("John Henry Smith, Great-grandfather, Mary Brown, 11th-great-grandmother, " + ago(1905)
				+ ", Peoria, Peoria County, Illinois, USA, Ages 24 and ~23", rows(events).get(1));
		pickDay(events, Calendar.JUNE, 18);
		assertEquals("William Smith, 2nd-great-grandfather, Elizabeth Jones, " + ago(1932)
				+ ", Chicago, Cook County, Illinois, USA, Ages 25 and ?", rows(events).get(1));
		pickDay(events, Calendar.MARCH, 12);
		List<String> march12 = new ArrayList<String>();
		march12.add("Births");
		march12.add("John Henry Smith, Great-grandfather, " + ago(1880) + ", Springfield, Sangamon County, Illinois, USA");
		march12.add("Deaths");
		march12.add("Dr. Robert Smith, " + ago(2015) + ", Chicago, Cook County, Illinois, USA, Age 79");
		assertEquals(march12, rows(events));
	}
}
