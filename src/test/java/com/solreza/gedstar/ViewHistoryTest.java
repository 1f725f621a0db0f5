/*
 * Drives the person history two ways: with the back and forward buttons on the R.id.numtags page
 * over a sample database, and directly on a ViewHistory of capacity three, traced through adds,
 * drops and a save to preferences.
 */
package com.solreza.gedstar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.solreza.gedstar.utility.ViewHistory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ViewHistoryTest {

	@Rule
	public final TestRule mHost = AppHost.rule();

	/**
	 * Presses one of that page's buttons, long or short, then calls AppHost.settle before the
	 * caller reads the screen.
	 */
	static void tap(int id, boolean longPress) {
		View button = AppHost.page(R.id.numtags).findViewById(id);
		if (longPress)
			button.performLongClick();
		else
			button.performClick();
		AppHost.settle();
	}

	/** Job 13: back and forward walk the persons shown; a long-press lists them to pick from. */
	@Test
	public void backForwardAndListWalkThePersonsShown() throws Exception {
		File db = AppHost.makeDatabase("Two.gedstar", "src/test/resources/TwoMarriages.sql");
		AppHost.startOn(db, 3);
		// Parent, first choice, then the first person offered from the third event row's
		// long-press: going by the asserts, the walk is William, John Henry Smith, Mary Brown.
		tap(R.id.parent_btn, false);
		PersonTabTest.pick(0);
		ListView events = (ListView) AppHost.page(R.id.numtags).findViewById(android.R.id.list);
		PersonTabTest.row(events, 2).performLongClick();
		PersonTabTest.pick(0);
		assertTrue(PersonTabTest.shown().startsWith("[Brown, Mary"));

		tap(R.id.btn_back, false);
		assertTrue(PersonTabTest.shown().startsWith("[Smith, John Henry"));
		tap(R.id.btn_back, false);
		assertTrue(PersonTabTest.shown().startsWith("[Smith, William"));
		assertFalse(AppHost.page(R.id.numtags).findViewById(R.id.btn_back).isEnabled());
		tap(R.id.btn_fwd, false);
		assertTrue(PersonTabTest.shown().startsWith("[Smith, John Henry"));

		// The list offers the two persons other than the current John Henry, Mary before William;
		// picking Mary makes her current, so back lands on John Henry.
		tap(R.id.btn_back, true);
		assertEquals("[+Brown, Mary [2] (1882-1960), +Smith, William [3] (1906-1980)]",
				PersonTabTest.pick(0).toString());
		assertTrue(PersonTabTest.shown().startsWith("[Brown, Mary"));
		tap(R.id.btn_back, false);
		assertTrue(PersonTabTest.shown().startsWith("[Smith, John Henry"));
	}

	/** The walk: a new person drops the forward part, a revisit moves to the end, a full stack
	 *  drops the oldest; the pick list runs newest first; the preferences keep it all. */
	@Test
	public void historyStackRules() {
		ViewHistory hist = new ViewHistory(null, 3);
		assertNull(hist.getHistory(false, 0));
		// Adding 2 twice leaves one entry; from 1, 2, 3 three goBack calls give 2, 1, then 0 for
		// nothing older, with 1 still current, so goForward gives 2.
		hist.addId(1, null);
		hist.addId(2, null);
		hist.addId(2, null);
		hist.addId(3, null);
		assertEquals(2, hist.goBack());
		assertEquals(1, hist.goBack());
		assertEquals(0, hist.goBack());
		assertEquals(2, hist.goForward());
		// A new id drops the forward part: 1, 2, 4.
		hist.addId(4, null);
		assertFalse(hist.isFwdEnabled());
		assertArrayEquals(new int[] { 2, 1 }, hist.getBackList());
		// Re-adding 1 moves it to the end (2, 4, 1); then 5 on a full stack drops 2 (4, 1, 5).
		hist.addId(1, null);
		assertArrayEquals(new int[] { 4, 2 }, hist.getBackList());
		hist.addId(5, null);
		assertArrayEquals(new int[] { 1, 4 }, hist.getBackList());
		assertArrayEquals(new int[] { 1, 4 }, hist.getHistory(true, 5));

		hist.goBack();
		Context ctx = RuntimeEnvironment.getApplication();
		hist.saveInPrefs(ctx);
		ViewHistory kept = new ViewHistory(null, 3);
		kept.getFromPrefs(ctx);
		assertEquals(5, kept.goForward());
		assertEquals(1, kept.goBack());
		assertEquals(4, kept.goBack());
		ViewHistory smaller = new ViewHistory(null, 2);
		smaller.getFromPrefs(ctx);
		assertNull(smaller.getBackList());              // 4, the oldest, is dropped; 1 stays current
		assertEquals(5, smaller.goForward());
	}
}
