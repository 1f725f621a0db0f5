/*
 * Shows a person's descendants as indented boxes in a scroll view. newInstance stores the database
 * path and person id in the arguments. onCreateView reads them, builds the DescLayout inside a
 * ScrollView and reads the ShowIds setting. onActivityCreated then starts FillDescDataTask, which
 * reads the tree in the background on its own database connection into a flat list of box tags in
 * display order, then builds one box view per tag on the main thread. mVisible is true from
 * onActivityCreated until onDestroyView, so a task that finishes late does not touch a view that
 * is gone.
 */
package com.solreza.gedstar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.solreza.gedstar.database.Family;
import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.Person;
import com.solreza.gedstar.utility.Utility;
import com.solreza.gedstar.view.DescLayout;

import java.util.ArrayList;

/**
 * Descendant navigation pane for the dual-pane screen: the person, spouses and two generations of
 * descendants as indented boxes. A tap on a box reports that person through setNewId.
 */
public class DescendantNavFrag extends NavigationFragment implements
		View.OnClickListener {

	private Context mAct;

	private String mDbPath; // genealogy database path

	private DescLayout mDescLayout;

	private LayoutInflater mInflater;

	/**
	 * Read from the ShowIds setting, default true; when set, each box's life-span line also gets
	 * the person's ID.
	 */
	private boolean mShowIds;

	/**
	 * True only while the view exists; onPostExecute checks it before building boxes.
	 */
	private boolean mVisible = false;

	/*
	 * DescendantNavFrag instance creation
	 */
	public static DescendantNavFrag newInstance(String dbPath, int indId) {
		DescendantNavFrag frag = new DescendantNavFrag();
		Bundle args = new Bundle();
		args.putString(DB_PATH, dbPath);
		args.putInt(IND_ID, indId);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onAttach(Context activity) {
		mAct = activity; // fragment connection to main activity
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View ret = null;
		// With no container the fragment gets no view and returns null.
		if (container != null) {
			Bundle args = getArguments();
			mDbPath = args.getString(DB_PATH);
			// A non-zero mIndId already set is kept rather than replaced by the id in the
			// arguments.
			if (mIndId == 0) {
				mIndId = args.getInt(IND_ID);
			}
			mInflater = inflater;

			Resources resources = mAct.getResources();
			DisplayMetrics metrics = resources.getDisplayMetrics();
			// Like the ancestor pane, the boxes get half the screen width.
			mDescLayout = new DescLayout(mAct, metrics.widthPixels / 2, metrics.heightPixels,
					metrics.densityDpi >= 240, 0, true, resources.getColor(R.color.tree_lines),
					resources.getColor(R.color.sp_tree_lines));

			ScrollView scroller = new ScrollView(mAct);
			scroller.setBackgroundColor(resources.getColor(R.color.theme_primary_background));
			scroller.addView(mDescLayout);

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(mAct);
			mShowIds = prefs.getBoolean("ShowIds", true);

			ret = scroller;
		}

		return ret;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mVisible = true;
		// No task runs while the person id is zero.
		if (mIndId > 0) {
			mDispId = mIndId;
			new FillDescDataTask().execute();
		}
	}

	@Override
	public void onDestroyView() {
		mVisible = false;
		super.onDestroyView();
	}

	/*
	 * FillDescDataTask - builds the box tags in the background, then the box views
	 */
	class FillDescDataTask extends AsyncTask<Void, Void, ArrayList<BoxViewTag>> {

		private GedDb mGedDb;

		private ArrayList<BoxViewTag> mTags = new ArrayList<BoxViewTag>();

		@Override
		protected ArrayList<BoxViewTag> doInBackground(Void... v) {
			mGedDb = new GedDb(mAct, mDbPath); // open sep. connection in bkg
			// If the database cannot be opened the task gives null, and onPostExecute leaves the
			// pane as it was.
			if (!mGedDb.openQuick()) {
				return null;
			}
			Person ind = mGedDb.getPerson(mIndId);
			if (ind != null) {
				// Fills mTags; if the person is not found the list stays empty, and onPostExecute
				// then clears the pane.
				processDescent(ind, 0, null);
			}
			mGedDb.close();
			return mTags;
		}

		/*
		 * Each person, then each spouse, then that couple's children, to two generations
		 */
		private void processDescent(Person ind, int level, BoxViewTag connect) {
			// Each generation indents two steps and a spouse one more: the person at 0, spouses at
			// 1, children at 2, their spouses at 3, grandchildren at 4. Tags are added
			// depth-first, so each child's line of descent follows right below the couple it came
			// from.
			BoxViewTag myTag = addDescBox(ind, level * 2, false, connect);
			// Grandchildren (level 2) end the walk: they get no spouse boxes, only an arrow when
			// their name record marks further descendants.
			if (level > 1) {
				myTag.mShowArrow = ind.mPrimeName.mDescend;
				return;
			}
			ind.getFamilies(mAct, mGedDb);
			for (Family fam : ind.mFamilies) {
				if (fam == null) {
					continue;
				}
				// The partner is whichever of the family's two ids is not this person.
				int other = (fam.mIdInd[0] == ind.mIndId) ? fam.mIdInd[1] : fam.mIdInd[0];
				// If getPerson gives null, the spouse box is still added, with a null person, and
				// is drawn empty and disabled. The couple's children connect to this spouse box.
				BoxViewTag spTag = addDescBox(mGedDb.getPerson(other), (level * 2) + 1, true, myTag);
				for (int childId : fam.getChildIds()) {
					Person child = mGedDb.getPerson(childId, true);
					if (child != null) {
						processDescent(child, level + 1, spTag);
					}
				}
			}
		}

		private BoxViewTag addDescBox(Person ind, int level, boolean isSpouse,
				BoxViewTag connect) {
			BoxViewTag tag = new BoxViewTag();
			tag.mInd = ind;
			tag.mConnect = connect;
			tag.mIndentLvl = level;
			tag.mIsSpouse = isSpouse;
			mTags.add(tag);
			return tag;
		}

		@Override
		protected void onPostExecute(ArrayList<BoxViewTag> tags) {
			if (isDetached() || !mVisible || tags == null)
				return;

			// Clears earlier boxes so that a rerun replaces them instead of adding to them.
			mDescLayout.removeAllViews();
			for (BoxViewTag tag : tags) {
				View boxView = mInflater.inflate(R.layout.desc_box, null);
				// The inflated box's child views are taken from a fresh tag and copied onto the
				// tag built in the background, which then becomes the view's tag for onClick.
				BoxViewTag viewTag = new BoxViewTag(boxView);
				tag.mNameView = viewTag.mNameView;
				tag.mSpanView = viewTag.mSpanView;
				tag.mTreeArrow = viewTag.mTreeArrow;
				tag.mPhotoView = viewTag.mPhotoView;
				boxView.setTag(tag);
				boxView.setOnClickListener(DescendantNavFrag.this);
				// Boxes without a person are disabled and get only the plain background.
				boxView.setEnabled(tag.mInd != null);
				if (tag.mInd == null) {
					boxView.setBackgroundResource(tag.mIsSpouse ? R.drawable.sp_box_bg : R.drawable.box_bg);
				} else {
					if (tag.mIsSpouse) {
						boxView.setBackgroundResource(tag.mInd.mMale ? R.drawable.sp_box_bg_male
								: R.drawable.sp_box_bg_female);
					} else {
						boxView.setBackgroundResource(tag.mInd.mMale ? R.drawable.box_bg_male
								: R.drawable.box_bg_female);
					}
					tag.mNameView.setText(tag.mInd.mPrimeName.getFullName(false, false, false));
					tag.mNameView.setCompoundDrawablesWithIntrinsicBounds(
							tag.mInd.mDirectLine ? R.drawable.direct_dark : 0, 0, 0, 0);
					String life = Utility.lifeSpan(tag.mInd.mPrimeName.mBirthYr,
							tag.mInd.mPrimeName.mDeathYr);
					if (mShowIds) {
						// With IDs on, the reference number is appended, with the dataset number
						// before it when that is positive: "1935 - 2015" becomes "1935 - 2015  ID:
						// 6", or "1935 - 2015  ID: 2:6" for dataset 2.
						if (tag.mInd.mPrimeName.mDataset > 0) {
							life += String.format("  ID: %d:%d", tag.mInd.mPrimeName.mDataset,
									tag.mInd.mPrimeName.mRefnum);
						} else {
							life += String.format("  ID: %d", tag.mInd.mPrimeName.mRefnum);
						}
					}
					tag.mSpanView.setText(life);
					tag.mTreeArrow.setVisibility(tag.mShowArrow ? View.VISIBLE : View.GONE);
				}
				mDescLayout.addView(boxView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
	}

	@Override
	public void onClick(View view) {
		BoxViewTag tag = (BoxViewTag) view.getTag();
		// A tap on the person already shown does nothing; any other person goes to setNewId.
		if (tag.mInd.mIndId != mIndId) {
			setNewId(tag.mInd.mIndId);
		}
	}
}
