/*
 * Robolectric tests of how the app finds, lists, deletes and opens its database files. Each test
 * first builds database files with AppHost.makeDatabase, then starts the main screen or sends it
 * an intent, and drives the UI through AppHost helpers. The checks cover the picker list, the main
 * screen's page text, toasts and dialogs, and which files exist in the app folder. The private
 * helpers find a list row by file name and compare the list's names as a sorted list, so no check
 * depends on the order the adapter gives.
 */
package com.solreza.gedstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbFilesTest {

	@Rule
	public final TestRule mHost = AppHost.rule();

	/**
	 * Generic MIME type, so the VIEW intents that use it say nothing about the file being a
	 * database; one intent below uses a sqlite type instead.
	 */
	private static final String OCTET = "application/octet-stream";

	/**
	 * Job 2: the picker lists the databases; the current one is not deleted, another is; a pick
	 * opens that database at its first person in the tab in front.
	 */
	@Test
	public void pickerOpensThePickAndDeletesOnlyAnotherDatabase() throws Exception {
		// Three files in the app folder, so the picker must show exactly three rows.
		AppHost.makeDatabase("Sample.gedstar");
		AppHost.makeDatabase("Third.gedstar", GedStarTest.OTHER_TREE);
		File other = AppHost.makeDatabase("Other.gedstar", GedStarTest.OTHER_TREE);
		// Stores the family layout as the saved tab before the main screen starts, so the pick at
		// the end opens in that tab.
		RuntimeEnvironment.getApplication().getSharedPreferences(GedStar.PRIVATE_PREFS, 0).edit()
				.putInt(GedStar.PREF_LAYOUT, GedStar.VIEW_FAMILY).commit();
		// Other is opened first, so it is the current database that the picker must refuse to
		// delete.
		Activity main = AppHost.startOn(other, 3);
		AppHost.tapDrawer(main, GedStar.NAV_SELECTDB);
		Activity picker = AppHost.follow();
		ListView list = (ListView) picker.findViewById(android.R.id.list);
		assertEquals(3, list.getCount());

		// The current file stays: only a toast comes back, and Other is still listed afterwards.
		delete(list, "Other.gedstar");
		assertEquals(picker.getString(R.string.file_is_current), ShadowToast.getTextOfLatestToast());
		delete(list, "Third.gedstar");
		assertEquals(Arrays.asList("Other.gedstar", "Sample.gedstar"), sorted(list));
		assertFalse(new File(AppHost.appFolder(), "Third.gedstar").exists());

		// The click passes a null view and row id 0 because only the position is used to find the
		// pick; the page must then show a name from Sample.
		list.performItemClick(null, row(list, "Sample.gedstar"), 0);
		main = AppHost.back();
		assertTrue(AppHost.page(main).toString(), AppHost.page(main).contains("John Henry"));

		// storage gone: the picker's search fails and the main screen says so
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		AppHost.tapDrawer(main, GedStar.NAV_SELECTDB);
		AppHost.follow();
		main = AppHost.back();
		assertNotNull(AppHost.dialogWith(main.getString(R.string.msg_no_sdcard)));
	}

	/** Job 3: a file: and a content: VIEW intent, and the DbPath/LaunchId extras, open the right person. */
	@Test
	public void viewIntentsAndExtrasOpenTheirDatabaseAtTheirPerson() throws Exception {
		File sample = AppHost.makeDatabase("Sample.gedstar");
		// The database is built in the app folder and then moved into the cache dir, so the VIEW
		// intent points at a file outside the app folder and the app must copy it back in.
		File outside = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Moved.gedstar");
		Files.move(AppHost.makeDatabase("Moved.gedstar", GedStarTest.OTHER_TREE).toPath(), outside.toPath());
		AppHost.startOn(sample, 3);
		AppHost.back();

		Activity main = AppHost.start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(outside), OCTET));
		assertTrue(new File(AppHost.appFolder(), "Moved.gedstar").exists());
		assertTrue(AppHost.page(main).toString(), AppHost.page(main).contains("Johann"));
		AppHost.back();

		// The name has a second dot and lies in a subfolder; the copy must keep the whole name,
		// not cut it at the first dot.
		File dotted = new File(Environment.getExternalStorageDirectory(), "Okafor.family/Okafor.v2.gedstar");
		dotted.getParentFile().mkdirs();
		Files.copy(outside.toPath(), dotted.toPath());
		main = AppHost.start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(dotted), "application/vnd.sqlite3"));
		assertTrue(new File(AppHost.appFolder(), "Okafor.v2.gedstar").exists());
		assertTrue(AppHost.page(main).toString(), AppHost.page(main).contains("Johann"));
		AppHost.back();

		// A content URI gives no file name. The copy's expected name matches neither the URI nor
		// the source file Copy.tmp.
		Uri content = Uri.parse("content://files.example/doc/7");
		File copy = AppHost.makeDatabase("Copy.tmp", GedStarTest.OTHER_TREE);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStream(content, new FileInputStream(copy));
		main = AppHost.start(new Intent(Intent.ACTION_VIEW).setDataAndType(content, OCTET));
		assertTrue(new File(AppHost.appFolder(), "Second Tree.gedstar").exists());
		assertTrue(AppHost.page(main).toString(), AppHost.page(main).contains("Johann"));
		AppHost.back();

		// No data URI here; the database path and the person id come only from the extras.
		Intent launch = new Intent(RuntimeEnvironment.getApplication(), GedStar.class)
				.putExtra(GedStar.EXTRA_DB_PATH, sample.getPath()).putExtra(GedStar.EXTRA_LAUNCH_ID, 4);
		main = AppHost.start(launch);
		assertTrue(AppHost.page(main).toString(), AppHost.page(main).contains("Anne"));
	}

	/** Job 3 with a file that is not a database: the code's message, from either kind of URI. */
	@Test
	public void viewIntentOfAFileThatIsNoDatabaseGivesTheMessage() throws Exception {
		// The same bytes go down both paths, and each path must show its own message: one for the
		// content stream, another for the file.
		byte[] junk = "not a database".getBytes();
		Uri content = Uri.parse("content://files.example/doc/8");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStream(content, new ByteArrayInputStream(junk));
		Activity main = AppHost.start(new Intent(Intent.ACTION_VIEW).setDataAndType(content, OCTET));
		assertNotNull(AppHost.dialogWith(main.getString(R.string.drive_not_gedstar)));
		AppHost.back();

		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Junk.gedstar");
		Files.write(file.toPath(), junk);
		main = AppHost.start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), OCTET));
		assertNotNull(AppHost.dialogWith(main.getString(R.string.err_noversion)));
	}

	/**
	 * The folder scan takes .gedstar files whatever their case, and neither other files nor
	 * folders; deleting the last database leaves the picker empty.
	 */
	@Test
	public void pickerListsOnlyDatabaseFilesAndEmptiesWhenTheLastIsDeleted() throws Exception {
		// Fixtures for the folder scan: an upper-case extension that must be listed, a folder
		// named like a database and a text file, neither of which may be listed.
		AppHost.makeDatabase("Sample.gedstar");
		AppHost.makeDatabase("UPPER.GEDSTAR");
		new File(AppHost.appFolder(), "Folder.gedstar").mkdir();
		Files.write(new File(AppHost.appFolder(), "notes.txt").toPath(), "notes".getBytes());
		// A plain launcher intent carries no database, and the next activity followed is the
		// picker.
		AppHost.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.solreza.gedstar"));
		Activity picker = AppHost.follow();
		ListView list = (ListView) picker.findViewById(android.R.id.list);
		assertEquals(Arrays.asList("Sample.gedstar", "UPPER.GEDSTAR"), sorted(list));

		delete(list, "UPPER.GEDSTAR");
		delete(list, "Sample.gedstar");
		// Both deletes succeed because neither file was opened as current in this test.
		assertEquals(0, list.getCount());
	}

	/** Long-presses the row of the named file, deletes it and says yes. */
	private static void delete(ListView list, String name) {
		// The dialog is found by the prompt text formatted with this name, which also checks that
		// the prompt names the file.
		AppHost.contextMenu(list, row(list, name), 0);
		AlertDialog confirm = (AlertDialog) AppHost.dialogWith(
				list.getContext().getString(R.string.file_delete_prompt, name));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the deletion finish before the caller reads the list again.
		AppHost.settle();
	}

	/**
	 * Linear search by file name. A missing name throws AssertionError listing the rows present,
	 * so the test fails with the list's contents.
	 */
	private static int row(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++)
			if (name.equals(list.getItemAtPosition(i)))
				return i;
		throw new AssertionError(name + " not in " + sorted(list));
	}

	/**
	 * Copies the rows into an array and sorts them by their natural order, so the result can be
	 * compared with a fixed list.
	 */
	private static List<Object> sorted(ListView list) {
		Object[] names = new Object[list.getCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = list.getItemAtPosition(i);
		Arrays.sort(names);
		return Arrays.asList(names);
	}
}
