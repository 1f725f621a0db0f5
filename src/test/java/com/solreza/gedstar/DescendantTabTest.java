/*
 * Robolectric test of the descendant tab on a two-marriage tree. It opens the database at person
 * 1, moves to tab 3, and reads the boxes in the scroller as text through AncestorTabTest.shown.
 * The checks cover the order and placement of the boxes, then tap a child's box and check the tree
 * redrawn from that child.
 */
package com.solreza.gedstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DescendantTabTest {

	@Rule
	public final TestRule mHost = AppHost.rule();

	/**
	 * Job 12: the person, spouses and two generations below, indented by generation, an arrow where
	 * there are more; a tap on a box shows that person.
	 */
	@Test
	public void descendantTreeShowsChildrenAndGrandchildren() throws Exception {
		File db = AppHost.makeDatabase("Two.gedstar", "src/test/resources/TwoMarriages.sql");
		AppHost.startOn(db, 1);
		AppHost.tapTab(3);

		List<View> boxes = AppHost.boxes(AppHost.page(R.id.scroller));
		assertEquals("[John Henry Smith | 1880 - 1950  ID: 1, Mary Brown | 1882 - 1960  ID: 2, "
				+ "William Smith | 1906 - 1980  ID: 3, Elizabeth Jones | 1910 - 1990  ID: 5, "
				+ "Robert Smith | 1935 - 2015  ID: 6 >, Anne Smith | 1909 - 1995  ID: 4]",
				AncestorTabTest.shown(boxes).toString());
		// Boxes 0 to 4 each sit strictly right of and below the one before, one step of indent per
		// box.
		for (int i = 1; i < 5; i++) {
			assertTrue(boxes.get(i - 1).getLeft() < boxes.get(i).getLeft());
			assertTrue(boxes.get(i - 1).getTop() < boxes.get(i).getTop());
		}
		// Anne, box 5, lines up with William, box 2, as a second child at the same level.
		assertEquals(boxes.get(2).getLeft(), boxes.get(5).getLeft());

		// After the tap William is the root. Robert's arrow is gone, because his children now fall
		// within the two generations shown.
		boxes.get(2).performClick();
		AppHost.frames(100);
		assertEquals("[William Smith | 1906 - 1980  ID: 3, Elizabeth Jones | 1910 - 1990  ID: 5, "
				+ "Robert Smith | 1935 - 2015  ID: 6, Clara Taylor | 1938 -  ID: 7, "
				+ "Zachary Smith | 1962 -  ID: 8, Helen White | 1945 -  ID: 10, Zoe Smith | 1972 -  ID: 9]",
				AncestorTabTest.shown(AppHost.boxes(AppHost.page(R.id.scroller))).toString());
	}
}
