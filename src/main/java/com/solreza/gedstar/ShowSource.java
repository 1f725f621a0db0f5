/*
 * Shows one source record. The activity places a fragment that opens the database at the dbPath
 * argument, loads the source by its sourceId, and fills in the title, abbreviation, surety,
 * author, detail, memo, repositories, photo and exhibits. Choosing a repository builds a
 * ShowRepository fragment with the same database path and puts it in this fragment's container on
 * the back stack. The database stays open while the view exists, because the photo listener uses
 * it, and onDestroyView closes it.
 */
package com.solreza.gedstar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.solreza.gedstar.database.Exhibit;
import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.Person;
import com.solreza.gedstar.database.Photo;
import com.solreza.gedstar.database.Source;
import com.solreza.gedstar.utility.Utility;

import java.util.ArrayList;

/** Show attributes of source record */
public class ShowSource extends AppCompatActivity
{
	/**
	 * Argument keys read in onCreateView.
	 */
	public static final String DB_PATH = "dbPath";
	public static final String SOURCE_ID = "sourceId";

	/** Finishes if recreated; otherwise adds the source fragment */
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		// When saved state is present the activity finishes rather than restoring; a fresh launch
		// adds the fragment with the intent extras as its arguments.
		if (savedInstanceState != null)
			finish();
		else
			{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			Bundle args = getIntent().getExtras();
			Fragment frag = ShowSourceFrag.newInstance(args);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(android.R.id.content, frag);
			ft.commit();
			}
		} // end onCreate
	
	/** Main fragment to show source details */
	public static class ShowSourceFrag extends Fragment
			{
			/**
			 * Opened in onCreateView, closed in onDestroyView, and also used by the photo click.
			 */
			private GedDb mGedDb;
			private Activity mAct;
			private Source mSource;
			private boolean mShowRefs;
			private Photo mPhoto;
			private View mExhibBtn;
			private Exhibit mPhotoExb;
			/**
			 * The container view. Its id is the target of the repository and photo fragment
			 * replacements and is checked against R.id.details.
			 */
			private View mParent;
			private Button mRepBtn;
			/**
			 * Kept so the repository fragment and the exhibit selector open the same database.
			 */
			private String mDbPath;

			public static ShowSourceFrag newInstance(Bundle args)
				{
				ShowSourceFrag frag = new ShowSourceFrag();
				frag.setArguments(args);
				return frag;
				}

			/**
			 * Saves "activity" reference
			 */
			@Override
			public void onAttach(Context activity)
				{
				// The host must be an Activity for this cast to succeed.
				mAct = (Activity)activity;
				super.onAttach(activity);
				}

			@Override
				public View onCreateView(LayoutInflater inflater, ViewGroup parent,
						Bundle savedState)
				{
				mParent = parent;
				Bundle args = getArguments();
				mDbPath = args.getString(DB_PATH);
				int srcId = args.getInt(SOURCE_ID, 0);
				View vMain = inflater.inflate(R.layout.source, null);
				mGedDb = new GedDb(mAct, mDbPath);
				// A zero or missing sourceId returns no view without opening the database.
				if (srcId == 0)
					return null;
				// Open the GED database
				if (!mGedDb.open())
					return null;
				mSource = mGedDb.getSource(srcId);
				if (mSource == null)
					return null;
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(mAct);
				mShowRefs = prefs.getBoolean("ShowRefs", true);

				TextView name = (TextView) vMain
						.findViewById(R.id.source_abbrev);
				TextView title = (TextView) vMain.findViewById(R.id.title);
				TextView surety = (TextView) vMain.findViewById(R.id.surety);
				TextView author = (TextView) vMain.findViewById(R.id.author);
				TextView detail = (TextView) vMain.findViewById(R.id.details);
				TextView memo = (TextView) vMain.findViewById(R.id.memo);

				TableRow authorRow = (TableRow) vMain
						.findViewById(R.id.author_row);
				LinearLayout detailLayout = (LinearLayout) vMain
						.findViewById(R.id.details_layout);
				LinearLayout memoLayout = (LinearLayout) vMain
						.findViewById(R.id.memo_layout);

				mRepBtn = (Button)vMain.findViewById(R.id.repos_btn);
				mExhibBtn = vMain.findViewById(R.id.exhibit);

				String t = getString(R.string.source_detail);
				// With ShowRefs on, which is the default, a source whose mRefNum is 7 gets the
				// title text followed by "   [7]".
				if (mShowRefs)
					t += String.format("   [%d]", mSource.mRefNum);
				TextView tView = (TextView) vMain.findViewById(R.id.page_title);
				tView.setText(t);

				name.setText(mSource.mAbbrev);
				title.setText(mSource.mTitle);
				surety.setText(String.format("%d", mSource.mSurety));

				// A positive author id that is not found still shows, for example, "ID: 42", so
				// the row never appears empty; zero or below hides the row.
				if (mSource.mIdindAuthor > 0)
					{
					Person authInd = mGedDb.getPerson(mSource.mIdindAuthor);
					if (authInd != null)
						author.setText(authInd.mPrimeName.getFullName(true,
								true, true));
					else
						author.setText(String.format("ID: %d",
								mSource.mIdindAuthor));
					}
				else
					authorRow.setVisibility(View.GONE);

				detail.setText(Utility.fromHtmlWithLinks(mSource.mDetail, detail));
				memo.setText(Utility.fromHtmlWithLinks(mSource.mMemo, memo));

				// The detail section stays visible whenever there is a memo, even with an empty
				// detail, and is hidden only when both are empty.
				if (mSource.mDetail.equals("") && mSource.mMemo.equals(""))
					detailLayout.setVisibility(View.GONE);
				if (mSource.mMemo.equals(""))
					memoLayout.setVisibility(View.GONE);

				// Set up repository list
				ArrayList<IdListItem> listItems = mSource.getRepositories(mAct, mGedDb);
				IdListButton repList = new IdListButton(mAct, mRepBtn, listItems, true);
				repList.setIdListListener(new ReposListener());
				// With no repositories the row is hidden. With exactly one, its name is shown
				// beside the button. With more, only the button's list is shown.
				if (listItems.size() == 0)
					{
					TableRow trow = (TableRow)vMain.findViewById(R.id.repos_row);
					trow.setVisibility(View.GONE);
					}
				else if (listItems.size() == 1)
					{
					TextView reposName = (TextView)vMain.findViewById(R.id.repos_name);
					reposName.setText(listItems.get(0).mText);
					}

				// Determine source photo
				ImageButton imgBtn = (ImageButton) vMain
						.findViewById(R.id.photo);
				// If the exhibit or the photo is not found, the button keeps its layout visibility
				// and has no listener.
				if (mSource.mIdexbPhoto != 0)
					{
					mPhotoExb = mGedDb.getExhibit(mSource.mIdexbPhoto);
					if (mPhotoExb != null)
						{
						mPhoto = mGedDb.getPhoto(mPhotoExb.mIdItem);
						if (mPhoto != null)
							{
							mPhoto.getBitmap();
							imgBtn.setImageBitmap(mPhoto.mImage);
							imgBtn.setVisibility(View.VISIBLE);
							imgBtn.setOnClickListener(new PhotoListener());
							}
						}
					}
				else
					{
					imgBtn.setVisibility(View.GONE);
					mPhoto = null;
					mPhotoExb = null;
					}

				// Set up exhibits list (4 = source record type)
				new ExhibitSelector(this, mAct, mDbPath, 4, mSource.mIdSrc,
						mParent != null ? mParent.getId() : 0, mExhibBtn);
				
				// The result is the inflated source layout; on every earlier null return nothing
				// is shown.
				return vMain;
				} // end onCreateView

			/** Close db on destroy */
			@Override
			public void onDestroyView()
				{
				// Closes only a database that was actually opened, since an early return may leave
				// it unopened.
				if (mGedDb != null && mGedDb.mIsOpen)
					mGedDb.close();
				super.onDestroyView();
				} // end onDestroyView

			/** Listens for user to click the photo */
			private class PhotoListener implements View.OnClickListener
				{
				@Override
				public void onClick(View v)
					{
					if (mSource.mIdexbPhoto > 0)
						{
						// Outside the details pane the photo opens in a dialog. In the pane, it
						// replaces this fragment on the back stack, so Back returns to the source.
						if (mParent.getId() != R.id.details)
							new PhotoDialog(mAct, mGedDb, 4,
									mSource.mIdSrc, mSource.mIdexbPhoto);
						else
							{
							Fragment frag = ItemPhotoFrag.newInstance(mGedDb.getPath(),
									4, mSource.mIdSrc, mSource.mIdexbPhoto);
							FragmentTransaction ft = getFragmentManager().beginTransaction();
							Utility.animateTransition(ft);
							ft.replace(mParent.getId(), frag);
							ft.addToBackStack(null);
							ft.commit();
							}
						}
					} // end onClick
				} // end PhotoListener
			
			/** Listener for repository list */
			class ReposListener implements IdListButton.IdListListener
				{
				@Override
				public void onListItemSelected(int id, int position)
					{
					showRepository(id);
					}
				} // end ReposListener
			
			/** Show repository details fragment */
			private void showRepository(int id)
				{
				Bundle args = new Bundle();
				// These keys match ShowRepository.DB_PATH and REPOS_ID.
				args.putString("dbPath", mDbPath);
				args.putInt("reposId", id);
				Fragment frag = ShowRepository.ShowRepositoryFrag.newInstance(args);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Utility.animateTransition(ft);
				ft.replace(mParent.getId(), frag);
				ft.addToBackStack(null);
				ft.commit();
				} // end showRepository
			} // end ShowSourceFrag
	} // end ShowSource
