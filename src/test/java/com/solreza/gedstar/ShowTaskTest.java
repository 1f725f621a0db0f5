/*
 * Tests the research task screen, opened from the tasks list in the drawer after starting on the
 * items database. Row 2's task shows its stages, memo and links. Its person link opens a
 * PersonDialog; its event and repository links open inside the task screen, and onBackPressed
 * returns from the event to the task. Row 0's task has a person button that is not enabled, while
 * its source opens in place.
 */
package com.solreza.gedstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 18: a research task shows its fields, its person (PersonDialog), event, source and repository. */
@RunWith(RobolectricTestRunner.class)
public class ShowTaskTest {

	@Rule
	public final TestRule mHost = AppHost.rule();

	private static List<String> shown(Activity act) {
		return AppHost.texts(act.findViewById(android.R.id.content));
	}

	/**
	 * Clicks the view, then calls AppHost.settle before the caller reads the screen.
	 */
	private static void click(Activity act, int id) {
		act.findViewById(id).performClick();
		AppHost.settle();
	}

	/** Each stage's date and comment, and each link that is set; Back returns to the task. */
	@Test
	public void taskShowsItsStagesAndLinks() throws Exception {
		Activity main = AppHost.startOn(AppHost.makeDatabase("Items.gedstar", "src/test/resources/items.sql"));
		ListView list = (ListView) AppHost.tap((ListView) main.findViewById(R.id.nav_drawer_list), ItemListTest.TASKS)
				.findViewById(android.R.id.list);
		// Task at row 2 of the list, with stages Design, Plan, Begin and Complete. Each stage's
		// date appears in the fields, and its comment appears in the memo under the stage name.
		Activity act = AppHost.tap(list, 2);
		assertEquals("[Death certificate of John Henry Smith, Last edited:, 15 Jan 2024, Design, 10 Jan 2024, "
				+ "Plan, 1 Feb 2024, Begin, 12 Jan 2024, Progress, Complete, Expense:, $15.00, Memo:, "
				+ "Confirm the cause of death.\n\nDesign\nDeath in Springfield, 5 Nov 1950; the county clerk holds "
				+ "the record.\n\nPlan\nFollow up if there is no reply.\n\nBegin\nRequest sent to the Sangamon "
				+ "County Clerk., Person, Event, Source, Repository]", shown(act).toString());
		// This task has no source link, so its source button is not enabled.
		assertFalse(act.findViewById(R.id.source_btn).isEnabled());

		click(act, R.id.person_btn);
		// The person dialog is found by its birth view and dismissed before the next link is
		// tried.
		Dialog person = AppHost.dialogWith(R.id.birth);
		assertEquals("[Smith, John Henry [1], Born 1880, Died 1950, OK]",
				AppHost.texts(person.getWindow().getDecorView()).toString());
		person.dismiss();

		click(act, R.id.event_btn);
		assertEquals("Death Details", shown(act).get(0));
		// The event replaces the task's view in the same activity, and Back returns to the task.
		act.onBackPressed();
		AppHost.settle();
		click(act, R.id.repos_btn);
		assertTrue(shown(act).contains("Sangamon County Clerk"));
		// Leaves the task for the list, so the next row can be tapped.
		AppHost.back();

		act = AppHost.tap(list, 0);
		assertTrue(shown(act).toString().contains("Complete\nCopy received."));
		// Row 0's task has no person link, so its person button is not enabled.
		assertFalse(act.findViewById(R.id.person_btn).isEnabled());
		// Its source is shown in place, with the same fields as source 3 in ShowSourceTest.
		click(act, R.id.source_btn);
		assertEquals("[Source   [3], Abbreviation:, Abstract of Title, Title:, Abstract of title to lot 4, "
				+ "Surety:, 1]", shown(act).toString());
	}
}
