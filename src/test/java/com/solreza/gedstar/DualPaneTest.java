/*
 * Robolectric tests of the dual-pane layout, which the xlarge-land qualifier selects. setUp opens
 * the two-marriage tree at person 3 and advances frames so the layout exists before any check.
 * pane() reads the box texts in the details view. tap() clicks and then advances frames, so every
 * assertion sees the redrawn panes. The tests check that taps in the navigation panes move the
 * main screen, that events and names open in the pane and not in a new activity, and that the pane
 * comes back after a tab change.
 */
package com.solreza.gedstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class DualPaneTest {

	@Rule
	public final TestRule mHost = AppHost.rule();

	private Activity mMain;

	@Before
	public void setUp() throws Exception {
		File db = AppHost.makeDatabase("Two.gedstar", "src/test/resources/TwoMarriages.sql");
		mMain = AppHost.startOn(db, 3);
		AppHost.frames(100);
	}

	View details() {
		return mMain.findViewById(R.id.details);
	}

	List<String> pane() {
		return AncestorTabTest.shown(AppHost.boxes(details()));
	}

	void tap(View view) {
		view.performClick();
		AppHost.frames(100);
	}

	/**
	 * Job 16: the tree and descendant buttons show the navigation panes beside the person, and a
	 * tap there moves the main screen; events and names open in the pane, and a witness picked
	 * there moves the main screen too.
	 */
	@Test
	public void navigationPanesMoveTheMainScreen() {
		// Default ancestor pane: root, two parents, then four "-" for the empty grandparent slots,
		// 1 + 2 + 4 = 7 boxes.
		assertEquals("[William Smith | 1906 - 1980  ID: 3, John Henry Smith | 1880 - 1950  ID: 1, "
				+ "Mary Brown | 1882 - 1960  ID: 2, -, -, -, -]", pane().toString());

		tap(mMain.findViewById(R.id.btn_desc));
		assertEquals("[William Smith | 1906 - 1980  ID: 3, Elizabeth Jones | 1910 - 1990  ID: 5, "
				+ "Robert Smith | 1935 - 2015  ID: 6, Clara Taylor | 1938 -  ID: 7, "
				+ "Zachary Smith | 1962 -  ID: 8, Helen White | 1945 -  ID: 10, Zoe Smith | 1972 -  ID: 9]",
				pane().toString());
		// Box 2 of the descendant pane is Robert; both the person tab and the pane's root move to
		// him.
		tap(AppHost.boxes(details()).get(2));
		assertTrue(PersonTabTest.shown().startsWith("[Smith, Robert"));
		assertEquals("Robert Smith | 1935 - 2015  ID: 6", pane().get(0));

		tap(mMain.findViewById(R.id.btn_tree));
		// Robert's ancestors: William and Elizabeth, then William's parents, then two "-" for
		// Elizabeth's unknown parents.
		assertEquals("[Robert Smith | 1935 - 2015  ID: 6, William Smith | 1906 - 1980  ID: 3, "
				+ "Elizabeth Jones | 1910 - 1990  ID: 5, John Henry Smith | 1880 - 1950  ID: 1, "
				+ "Mary Brown | 1882 - 1960  ID: 2, -, -]", pane().toString());
		tap(AppHost.boxes(details()).get(1));
		assertTrue(PersonTabTest.shown().startsWith("[Smith, William"));

		ListView events = (ListView) AppHost.page(R.id.numtags).findViewById(android.R.id.list);
		events.performItemClick(PersonTabTest.row(events, 2), 2, 0);
		AppHost.frames(100);
		// No activity is started; the event details must appear in the details pane instead.
		assertNull(AppHost.nextStarted(mMain));
		assertTrue(AppHost.texts(details()).containsAll(java.util.Arrays.asList("Marriage Details",
				"18 Jun 1932  (Age 25)", "Married at St. James Church.")));
		details().findViewById(R.id.witness_btn).performClick();
		PersonTabTest.pick(0);
		AppHost.frames(100);
		assertTrue(PersonTabTest.shown().startsWith("[Smith, Anne"));
		events.performItemClick(PersonTabTest.row(events, 0), 0, 0);
		AppHost.frames(100);
		assertTrue(AppHost.texts(details()).containsAll(java.util.Arrays.asList(
				"Name Details  (primary name)", "Anne")));
	}

	/** Back on the person tab after another tab, the navigation pane shown before comes back. */
	@Test
	public void navigationPaneComesBackAfterAnotherTab() {
		// Tab 1 hides the details pane; coming back to tab 0 must show it again with William still
		// at its root.
		AppHost.tapTab(1);
		assertEquals(View.GONE, details().getVisibility());
		AppHost.tapTab(0);
		assertEquals(View.VISIBLE, details().getVisibility());
		assertEquals("William Smith | 1906 - 1980  ID: 3", pane().get(0));
	}
}
