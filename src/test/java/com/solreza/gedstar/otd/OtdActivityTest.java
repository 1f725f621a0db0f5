/*
 * Opens the app from the launcher with one sample database, picks that database, and follows the
 * navigation drawer's On This Day entry to OtdActivity, checking its help text and that its Up
 * button is shown, handled and declared to lead to GedStar.
 */
package com.solreza.gedstar.otd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.solreza.gedstar.AppHost;
import com.solreza.gedstar.GedStar;
import com.solreza.gedstar.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtdActivityTest {

	@Rule
	public final TestRule mHost = AppHost.rule();

	/** Job 24: the drawer's "On This Day" shows the widget help, whose Up leads to the main screen. */
	@Test
	public void drawerOnThisDayShowsTheHelpWithUp() throws Exception {
		AppHost.makeDatabase("Family.gedstar");
		AppHost.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.solreza.gedstar"));
		Activity picker = AppHost.follow();
		((ListView) picker.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		Activity main = AppHost.back();
		ListView drawer = (ListView) main.findViewById(R.id.nav_drawer_list);
		// The entry is found by rendering each drawer row and matching its texts, so the test does
		// not depend on the drawer's order.
		int pos = 0;
		while (!AppHost.texts(drawer.getAdapter().getView(pos, null, drawer)).contains("On This Day"))
			pos++;

		drawer.performItemClick(null, pos, 0);
		Activity help = AppHost.follow();

		assertEquals(OtdActivity.class, help.getClass());
		assertTrue(AppHost.texts(help.getWindow().getDecorView()).toString()
				.contains("Touch the widget to see the list of events"));
		ActionBar bar = ((AppCompatActivity) help).getSupportActionBar();
		assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
		assertTrue("Up is handled", shadowOf(help).clickMenuItem(android.R.id.home));
		// NavUtils reads the parent activity declared in the manifest, the one the system uses for
		// Up.
		assertEquals(GedStar.class.getName(), NavUtils.getParentActivityName(help));
	}
}
