package com.solreza.gedstar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.solreza.gedstar.database.DirectLine;
import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.utility.DirectLineCalc;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirectLineTest {

	@Rule
	public final TestRule mHost = AppHost.rule();

	private File mDb;

	@Before
	public void setUp() throws Exception {
		mDb = AppHost.makeDatabase("Relatives.gedstar", "src/test/resources/relatives.sql");
	}

	/**
	 * Job 23: on the family tab (where the app was left last time) with Anne shown, Calculate
	 * with no reference person gives the code's message; then Ruth picked and calculated, the
	 * service writes her line, and its broadcast makes the open main screen mark Anne, her
	 * husband and their daughter (Ruth's grandparents and mother) and number Ruth's ancestors.
	 */
	@Test
	public void directLineOfAPickedPersonMarksTheOpenScreen() throws Exception {
		// Stored before the screen opens, so it comes up on the family tab.
		RuntimeEnvironment.getApplication().getSharedPreferences("GedStarPrefs", 0).edit()
				.putInt(GedStar.PREF_LAYOUT, 1).commit();
		GedStar main = (GedStar) AppHost.openDatabase("Relatives.gedstar");
		shadowOf(main).clickMenuItem(R.id.lookup);
		AppHost.lookup("Smith, Anne", 0);
		assertEquals("[]", marked(main));
		// Before any calculation, the line saved in the sample file starts at Robert (id 6) as 1.
		assertEquals(1, main.tabGetDb().getAhnentafel(6));    // the sample's line, from Robert

		Activity calc = AppHost.drawer(main, GedStar.NAV_DIRECT);
		assertEquals(DirectLineCalc.class, calc.getClass());
		AppHost.tap("Calculate", 0);
		assertEquals("Choose a reference person first.", ShadowToast.getTextOfLatestToast());
		// The message keeps the screen open so a person can still be picked.
		assertFalse(calc.isFinishing());

		AppHost.tap("Select", 0);
		AppHost.lookup("Young, Ruth", 0);
		AppHost.tap("Calculate", 0);
		assertTrue(calc.isFinishing());
		AppHost.back();
		// The service only runs here. Its broadcast brings the toast and the marks on the open
		// screen.
		AppHost.runService();

		assertEquals("The direct line has been marked.", ShadowToast.getTextOfLatestToast());
		assertEquals("[Anne, Helen Walker, Walker, Thomas]", marked(main));
		GedDb db = main.tabGetDb();
		// Ruth, Paul, Helen, Thomas, Anne, John, Mary
		int[][] line = { { 13, 1 }, { 11, 2 }, { 8, 3 }, { 7, 6 }, { 4, 7 }, { 1, 14 }, { 2, 15 } };
		for (int[] anc : line) {
			assertTrue("id " + anc[0], db.isDirectLine(anc[0]));
			assertEquals("id " + anc[0], anc[1], db.getAhnentafel(anc[0]));
		}
		// Robert was 1 in the old line and is gone now, so a new calculation replaces the old line
		// instead of adding to it.
		assertFalse(db.isDirectLine(6));
		assertEquals(0, db.getAhnentafel(6));
	}

	/**
	 * Cancel closes the screen, starts nothing and leaves the file's line as it was; the picked
	 * person is kept for the next time; numbers double from each child to its father (2n) and
	 * mother (2n+1) up thirteen generations, and the table holds the ids in ascending order.
	 */
	@Test
	public void cancelKeepsTheLineAndNumbersFollowEachParent() throws Exception {
		GedStar main = (GedStar) AppHost.openDatabase("Relatives.gedstar");
		AppHost.drawer(main, GedStar.NAV_DIRECT);
		AppHost.tap("Select", 0);
		Activity calc = AppHost.lookup("Zimmer, Lily", 0);
		AppHost.tap("Cancel", 0);
		assertTrue(calc.isFinishing());
		// Cancel starts no service.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		AppHost.back();
		// The file still holds the sample's line.
		assertArrayEquals(new int[] { 1, 2, 3, 5, 6 }, fileLine());

		calc = AppHost.drawer(main, GedStar.NAV_DIRECT);
		// The person picked before Cancel is shown again, with the id in brackets.
		assertEquals("Lily Zimmer [15]", ((TextView) calc.findViewById(R.id.dline_ref_pers)).getText().toString());
		AppHost.tap("Calculate", 0);
		AppHost.back();
		AppHost.runService();

		GedDb db = main.tabGetDb();
		// Lily, Max, Zoe, Moritz, Robert, Carol, Nikolaus, William, Elizabeth, John, Mary, Xaver
		int[][] line = { { 15, 1 }, { 16, 2 }, { 10, 3 }, { 17, 4 }, { 6, 6 }, { 9, 7 }, { 18, 8 },
				{ 3, 12 }, { 5, 13 }, { 1, 24 }, { 2, 25 }, { 28, 8192 } };
		for (int[] anc : line)
			assertEquals("id " + anc[0], anc[1], db.getAhnentafel(anc[0]));
		assertFalse(db.isDirectLine(4));
		// Ids are expected in ascending order, not in line order.
		assertArrayEquals(new int[] { 1, 2, 3, 5, 6, 9, 10, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25,
				26, 27, 28 }, fileLine());
	}

	/** The direct line's person ids as the database file holds them. */
	private int[] fileLine() {
		// A separate handle on the file reads what was written, apart from the app's open
		// database.
		GedDb file = new GedDb(RuntimeEnvironment.getApplication(), mDb.getPath());
		file.openQuick();
		int[] ids = new DirectLine(file).getData();
		file.close();
		return ids;
	}

	/** The names on the family tab, its children's rows too, that carry the mark, sorted. */
	private static String marked(GedStar main) {
		List<View> views = new ArrayList<View>();
		for (android.support.v4.app.Fragment frag : main.getSupportFragmentManager().getFragments())
			if (frag instanceof FamilyTab.FamilyTabFrag) {
				ListView children = ((FamilyTab.FamilyTabFrag) frag).getListView();
				views.add(frag.getView());
				// A list without an adapter has no child rows to add.
				for (int i = 0; children.getAdapter() != null && i < children.getAdapter().getCount(); i++)
					views.add(children.getAdapter().getView(i, null, children));
			}
		List<String> names = new ArrayList<String>();
		// The loop reads size() on every pass, because views grows while it walks. Child views are
		// appended and visited in turn.
		for (int i = 0; i < views.size(); i++) {
			View v = views.get(i);
			// The mark is the drawable on the left of the text.
			if (v instanceof TextView && ((TextView) v).getCompoundDrawables()[0] != null)
				names.add(((TextView) v).getText().toString());
			if (v instanceof ViewGroup && !(v instanceof ListView))    // rows: from the adapter
				for (int j = 0; j < ((ViewGroup) v).getChildCount(); j++)
					views.add(((ViewGroup) v).getChildAt(j));
		}
		Collections.sort(names);
		return names.toString();
	}
}
