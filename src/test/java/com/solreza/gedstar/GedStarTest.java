/*
 * Runs the app's start and drawer paths under Robolectric. It covers the first run through the
 * file picker, restoring a saved database and person, missing storage and refused permission, and
 * the database info screen. It also covers screens rebuilt as on rotation, the change log and
 * help, and the Back warning. Most tests build the other-tree database from its SQL script and
 * start on a person ID. Screens a test opens are reached with follow() and left with back().
 */
package com.solreza.gedstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GedStarTest {

	@Rule
	public final TestRule mHost = AppHost.rule();

	static final String OTHER_TREE = "src/test/resources/other_tree.sql";

	/**
	 * Template for a launcher start. Each start is handed a new Intent copied from it, so the
	 * template itself is never given to the app.
	 */
	private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN)
			.addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.solreza.gedstar");

	/** Job 1: a new install copies the sample out, the picker lists it, and the pick opens it. */
	@Test
	public void startOnTheSampleShowsItsFirstPerson() {
		AppHost.start(new Intent(LAUNCHER));
		// With no saved database, the launch goes on to the file picker, whose first entry is the
		// sample copied out at install.
		Activity picker = AppHost.follow();
		assertEquals(SelectFile.class, picker.getClass());
		ListView list = (ListView) picker.findViewById(android.R.id.list);
		assertEquals("Sample.gedstar", list.getItemAtPosition(0));

		// A null view is passed, so the pick must work from the position alone.
		list.performItemClick(null, 0, 0);
		// Leaving the picker returns to the main screen, which now shows the sample's first
		// person.
		Activity main = AppHost.back();

		assertEquals(GedStar.class, main.getClass());
		List<String> texts = AppHost.texts(main.findViewById(R.id.content));
		assertTrue(texts.toString(), texts.contains("Smith"));
		assertTrue(texts.toString(), texts.contains("John Henry"));
	}

	/** Job 1: the saved database opens at the saved person; a new version shows the change log once. */
	@Test
	public void startOpensTheSavedPersonAndANewVersionShowsTheChangeLogOnce() throws Exception {
		File db = AppHost.makeDatabase("Other.gedstar", OTHER_TREE);
		// commit writes the preferences at once, so the launch below already sees the saved path
		// and person 3.
		RuntimeEnvironment.getApplication().getSharedPreferences(GedStar.PRIVATE_PREFS, 0).edit()
				.putString(GedStar.PREF_CURDB, db.getPath()).putInt(GedStar.PREF_CURINDID, 3).commit();
		Activity main = AppHost.start(new Intent(LAUNCHER));
		String changes = main.getString(R.string.change_title);
		assertTrue(AppHost.page(main).toString(), AppHost.page(main).contains("William"));
		// The change log shows on this launch. The second launch below must not show it again.
		AppHost.dialogWith(changes).dismiss();

		AppHost.back();
		main = AppHost.start(new Intent(LAUNCHER));
		assertTrue(AppHost.page(main).contains("William"));
		assertNull(AppHost.dialogWith(changes));
	}

	/** Job 1 without storage: the message shows, and nothing throws up to Back closing the app. */
	@Test
	public void withoutStorageTheMessageShowsAndBackCloses() {
		// Reporting the storage as removed makes the start find no storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity main = AppHost.start(new Intent(LAUNCHER));
		assertNotNull(AppHost.dialogWith(main.getString(R.string.msg_no_sdcard)));

		pressBack(main);
		// One Back is enough here, unlike the warning path tested below, and the activity
		// finishes.
		assertTrue(main.isFinishing());
		AppHost.back();
	}

	/** Job 1 with the storage permission refused: the rationale, or the refusal, then the app ends. */
	@Test
	public void refusedPermissionShowsTheRationaleOrTheRefusal() {
		String[] storage = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		// Denying the permission while a rationale is wanted makes the start show the rationale
		// dialog instead of requesting the permission.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).setShouldShowRequestPermissionRationale(storage[0], true);
		Activity main = AppHost.start(new Intent(LAUNCHER));
		AlertDialog rationale = (AlertDialog) AppHost.dialogWith(main.getString(R.string.permission_required));
		// The negative button declines the rationale, which leads to the no-permission dialog. Its
		// neutral button ends the app.
		rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.settle();
		AlertDialog end = (AlertDialog) AppHost.dialogWith(main.getString(R.string.no_permission));
		end.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		AppHost.settle();
		assertTrue(main.isFinishing());
		AppHost.back();

		// Without a rationale, the start requests the permission directly. The test then hands it
		// a denial by calling onRequestPermissionsResult itself, with the code the request used.
		shadowOf(pm).setShouldShowRequestPermissionRationale(storage[0], false);
		main = AppHost.start(new Intent(LAUNCHER));
		assertEquals(GedStar.PERMIT_WRITE_STORAGE, shadowOf(main).getLastRequestedPermission().requestCode);
		main.onRequestPermissionsResult(GedStar.PERMIT_WRITE_STORAGE, storage,
				new int[] { PackageManager.PERMISSION_DENIED });
		AppHost.settle();
		assertNotNull(AppHost.dialogWith(main.getString(R.string.permission_denied)));
	}

	/** Job 4: the drawer's database info shows the app version and the open database's figures. */
	@Test
	public void databaseInfoShowsTheOpenDatabase() throws Exception {
		File db = AppHost.makeDatabase("Other.gedstar", OTHER_TREE);
		Activity main = AppHost.startOn(db, 1);
		AppHost.tapDrawer(main, GedStar.NAV_DBINFO);
		Activity info = AppHost.follow();

		List<String> texts = AppHost.texts(info.findViewById(R.id.content));
		String[] expected = { "1.0  (1)", "4.0", "Second Tree", db.getPath(), "1.0", "TMG", "2024-01-15 09:30:00",
				"2024-01-15 10:00:00", "6", "7", "14", "1", "1", "1", "5", "1" };
		// The texts alternate, so each expected value is compared with every second text from
		// index 1. The 16 values sit at indexes 1, 3, 5 up to 31, and the texts at even indexes go
		// unchecked.
		for (int i = 0; i < expected.length; i++)
			assertEquals(texts.toString(), expected[i], texts.get(2 * i + 1));
	}

	/** Jobs 4, 15 and 17 recreated, as on a rotation: the info, the lookup and a list keep one copy of their screen. */
	@Test
	public void recreatedScreensKeepOneCopyOfTheirFragment() throws Exception {
		Activity main = AppHost.startOn(AppHost.makeDatabase("Other.gedstar", OTHER_TREE), 1);
		AppHost.tapDrawer(main, GedStar.NAV_DBINFO);
		AppHost.follow();
		// recreate rebuilds the activity as a configuration change does. A fragment added again on
		// top of the restored one would make the count 2.
		assertEquals(1, fragments(AppHost.recreate()));
		AppHost.back();

		main.findViewById(R.id.lookup).performClick();
		AppHost.follow();
		assertEquals(1, fragments(AppHost.recreate()));
		AppHost.back();

		AppHost.tapDrawer(main, GedStar.NAV_SOURCES);
		AppHost.follow();
		Activity list = AppHost.recreate();
		assertEquals(1, fragments(list));
		// S1 still being listed shows that the single fragment kept after recreation still has its
		// data.
		assertTrue(AppHost.texts(list.findViewById(android.R.id.list)).contains("S1"));
	}

	private static int fragments(Activity act) {
		// Counts the fragments the support fragment manager holds. The activity must be a support
		// FragmentActivity, or the cast throws.
		return ((android.support.v4.app.FragmentActivity) act).getSupportFragmentManager().getFragments().size();
	}

	/** Job 6: the drawer shows the change log, and help opens the help address in a browser. */
	@Test
	public void drawerShowsTheChangeLogAndOpensHelp() throws Exception {
		Activity main = AppHost.startOn(AppHost.makeDatabase("Other.gedstar", OTHER_TREE), 1);
		AppHost.tapDrawer(main, GedStar.NAV_LOG);
		assertNotNull(AppHost.dialogWith(main.getString(R.string.change_title)));

		AppHost.tapDrawer(main, GedStar.NAV_HELP);
		// Help starts a view intent for the help address rather than a screen of the app. The test
		// reads it from the activity's started-intent queue.
		Intent help = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals(Uri.parse(main.getString(R.string.help_url)), help.getData());
	}

	/** Job 7: Back warns and a second Back leaves; with the setting off, one Back leaves. */
	@Test
	public void backWarnsBeforeLeavingUnlessTheSettingIsOff() throws Exception {
		File db = AppHost.makeDatabase("Other.gedstar", OTHER_TREE);
		Activity main = AppHost.startOn(db, 1);
		// The first Back only warns with a toast and leaves the activity open.
		pressBack(main);
		assertFalse(main.isFinishing());
		assertEquals(main.getString(R.string.back_key_warning), ShadowToast.getTextOfLatestToast());
		pressBack(main);
		assertTrue(main.isFinishing());
		AppHost.back();

		main = AppHost.startOn(db, 1);
		AppHost.tapDrawer(main, GedStar.NAV_SETTINGS);
		AppHost.follow();
		// Toggling the exit-warning setting turns it off. back() then returns to the main screen,
		// where one Back finishes.
		AppHost.tapSetting(GedStar.PREF_EXIT_WARNING);
		main = AppHost.back();
		pressBack(main);
		assertTrue(main.isFinishing());
	}

	private static void pressBack(Activity act) {
		// Settling afterwards runs work posted by the back handling, such as the toast or dialog
		// the tests then look for.
		act.onBackPressed();
		AppHost.settle();
	}
}
