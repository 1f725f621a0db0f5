/*
 * Shows a compact three-generation ancestor chart (a person, two parents, four grandparents) as
 * clickable boxes in a scrolling TreeLayout. onCreateView builds seven boxes whose array index is
 * the chart slot. onActivityCreated loads the current person and passes it to fillData. fillData
 * clears the boxes and starts FillTreeDataTask, which fills mData and the box tags off the UI
 * thread. onPostExecute then draws them through fillTreeBoxes. mVisible gates all drawing: before
 * the view exists only the id is kept.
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

import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.Person;
import com.solreza.gedstar.utility.Utility;
import com.solreza.gedstar.view.TreeLayout;
import com.solreza.gedstar.view.TreeScrollView;

import java.util.ArrayList;

public class AncestorNavFrag extends NavigationFragment implements
		View.OnClickListener {

	private TreeScrollView mTreeScroll;

	private GedDb mGedDb; // database connection handle

	private Context mAct;

	private String mDbPath; // genealogy database path

	/**
	 * Parallel to mBoxTag and mData.mList: index 0 is the proband, 1-2 the parents, 3-6 the
	 * grandparents.
	 */
	private View[] mBoxView;

	private BoxViewTag[] mBoxTag;

	private int mBoxes;

	private Person mInd; // individual associated with current person box

	private boolean mShowIds;

	/**
	 * Written by doInBackground while it builds the chart, then replaced with the task result in
	 * onPostExecute; null until the first task runs.
	 */
	private TreeContent mData = null;

	/**
	 * True only between onActivityCreated and onDestroyView, so box views are touched only while
	 * they exist.
	 */
	private boolean mVisible = false;

	private boolean mHelpShown = false;

	/*
	 * AncestorNavFrag instance creation
	 */
	public static AncestorNavFrag newInstance(String dbPath, int indId) {
		AncestorNavFrag frag = new AncestorNavFrag();
		Bundle args = new Bundle();
		args.putString("dbPath", dbPath);
		args.putInt("indId", indId);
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
		if (container != null) {
			Bundle args = getArguments();
			mDbPath = args.getString("dbPath");
			// An id already stored (for example by fillData before the view existed) takes
			// priority over the creation argument.
			if (mIndId == 0) {
				mIndId = args.getInt("indId");
			}

			// Seven slots cover exactly three generations: 1 + 2 + 4.
			mBoxes = 7;
			mBoxView = new View[mBoxes];
			mBoxTag = new BoxViewTag[mBoxes];

			mTreeScroll = new TreeScrollView(mAct); // scrolling wrapper
			Resources resources = mAct.getResources();
			mTreeScroll.setBackgroundColor(resources
					.getColor(R.color.theme_primary_background));
			int lineColor = resources.getColor(R.color.tree_lines);

			DisplayMetrics metrics = resources.getDisplayMetrics();
			// TreeLayout is given half the screen width to lay out in.
			int pixWidth = metrics.widthPixels / 2;
			int pixHeight = metrics.heightPixels;
			boolean pixscale = metrics.densityDpi >= 240;

			TreeLayout tree = new TreeLayout(mAct, pixWidth, pixHeight,
					pixscale, 0, true, lineColor);
			tree.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			int boxHeight = getResources().getDimensionPixelSize(
					R.dimen.tree_thumb_size);
			// Integer compound assignment truncates, e.g. 50 px becomes 60 and 45 px becomes 54.
			boxHeight *= 1.2; // padding for box border

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					boxHeight);
			for (int ii = 0; ii < mBoxes; ++ii) {
				mBoxView[ii] = inflater.inflate(R.layout.box, null);
				mBoxTag[ii] = new BoxViewTag(mBoxView[ii]);
				mBoxView[ii].setTag(mBoxTag[ii]); // for access later on
				mBoxView[ii].setOnClickListener(this);
				// Adding at index ii keeps each child's position in the layout equal to its chart
				// slot.
				tree.addView(mBoxView[ii], ii, params);
			}

			mTreeScroll.addView(tree);

			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(mAct);
			mShowIds = prefs.getBoolean("ShowIds", true);

			ret = mTreeScroll;
		}

		return ret;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mVisible = true;

		if (mIndId > 0) {
			// The person is read on a short-lived connection that is closed before fillData,
			// because the background task opens its own.
			mGedDb = new GedDb(mAct, mDbPath);
			if (mGedDb.openQuick()) {
				Person ind = mGedDb.getPerson(mIndId);
				mGedDb.close();
				if (ind != null) {
					fillData(ind);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		mVisible = false;
		super.onDestroyView();
	}

	private void fillData(Person ind) {
		// Only the id is recorded here; onActivityCreated reloads and draws that person once the
		// view is up.
		if (!mVisible) { // deferred until the view is available
			mIndId = ind.mIndId;
		} else {
			mInd = ind;
			// Boxes are cleared first so no names from a previous person remain while the task
			// runs.
			initTreeBoxes();
			if (ind != null) {
				mIndId = ind.mIndId;
				mDispId = ind.mIndId;
				new FillTreeDataTask().execute();
			}
		}
	}

	/*
	 * initTreeBoxes() - reset existing views to initial state
	 */
	private void initTreeBoxes() {
		if (mVisible) {
			for (int ii = 0; ii < mBoxes; ++ii) {
				mBoxTag[ii].mNameView.setText("");
				mBoxTag[ii].mNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				mBoxTag[ii].mSpanView.setText("");
				mBoxTag[ii].mShowArrow = false;
				mBoxTag[ii].mTreeArrow.setVisibility(View.GONE);

				mBoxTag[ii].mPhotoView.setVisibility(View.GONE);
				mBoxView[ii].setBackgroundResource(R.drawable.box_bg);
				mBoxView[ii].setEnabled(false); // empty box not clickable
			}
		}
	}

	/*
	 * fillTreeBoxes() - main drawing loop
	 */
	private void fillTreeBoxes() {
		if (mData != null && mVisible) {
			for (int ii = 0; ii < mBoxes; ++ii) {
				// A null slot is an ancestor that was not found; the box keeps its blank, disabled
				// state from initTreeBoxes.
				IdListItem box = mData.mList[ii];
				if (box != null) {
					mBoxTag[ii].mNameView.setText(box.mName);

					String life = Utility.lifeSpan(box.mYear, box.mDeath);
					if (mShowIds) {
						// With dataset 2 and refnum 15 the line ends "  ID: 2:15"; with dataset 0
						// it ends "  ID: 15".
						if (box.mDataset > 0) {
							life += String.format("  ID: %d:%d", box.mDataset,
									box.mRefnum);
						} else {
							life += String.format("  ID: %d", box.mRefnum);
						}
					}

					// mBoxTag[ii].mInd was set by getTreeData for every slot it filled, so it
					// matches the non-null list entry.
					int direction = (mBoxTag[ii].mInd.mDirectLine ? R.drawable.direct_dark
							: 0);
					mBoxTag[ii].mNameView
							.setCompoundDrawablesWithIntrinsicBounds(direction,
									0, 0, 0);
					mBoxTag[ii].mSpanView.setText(life);

					if (box.mShowArrow) {
						mBoxTag[ii].mTreeArrow.setVisibility(View.VISIBLE);
					}

					if (box.mImage != null) {
						mBoxTag[ii].mPhotoView.setImageBitmap(box.mImage);
						mBoxTag[ii].mPhotoView.setVisibility(View.VISIBLE);
					}

					mBoxView[ii]
							.setBackgroundResource(mBoxTag[ii].mInd.mMale ? R.drawable.box_bg_male
									: R.drawable.box_bg_female);

					mBoxView[ii].setEnabled(true);

				}
			}
		}
	}

	/*
	 * FillTreeDataTask - the heart of the matter
	 */
	class FillTreeDataTask extends AsyncTask<Void, Void, TreeContent> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected TreeContent doInBackground(Void... v) {

			// The connection is kept in the mGedDb field so getTreeData can reuse it until close()
			// below.
			mGedDb = new GedDb(mAct, mDbPath); // open sep. connection in bkg
			if (!mGedDb.openQuick()) {
				return null;
			}

			mData = new TreeContent();

			/*
			 * populate our first element with the proband individual, then
			 * "pass the baton" for setting up the boxes
			 */

			int imgSize = mBoxTag[0].mPhotoView.getLayoutParams().height;
			// imgSize is the photo view's layout height, so the proband's photo is fetched at box
			// thumbnail size.
			mData.mList[0] = new IdListItem(mInd.mIndId, mInd.mPrimeName.mRefnum,
					mInd.mPrimeName.mDataset, mInd.mPrimeName.mUserRef,
					mInd.mPrimeName.mBirthYr, mInd.mPrimeName.mDeathYr, "", mInd
							.mPrimeName.getFullName(false, false, false), 0, mInd
							.getPhotoBitmap(mGedDb, imgSize), mInd.mDirectLine);

			/* first list element is reserved for the proband individual */
			mBoxTag[0].mInd = mInd;

			getTreeData(mInd, 0, imgSize); // fill nav panel boxes

			mGedDb.close();
			return mData;
		}

		private void getTreeData(Person ind, int nxt, int imgSize) {
			ArrayList<IdListItem> parents = ind.getParents(mAct, mGedDb, imgSize);
			// With maxGen 1, recursion runs only from the proband's call (nxt 0). The parent calls
			// have nxt 1 or 2 and do not recurse, so grandparents at slots 3-6 only get an arrow
			// flag.
			int maxGen = 1;

			for (int idx = 0; idx < parents.size(); ++idx) {
				IdListItem parent = parents.get(idx);

				// The slot is 2*nxt+1 plus the parent's mExtra. For example, a parent with mExtra
				// 1 of the person in slot 2 lands in 2*2+1+1 = 6.
				int nxtm = (nxt * 2) + parent.mExtra + 1;
				mData.mList[nxtm] = parent;
				Person per = mGedDb.getPerson(parent.mId, true);

				/*
				 * the BoxTag section makes sure that every element of this data
				 * member is bound to a sensible object in the event that the
				 * corresponding screen layout box is ultimately drawn.
				 */
				mBoxTag[nxtm].mInd = per;

				if (nxt < maxGen) {
					getTreeData(per, nxtm, imgSize);
				} else if (per.mIdfamBirth != 0) {
					// The arrow marks a grandparent whose mIdfamBirth is non-zero, meaning the
					// chart stops there while more ancestry exists.
					parent.mShowArrow = true;
				}
			}
		}

		@Override
		protected void onPostExecute(TreeContent data) {
			/*
			 * unlike its async brother, this activity just comes up silently
			 * when ready, with no progress dialog
			 */
			if (isDetached())
				return;

			mData = data;

			fillTreeBoxes();

			// The help tip is offered at most once per fragment instance, after the first
			// completed load.
			if (!mHelpShown) {
				ShowHelpDlg.showTip(mAct, R.string.help_nav_frame,
						"HelpNavPane");
				mHelpShown = true;
			}
		}
	}

	/*
	 * TreeContent - internal class to hold individual list items for a pedigree
	 * chart
	 */
	class TreeContent {
		public IdListItem[] mList;

		public TreeContent() {
			// The array size is read from mBoxes at construction, so onCreateView must already
			// have set it.
			mList = new IdListItem[mBoxes];
		}
	}

	@Override
	public void onClick(View view) {
		BoxViewTag tag = (BoxViewTag) view.getTag();
		// Only enabled, filled boxes reach here. Tapping the box of the person already shown does
		// nothing.
		if (tag.mInd.mIndId != mIndId) {
			setNewId(tag.mInd.mIndId);
		}
	}
}
