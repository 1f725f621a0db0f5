/*
 * Tests the drawer's item lists on a database built from the items script. It covers rows per
 * type, the text filter, the clear button, the sort dialog and its saved choice, and, on an xlarge
 * landscape screen, details shown in the same activity. Each test starts from the main screen in
 * setUp and opens a list by its drawer row. Rows are read as the texts of the visible children,
 * joined with " | ".
 */
package com.solreza.gedstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Job 17: the drawer's photo, source, repository and task lists (ItemList). */
@RunWith(RobolectricTestRunner.class)
public class ItemListTest {

	@Rule
	public final TestRule mHost = AppHost.rule();

	// drawer rows: photos, sources, repositories, tasks
	static final int PHOTOS = 5, SOURCES = 6, REPOS = 7, TASKS = 8;

	Activity mMain;

	@Before
	public void setUp() throws Exception {
		// startOn is given no person ID, since the lists do not depend on which person is shown.
		mMain = AppHost.startOn(AppHost.makeDatabase("Items.gedstar", "src/test/resources/items.sql"));
	}

	private Activity openList(int drawerRow) {
		// tap returns the activity the click opens, here the list.
		return AppHost.tap((ListView) mMain.findViewById(R.id.nav_drawer_list), drawerRow);
	}

	private static ListView list(Activity act) {
		return (ListView) act.findViewById(android.R.id.list);
	}

	/** The texts of each row shown. */
	private static List<String> rows(Activity act) {
		List<String> out = new ArrayList<String>();
		ListView list = list(act);
		// Only the children laid out are read, not every adapter item. The expected rows show that
		// the test lists fit on screen.
		for (int i = 0; i < list.getChildCount(); i++)
			out.add(String.join(" | ", AppHost.texts(list.getChildAt(i))));
		return out;
	}

	private static void type(Activity act, String text) {
		((EditText) act.findViewById(R.id.lookup)).setText(text);
		AppHost.settle();
	}

	/** The drawer's sources item lists names and IDs, the filter narrows, clear restores, a row opens. */
	@Test
	public void sourcesListFiltersAndOpensTheSource() {
		Activity act = openList(SOURCES);
		assertEquals(ItemList.class, act.getClass());
		assertEquals("[Abstract of Title | S3, Census 1910 | S2:7, Springfield Birth Register | S1]",
				rows(act).toString());

		// The filter ignores case: "cens" keeps only Census 1910.
		type(act, "cens");
		assertEquals("[Census 1910 | S2:7]", rows(act).toString());
		act.findViewById(R.id.clear).performClick();
		AppHost.settle();
		// Clearing the filter brings back all three sources.
		assertEquals(3, list(act).getChildCount());

		Activity src = AppHost.tap(list(act), 2);
		assertEquals(ShowSource.class, src.getClass());
		assertTrue(AppHost.texts(src.findViewById(android.R.id.content)).contains("Springfield Birth Register"));
	}

	/** Photos show thumbnails and no ID, tasks their subject, and ShowRefs off hides the IDs. */
	@Test
	public void rowsFollowTheirTypeAndShowRefs() {
		Activity act = openList(PHOTOS);
		// Photo rows carry no ID after their title.
		assertEquals("[Courthouse, John Henry Smith, Register page, Wedding day]", rows(act).toString());
		for (int i = 0; i < 4; i++)
			assertNotNull(((ImageView) list(act).getChildAt(i).findViewById(R.id.thumb)).getDrawable());
		assertEquals(ShowPhoto.class, AppHost.tap(list(act), 3).getClass());
		AppHost.back();
		// Two backs close the photo and then the list, returning to the main screen.
		AppHost.back();

		act = openList(TASKS);
		// subject: the source, the event's tag, the person
		assertEquals("[Abstract copy | Abstract of Title, Census entry of William | Marriage, "
				+ "Death certificate of John Henry Smith | Smith, John Henry]", rows(act).toString());
		assertEquals(ShowTask.class, AppHost.tap(list(act), 0).getClass());
		AppHost.back();
		AppHost.back();

		act = openList(REPOS);
		assertEquals("[Peoria Public Library | R5, Sangamon County Clerk | R1]", rows(act).toString());
		assertEquals(ShowRepository.class, AppHost.tap(list(act), 1).getClass());
		AppHost.back();
		AppHost.back();

		// With ShowRefs off, the ID is dropped from each source row.
		PreferenceManager.getDefaultSharedPreferences(mMain).edit().putBoolean("ShowRefs", false).commit();
		act = openList(SOURCES);
		assertEquals("[Abstract of Title, Census 1910, Springfield Birth Register]", rows(act).toString());
	}

	/** A task with nothing attached shows no subject, also in a row that showed another task's. */
	@Test
	public void taskWithoutSubjectShowsNoneInAReusedRow() {
		// Inserts task 4 with empty texts and zero numbers, so nothing is attached to it.
		AppHost.write("Items.gedstar", "INSERT INTO tblTask VALUES (4, 'Unfiled note', '', '', '', '', '', '', '', "
				+ "'', '', '', '', '', 0, 0, 0, 0, '', '')");
		ListView list = list(openList(TASKS));
		// Row 3 is bound into the view of row 0, which showed a subject. The assertion proves the
		// binding clears that subject.
		View reused = list.getAdapter().getView(3, list.getChildAt(0), list);
		assertEquals("[Unfiled note]", AppHost.texts(reused).toString());
	}

	/** With ShowSortOption on, sources sort by ID or name; the choice holds for the filter and next time. */
	@Test
	public void sortDialogOrdersByIdOrName() {
		Activity act = openList(SOURCES);
		// The sort button stays hidden until ShowSortOption is set.
		assertEquals(View.GONE, act.findViewById(R.id.sort).getVisibility());
		AppHost.back();

		PreferenceManager.getDefaultSharedPreferences(mMain).edit().putBoolean("ShowSortOption", true).commit();
		act = openList(SOURCES);
		sortBy(act, R.id.sort_by_id);
		assertEquals("[Springfield Birth Register | S1, Abstract of Title | S3, Census 1910 | S2:7]",
				rows(act).toString());
		// "i" drops only Census 1910, the one title without an i. This shows the filter matches
		// anywhere in the title and keeps the ID order.
		type(act, "i");
		assertEquals("[Springfield Birth Register | S1, Abstract of Title | S3]", rows(act).toString());
		AppHost.back();

		// Reopening keeps ID order, so the sort choice is saved across openings.
		act = openList(SOURCES);
		assertEquals("Springfield Birth Register | S1", rows(act).get(0));
		sortBy(act, R.id.sort_by_name);
		assertEquals("Abstract of Title | S3", rows(act).get(0));
	}

	private static void sortBy(Activity act, int button) {
		act.findViewById(R.id.sort).performClick();
		// The sort dialog is found as the one holding the sort_by_id button.
		AlertDialog dlg = (AlertDialog) AppHost.dialogWith(R.id.sort_by_id);
		((RadioButton) dlg.findViewById(button)).setChecked(true);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
	}

	/** On an xlarge landscape screen a row opens beside the list, the photo pager on the filtered rows. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void dualPaneShowsTheRowInTheDetailsPane() {
		Activity act = openList(PHOTOS);
		// "o" leaves Courthouse and John Henry Smith, the two photo titles with an o.
		type(act, "o");
		// In dual pane the tap opens nothing new, and the same activity is returned.
		assertSame(act, AppHost.tap(list(act), 1));
		ViewPager pager = (ViewPager) act.findViewById(R.id.details).findViewById(R.id.pager);
		// The pager holds only the two filtered photos and opens at the tapped one, index 1,
		// labelled 2 of 2.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertTrue(AppHost.texts(pager).contains("2 of 2"));
		AppHost.back();

		act = openList(TASKS);
		assertSame(act, AppHost.tap(list(act), 2));
		List<String> details = AppHost.texts(act.findViewById(R.id.details));
		assertTrue(details.toString(), details.contains("Death certificate of John Henry Smith"));
	}
}
