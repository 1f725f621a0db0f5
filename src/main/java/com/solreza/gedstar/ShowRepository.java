/*
 * Shows one repository record. The activity places a fragment whose onCreateView opens the
 * database at the dbPath argument, loads the repository by its reposId, and fills in the title,
 * name, place with optional GPS text, memo, linked person, photo and exhibit list. The database
 * stays open for the life of the view because the photo listener later passes mGedDb to a photo
 * dialog; onDestroyView closes it. Tapping the place opens a map. Tapping the photo shows it in a
 * dialog, or, inside a details pane, as a replacement fragment on the back stack.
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
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.solreza.gedstar.database.Exhibit;
import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.Person;
import com.solreza.gedstar.database.Photo;
import com.solreza.gedstar.database.Repository;
import com.solreza.gedstar.utility.Utility;

/** Display repository details in a fragment */
public class ShowRepository extends AppCompatActivity
	{
	/**
	 * Argument keys read by the fragment. ShowSource.showRepository builds its bundle with these
	 * same literal strings, so renaming one means changing both places.
	 */
	public static final String DB_PATH = "dbPath";
	public static final String REPOS_ID = "reposId";

	/** Finishes if recreated; otherwise adds the repository fragment */
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		// Saved state means the system is recreating the activity, so it closes instead of
		// rebuilding the fragment; only a fresh launch adds it, using the intent extras as the
		// fragment arguments.
		if (savedInstanceState != null)
			finish();
		else
			{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			Bundle args = getIntent().getExtras();
			Fragment frag = ShowRepositoryFrag.newInstance(args);
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft
					.add(android.R.id.content, frag);
			ft.commit();
			}
		}

	/** Fragment to show repository details */
	public static class ShowRepositoryFrag extends Fragment
			{
			/**
			 * Opened in onCreateView, closed in onDestroyView, and used by PhotoClickListener
			 * while the view is live.
			 */
			private GedDb mGedDb;
			private Activity mAct;
			private View mView;
			private Repository mRepos;
			private String mPlace;
			/**
			 * Place text without the GPS suffix, so the map lookup gets only the place name.
			 */
			private String mMapPlace;
			private Photo mPhoto;
			private Exhibit mPhotoExb;
			private boolean mShowRefs;
			/**
			 * The container passed to onCreateView. Its id decides where the photo and exhibit
			 * fragments are placed, and whether the photo shows as a dialog or in place.
			 */
			private View mParentView;

			public static ShowRepositoryFrag newInstance(Bundle args)
				{
				ShowRepositoryFrag frag = new ShowRepositoryFrag();
				frag.setArguments(args);
				return frag;
				}

			@Override
			public void onAttach(Context activity)
				{
				// The host must be an Activity, or this cast throws.
				mAct = (Activity)activity;
				super.onAttach(activity);
				}

			@Override
			public View onCreateView(LayoutInflater inflater, ViewGroup parent,
					Bundle savedState)
				{
				mParentView = parent;
				Bundle args = getArguments();
				String dbPath = args.getString(DB_PATH);
				int reposId = args.getInt(REPOS_ID, 0);
				mView = inflater.inflate(R.layout.repository, null);
				mGedDb = new GedDb(mAct, dbPath);
				// A missing or zero reposId returns no view before the database is opened.
				if (reposId == 0)
					return null;

				// Open the GED database
				if (!mGedDb.open())
					return null;
				mRepos = mGedDb.getRepository(reposId);
				if (mRepos == null)
					return null;

				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mAct);
				mShowRefs = settings.getBoolean("ShowRefs", true);
				String title = getString(R.string.repository);
				// With ShowRefs on, which is the default, a record whose mRefnum is 12 gets the
				// title text followed by "  [12]".
				if (mShowRefs)
					title += String.format("  [%d]", mRepos.mRefnum);
				TextView tView = (TextView) mView.findViewById(R.id.page_title);
				tView.setText(title);

				tView = (TextView) mView.findViewById(R.id.name);
				tView.setText(mRepos.mName);

				mPlace = mGedDb.getText(mRepos.mIdstrPlace);
				mMapPlace = mPlace;
				// Coordinates of exactly 0,0 count as none. Otherwise the formatted GPS text is
				// appended, after a newline only when a place name exists.
				if (mRepos.mLatitude != 0 || mRepos.mLongitude != 0)
				{
				String mGps = Utility.formatGps(mRepos.mLatitude, mRepos.mLongitude);
				if (!mPlace.equals(""))
					mPlace += "\n";
				mPlace += mGps;
				}
				// The tap-to-map hint is hidden only when there is neither a place name nor
				// coordinates.
				if (mPlace.equals(""))
					{
					View v = mView.findViewById(R.id.tap_to_map);
					v.setVisibility(View.GONE);
					}
				tView = (TextView) mView.findViewById(R.id.place);
				tView.setOnClickListener(new PlaceClickListener());
				tView.setText(mPlace);

				tView = (TextView) mView.findViewById(R.id.memo);
				tView.setText(Utility.fromHtmlWithLinks(mRepos.mMemo, tView));

 				Person pers = null;
 				if (mRepos.mIdindPerson > 0)
 					{
 					pers = mGedDb.getPerson(mRepos.mIdindPerson);
 					if (pers != null)
 						{
						tView = (TextView) mView.findViewById(R.id.person);
						tView.setText(pers.mPrimeName.getFullName(true, true,
								true));
 						}
 					}
 				// The person row is hidden both when no person is linked and when the lookup finds
 				// none.
 				if (pers == null)
 					{
 					TableRow row = (TableRow)mView.findViewById(R.id.person_row);
 					row.setVisibility(View.GONE);
 					}

				// Determine repository photo
				ImageButton imgBtn = (ImageButton) mView.findViewById(R.id.photo);
				// If the exhibit or the photo lookup fails, the button keeps its layout visibility
				// and gets no click listener; it is hidden only when no photo exhibit is set at
				// all.
				if (mRepos.mIdexbPhoto != 0)
				{
				mPhotoExb = mGedDb.getExhibit(mRepos.mIdexbPhoto);
				if (mPhotoExb != null)
					{
					mPhoto = mGedDb.getPhoto(mPhotoExb.mIdItem);
					if (mPhoto != null)
						{
						mPhoto.getBitmap();
						imgBtn.setImageBitmap(mPhoto.mImage);
						imgBtn.setVisibility(View.VISIBLE);
						imgBtn.setOnClickListener(new PhotoClickListener());
						}
					}
				}
				else
				{
				imgBtn.setVisibility(View.GONE);
				mPhoto = null;
				mPhotoExb = null;
				}
				
				// Set up exhibits list (5 = repository record type)
				View vExhib = mView.findViewById(R.id.exhibit);
				// A null container passes 0 as the target id.
				new ExhibitSelector(this, mAct, dbPath,
						5, reposId, mParentView != null ? 
								mParentView.getId() : 0, vExhib);
				return mView;
				} // end onCreateView

			/** Close db on destroy */
			@Override
			public void onDestroyView()
				{
				if (mGedDb != null && mGedDb.mIsOpen)
					mGedDb.close();
				super.onDestroyView();
				} // end onDestroyView

			/** Listens for user to click the photo */
			private class PhotoClickListener implements View.OnClickListener
				{
				@Override
				public void onClick(View v)
					{
					// Only a positive exhibit id opens the photo.
					if (mRepos.mIdexbPhoto > 0)
						{
						// Outside the details pane the photo opens in a dialog. Inside it, the
						// pane's content is replaced and the change goes on the back stack, so
						// Back returns to the repository.
						if (mParentView.getId() != R.id.details)
							new PhotoDialog(mAct, mGedDb, 5,
									mRepos.mIdRep, mRepos.mIdexbPhoto);
						else
							{
							Fragment frag = ItemPhotoFrag.newInstance(mGedDb.getPath(),
									5, mRepos.mIdRep,
									mRepos.mIdexbPhoto);
							FragmentTransaction ft = getFragmentManager().beginTransaction();
							Utility.animateTransition(ft);
							ft.replace(mParentView.getId(), frag);
							ft.addToBackStack(null);
							ft.commit();
							}
						}
					} // end onClick
				} // end PhotoClickListener
			
			/** Listens for user to click the place */
			private class PlaceClickListener implements View.OnClickListener
				{
				/**
				 * With no coordinates the map is searched by place name; otherwise the stored
				 * latitude and longitude are used, with the place name passed along.
				 */
				@Override
				public void onClick(View v)
					{
					// Zoom on map
					if (mRepos.mLatitude==0 && mRepos.mLongitude==0)
						Utility.viewOnMap(mAct, mMapPlace);
					else
					Utility.viewOnMapDirect(mAct, mRepos.mLatitude, 
											mRepos.mLongitude, mMapPlace); 
					} // end onClick
				} // end PlaceClickListener
			} // end ShowRepositoryFrag
	} // end ShowRepository
