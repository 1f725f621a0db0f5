/*
 * Tests the event detail screen, reached by tapping a row of the person tab's event list after the
 * database opens on person 3, William Smith. A single test checks the event's texts, the map
 * intent for its place, and the source, source details and repository views within the same
 * activity. It then checks the witness picker that returns to the person tab, and the name row
 * that opens ShowName. The tab helpers come from PersonTabTest.
 */
package com.solreza.gedstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowEventTest {

	@Rule
	public final TestRule mHost = AppHost.rule();

	/**
	 * Waits on pending work via AppHost.settle before reading all texts of the activity's content.
	 */
	static List<String> shown(Activity act) {
		AppHost.settle();
		return AppHost.texts(act.findViewById(android.R.id.content));
	}

	static void tapRow(int position) {
		ListView list = (ListView) AppHost.page(R.id.numtags).findViewById(android.R.id.list);
		// The row is first scrolled into view by PersonTabTest.row, and its view is passed to the
		// click along with its position.
		list.performItemClick(PersonTabTest.row(list, position), position, 0);
	}

	/**
	 * Job 9: an event's date, place (map), role, memo, sources down to the repository, and a
	 * witness picked shows that person; a name opens ShowName.
	 */
	@Test
	public void eventShowsDetailsSourcesAndWitnesses() throws Exception {
		File db = AppHost.makeDatabase("Two.gedstar", "src/test/resources/TwoMarriages.sql");
		AppHost.startOn(db, 3);

		// Row 2 of William's events is his 1932 marriage.
		tapRow(2);
		Activity event = AppHost.follow();
		List<String> texts = shown(event);
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Marriage Details",
				"Smith, William [3]", "Jones, Elizabeth [5]", "18 Jun 1932  (Age 25)",
				"Chicago, Cook County, Illinois, USA", "Principal", "Married at St. James Church.")));

		event.findViewById(R.id.place).performClick();
		// The map intent's URI drops the commas of the place and joins its words with "+".
		assertEquals("geo:0,0?q=Chicago+Cook+County+Illinois+USA",
				shadowOf(event).getNextStartedActivity().getDataString());

		event.findViewById(R.id.source_btn).performClick();
		assertTrue(shown(event).contains("Marriage entry 40"));
		event.findViewById(R.id.source_details).performClick();
		assertTrue(shown(event).contains("Register of Births, Springfield, Sangamon County, Illinois, 1875-1885"));
		event.findViewById(R.id.repos_btn).performClick();
		assertTrue(shown(event).contains("Sangamon County Clerk"));
		// Source, source details and repository are shown in turn inside the same activity. Three
		// Back presses step back through them to the event itself.
		for (int i = 0; i < 3; i++)
			event.onBackPressed();
		AppHost.settle();

		event.findViewById(R.id.witness_btn).performClick();
		// The witness dialog lists Anne with her role. Picking her switches the main screen to her
		// person tab once back() leaves the event.
		assertEquals("[Anne Smith [I4]; Witness]", PersonTabTest.pick(0).toString());
		AppHost.back();
		assertTrue(PersonTabTest.shown(), PersonTabTest.shown().startsWith("[Smith, Anne"));

		// Row 0 is the name row, which opens ShowName rather than an event.
		tapRow(0);
		Activity name = AppHost.follow();
		assertEquals(ShowName.class, name.getClass());
		assertTrue(shown(name).containsAll(java.util.Arrays.asList("Name Details  (primary name)", "Anne")));
	}
}
