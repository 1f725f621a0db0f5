package com.solreza.gedstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Job 5: each check box of the settings screen, seen on the screens that read it after Back. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Rule
	public final TestRule mHost = AppHost.rule();

	private Activity mMain;

	@Before
	public void setUp() throws Exception {
		File db = AppHost.makeDatabase("Other.gedstar", GedStarTest.OTHER_TREE);
		mMain = AppHost.startOn(db, 1);
	}

	/** IDs, reference IDs and excluded items, on the person tab and the family tab shown next. */
	@Test
	public void idAndExcludedSettingsShowOnTheTabsAfterBack() {
		assertTrue(AppHost.page(mMain).contains("1880 - 1950  ID: 1"));
		change(GedStar.PREF_SHOWIDS, GedStar.PREF_SHOWREFNIDS);
		assertTrue(AppHost.page(mMain).contains("1880 - 1950  Refn: JHS-1880"));

		showTab("Family");
		String page = AppHost.page(mMain).toString();
		assertTrue(page, page.contains("Johann, ") && page.contains("Children:"));
		assertFalse(page, page.contains("ID:"));

		showTab("Person");
		assertEquals("1950 (70); Died at home. Cause of death not confirmed.", eventRows().get(3));
		change(GedStar.PREF_SHOWEXCLUDED);
		assertEquals("1950 (70); Died at home. ", eventRows().get(3));

		// each excluded section goes on its own, also one over two lines; the text between stays
		change(GedStar.PREF_SHOWEXCLUDED);
		AppHost.write("Other.gedstar", "UPDATE tblEvt SET strMemo = ? WHERE _id = 9",
				"Died at home. {Cause of death\nnot confirmed.} Buried at Oak Hill{, plot 4}, Springfield.");
		change(GedStar.PREF_SHOWEXCLUDED);
		assertEquals("1950 (70); Died at home. Buried at Oak Hill, Springfield.", eventRows().get(3));
	}

	/** Ages and long dates, which are built into a person's events when first read. */
	@Test
	@Config(qualifiers = "land")
	public void ageAndLongDateSettingsRebuildTheEventsAfterBack() {
		assertEquals("14 Feb 1905 (24); Mary Brown; ", eventRows().get(2));

		change(GedStar.PREF_SHOW_AGE, GedStar.PREF_SHOW_LONGDATE);
		assertEquals("1905; Mary Brown; ", eventRows().get(2));
	}

	/** Reference numbers in the lists and the sort option of the lists and the lookup. */
	@Test
	public void listSettingsShowInTheSourcesListAndTheLookup() {
		AppHost.tapDrawer(mMain, GedStar.NAV_SOURCES);
		Activity list = AppHost.follow();
		assertTrue(AppHost.texts(list.findViewById(android.R.id.list)).contains("S1"));
		assertEquals(View.GONE, list.findViewById(R.id.sort).getVisibility());
		AppHost.back();

		change(GedStar.PREF_SHOWREFS, GedStar.PREF_SORT_OPTION);
		AppHost.tapDrawer(mMain, GedStar.NAV_SOURCES);
		list = AppHost.follow();
		assertFalse(AppHost.texts(list.findViewById(android.R.id.list)).contains("S1"));
		assertEquals(View.VISIBLE, list.findViewById(R.id.sort).getVisibility());
		AppHost.back();

		shadowOf(mMain).clickMenuItem(R.id.lookup);
		Activity lookup = AppHost.follow();
		assertEquals(LookupList.class, lookup.getClass());
		assertEquals(View.VISIBLE, lookup.findViewById(R.id.sort).getVisibility());
	}

	/** Opens the settings from the drawer, taps the given check boxes, and goes back. */
	private void change(String... keys) {
		AppHost.tapDrawer(mMain, GedStar.NAV_SETTINGS);
		AppHost.follow();
		for (String key : keys)
			AppHost.tapSetting(key);
		mMain = AppHost.back();
	}

	/** Taps the tab with the given title and lets the pager scroll to it. */
	private void showTab(String title) {
		ViewGroup strip = (ViewGroup) ((ViewGroup) mMain.findViewById(R.id.sliding_tabs)).getChildAt(0);
		for (int i = 0; i < strip.getChildCount(); i++)
			if (AppHost.texts(strip.getChildAt(i)).contains(title))
				strip.getChildAt(i).performClick();
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			mMain.findViewById(R.id.content).computeScroll();
		}
		AppHost.settle();
	}

	/** The texts of the person tab's event rows, as its list's adapter makes them. */
	private List<String> eventRows() {
		ListView list = (ListView) mMain.findViewById(R.id.content).findViewById(android.R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			rows.add(AppHost.texts(list.getAdapter().getView(i, null, list)).get(1));
		return rows;
	}
}
