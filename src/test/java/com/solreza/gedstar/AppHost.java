package com.solreza.gedstar;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The host's part, as a device and its user play it under Robolectric: storage mounted, the
 * storage permission granted, each activity that the app asks for started in turn, the main
 * looper and background tasks let settle; and what is on screen read back.
 */
public class AppHost {

	/** Storage mounted and permissions granted, as on a device whose user said yes. */
	public static void prepare() {
		// Without a mounted state, the app folder on external storage cannot be used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The internet grant means Bulletin.show never has to ask.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
	}

	/**
	 * Builds a database in the app's folder from the sample's script and the given scripts that
	 * add to it or change it, with the sqlite3 command.
	 */
	public static File makeDatabase(String name, String... scripts) throws IOException, InterruptedException {
		File db = new File(appFolder(), name);
		db.getParentFile().mkdirs();
		// Deleted so the scripts run on an empty file; a file left by an earlier test would make
		// its tables clash.
		db.delete();
		Process proc = new ProcessBuilder("sqlite3", db.getPath()).redirectErrorStream(true).start();
		// Closing standard input at the end of the try ends sqlite3's input, so it can exit.
		try (java.io.OutputStream in = proc.getOutputStream()) {
			in.write(java.nio.file.Files.readAllBytes(new File("src/main/sql/Sample.sql").toPath()));
			for (String script : scripts)
				in.write(java.nio.file.Files.readAllBytes(new File(script).toPath()));
		}
		// All output is read before waiting, so a full pipe cannot block. Errors are merged in, so
		// any output at all counts as a failure.
		String out = new String(proc.getInputStream().readAllBytes());
		if (proc.waitFor() != 0 || !out.isEmpty())
			throw new IOException("sqlite3: " + out);
		return db;
	}

	/** Runs one SQL statement, its values as parameters, on a database in the app's folder. */
	public static void write(String name, String sql, Object... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(appFolder(), name).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		db.execSQL(sql, args);
		db.close();
	}

	/** For a test class: the host prepared before each test, its activities forgotten after. */
	public static TestRule rule() {
		return new ExternalResource() {
			@Override
			protected void before() {
				prepare();
			}

			@Override
			protected void after() {
				reset();
			}
		};
	}

	/** The folder the app keeps its databases in. */
	public static File appFolder() {
		return new File(Environment.getExternalStorageDirectory(), "GedStarPro");
	}

	/** The activities started, the front one last, as Android's task stack holds them. */
	private static final List<ActivityController<? extends Activity>> sStack = new ArrayList<>();

	/** The request code of each activity in sStack that was asked for a result, else -1. */
	private static final List<Integer> sRequests = new ArrayList<>();

	/** The request code of the intent nextStarted gave last. */
	private static int sRequest = -1;

	/** The activity in front. */
	public static Activity top() {
		return sStack.isEmpty() ? null : sStack.get(sStack.size() - 1).get();
	}

	/**
	 * Starts the activity that the system resolves for the intent in front of the others, and
	 * lets it settle.
	 */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		// An implicit intent is resolved against the manifest, as the system would.
		if (intent.getComponent() == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null)
				throw new IllegalStateException("no activity for " + intent);
			intent.setClassName(app, info.activityInfo.name);
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// The activity covered by the new one is paused and stopped, as on a device.
		if (!sStack.isEmpty())
			sStack.get(sStack.size() - 1).pause().stop();
		ActivityController<? extends Activity> ctl = Robolectric.buildActivity(cls, intent);
		sStack.add(ctl);
		// The request code from nextStarted belongs to this activity. It is reset so that a later
		// plain start gets -1.
		sRequests.add(sRequest);
		sRequest = -1;
		// setup runs create, start, resume and makes the activity visible.
		ctl.setup();
		settle();
		return ctl.get();
	}

	/** The next activity of this app that act asked for, or null. */
	public static Intent nextStarted(Activity act) {
		IntentForResult asked = shadowOf(act).getNextStartedActivityForResult();
		Intent next = shadowOf(act).getNextStartedActivity();
		sRequest = asked == null ? -1 : asked.requestCode;
		// Only this app's own activities are started; others are left alone.
		if (next == null || next.getComponent() == null
				|| !next.getComponent().getPackageName().equals(act.getPackageName()))
			return null;
		return next;
	}

	/** Starts each activity that the front one asks for, in turn; gives the one then in front. */
	public static Activity follow() {
		Intent next;
		// Follows chains, e.g. A starts B and B starts C, until nothing more is asked for.
		while (top() != null && (next = nextStarted(top())) != null)
			start(next);
		return top();
	}

	/**
	 * Closes the front activity (Back, or after it finished itself): its result goes back to the
	 * one below, which comes to the front again. Gives that one.
	 */
	public static Activity back() {
		// The stack must not be empty.
		ActivityController<? extends Activity> ctl = sStack.remove(sStack.size() - 1);
		int request = sRequests.remove(sRequests.size() - 1);
		Activity callee = ctl.get();
		// Finishing makes the result code and data final before they are read below.
		if (!callee.isFinishing())
			callee.finish();
		ctl.pause().stop().destroy();
		if (sStack.isEmpty())
			return null;
		ActivityController<? extends Activity> below = sStack.get(sStack.size() - 1);
		// The result reaches the activity below after its restart and before it resumes.
		below.restart();
		// -1 means a plain start, so no result is delivered.
		if (request >= 0)
			shadowOf(below.get()).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(),
					shadowOf(callee).getResultIntent());
		below.resume();
		settle();
		return below.get();
	}

	/** Recreates the front activity from its saved state, as a rotation does; gives the new one. */
	public static Activity recreate() {
		sStack.get(sStack.size() - 1).recreate();
		settle();
		return top();
	}

	/** Forgets the activities of a run. */
	public static void reset() {
		sStack.clear();
		sRequests.clear();
	}

	/** Runs the main looper until it and the background tasks have been quiet for a while. */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int quiet = 0;
		// Stops after 20 quiet rounds of 5 ms (about 100 ms), or after 3000 rounds at most.
		for (int i = 0; i < 3000 && quiet < 20; i++) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				quiet = 0;
			} else if (pool.getTaskCount() > pool.getCompletedTaskCount()) {
				quiet = 0;
			} else {
				quiet++;
			}
			try {
				// Gives the background threads time to run.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The dialog on top of the front activity, if one is showing. */
	public static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			android.content.Context ctx = shown.get(i).getContext();
			// A dialog's context is often a wrapper around the activity, so it is unwrapped before
			// comparing with top.
			while (ctx instanceof android.content.ContextWrapper && !(ctx instanceof Activity))
				ctx = ((android.content.ContextWrapper) ctx).getBaseContext();
			if (shown.get(i).isShowing() && ctx == top())
				return shown.get(i);
		}
		return null;
	}

	/** The texts of the views shown under root, in order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	/** Draws a window's views into a PNG file. */
	public static void savePng(View root, File file) throws IOException {
		// createBitmap rejects a zero width or height, so a view not yet laid out gets 1 by 1.
		Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Starts the app from the launcher on a database in the app's folder, the one it had open last. */
	public static Activity startOn(File db) {
		RuntimeEnvironment.getApplication().getSharedPreferences("GedStarPrefs", 0).edit()
				.putString("CurDb", db.getPath()).commit();
		start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.solreza.gedstar"));
		// Follows whatever the main screen starts first.
		return follow();
	}

	/** Taps a row of a list (the drawer, a list screen, a list dialog); gives the activity then in front. */
	public static Activity tap(android.widget.ListView list, int pos) {
		list.performItemClick(list.getChildAt(pos), pos, list.getItemIdAtPosition(pos));
		settle();
		return follow();
	}

	/** The dialog showing, of those the app opened, that holds a view with this id; else null. */
	public static Dialog dialogWith(int viewId) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null)
				return shown.get(i);
		return null;
	}

	/** The main screen's tab page that holds a view with this id (e.g. R.id.parent_btn: the person tab). */
	public static View tabPage(Activity main, int viewId) {
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.content);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).findViewById(viewId) != null)
				return pager.getChildAt(i);
		return null;
	}

	/**
	 * Adds a widget of the provider to the home screen as a launcher does: a new widget bound to
	 * the provider's info (read from its android.appwidget.provider meta-data, as the system
	 * reads it), then the provider's configure activity started for it. Gives the widget id.
	 */
	public static int addWidget(Class<? extends android.appwidget.AppWidgetProvider> provider) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		android.content.ComponentName name = new android.content.ComponentName(app, provider);
		android.content.res.XmlResourceParser xml = app.getPackageManager()
				.getReceiverInfo(name, android.content.pm.PackageManager.GET_META_DATA)
				.loadXmlMetaData(app.getPackageManager(), "android.appwidget.provider");
		// Skips to the first start tag, the provider's root element.
		while (xml.next() != android.content.res.XmlResourceParser.START_TAG)
			;
		String ns = "http://schemas.android.com/apk/res/android";
		android.appwidget.AppWidgetProviderInfo info = new android.appwidget.AppWidgetProviderInfo();
		info.provider = name;
		// 0 when the attribute is absent.
		info.initialLayout = xml.getAttributeResourceValue(ns, "initialLayout", 0);
		info.configure = new android.content.ComponentName(app, xml.getAttributeValue(ns, "configure"));
		org.robolectric.shadows.ShadowAppWidgetManager host =
				shadowOf(android.appwidget.AppWidgetManager.getInstance(app));
		int id = host.createWidget(provider, info.initialLayout);
		host.putWidgetInfo(id, info);
		start(new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setComponent(info.configure).putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		return id;
	}

	/** Removes a widget from the home screen: the system tells its provider it was deleted. */
	public static void removeWidget(int id) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A fresh provider instance gets the broadcast, as the system builds a receiver for each
		// one. It needs a no-argument constructor.
		String provider = android.appwidget.AppWidgetManager.getInstance(app).getAppWidgetInfo(id).provider
				.getClassName();
		((android.appwidget.AppWidgetProvider) Class.forName(provider).getDeclaredConstructor().newInstance())
				.onReceive(app, new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_DELETED)
						.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, id));
	}

	/**
	 * Starts the app from the launcher and opens the named database in the picker, as a user
	 * does; gives the main screen.
	 */
	public static Activity openDatabase(String name) {
		start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.solreza.gedstar"));
		Activity picker = follow();
		android.widget.ListView list = (android.widget.ListView) picker.findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++)
			if (name.equals(list.getItemAtPosition(i)))
				list.performItemClick(null, i, i);
		// The picker finishes itself. Closing it hands its result to the activity below.
		return back();
	}

	/** Taps the main screen's drawer item with the given id; gives the activity then in front. */
	public static Activity drawer(Activity main, int itemId) {
		tapDrawer(main, itemId);
		return follow();
	}


	/** Taps the button of the front activity that shows the given text (the n-th such, from 0). */
	public static void tap(String text, int n) {
		for (View v : views(top().getWindow().getDecorView()))
			if (v instanceof android.widget.Button && text.equals(((TextView) v).getText().toString())
					&& n-- == 0) {
				v.performClick();
				settle();
				return;
			}
		throw new IllegalStateException("no button " + text);
	}

	/**
	 * In the LookupList in front: types the search text and taps the row at position; the
	 * lookup closes and hands the person back. Gives the activity below.
	 */
	public static Activity lookup(String search, int position) {
		Activity act = follow();
		((TextView) act.findViewById(R.id.lookup)).setText(search);
		settle();
		android.widget.ListView list = (android.widget.ListView) act.findViewById(android.R.id.list);
		// The row is built by the adapter, so it works even when the list has not been laid out.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		return back();
	}

	private static List<View> views(View root) {
		List<View> out = new ArrayList<View>();
		out.add(root);
		// The list grows as it is walked, giving a breadth-first order.
		for (int i = 0; i < out.size(); i++)
			if (out.get(i) instanceof ViewGroup)
				for (int j = 0; j < ((ViewGroup) out.get(i)).getChildCount(); j++)
					out.add(((ViewGroup) out.get(i)).getChildAt(j));
		return out;
	}

	/**
	 * Runs the service that the app asked to start last, as Android would: created, started with
	 * the app's intent, left to finish its work; then the main looper settles. Gives the service.
	 */
	@SuppressWarnings("unchecked")
	public static android.app.Service runService() throws ClassNotFoundException {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (intent == null)
			throw new IllegalStateException("no service started");
		android.app.Service svc = Robolectric.buildService((Class<? extends android.app.Service>)
				Class.forName(intent.getComponent().getClassName()), intent).create().startCommand(0, 1).get();
		// Settles until the service stops itself, up to 2000 rounds.
		for (int i = 0; i < 2000 && !shadowOf(svc).isStoppedBySelf(); i++)
			settle();
		settle();
		return svc;
	}

	/** Starts the app from the launcher on the sample, picked in the database picker of a new install. */
	public static Activity startOnSample() {
		start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
		android.widget.ListView list = (android.widget.ListView) follow().findViewById(android.R.id.list);
		list.performItemClick(null, 0, 0);
		return back();
	}

	/** The dialog shown last, if it is still showing. */
	public static Dialog shownDialog() {
		Dialog dlg = ShadowDialog.getLatestDialog();
		return dlg != null && dlg.isShowing() ? dlg : null;
	}

	/**
	 * Lets the display run for a while: the clock goes on frame by frame and each view of the front
	 * window takes its scroll step, as drawing does on a device.
	 */
	public static void frames(long ms) {
		// One step per 16 ms frame; frames(100) takes 7 steps (0 to 96).
		for (long t = 0; t < ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
			// computeScroll advances scroller animations, such as a pager's smooth scroll, which
			// drawing would drive on a device.
			computeScroll(top().getWindow().getDecorView());
		}
		settle();
	}

	private static void computeScroll(View view) {
		view.computeScroll();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				computeScroll(((ViewGroup) view).getChildAt(i));
	}

	/** Taps the title of a tab of the main screen and lets the pages scroll to it. */
	public static void tapTab(int index) {
		// The strip of tabs is the only child of the tab layout.
		ViewGroup strip = (ViewGroup) ((ViewGroup) top().findViewById(R.id.sliding_tabs)).getChildAt(0);
		strip.getChildAt(index).performClick();
		// A second lets the pages finish their smooth scroll.
		frames(1000);
	}

	/** The person boxes (of the trees) shown under root, in the order of the view tree. */
	public static List<View> boxes(View root) {
		List<View> out = new ArrayList<View>();
		if (root.getVisibility() != View.VISIBLE)
			return out;
		// The views inside a box are not searched.
		if (root.getTag() instanceof BoxViewTag)
			out.add(root);
		else if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				out.addAll(boxes(((ViewGroup) root).getChildAt(i)));
		return out;
	}

	/** The page of the main screen's pager that holds the view with the given id. */
	public static View page(int id) {
		return tabPage(top(), id);
	}


	/**
	 * Starts the app from the launcher as its last run left it: on the given database at the given
	 * person, this version's change log already seen.
	 */
	public static Activity startOn(File db, int indId) {
		Application app = RuntimeEnvironment.getApplication();
		// The stored version code keeps the change log from showing at start.
		app.getSharedPreferences(GedStar.PRIVATE_PREFS, 0).edit().putString(GedStar.PREF_CURDB, db.getPath())
				.putInt(GedStar.PREF_CURINDID, indId)
				.putInt(GedStar.PREF_VERSION_CODE, VersionInfo.getVersionCode(app)).commit();
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName()));
	}

	/** Taps the row of the main screen's navigation drawer that does the given GedStar.NAV_ item. */
	public static void tapDrawer(Activity main, int item) {
		android.widget.ListView list = (android.widget.ListView) main.findViewById(R.id.nav_drawer_list);
		for (int i = 0; i < list.getCount(); i++) {
			if (((NavDrawerItem) list.getItemAtPosition(i)).getItemID() == item) {
				list.performItemClick(null, i, 0);
				settle();
				return;
			}
		}
		throw new IllegalArgumentException("no drawer item " + item);
	}

	/** Long-presses row pos of a list and taps entry idx of the context menu that opens. */
	public static void contextMenu(android.widget.ListView list, int pos, int idx) {
		// getChildAt counts from the first visible row, so pos must be on screen.
		list.getChildAt(pos - list.getFirstVisiblePosition()).performLongClick();
		settle();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, idx, 0);
		settle();
	}

	/** Taps the check box of the settings screen in front that has the given preference key. */
	public static void tapSetting(String key) {
		android.widget.ListView list = ((android.preference.PreferenceActivity) top()).getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (key.equals(((android.preference.Preference) list.getItemAtPosition(i)).getKey())) {
				list.performItemClick(null, i, 0);
				settle();
				return;
			}
		}
		throw new IllegalArgumentException("no setting " + key);
	}

	/** The dialog showing with the given text in one of its texts, or null. */
	public static Dialog dialogWith(String text) {
		for (Dialog dlg : ShadowDialog.getShownDialogs())
			if (dlg.isShowing())
				for (String shown : texts(dlg.getWindow().getDecorView()))
					if (shown.contains(text))
						return dlg;
		return null;
	}

	/** The texts of the main screen's tab in front. */
	public static List<String> page(Activity main) {
		for (android.support.v4.app.Fragment frag :
				((android.support.v4.app.FragmentActivity) main).getSupportFragmentManager().getFragments())
			if (frag.getUserVisibleHint() && frag.getView() != null)
				return texts(frag.getView());
		return new ArrayList<String>();
	}
}
