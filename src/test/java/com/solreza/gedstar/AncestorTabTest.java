/*
 * Robolectric tests of the ancestor tree tab. Each test starts the app on person 8 of a database
 * built from the sample plus the TwoMarriages script and opens tab 2. It then reads the tree's
 * boxes back as text through shown and checks their contents and placement, what a tap does, and
 * the larger tree on an extra large screen.
 */
package com.solreza.gedstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AncestorTabTest {

	@Rule
	public final TestRule mHost = AppHost.rule();

	@Before
	public void setUp() throws Exception {
		File db = AppHost.makeDatabase("Two.gedstar", "src/test/resources/TwoMarriages.sql");
		AppHost.startOn(db, 8);
		AppHost.tapTab(2);
	}

	/** Each box as "name | life span", an empty box as "-", "&gt;" marking the arrow. */
	static List<String> shown(List<View> boxes) {
		List<String> out = new ArrayList<String>();
		for (View box : boxes) {
			BoxViewTag tag = (BoxViewTag) box.getTag();
			out.add(!box.isEnabled() ? "-" : tag.mNameView.getText() + " | " + tag.mSpanView.getText()
					+ (tag.mTreeArrow.getVisibility() == View.VISIBLE ? " >" : ""));
		}
		return out;
	}

	/** Job 11: three generations in their boxes and places; a tap on a box shows that person. */
	@Test
	public void ancestorTreeShowsParentsAndGrandparents() {
		List<View> boxes = AppHost.boxes(AppHost.page(R.id.container));
		// The maternal grandparents are empty boxes; only William carries the arrow, and his
		// parents do appear once the tree is re-rooted below.
		assertEquals("[Zachary Smith | 1962 -  ID: 8, Robert Smith | 1935 - 2015  ID: 6, "
				+ "Clara Taylor | 1938 -  ID: 7, William Smith | 1906 - 1980  ID: 3 >, "
				+ "Elizabeth Jones | 1910 - 1990  ID: 5, -, -]", shown(boxes).toString());
		// top to bottom 3 1 4 0 5 2 6; each generation one step to the right
		int[] order = { 3, 1, 4, 0, 5, 2, 6 };
		for (int i = 1; i < order.length; i++)
			assertTrue(boxes.get(order[i - 1]).getTop() < boxes.get(order[i]).getTop());
		assertTrue(boxes.get(0).getLeft() < boxes.get(1).getLeft());
		assertEquals(boxes.get(1).getLeft(), boxes.get(2).getLeft());
		assertTrue(boxes.get(2).getLeft() < boxes.get(3).getLeft());

		// Tapping the father re-roots the tree on him: William and Elizabeth move to boxes 1 and
		// 2, and William's parents fill boxes 3 and 4.
		boxes.get(1).performClick();
		AppHost.frames(100);
		assertEquals("[Robert Smith | 1935 - 2015  ID: 6, William Smith | 1906 - 1980  ID: 3, "
				+ "Elizabeth Jones | 1910 - 1990  ID: 5, John Henry Smith | 1880 - 1950  ID: 1, "
				+ "Mary Brown | 1882 - 1960  ID: 2, -, -]",
				shown(AppHost.boxes(AppHost.page(R.id.container))).toString());
		// The person tab now shows the person picked by the tap.
		AppHost.tapTab(0);
		assertTrue(PersonTabTest.shown().startsWith("[Smith, Robert"));
	}

	/** An extra large screen shows a fourth generation in 15 boxes. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void extraLargeScreenShowsFourGenerations() {
		List<String> boxes = shown(AppHost.boxes(AppHost.page(R.id.container)));
		// Four generations make 1 + 2 + 4 + 8 = 15 boxes; William at 3 has his parents at 2*3+1 =
		// 7 and 8.
		assertEquals(15, boxes.size());
		assertEquals("John Henry Smith | 1880 - 1950  ID: 1", boxes.get(7));
		assertEquals("Mary Brown | 1882 - 1960  ID: 2", boxes.get(8));
		assertEquals("William Smith | 1906 - 1980  ID: 3", boxes.get(3));
	}
}
