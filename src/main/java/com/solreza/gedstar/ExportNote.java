/*
 * Builds a plain-text summary of one person's names and events and hands it to an external
 * note-taking app through an intent. The constructor asks the package manager for that app's icon.
 * If the app is missing it shows an error dialog and stops; otherwise it shows an options dialog
 * with a sources checkbox and an edit checkbox. Tapping the app's row copies both checkbox states
 * into fields, sets mEvernote, starts ExportNoteTask and dismisses the dialog. The task runs
 * formatNote in the background and passes the text to exportToEvernote on the UI thread, so the
 * option fields must be set before the task starts.
 */
package com.solreza.gedstar;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solreza.gedstar.database.Citation;
import com.solreza.gedstar.database.Event;
import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.Person;
import com.solreza.gedstar.utility.Utility;

import java.util.ArrayList;

public class ExportNote
{
	// -------------------------
	// intent action names
	// -------------------------
	public final static String ACTION_NEW_NOTE = "com.evernote.action.CREATE_NEW_NOTE";
	/**
	 * Of these action names, exportToEvernote sends ACTION_NEW_NOTE.
	 */
	public final static String ACTION_SEARCH_NOTES = "com.evernote.action.SEARCH_NOTES";

	public final static String ACTION_NEW_SEARCH = "com.evernote.action.SEARCH";
	public final static String ACTION_NEW_SNAPSHOT = "com.evernote.action.NEW_SNAPSHOT";
	public final static String ACTION_NEW_VOICE_NOTE = "com.evernote.action.NEW_VOICE_NOTE";
	public final static String ACTION_VIEW_NOTE = "com.evernote.action.VIEW_NOTE";

	// ------------------------------
	// extra names
	// ------------------------------
	public final static String EXTRA_TAGS = "TAG_NAME_LIST";
	/**
	 * EXTRA_TAGS and EXTRA_SOURCE_APP are the extras that exportToEvernote puts on the intent.
	 */
	public final static String EXTRA_QUICK_SEND = "QUICK_SEND";
	public final static String EXTRA_SOURCE_URL = "SOURCE_URL";
	public final static String EXTRA_SOURCE_APP = "SOURCE_APP";
	public final static String EXTRA_AUTHOR = "AUTHOR";
	public final static String EXTRA_FULL_SCREEN = "FULL_SCREEN";
	public final static String EXTRA_NOTEBOOK_GUID = "NOTEBOOK_GUID";
	public final static String EXTRA_NOTE_GUID = "NOTE_GUID";

	public static final String TYPE_TEXT = "text/plain";
	public static final String TYPE_ENEX = "application/enex";	// export type for EverNote

	/**
	 * Package name passed to PackageManager.getApplicationIcon to decide whether the target app is
	 * installed.
	 */
	private static final String ENOTE_PKG = "com.evernote";

	// ---------------------------
	// misc fields
	// ---------------------------
	private Context mCtx;
	private GedDb mGedDb;
	private Person mInd;
	/**
	 * Copied from mSourceBox when an export starts; formatNote adds citation source lines only
	 * while this is true.
	 */
	private boolean mIncludeSources;
	private boolean mEdit;
	/**
	 * True only when the clicked view is the app row; onPostExecute exports only in that case.
	 */
	private boolean mEvernote;
	private CheckBox mSourceBox;
	private CheckBox mEditBox;

	/**
	 * eol ends each line and sep is the divider written before every event block.
	 */
	private static String eol = "\n";
	private static String sep = "====================================\n";

	/**
	 * On BUTTON_POSITIVE it copies both checkbox states and starts an export task; any other
	 * button does nothing beyond the dialog's own dismissal.
	 */
	private class CancelListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int buttonId)
		{
			if (buttonId == DialogInterface.BUTTON_POSITIVE)
			{
				mIncludeSources = mSourceBox.isChecked();
				mEdit = mEditBox.isChecked();
				ExportNoteTask task = new ExportNoteTask();
				task.execute();
			}
		}
	}

	// ---------------------------------------------------------------
	// label string resources, indexed by the constants below
	// ---------------------------------------------------------------
	private static final int[] rid =
		{
		R.string.date, R.string.place_lbl, R.string.role, R.string.memo_lbl, R.string.prefix,
		R.string.surname, R.string.given, R.string.suffix, R.string.title, R.string.source_lbl
		};

	/**
	 * Indexes into rid and into the label array built from it, so each must match its resource's
	 * position; e.g. SOURCE = 9 picks R.string.source_lbl.
	 */
	private static final int DATE = 0;
	private static final int PLACE = 1;
	private static final int ROLE = 2;
	private static final int MEMO = 3;
	private static final int PREFIX = 4;
	private static final int SURNAME = 5;
	private static final int GIVEN = 6;
	private static final int SUFFIX = 7;
	private static final int TITLE = 8;
	private static final int SOURCE = 9;

	/**
	 * Builds the note by concatenation: a full-name line, a line of IDs, then one block per
	 * non-null event, each starting with sep. Labels are resolved once, each with a trailing
	 * space.
	 */
	private String formatNote()
	{
		String note = "";
		String[] label = new String[rid.length];
		int i;
		for (i = 0; i < rid.length; i++)
		{
			label[i] = mCtx.getString(rid[i]) + " ";
		}

		note += mInd.mPrimeName.getFullName(true, true, false) + eol;
		// The dataset appears only when positive; e.g. dataset 2, refnum 57 and an empty user ref
		// give "Dset: 2  ID: 57  " followed by eol.
		if (mInd.mPrimeName.mDataset > 0)
		{
			note += String.format("Dset: %d  ", mInd.mPrimeName.mDataset);
		}
		note += String.format("ID: %d  ", mInd.mPrimeName.mRefnum);
		if (!mInd.mPrimeName.mUserRef.equals(""))
		{
			note += String.format("REFN: %s", mInd.mPrimeName.mUserRef);
		}
		note += eol;

		// Fills mInd.mEvents and mInd.mNumEvents, which the loop below reads; null slots are
		// skipped.
		mInd.getEvents(mCtx, mGedDb, true, true, true, false);
		for (i = 0; i < mInd.mNumEvents; i++)
		{
			Event evt = mInd.mEvents[i];
			if (evt == null)
			{
				continue;
			}
			note += sep + String.format("[%s]", evt.mTag);
			if (!evt.mIsName)
			{
				// The role label goes on the tag line only for a non-zero role text id, and its
				// text is fetched from the database by that id.
				if (evt.mIdstrRole != 0)
				{
					note += "    " + label[ROLE] + mGedDb.getText(evt.mIdstrRole);
				}

				note += eol;

				// Lists up to two participants as P1 and P2, skipping the slot that is this person
				// and any slot without a name, so a shared event shows only the other people.
				for (int p = 0; p < 2; p++)
				{
					if ((evt.mIdPind[p] != mInd.mIndId) && (evt.mName[p] != null))
					{
						note += String.format("P%d: %s\n", p+1, evt.mName[p].getFullName(true, true, true));
					}
				}
			}
			else
			{
				// Name events instead list each non-empty name part on its own labelled line, so
				// mName[0] must be non-null for them.
				note += eol;
				if (!evt.mName[0].mPrefix.equals(""))
				{
					note += label[PREFIX] + evt.mName[0].mPrefix + eol;
				}
				if (!evt.mName[0].mSurname.equals(""))
				{
					note += label[SURNAME] + evt.mName[0].mSurname + eol;
				}
				if (!evt.mName[0].mGiven.equals(""))
				{
					note += label[GIVEN] + evt.mName[0].mGiven + eol;
				}
				if (!evt.mName[0].mSuffix.equals(""))
				{
					note += label[SUFFIX] + evt.mName[0].mSuffix + eol;
				}
				if (!evt.mName[0].mTitle.equals(""))
				{
					note += label[TITLE] + evt.mName[0].mTitle + eol;
				}
			}
			
			// Date, place, GPS and memo lines follow for both kinds of event, each written only
			// when present.
			if (!evt.mDate.equals(""))
			{
				note += label[DATE] + evt.mDate + eol;
			}

			if (evt.mIdstrPlace != 0)
			{
				note += label[PLACE] + mGedDb.getText(evt.mIdstrPlace) + eol;
			}

			// Coordinates print when either one is non-zero, so a point on the equator still
			// shows, while exactly 0,0 counts as absent.
			if ((evt.mLatitude != 0) || (evt.mLongitude != 0))
			{
				note += Utility.formatGps(evt.mLatitude, evt.mLongitude) + eol;
			}

			// memo text
			if (!evt.mMemo.equals(""))
			{
				note += eol + label[MEMO] + evt.mMemo + eol;
			}

			// Name events take citation ids from their name record and other events from the event
			// itself. Each id that resolves to a citation adds one source-name line; ids that do
			// not resolve are skipped.
			if (mIncludeSources)
			{
				int[] citeId;
				if (evt.mIsName)
				{
					citeId = evt.mName[0].mCiteId;
				}
				else
				{
					citeId = evt.mCiteId;
				}
				if (citeId != null)
				{
					note += eol;
					for (int s = 0; s  < citeId.length; s++)
					{
						Citation cite = mGedDb.getCitation(citeId[s]);
						if (cite != null)
						{
							note += label[SOURCE] + mGedDb.getSourceName(cite.m_idSrc) + eol;
						}
					}
				}
			}
		}

		return note;
	}
    // -------------------------------------------------
    // fires up dialog, interrogates user as to export
    // options
    // -------------------------------------------------
	AlertDialog mEditDlg;

	/**
	 * All dialog work happens here, so constructing the object starts the export flow. With a null
	 * indiv it returns at once, showing nothing and leaving mCtx and mGedDb unset.
	 */
	public ExportNote(Context ctx, GedDb gedDb, Person indiv)
	{
		mInd = indiv;
		if (mInd == null)
		{
			return;
		}
		mCtx = ctx;
		mGedDb = gedDb;

		// -----------------------------
		// see if evernote is installed
		// -----------------------------
		Drawable i = null;
		// getApplicationIcon throws NameNotFoundException when the package is absent, which leaves
		// i null; a found icon is reused in the dialog row.
		PackageManager pm = mCtx.getPackageManager();
		try
		{
			i = pm.getApplicationIcon(ENOTE_PKG);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// nothing
		}

		// -----------------------------
		// throw up error if no evernote
		// -----------------------------
		if (i == null)
		{
			AlertDialog.Builder ok = new AlertDialog.Builder(mCtx);
			ok.setMessage(mCtx.getString(R.string.no_export_app));
			ok.setNeutralButton("OK",
			    new DialogInterface.OnClickListener()
			    {
				    public void onClick(DialogInterface dialog, int which)
				    {
					    // do nothing
				    }
			    });
			ok.show();
			return;
		}

		View dialog = LayoutInflater.from(mCtx).inflate(R.layout.dlg_export, null);
		AlertDialog.Builder ad = new AlertDialog.Builder(mCtx);
		ad.setTitle(mCtx.getString(R.string.export_title));
		ad.setView(dialog);
		CancelListener cl = new CancelListener();
		// Only a negative button is set, so export starts from the app row's click listener.
		ad.setNegativeButton(ctx.getString(R.string.cancel), cl);

		// --------------------------------------
		// set up name at top
		// --------------------------------------
		String info = String.format(mCtx.getString(R.string.export_info),
		    mInd.mPrimeName.getFullName(false, false, false));
		TextView tview = (TextView) dialog.findViewById(R.id.export_info);
		tview.setText(info);

		// ----------------------------------------
		// set up evernote button, if applicable
		// ----------------------------------------
		View row = dialog.findViewById(R.id.enote_row);
		if (i == null)
		{
			row.setVisibility(View.GONE);
		}
		else
		{
			// Shows the target app's icon in its row and makes a tap on the row start the export.
			ImageView icon = (ImageView) dialog.findViewById(R.id.enote_icon);
			icon.setImageDrawable(i);
			row.setOnClickListener(new ExportListener());
		}

		// Defaults are sources off and edit on; both are read when the export starts.
		mSourceBox = (CheckBox) dialog.findViewById(R.id.opt_sources);
		mSourceBox.setChecked(false);
		mEditBox = (CheckBox) dialog.findViewById(R.id.opt_edit);
		mEditBox.setChecked(true);
		// Kept in a field so ExportListener can dismiss the dialog after starting the task.
		mEditDlg = ad.create();
		mEditDlg.show();
	}

	/**
	 * Snapshots the checkbox states before the task starts so formatNote sees them. mEvernote is
	 * true only when the clicked view's id is enote_row.
	 */
	private class ExportListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			mIncludeSources = mSourceBox.isChecked();
			mEdit = mEditBox.isChecked();

			mEvernote = (v.getId() == R.id.enote_row);

			ExportNoteTask task = new ExportNoteTask();
			task.execute();
			mEditDlg.dismiss();
		}
	}

	/**
	 * doInBackground builds the text off the UI thread, and onPostExecute runs back on the UI
	 * thread, where the activity is started.
	 */
	private class ExportNoteTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected String doInBackground(Void... params)
		{
			String theNote = formatNote();
			return theNote;
		}

		@Override
		protected void onPostExecute(String theNote)
		{
			if (mEvernote)
			{
				exportToEvernote(theNote);
			}
		}
	}

	/**
	 * Builds an intent with ACTION_NEW_NOTE carrying a title, the note text, a one-element tag
	 * list and a source-app name. If no activity handles it, startActivity throws
	 * ActivityNotFoundException and a short toast reports the error instead.
	 */
	private void exportToEvernote(String theNote)
	{
		Intent intent = new Intent();
		intent.setAction(ACTION_NEW_NOTE);

		// ------------------------
		// set title: last|first
		// ------------------------
		String title = mInd.mPrimeName.getFullName(true, false, true);
		intent.putExtra(Intent.EXTRA_TITLE, title);

		if (!mEdit)
		{
			
		}

		
		// --------------
		// set the text
		// --------------
		intent.putExtra(Intent.EXTRA_TEXT, theNote);

		// -------------
		// set the tag
		// -------------
		ArrayList<String> tags = new ArrayList<String>();
		tags.add("GedstarPro");
		intent.putExtra(EXTRA_TAGS, tags);

		// -----------------------
		// identify source app
		// -----------------------
		intent.putExtra(EXTRA_SOURCE_APP, "GedStar Pro");

		// --------------------------
		// invoke and return
		// --------------------------
		try
		{
			mCtx.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(mCtx, R.string.evernote_err, Toast.LENGTH_SHORT).show();
		}

	}
}
