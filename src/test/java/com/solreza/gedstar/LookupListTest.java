package com.solreza.gedstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LookupListTest {

	@Rule
	public final TestRule mHost = AppHost.rule();

	private Activity mLookup;

	@Before
	public void setUp() {
		// The sort button shows only with ShowSortOption on.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("ShowSortOption", true).commit();
		Activity main = AppHost.startOnSample();
		main.findViewById(R.id.lookup).performClick();
		mLookup = AppHost.follow();
	}

	ListView list() {
		return (ListView) mLookup.findViewById(android.R.id.list);
	}

	/** The names listed, as the rows show them. */
	List<String> names() {
		List<String> out = new ArrayList<String>();
		// Each row is built from the adapter, so rows off the screen count too.
		for (int i = 0; i < list().getCount(); i++)
			out.add(AppHost.texts(list().getAdapter().getView(i, null, list())).get(0));
		return out;
	}

	/** Types a search and waits until the list has run it (the filter runs on its own thread). */
	List<String> type(String text) throws InterruptedException {
		// The filter puts a new cursor in the adapter. The loop waits for it at most 200 × 10 ms,
		// about 2 s, then reads the names anyway.
		Cursor before = ((CursorAdapter) list().getAdapter()).getCursor();
		((EditText) mLookup.findViewById(R.id.lookup)).setText(text);
		for (int i = 0; i < 200 && ((CursorAdapter) list().getAdapter()).getCursor() == before; i++) {
			Thread.sleep(10);
			AppHost.settle();
		}
		return names();
	}

	/**
	 * Job 15: all names, a surname prefix, surname and given prefixes, digits for an ID; the sort
	 * dialog orders by ID; picking a row shows that person.
	 */
	@Test
	public void lookupFindsNamesSortsAndReturnsThePerson() throws Exception {
		// All seven persons of the sample.
		assertEquals(7, names().size());
		assertEquals("+Brown, Mary (1882-1960)", names().get(0));
		assertEquals(5, type("Smi").size());
		assertEquals("[+Smith, William (1906-1980)]", type("Smith, Wi").toString());
		// Digits search by ID.
		assertEquals("[+Jones, Elizabeth (1910-1990)]", type("5").toString());

		// The entry is emptied so sorting works on the full list.
		type("");
		mLookup.findViewById(R.id.sort).performClick();
		AppHost.settle();
		AlertDialog dlg = (AlertDialog) AppHost.shownDialog();
		((RadioButton) dlg.findViewById(R.id.sort_by_id)).setChecked(true);
		Cursor before = ((CursorAdapter) list().getAdapter()).getCursor();
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Sorting also puts in a new cursor, so it gets the same wait.
		for (int i = 0; i < 200 && ((CursorAdapter) list().getAdapter()).getCursor() == before; i++) {
			Thread.sleep(10);
			AppHost.settle();
		}
		assertEquals("[+Smith, John Henry (1880-1950), +Brown, Mary (1882-1960), +Smith, Mary (1882-1960)]",
				names().subList(0, 3).toString());

		type("Jones");
		list().performItemClick(PersonTabTest.row(list(), 0), 0, 0);
		AppHost.back();
		assertTrue(PersonTabTest.shown().startsWith("[Jones, Elizabeth"));
	}

	/** The search built from the entry: trimmed, any case, given names after a comma, each word
	 *  a prefix that must match, digits for the person's id. */
	@Test
	public void searchEntryRules() throws Exception {
		// Spaces at the ends and around the comma are dropped, and case is ignored.
		assertEquals("[+Smith, John Henry (1880-1950)]", type("  smith ,  jo  ").toString());
		assertEquals("[+Brown, Mary (1882-1960), +Smith, Mary (1882-1960)]", type(", Mary").toString());
		assertEquals("[+Smith, Mary (1882-1960)]", type("Smith, Mary").toString());
		// Given names match in any order.
		assertEquals("[+Smith, John Henry (1880-1950)]", type("Smith, Henry John").toString());
		// Without a comma both words are surname prefixes, and no surname matches both.
		assertEquals(0, type("Jones Smith").size());
		assertEquals(5, type("Smith,").size());
		assertEquals(7, type("").size());                // as Clear empties the entry
		assertEquals("[+Brown, Mary (1882-1960), +Smith, Mary (1882-1960)]", type("2").toString());
		// Only a comma and spaces count as an empty search.
		assertEquals(7, type(" , ").size());
	}
}
