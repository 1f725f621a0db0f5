package com.solreza.gedstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	@Rule
	public final TestRule mHost = AppHost.rule();

	private File mDb;

	@Before
	public void setUp() throws Exception {
		mDb = AppHost.makeDatabase("Other.gedstar", GedStarTest.OTHER_TREE);
	}

	/**
	 * Job 20: favorites are added, listed, opened and removed; a row's check box makes a launcher
	 * shortcut that opens its person, and unchecking it takes the shortcut away.
	 */
	@Test
	public void favoritesOpenTheirPersonAndMakeShortcuts() {
		Activity main = AppHost.startOn(mDb, 3);
		AppHost.tapDrawer(main, GedStar.NAV_FAVORITES);
		assertEquals(main.getString(R.string.fav_empty), ShadowToast.getTextOfLatestToast());
		AppHost.back();
		// Each add starts its own run, so main is started again afterwards.
		add(3, 2);

		main = AppHost.startOn(mDb, 1);
		AppHost.tapDrawer(main, GedStar.NAV_FAVORITES);
		ListView list = (ListView) AppHost.follow().findViewById(android.R.id.list);
		// Listed by name, not in the order added: person 3 was added before person 2.
		assertEquals(Arrays.asList("Brown, Mary (1882-1960)", "Smith, William (1906-1980)"), AppHost.texts(list));
		// The box on row 1, William, makes the one shortcut.
		box(list, 1).performClick();
		AppHost.settle();
		List<ShortcutInfo> shortcuts = shortcuts();
		assertEquals(1, shortcuts.size());
		// Opening a row goes back to the main screen on that person.
		list.performItemClick(list.getChildAt(0), 0, 0);
		main = AppHost.back();
		assertTrue(AppHost.page(main).toString(), AppHost.page(main).contains("Mary"));

		// The shortcut opens William, not Mary, who was shown last.
		Activity launched = AppHost.start(new Intent(shortcuts.get(0).getIntent()));
		assertTrue(AppHost.page(launched).toString(), AppHost.page(launched).contains("William"));
		main = AppHost.back();

		AppHost.tapDrawer(main, GedStar.NAV_FAVORITES);
		list = (ListView) AppHost.follow().findViewById(android.R.id.list);
		box(list, 1).performClick();
		AppHost.settle();
		assertEquals(0, shortcuts().size());
		// The first context-menu item on the first row takes Mary off the list.
		AppHost.contextMenu(list, 0, 0);
		assertEquals(Arrays.asList("Smith, William (1906-1980)"), AppHost.texts(list));
	}

	/** A fifth shortcut is refused with the code's message and its box stays unchecked. */
	@Test
	public void atMostFourShortcuts() {
		add(1, 2, 3, 4, 5);
		Activity main = AppHost.startOn(mDb, 1);
		AppHost.tapDrawer(main, GedStar.NAV_FAVORITES);
		Activity favorites = AppHost.follow();
		ListView list = (ListView) favorites.findViewById(android.R.id.list);
		// Five boxes are checked in turn; the fifth would be over the limit of four.
		for (int i = 0; i < 5; i++) {
			box(list, i).performClick();
			AppHost.settle();
		}
		assertEquals(4, shortcuts().size());
		assertFalse(box(list, 4).isChecked());
		assertNotNull(AppHost.dialogWith(favorites.getString(R.string.shortcut_limit)));
	}

	/** After the database is converted again, renamed favorites are updated and missing ones dropped. */
	@Test
	public void reconvertedDatabaseUpdatesAndDropsFavorites() throws Exception {
		add(3, 5, 6);
		// Building the same file again with the extra script changes the tree under the three
		// saved favorites.
		AppHost.makeDatabase("Other.gedstar", GedStarTest.OTHER_TREE, "src/test/resources/other_tree_reconverted.sql");
		Activity main = AppHost.startOn(mDb, 1);
		assertEquals(main.getString(R.string.fav_updated, 2, 1), ShadowToast.getTextOfLatestToast());

		AppHost.tapDrawer(main, GedStar.NAV_FAVORITES);
		ListView list = (ListView) AppHost.follow().findViewById(android.R.id.list);
		// Two of the three remain, under their new names.
		assertEquals(Arrays.asList("Jones, Elisabeth (1910-1990)", "Smith, Wilhelm (1906-1980)"), AppHost.texts(list));
	}

	/** Jobs 20 and 15 on a database whose file went away: favorites and the lookup open with no list, and no crash. */
	@Test
	public void favoritesAndLookupOfADatabaseThatNoLongerOpens() {
		add(3);
		Activity main = AppHost.startOn(mDb, 1);
		// The file goes away while the run still has it as its database.
		assertTrue(mDb.delete());
		AppHost.tapDrawer(main, GedStar.NAV_FAVORITES);
		assertNull(AppHost.follow().findViewById(android.R.id.list));
		AppHost.back();

		main.findViewById(R.id.lookup).performClick();
		assertNull(AppHost.follow().findViewById(android.R.id.list));
	}

	/** Adds each person as a favorite from the drawer, in a run of the app of its own. */
	private void add(int... ids) {
		for (int id : ids) {
			// The drawer's add item acts on the person shown, so each ID gets a start of its own.
			AppHost.tapDrawer(AppHost.startOn(mDb, id), GedStar.NAV_ADDFAV);
			AppHost.back();
		}
	}

	private static CheckBox box(ListView list, int row) {
		return (CheckBox) list.getChildAt(row).findViewById(R.id.shortcut);
	}

	private static List<ShortcutInfo> shortcuts() {
		return RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getDynamicShortcuts();
	}
}
