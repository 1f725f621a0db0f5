/*
 * Tests the source and repository screens of the items database, opened from the sources list in
 * the drawer and from a citation on an event. openSource goes through the drawer each time. mapTap
 * clicks a place, checks the intent's action and returns its URI. A source with two repositories
 * asks which one through a dialog, while a source with one opens it straight away. Repository,
 * source details and citation are all shown inside the activity already open.
 */
package com.solreza.gedstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;

/** Job 18: source and repository screens, reached from the lists and from a citation. */
@RunWith(RobolectricTestRunner.class)
public class ShowSourceTest {

	@Rule
	public final TestRule mHost = AppHost.rule();

	/**
	 * Set in setUp before each test; every test reaches its screens from this main activity.
	 */
	Activity mMain;

	@Before
	public void setUp() throws Exception {
		mMain = AppHost.startOn(AppHost.makeDatabase("Items.gedstar", "src/test/resources/items.sql"));
	}

	/**
	 * The row is counted from 0, the top of the sources list, and the activity it opens is
	 * returned.
	 */
	private Activity openSource(int row) {
		Activity list = AppHost.tap((ListView) mMain.findViewById(R.id.nav_drawer_list), ItemListTest.SOURCES);
		return AppHost.tap((ListView) list.findViewById(android.R.id.list), row);
	}

	private static List<String> shown(Activity act) {
		return AppHost.texts(act.findViewById(android.R.id.content));
	}

	private static String mapTap(Activity act) {
		act.findViewById(R.id.place).performClick();
		// getNextStartedActivity takes the most recently started intent off the shadow's queue, so
		// each call sees only the map launched by this click.
		Intent map = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		return map.getData().toString();
	}

	/** A source shows every field; its repository shows its place and person, and the place maps. */
	@Test
	public void sourceOpensItsRepositoryAndItsMap() {
		// Row 1 of the sources list is source 7, with every field filled in.
		Activity act = openSource(1);
		assertEquals("[Source   [7], Abbreviation:, Census 1910, Title:, United States Census, 1910, Peoria, "
				+ "Surety:, 2, Author:, Jones, Elizabeth [5], Repositories, Details, Sheet 3A, line 12., "
				+ "Memo:, Household of William Smith.]", shown(act).toString());

		act.findViewById(R.id.repos_btn).performClick();
		AppHost.settle();
		AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
		// With two repositories the button first asks which one through a list dialog.
		assertEquals("[Peoria Public Library, Sangamon County Clerk]", AppHost.texts(pick.getListView()).toString());
		AppHost.tap(pick.getListView(), 0);
		assertEquals("[Repository  [5], Name:, Peoria Public Library, Address:, 12 Library Lane, Peoria, Illinois, "
				+ "Contact:, Jones, Elizabeth [5], Touch the place to see it on a map, Memo:, Local history room.]",
				shown(act).toString());
		// An address maps as a query: commas dropped and spaces turned into "+".
		assertEquals("geo:0,0?q=12+Library+Lane+Peoria+Illinois", mapTap(act));
	}

	/** One repository opens straight away and maps by its GPS; a bare source hides its empty rows. */
	@Test
	public void sourceRowsAndRepositoryGps() {
		Activity act = openSource(2);
		// Row 2's source has a single repository and no author, so the "Author:" row is left out.
		assertTrue(shown(act).contains("Sangamon County Clerk"));
		assertFalse(shown(act).contains("Author:"));
		act.findViewById(R.id.repos_btn).performClick();
		AppHost.settle();
		assertTrue(shown(act).toString(), shown(act).contains("Smith, Robert (Dr.) [6]"));
		// With GPS set, the URI puts the coordinates, with eight decimals, in both the geo part
		// and the query, followed by the address in parentheses.
		assertEquals("geo:39.79920000,-89.64450000?q=39.79920000,-89.64450000 "
				+ "(200 South Ninth Street, Springfield, Illinois 62701, USA)", mapTap(act));
		AppHost.back();

		act = openSource(0);
		assertEquals("[Source   [3], Abbreviation:, Abstract of Title, Title:, Abstract of title to lot 4, "
				+ "Surety:, 1]", shown(act).toString());
		// Row 0's source has no repository, so the whole repository row is gone.
		assertEquals(View.GONE, act.findViewById(R.id.repos_row).getVisibility());
	}

	/** Under a locale with other digits and decimal mark, a source lists its repositories and a GPS maps. */
	@Test
	public void repositoriesAndGpsUnderALocaleWithOtherDigits() {
		Locale before = Locale.getDefault();
		// Under Persian (Iran) the repository list must be the same, and the coordinates must
		// still come out with ASCII digits and a dot. Only the URI's prefix is compared. The
		// finally block restores the old default locale.
		Locale.setDefault(new Locale("fa", "IR"));
		try {
			Activity act = openSource(1);
			act.findViewById(R.id.repos_btn).performClick();
			AppHost.settle();
			AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("[Peoria Public Library, Sangamon County Clerk]", AppHost.texts(pick.getListView()).toString());
			AppHost.back();

			act = openSource(2);
			act.findViewById(R.id.repos_btn).performClick();
			AppHost.settle();
			assertTrue(mapTap(act).startsWith("geo:39.79920000,-89.64450000?q=39.79920000,-89.64450000 "));
		} finally {
			Locale.setDefault(before);
		}
	}

	/** A citation decodes its surety field by field and leads to its source. */
	@Test
	public void citationDecodesSuretyAndOpensItsSource() {
		// The person tab's event list: row 2 is the marriage, row 1 the birth.
		ListView events = (ListView) AppHost.tabPage(mMain, R.id.parent_btn).findViewById(android.R.id.list);
		Activity act = AppHost.tap(events, 2);          // marriage: citation 2
		act.findViewById(R.id.source_btn).performClick();
		AppHost.settle();
		// The surety is shown as five labelled fields, each followed by the number decoded for it.
		assertEquals("P1:1, P2:2, D:3, P:0, M:2", ((TextView) act.findViewById(R.id.surety)).getText());
		act.findViewById(R.id.source_details).performClick();
		AppHost.settle();
		// Source details open the cited source, here "Census 1910".
		assertTrue(shown(act).contains("Census 1910"));
		AppHost.back();

		act = AppHost.tap(events, 1);                   // birth: citation 1
		act.findViewById(R.id.source_btn).performClick();
		AppHost.settle();
		assertEquals("P1:3, P2:0, D:3, P:2, M:0", ((TextView) act.findViewById(R.id.surety)).getText());
	}
}
