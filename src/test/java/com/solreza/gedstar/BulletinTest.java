package com.solreza.gedstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

/** Job 27: news bulletins from the stand-in news server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class BulletinTest {

	@Rule
	public final TestRule mHost = AppHost.rule();

	private File mNews;
	private File mLog;
	private Process mServer;
	private Activity mMain;

	@Before
	public void setUp() throws Exception {
		mNews = Files.createTempDirectory("news").toFile();
		mLog = new File(mNews, "requests.log");
		write(1, "The <b>first</b> news.");
		// Port "0" lets the server choose a free port. Everything it writes to stderr goes to the
		// log, and requests() counts that log's lines as the answered requests.
		mServer = new ProcessBuilder("python3", "stubs/bulletin_server.py", mNews.getPath(), "0")
				.redirectError(mLog).start();
		// readLine blocks until the server writes its first line, the port. The URL can only be
		// stored after that, and must be stored before the app starts.
		String port = new BufferedReader(new InputStreamReader(mServer.getInputStream())).readLine();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(Bulletin.PREF_BULLETIN_URL, "http://127.0.0.1:" + port + "/bulletin").commit();
		// The app starts only after the URL is set, so its first fetch at start already goes to
		// this server and counts as request one.
		mMain = AppHost.startOn(AppHost.makeDatabase("Other.gedstar", GedStarTest.OTHER_TREE), 1);
	}

	@After
	public void tearDown() {
		// The second test may already have destroyed the server; a second destroy does no harm.
		mServer.destroy();
	}

	/** A new bulletin shows once after resume, not again; the drawer item shows the latest. */
	@Test
	public void newBulletinShowsOnceAndTheDrawerShowsTheLatest() throws Exception {
		AppHost.dialogWith("The first news.").dismiss();

		resumeADayLater();
		// One fetch at start and one after the day has passed. The bulletin already dismissed is
		// not shown again.
		assertEquals(2, requests());
		assertNull(AppHost.dialogWith("The first news."));

		AppHost.tapDrawer(mMain, GedStar.NAV_BULLETIN);
		assertNotNull(AppHost.dialogWith("The first news."));
	}

	/**
	 * Polls wait a day; a later bulletin shows; with the setting off nothing is fetched; with the
	 * server gone the app carries on and the drawer item says there is no news.
	 */
	@Test
	public void pollWaitsADayAndStopsWithTheSettingOrTheServerDown() throws Exception {
		AppHost.dialogWith("The first news.").dismiss();
		resume();
		// A resume within the day polls nothing, so the count stays at the single fetch from
		// start.
		assertEquals(1, requests());

		write(2, "The second news.");
		resumeADayLater();
		AppHost.dialogWith("The second news.").dismiss();

		write(3, "The third news.");
		tapShowBulletins();
		resumeADayLater();
		// The setting was turned off before this day passed, so no fetch was made and the count
		// stays at 2.
		assertEquals(2, requests());
		assertNull(AppHost.dialogWith("The third news."));

		mServer.destroy();
		mServer.waitFor();
		// This turns the setting back on, so the next resume tries to poll the server that is now
		// gone.
		tapShowBulletins();
		resumeADayLater();
		assertNull(AppHost.dialogWith("The third news."));
		AppHost.tapDrawer(mMain, GedStar.NAV_BULLETIN);
		assertEquals(mMain.getString(R.string.bulletin_none), ShadowToast.getTextOfLatestToast());
	}

	private void tapShowBulletins() {
		AppHost.tapDrawer(mMain, GedStar.NAV_SETTINGS);
		AppHost.follow();
		AppHost.tapSetting(GedStar.PREF_SHOW_BULLETINS);
		mMain = AppHost.back();
	}

	private void write(int seq, String html) throws Exception {
		Files.write(new File(mNews, seq + ".html").toPath(), html.getBytes());
	}

	/** The requests the news server has answered. */
	private int requests() throws Exception {
		return Files.readAllLines(mLog.toPath()).size();
	}

	/** Goes to the database info and back, which pauses and resumes the main screen. */
	private void resume() {
		AppHost.tapDrawer(mMain, GedStar.NAV_DBINFO);
		AppHost.follow();
		mMain = AppHost.back();
	}

	private void resumeADayLater() {
		SharedPreferences prefs = mMain.getSharedPreferences(GedStar.PRIVATE_PREFS, 0);
		prefs.edit().putLong(GedStar.PREF_BULLETIN_POLLTIME,
				prefs.getLong(GedStar.PREF_BULLETIN_POLLTIME, 0) - Bulletin.POLL_INTERVAL).commit();
		// Clears the dialogs seen so far, so dialogWith finds only what this resume shows.
		ShadowDialog.reset();
		resume();
	}
}
