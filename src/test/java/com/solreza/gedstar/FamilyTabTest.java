/*
 * Checks the family tab on a database built from the two-marriages script. It covers what the tab
 * shows and how its spouse, marriage, switch, child and parent buttons move between families and
 * persons. It also checks how a family with no known partner is listed. Each check reads the tab's
 * texts through shown(), which settles pending work first and then adds every child row's texts.
 */
package com.solreza.gedstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FamilyTabTest {

	@Rule
	public final TestRule mHost = AppHost.rule();

	static View page() {
		return AppHost.page(R.id.spouse_btn);
	}

	/** The family tab's texts, the children as the list shows them when scrolled through. */
	static List<String> shown() {
		// Settling first lets queued UI work finish, so the texts reflect the last click.
		AppHost.settle();
		List<String> texts = AppHost.texts(page());
		ListView list = (ListView) page().findViewById(android.R.id.list);
		// getCount covers every child, and getView with no view to reuse builds each row fresh, so
		// rows scrolled off screen are read too.
		for (int i = 0; i < list.getCount(); i++)
			texts.addAll(AppHost.texts(list.getAdapter().getView(i, null, list)));
		return texts;
	}

	/**
	 * Job 10: spouse, both persons' dates, marriage, children; the Spouses button picks the other
	 * family, the marriage button opens it, switch goes to the spouse and back, a child opens.
	 */
	@Test
	public void familyTabShowsAndSwitchesFamilies() throws Exception {
		File db = AppHost.makeDatabase("Two.gedstar", "src/test/resources/TwoMarriages.sql");
		// Person 6 is Robert Smith, as the marriage screen later shows him with ID 6. Tab 1 is the
		// tab holding spouse_btn.
		AppHost.startOn(db, 6);
		AppHost.tapTab(1);

		List<String> texts = shown();
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Robert (Dr.)", "25 Dec 1935",
				"12 Mar 2015", "Taylor, Clara", "1 Jan 1938", "4 Jun 1960", "Zachary Smith")));

		page().findViewById(R.id.spouse_btn).performClick();
		// The picker lists both wives with their birth years. Choosing the second moves the tab to
		// the family with Helen White.
		assertEquals("[Clara Taylor  b. 1938, Helen White  b. 1945]", PersonTabTest.pick(1).toString());
		texts = shown();
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("White, Helen", "9 May 1970", "Zoe Smith")));

		page().findViewById(R.id.marriage_btn).performClick();
		Activity marriage = AppHost.follow();
		assertTrue(ShowEventTest.shown(marriage).containsAll(Arrays.asList("Smith, Robert (Dr.) [6]",
				"White, Helen [10]", "9 May 1970")));
		AppHost.back();

		page().findViewById(R.id.btn_switch).performClick();
		texts = shown();
		// After a switch, the first text is the surname of the person the tab is about, here
		// Helen's.
		assertEquals(texts.toString(), "White", texts.get(0));
		assertTrue(texts.toString(), texts.contains("Smith, Robert (Dr.)"));
		page().findViewById(R.id.btn_switch).performClick();
		texts = shown();
		assertEquals(texts.toString(), "Smith", texts.get(0));
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("White, Helen", "9 May 1970")));

		ListView children = (ListView) page().findViewById(android.R.id.list);
		children.performItemClick(PersonTabTest.row(children, 0), 0, 0);
		assertTrue(shown().toString(), shown().containsAll(Arrays.asList("Zoe", "Mar 1972")));
		page().findViewById(R.id.parent_btn).performClick();
		// From child Zoe, the parents' button lists Robert and Helen as one family. After the
		// pick, the tab's first text is White.
		assertEquals("[+Robert Smith  b. 1935, Helen White  b. 1945]", PersonTabTest.pick(1).toString());
		assertEquals("White", shown().get(0));
	}

	/** A family whose other partner is unknown is listed as "Unknown" and can be picked too. */
	@Test
	public void familyWithUnknownPartnerCanBePicked() throws Exception {
		File db = AppHost.makeDatabase("Two.gedstar", "src/test/resources/TwoMarriages.sql",
				"src/test/resources/UnknownFather.sql");
		AppHost.startOn(db, 10);
		AppHost.tapTab(1);

		page().findViewById(R.id.spouse_btn).performClick();
		// With the unknown-father script added, Helen (ID 10) has a second family with no partner,
		// listed as Unknown.
		assertEquals("[+Robert Smith  b. 1935, Unknown]", PersonTabTest.pick(1).toString());
		List<String> texts = shown();
		assertTrue(texts.toString(), texts.contains("Ivy White"));
		assertTrue(texts.toString(), !texts.contains("Smith, Robert (Dr.)"));
		// With no partner to switch to, the switch button is disabled.
		assertTrue(!page().findViewById(R.id.btn_switch).isEnabled());
	}
}
