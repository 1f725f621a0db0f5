package com.solreza.gedstar;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.PersName;
import com.solreza.gedstar.utility.Utility;

import java.util.ArrayList;

/** Show name details */
public class ShowName extends AppCompatActivity
	{
	/** Finishes if recreated; otherwise adds the name fragment */
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		// Recreation after a configuration change or process death is not restored; the activity
		// closes, so the fragment is built only once from the launch intent extras.
		if (savedInstanceState != null)
			finish();
		else
			{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			setContentView(R.layout.simple_content);
			Bundle args = getIntent().getExtras();
			// The intent extras are handed to the fragment unchanged, so they must carry "dbName"
			// and "evtId".
			Fragment frag = ShowNameFrag.newInstance(args);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft
					.add(android.R.id.content, frag);
			ft.commit();
			}
		} // end onCreate

	/** Fragment to show name details */
	public static class ShowNameFrag extends Fragment
			{
			private GedDb mGedDb;
			private View mView;
			private Context mAct;
			private View mParent;
			private String mDbName;
			private PersName mName;

			private Button mSourceBtn;

			public static ShowNameFrag newInstance(Bundle args)
				{
				ShowNameFrag frag = new ShowNameFrag();
				frag.setArguments(args);
				return frag;
				}

			/**
			 * Saves "activity" reference
			 */
			@Override
			public void onAttach(Context activity)
				{
				mAct = activity;
				super.onAttach(activity);
				}

			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState)
				{
				// The container is kept so later citation fragments can replace this one in the
				// same container.
				mParent = parent;
				Bundle args = getArguments();
				mDbName = args.getString("dbName");
				int eventId = args.getInt("evtId", 0);
				// The view is inflated before the early returns, but on any failure null is
				// returned and the screen stays empty.
				mView = inflater.inflate(R.layout.name, null);
				mGedDb = new GedDb(mAct, mDbName);
				// An id of 0 means no name record was passed, so nothing is shown.
				if (eventId == 0)
					return null;
				if (!mGedDb.open())
					return null;
				String[] cols = PersName.REQD_COLS;
				// The id is an int from the arguments, so building the clause by concatenation
				// cannot inject text.
				String where = "_id=" + eventId;
				Cursor curs = mGedDb.mDb.query("tblNam", cols, where,
						null, null, null, null);
				// No matching row shows a toast and returns no view.
				if (!curs.moveToFirst())
					{
					curs.close();
					Toast.makeText(mAct, getString(R.string.no_event), Toast.LENGTH_SHORT).show();
					return null;
					}
				mName = new PersName(mGedDb, curs, mGedDb.mVersion);
				// The direct-line flag is computed here because the name object does not fill it
				// from the cursor.
				mName.mDirectLine = mGedDb.isDirectLine(mName.mIdind);
				curs.close();
				String title = mName.mTag + " " + getString(R.string.details);
				// Exactly one suffix is added: primary takes precedence over married, and anything
				// else is labelled alternate.
				if (mName.mPrimary)
					title += "  (" + getString(R.string.primary_name) + ")";
				else if (mName.mMarried)
					title += "  (" + getString(R.string.married_name) + ")";
				else
					title += "  (" + getString(R.string.alt_name) + ")";
				showText(R.id.page_title, title);

				showText(R.id.prefix, mName.mPrefix);
				showText(R.id.surname, mName.mSurname);
				showText(R.id.given, mName.mGiven);
				showText(R.id.suffix, mName.mSuffix);
				showText(R.id.title, mName.mTitle);
				showText(R.id.date, mName.mDate);
				showText(R.id.memo, Utility.fromHtmlWithLinks(mName.mMemo,
						(TextView) mView.findViewById(R.id.memo)));

				// set up source button & list
				mSourceBtn = (Button) mView.findViewById(R.id.source_btn);
				// Citation lookup runs off the UI thread; the source button has no list until
				// onPostExecute runs.
				new FindSourceTask().execute();
				return mView;
				} // end onCreateView

			/** Close db on destroy */
			@Override
			public void onDestroyView()
				{
				// The database is opened only when onCreateView gets past its first checks, so it
				// is closed only if open.
				if (mGedDb != null && mGedDb.mIsOpen)
					mGedDb.close();

				super.onDestroyView();
				} // end onDestroyView

			private void showText(int id, CharSequence text)
				{
				TextView v = (TextView) mView.findViewById(id);
				v.setText(text);
				} // end showText

			class ItemListener implements IdListButton.IdListListener
				{
				@Override
				public void onListItemSelected(int id, int position)
					{
					Bundle args = new Bundle();
					args.putString("dbName", mDbName);
					args.putInt("citeId", id);
					Fragment frag = ShowCitation.ShowCitationFrag.newInstance(args);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					Utility.animateTransition(ft);
					ft.replace(mParent.getId(), frag);
					ft.addToBackStack(null);
					ft.commit();
					}
				} // end ItemListener

			/**
			 * Async task to lookup citations
			 */
			class FindSourceTask extends AsyncTask<Void, Void, ArrayList<IdListItem>>
				{
				// Holds the database open until the lookup is done, even when onDestroyView closes
				// it first.
				private final SQLiteDatabase mHeldDb = mGedDb.mDb;
					{
					mHeldDb.acquireReference();
					}

				// The system calls this to perform background computation
				@Override
				public ArrayList<IdListItem> doInBackground(Void... arg0)
					{
					// Runs on a background thread and reads mName and mGedDb; the database stays
					// open through mHeldDb until it finishes.
					ArrayList<IdListItem> citations = mName.getCitations(mAct, mGedDb);
					mHeldDb.releaseReference();
					return citations;
					}

				// This is called by the system on the UI thread after the
				// loading background task is finished
				@Override
				public void onPostExecute(ArrayList<IdListItem> result)
					{
					// Set up citation list
					IdListButton sourceList = new IdListButton(mAct, mSourceBtn, result,
							true);
					// Selecting a citation replaces this fragment with its details and adds the
					// step to the back stack.
					sourceList.setIdListListener(new ItemListener());
					} // end onPostExecute
				} // end FindSourceTask
			} // end ShowNameFrag
	} // end ShowName
