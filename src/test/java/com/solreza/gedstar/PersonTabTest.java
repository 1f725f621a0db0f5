/*
 * Robolectric tests of the person tab: each test builds a database from a SQL script, opens the
 * app on a person by ID, and reads the tab back as text. The static helpers shown, pick and row
 * are also called from ShowEventTest. The first test walks in order from Robert to the exhibit
 * screen and back, then to his father, to the father's sister, and back to the father by
 * long-pressing one of her events.
 */
package com.solreza.gedstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PersonTabTest {

	@Rule
	public final TestRule mHost = AppHost.rule();

	/** The person tab's texts, the events as the list shows them when scrolled through. */
	static String shown() {
		View page = AppHost.page(R.id.numtags);
		ListView list = (ListView) page.findViewById(android.R.id.list);
		List<String> texts = AppHost.texts(page);
		// Keeps the header texts up to and including the one after "Events:", which is the event
		// count. With Robert's five events the string holds "Events:, 5".
		texts = new ArrayList<String>(texts.subList(0, texts.indexOf("Events:") + 2));
		// The adapter's getView is asked for every position, so rows scrolled off screen are
		// included too. The list's toString joins the texts with ", ", and the assertions below
		// search for that form.
		for (int i = 0; i < list.getCount(); i++)
			texts.addAll(AppHost.texts(list.getAdapter().getView(i, null, list)));
		return texts.toString();
	}

	/**
	 * Reads the items of the dialog now shown, clicks the given row with a null view, and returns
	 * the items as they were listed before the click.
	 */
	static List<String> pick(int row) {
		AppHost.settle();
		AlertDialog dlg = (AlertDialog) AppHost.shownDialog();
		List<String> items = AppHost.texts(dlg.getListView());
		dlg.getListView().performItemClick(null, row, 0);
		AppHost.settle();
		return items;
	}

	/** The row of a list at a position, scrolled into view. */
	static View row(ListView list, int position) {
		list.setSelection(position);
		AppHost.frames(100);
		// ListView children are only the rows on screen. The child index is therefore the position
		// minus the first visible position: position 2 with row 0 at the top is child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Job 8: names and events with dates, places and ages; the Exhibits, Parents and Siblings
	 * buttons; long-press on an event, "go to person".
	 */
	@Test
	public void personTabShowsEventsAndOpensRelatives() throws Exception {
		File db = AppHost.makeDatabase("Two.gedstar", "src/test/resources/TwoMarriages.sql");
		// Opens on person 6, Robert Smith.
		Activity main = AppHost.startOn(db, 6);

		String robert = shown();
		assertTrue(robert, robert.contains("Smith, Robert (Dr.), M, 1935 - 2015  ID: 6"));
		assertTrue(robert, robert.contains("Birth, 1935; Chicago, Cook County, Illinois, USA"));
		assertTrue(robert, robert.contains("Marriage, 1960 (24); Clara Taylor"));
		assertTrue(robert, robert.contains("Marriage, 1970 (34); Helen White"));
		assertTrue(robert, robert.contains("Events:, 5"));

		main.findViewById(R.id.exhibit).performClick();
		Activity exhibit = AppHost.follow();
		assertTrue(AppHost.texts(exhibit.findViewById(android.R.id.content))
				.contains("Dear mother, the new practice opens in May."));
		AppHost.back();

		AppHost.page(R.id.numtags).findViewById(R.id.parent_btn).performClick();
		// Picking row 0 goes to William, so the tab afterwards shows ID 3. shown() is called once
		// as the failure message and once for the check.
		assertEquals("[+William Smith  b. 1906, +Elizabeth Jones  b. 1910]", pick(0).toString());
		assertTrue(shown(), shown().startsWith("[Smith, William, M, 1906 - 1980  ID: 3"));

		AppHost.page(R.id.numtags).findViewById(R.id.sibling_btn).performClick();
		assertEquals("[Anne Smith  b. 1909]", pick(0).toString());
		assertTrue(shown(), shown().contains("Marriage, 1932 (23); William Smith"));

		// Row 2 of Anne's events is the marriage to William. Its long-press dialog offers only "Go
		// to person", which leads back to him.
		row((ListView) AppHost.page(R.id.numtags).findViewById(android.R.id.list), 2).performLongClick();
		assertEquals("[Go to person]", pick(0).toString());
		assertTrue(shown(), shown().startsWith("[Smith, William"));
	}

	/** Under a locale whose digits are not ASCII, the person's events are still read. */
	@Test
	public void eventsUnderALocaleWithOtherDigits() throws Exception {
		File db = AppHost.makeDatabase("Two.gedstar", "src/test/resources/TwoMarriages.sql");
		Locale before = Locale.getDefault();
		// Switches the JVM default locale to Persian (Iran). The count must still be 5, as under
		// the usual locale. The finally block puts the old default back so later tests run under
		// it.
		Locale.setDefault(new Locale("fa", "IR"));
		try {
			AppHost.startOn(db, 6);
			assertEquals(5, ((ListView) AppHost.page(R.id.numtags).findViewById(android.R.id.list)).getCount());
		} finally {
			Locale.setDefault(before);
		}
	}
}
