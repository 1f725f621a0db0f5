/*
 * Tests the Go to ID dialog on the sample database, opened from drawer row 1. It covers lookup by
 * person ID, an unknown ID, and, with ShowRefnIds set, lookup by reference number. goTo fills one
 * field and presses OK, then returns the dialog so its fields can be checked.
 */
package com.solreza.gedstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GotoIdTest {

	@Rule
	public final TestRule mHost = AppHost.rule();

	/** Opens "Go to ID" from the drawer, types into a field and presses OK. */
	static AlertDialog goTo(Activity main, int field, String text) {
		((ListView) main.findViewById(R.id.nav_drawer_list)).performItemClick(null, 1, 0);
		AppHost.settle();
		AlertDialog dlg = (AlertDialog) AppHost.shownDialog();
		((EditText) dlg.findViewById(field)).setText(text);
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		return dlg;
	}

	/**
	 * Job 14: an ID shows that person, an unknown ID shows "no person" and changes nothing, and
	 * with ShowRefnIds on a reference number is found.
	 */
	@Test
	public void goToIdFindsByIdAndByReference() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("ShowRefnIds", true).commit();
		Activity main = AppHost.startOnSample();

		AlertDialog dlg = goTo(main, R.id.id_prompt_data, "3");
		// With ShowRefnIds on, the reference field is shown and the dataset field is hidden.
		assertEquals(View.VISIBLE, dlg.findViewById(R.id.refn_prompt_data).getVisibility());
		assertEquals(View.GONE, dlg.findViewById(R.id.dataset_prompt_data).getVisibility());
		assertTrue(PersonTabTest.shown().startsWith("[Smith, William, M, 1906 - 1980  ID: 3"));

		goTo(main, R.id.id_prompt_data, "99");
		assertEquals(main.getString(R.string.noperson), ShadowToast.getTextOfLatestToast());
		assertTrue(PersonTabTest.shown().startsWith("[Smith, William"));
		// One step back reaches John Henry, the start person, so the failed lookup of 99 left no
		// history entry.
		ViewHistoryTest.tap(R.id.btn_back, false);
		assertTrue(PersonTabTest.shown().startsWith("[Smith, John Henry"));

		goTo(main, R.id.id_prompt_data, "3");
		// Only the reference field is filled, and JHS-1880 finds person 1.
		goTo(main, R.id.refn_prompt_data, "JHS-1880");
		assertTrue(PersonTabTest.shown().startsWith("[Smith, John Henry, M, 1880 - 1950  ID: 1  Refn: JHS-1880"));
	}
}
