/*
 * Drives the drawer's export under Robolectric. With no notes app installed, it expects a message
 * dialog. It then registers a fake notes package and checks the new-note intent that the export
 * starts. The person shown is ID 1 of the other tree. Each export is read off the activity's queue
 * of started intents, so each read takes the next intent in order.
 */
package com.solreza.gedstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 21: the drawer's export sends the current person as a note to the notes app. */
@RunWith(RobolectricTestRunner.class)
public class ExportNoteTest {

	@Rule
	public final TestRule mHost = AppHost.rule();

	@Test
	public void exportSendsThePersonToTheNotesAppOrSaysThereIsNone() throws Exception {
		Activity main = AppHost.startOn(AppHost.makeDatabase("Other.gedstar", GedStarTest.OTHER_TREE), 1);
		AppHost.tapDrawer(main, GedStar.NAV_EXPORT);
		// Dismissing this dialog keeps it from staying open during the next export, which is found
		// by its title.
		AppHost.dialogWith(main.getString(R.string.no_export_app)).dismiss();

		installNotesApp(main);
		String title = main.getString(R.string.export_title);
		AppHost.tapDrawer(main, GedStar.NAV_EXPORT);
		AppHost.dialogWith(title).findViewById(R.id.enote_row).performClick();
		AppHost.settle();
		Intent note = shadowOf(main).getNextStartedActivity();
		assertEquals(ExportNote.ACTION_NEW_NOTE, note.getAction());
		assertEquals("Smith, Johann [1]", note.getStringExtra(Intent.EXTRA_TITLE));
		String text = note.getStringExtra(Intent.EXTRA_TEXT);
		// Without the Sources option, the note has the name line, then the ID and REFN line, then
		// the events, and no source lines.
		assertTrue(text, text.startsWith("Smith, Johann\nID: 1  REFN: JHS-1880\n"));
		assertTrue(text, text.contains("[Birth]    Role: Principal\nDate: 12 Mar 1880\n"));
		assertFalse(text, text.contains("Source:"));

		AppHost.tapDrawer(main, GedStar.NAV_EXPORT);
		Dialog dlg = AppHost.dialogWith(title);
		((CheckBox) dlg.findViewById(R.id.opt_sources)).performClick();
		dlg.findViewById(R.id.enote_row).performClick();
		AppHost.settle();
		text = shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("Source: Springfield Birth Register\n"));
	}

	/** Installs the notes app that the export looks for, as the package its actions name. */
	private static void installNotesApp(Activity act) {
		PackageInfo info = new PackageInfo();
		// The package is the part of the action before its first ".action". If that text is
		// absent, indexOf gives -1 and substring then throws.
		info.packageName = ExportNote.ACTION_NEW_NOTE.substring(0, ExportNote.ACTION_NEW_NOTE.indexOf(".action"));
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(act.getPackageManager()).installPackage(info);
		// A color drawable with value 0 (fully transparent) gives the package an icon in the
		// shadowed package manager.
		shadowOf(act.getPackageManager()).setApplicationIcon(info.packageName, new ColorDrawable(0));
	}
}
