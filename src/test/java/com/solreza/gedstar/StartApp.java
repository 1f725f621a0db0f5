package com.solreza.gedstar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app in its host, Robolectric, as the launcher does, or as a file manager does when
 * given a .gedstar file; then saves the screen as target/screen.png (and a dialog on top as
 * target/dialog.png) and prints the texts on screen. Not a test: the test run leaves it out.
 *
 *   mvn -q test -Dtest=StartApp [-Dapp.file=path/to/file.gedstar]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.prepare();
		// An empty property starts the app as the launcher does; any path opens that file as a
		// file manager would.
		String file = System.getProperty("app.file", "");
		Intent intent;
		if (file.isEmpty()) {
			intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage("com.solreza.gedstar");
		} else {
			// The absolute path keeps the file URI the same whatever directory Maven runs from.
			intent = new Intent(Intent.ACTION_VIEW).setDataAndType(
					Uri.fromFile(new File(file).getAbsoluteFile()), "application/octet-stream");
		}
		AppHost.start(intent);
		Activity act = AppHost.follow();

		System.out.println("== " + act.getClass().getSimpleName() + ": " + act.getTitle());
		AppHost.savePng(act.getWindow().getDecorView(), new File("target/screen.png"));
		for (String text : AppHost.texts(act.getWindow().getDecorView()))
			System.out.println(text);
		Dialog dlg = AppHost.dialog();
		// A second picture is saved only when a dialog is showing on top.
		if (dlg != null) {
			System.out.println("== dialog");
			AppHost.savePng(dlg.getWindow().getDecorView(), new File("target/dialog.png"));
			for (String text : AppHost.texts(dlg.getWindow().getDecorView()))
				System.out.println(text);
		}
	}
}
