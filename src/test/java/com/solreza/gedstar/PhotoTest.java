/*
 * Robolectric tests of how photos and exhibits are shown, run on the items database. The person's
 * photo opens either a dialog or, on an xlarge landscape screen, the details pane. A photos-list
 * row opens a pager of photos. Each of these opens a full-screen zoomable view, which checkFull
 * verifies and closes. A last test calls the Utility sizing and scaling methods directly, with
 * worked numbers.
 */
package com.solreza.gedstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.solreza.gedstar.utility.Utility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 19: photo thumbnails, the photo dialog and pane, ShowPhoto, ShowPhotoFull and exhibits. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

	@Rule
	public final TestRule mHost = AppHost.rule();

	/**
	 * Starts the app on the items database without a person ID, so each test begins at the same
	 * screen.
	 */
	private static Activity start() throws Exception {
		return AppHost.startOn(AppHost.makeDatabase("Items.gedstar", "src/test/resources/items.sql"));
	}

	/**
	 * Reads every text in the dialog's whole window, title included, not just its content view.
	 */
	private static List<String> texts(Dialog dlg) {
		return AppHost.texts(dlg.getWindow().getDecorView());
	}

	/** ShowPhotoFull shows the photo zoomable (PhotoView's matrix) and closes on a tap. */
	private static void checkFull(Activity full, int width, int height) {
		assertEquals(ShowPhotoFull.class, full.getClass());
		ImageView photo = (ImageView) full.findViewById(R.id.photo);
		Drawable image = photo.getDrawable();
		// Width and height are compared as one "WxH" string, so a failure shows both sizes at
		// once.
		assertEquals(width + "x" + height, image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight());
		assertEquals(ImageView.ScaleType.MATRIX, photo.getScaleType());
		// A tap on the photo must finish the activity. back() then leaves it so the next step
		// starts from the screen below.
		photo.performClick();
		assertTrue(full.isFinishing());
		AppHost.back();
	}

	/** The person's photo opens the dialog with title and caption, pages the person's photos, zooms. */
	@Test
	public void personPhotoOpensTheDialogAndFullScreen() throws Exception {
		Activity main = start();
		// The person tab's page is located through its parent button, and the photo view is taken
		// from that page.
		AppHost.tabPage(main, R.id.parent_btn).findViewById(R.id.photo).performClick();
		AppHost.settle();
		// The photo dialog is picked out as the one holding a caption view.
		Dialog dlg = AppHost.dialogWith(R.id.caption);
		assertEquals("[John Henry Smith, Portrait (placeholder)]", texts(dlg).toString());
		dlg.findViewById(R.id.next).performClick();
		assertEquals("[Wedding day, John and Mary, 1905]", texts(dlg).toString());

		dlg.findViewById(R.id.photo).performClick();
		AppHost.settle();
		checkFull(AppHost.follow(), 4, 4);
	}

	/** A list row opens ShowPhoto at that photo; a swipe pages on, with title, caption and "n of m". */
	@Test
	public void showPhotoPagesThroughTheList() throws Exception {
		Activity main = start();
		// Row 1 of the photos list is the second photo, so the pager opens on "2 of 4".
		Activity list = AppHost.tap((ListView) main.findViewById(R.id.nav_drawer_list), ItemListTest.PHOTOS);
		Activity act = AppHost.tap((ListView) list.findViewById(android.R.id.list), 1);
		ViewPager pager = (ViewPager) act.findViewById(R.id.pager);
		assertEquals("[John Henry Smith, Portrait (placeholder), 2 of 4]", AppHost.texts(page(pager)).toString());
		// Pager positions start at 0, so item 2 is shown as "3 of 4".
		pager.setCurrentItem(2);
		AppHost.settle();
		assertEquals("[Register page, Page 14 of the register, 3 of 4]", AppHost.texts(page(pager)).toString());

		page(pager).findViewById(R.id.photo).performClick();
		checkFull(AppHost.follow(), 4, 3);
	}

	/**
	 * Returns the view of the pager's current page. instantiateItem of a FragmentStatePagerAdapter
	 * hands back the fragment already held for that position, and the pager's child views are not
	 * ordered by position.
	 */
	private static View page(ViewPager pager) {
		Fragment frag = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter())
				.instantiateItem(pager, pager.getCurrentItem());
		return frag.getView();
	}

	/** Exhibits buttons list the text exhibits: from the person as a screen, a source's one in place. */
	@Test
	public void exhibitsOpenTheTextExhibit() throws Exception {
		Activity main = start();
		AppHost.tabPage(main, R.id.parent_btn).findViewById(R.id.exhibit).performClick();
		AppHost.settle();
		ListView exhibits = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("[Letter from Mary, Will of John]", AppHost.texts(exhibits).toString());
		// Row 0 of the exhibits dialog opens a separate ShowExhibit screen.
		Activity act = AppHost.tap(exhibits, 0);
		assertEquals(ShowExhibit.class, act.getClass());
		assertEquals("[Letter from Mary, Description:, Letter of 1930, Memo:, Dear Anne, we arrived safely. "
				+ "Private note.]", AppHost.texts(act.findViewById(android.R.id.content)).toString());
		AppHost.back();

		Activity list = AppHost.tap((ListView) main.findViewById(R.id.nav_drawer_list), ItemListTest.SOURCES);
		act = AppHost.tap((ListView) list.findViewById(android.R.id.list), 2);
		act.findViewById(R.id.exhibit).performClick();
		AppHost.settle();
		// From a source, the exhibit opens inside the same activity rather than starting a new
		// one.
		assertSame(act, AppHost.follow());
		assertEquals("Letter from Mary", AppHost.texts(act.findViewById(android.R.id.content)).get(0));
	}

	/** On an xlarge landscape screen the person's photo opens in the details pane and pages there. */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void dualPanePhotoOpensInThePane() throws Exception {
		Activity main = start();
		AppHost.tabPage(main, R.id.parent_btn).findViewById(R.id.photo).performClick();
		AppHost.settle();
		View pane = main.findViewById(R.id.details);
		// The pane starts at "1 of 2". Prev from the first photo wraps to the last, "2 of 2".
		assertEquals("[John Henry Smith, Portrait (placeholder), 1 of 2]", AppHost.texts(pane).toString());
		pane.findViewById(R.id.prev).performClick();
		assertEquals("[Wedding day, John and Mary, 1905, 2 of 2]", AppHost.texts(pane).toString());

		pane.findViewById(R.id.photo).performClick();
		checkFull(AppHost.follow(), 4, 4);
	}

	/** Photo sizing: base size, doubling, screen margins per density, the x4 and 10% scaling rules. */
	@Test
	public void photoSizing() {
		// With doubling off and no screen size given, the base size 400 comes back unchanged.
		assertEquals(400, Utility.sizePhoto(400, 0, 0, 320, false));
		// Doubling turns 400 into 800 when no width is given.
		assertEquals(800, Utility.sizePhoto(400, 0, 900, 320, true));
		// Here a screen width of 600 is given, and the doubled size gives way to 440, as the
		// trailing note works out.
		assertEquals(440, Utility.sizePhoto(400, 600, 900, 320, true));   // 600 - 2 * 80
		assertEquals(300, Utility.sizePhoto(400, 1000, 600, 320, true));  // 600 - 2 * 150
		assertEquals(400, Utility.sizePhoto(400, 600, 900, 320, false));

		// Scaling a 400x200 bitmap to 200 keeps its 2:1 shape, giving 200x100. Asking for 420,
		// more than its 400 width, returns the same object. A 3x4 bitmap asked for 400 is enlarged
		// only to 12x16, four times.
		Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		Bitmap half = Utility.scalePhoto(wide, 200);
		assertEquals("200x100", half.getWidth() + "x" + half.getHeight());
		assertSame(wide, Utility.scalePhoto(wide, 420));
		Bitmap small = Utility.scalePhoto(Bitmap.createBitmap(3, 4, Bitmap.Config.ARGB_8888), 400);
		assertEquals("12x16", small.getWidth() + "x" + small.getHeight());

		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		// Layout params are set first so sizeImageView has an object to write into. 120x96 at 240
		// becomes 240x192 (doubled), while 3x4 becomes 12x16 (times four).
		view.setLayoutParams(new android.view.ViewGroup.LayoutParams(1, 1));
		Utility.sizeImageView(view, 120, 96, 240);
		assertEquals("240x192", view.getLayoutParams().width + "x" + view.getLayoutParams().height);
		Utility.sizeImageView(view, 3, 4, 240);
		assertEquals("12x16", view.getLayoutParams().width + "x" + view.getLayoutParams().height);
	}
}
