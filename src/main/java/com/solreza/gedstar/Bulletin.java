package com.solreza.gedstar;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.widget.Toast;

import com.solreza.gedstar.utility.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * News bulletins from the bulletin server. The server answers the bulletin address with the
 * newest bulletin: its sequence number on the first line, then its text (simple HTML).
 * poll() asks at most once per POLL_INTERVAL and shows a bulletin only once, when its sequence is
 * above the last one seen; show() asks at once and shows the newest bulletin.
 */
public class Bulletin
{
public static final String PREF_BULLETIN_URL = "BulletinUrl";

public static final long POLL_INTERVAL = 24L * 60L * 60L * 1000L;   // once a day

private static final int TIMEOUT = 10000;                          // ms

private GedStar mMain;
private FetchTask mTask = null;

public Bulletin(GedStar main)
{
    mMain = main;
}

/**
 * Fetches the newest bulletin in the background if the last poll is older than POLL_INTERVAL.
 */
public void poll()
{
    SharedPreferences prefs = mMain.getSharedPreferences(GedStar.PRIVATE_PREFS, Context.MODE_PRIVATE);
    long now = System.currentTimeMillis();
    // Nothing is stored before the first poll, so the difference from 0 passes a day and the first
    // poll fetches. If the clock is set back, the difference goes negative and polling waits until
    // the stored time is a day old again.
    if (now - prefs.getLong(GedStar.PREF_BULLETIN_POLLTIME, 0) < POLL_INTERVAL)
        return;

    // The poll time is stored before the fetch, so a fetch that fails also waits a whole interval
    // before the next try.
    prefs.edit().putLong(GedStar.PREF_BULLETIN_POLLTIME, now).commit();
    start(true, false);
}

/**
 * Fetches and shows the newest bulletin. An out-of-band showing (oob) leaves the sequence of the
 * bulletins seen as it was, so a later poll still shows it.
 */
public void show(boolean oob)
{
    // The answer comes back to GedStar.onRequestPermissionsResult, which calls show again.
    if (ContextCompat.checkSelfPermission(mMain, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED)
    {
        ActivityCompat.requestPermissions(mMain, new String[]{Manifest.permission.INTERNET},
                GedStar.PERMIT_INTERNET);
        return;
    }
    start(false, oob);
}

/**
 * Stops a fetch under way; its bulletin is not shown.
 */
public void cancel()
{
    if (mTask != null)
        mTask.cancel(true);
    mTask = null;
}

private void start(boolean poll, boolean oob)
{
    // Only one fetch runs at a time. A new request drops the one under way, and that one's
    // bulletin is never shown.
    cancel();
    String url = PreferenceManager.getDefaultSharedPreferences(mMain)
            .getString(PREF_BULLETIN_URL, mMain.getString(R.string.bulletin_url));
    mTask = new FetchTask(url, poll, oob);
    mTask.execute();
}

private class FetchTask extends AsyncTask<Void, Void, String>
{
    private String mUrl;
    private boolean mPoll;
    private boolean mOob;
    private int mSequence = 0;

    public FetchTask(String url, boolean poll, boolean oob)
    {
        mUrl = url;
        mPoll = poll;
        mOob = oob;
    }

    /**
     * Gives the bulletin text, or null when the server cannot be reached or answers badly.
     */
    @Override
    protected String doInBackground(Void... nope)
    {
        HttpURLConnection conn = null;
        try
        {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            // Each timeout applies separately, so a silent server ends the task after about 10 s
            // to connect and 10 s for each read.
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;

            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            // A reply with no first line throws NullPointerException, and a first line that is not
            // a number throws NumberFormatException. Both are caught below, so the task gives
            // null.
            mSequence = Integer.parseInt(in.readLine().trim());
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null)
                text.append(line).append('\n');
            in.close();
            return text.toString();
        }
        catch (IOException | RuntimeException e)
        {
            Utility.logMsg("Bulletin fetch failed: " + e);
            return null;
        }
        finally
        {
            if (conn != null)
                conn.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String text)
    {
        // Cleared first so that cancel does nothing once this task is done.
        mTask = null;
        if (mMain.isFinishing())
            return;

        if (text == null)
        {
            // A failed poll stays silent. Only a showing the user asked for reports that there is
            // no bulletin.
            if (!mPoll)
                Toast.makeText(mMain, R.string.bulletin_none, Toast.LENGTH_LONG).show();
            return;
        }

        SharedPreferences prefs = mMain.getSharedPreferences(GedStar.PRIVATE_PREFS, Context.MODE_PRIVATE);
        // With nothing stored, the seen sequence is 0, so a poll shows only bulletins numbered 1
        // or more.
        if (mPoll && mSequence <= prefs.getInt(GedStar.PREF_BULLETIN_SEQ, 0))
            return;
        // Recording the sequence makes later polls skip this bulletin.
        if (!mOob)
            prefs.edit().putInt(GedStar.PREF_BULLETIN_SEQ, mSequence).commit();

        new AlertDialog.Builder(mMain)
            .setTitle(R.string.bulletin_title)
            .setMessage(Html.fromHtml(text))
            .setPositiveButton(R.string.ok, null)
            .show();
    }
}
}
