package com.solreza.gedstar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.Person;
import com.solreza.gedstar.utility.Utility;
import com.solreza.gedstar.utility.ViewHistory;
import com.solreza.gedstar.view.TreeLayout;
import com.solreza.gedstar.view.TreeScrollView;

import java.util.ArrayList;

/**
 * AncestorTab - Ancestor tree tab
 * 
 */
public class AncestorTab extends ViewTab implements
		ViewTab.ViewTabClass {

	private static final String FRAG_TAG = "ancestor";

	public AncestorTab(GedStar mainAct, View dualPane1, View dualPane2,
			int mainViewId) {
		super(mainAct, dualPane1, dualPane2, mainViewId);
		mViewTabInstance = this;
	}

	@Override
	public Fragment instantiateFrag() {
		Fragment frag = AncestorTabFrag.newInstance(this,
				mMain.tabScreenSize());
		return frag;
	}

	@Override
	public String tagName() {
		return FRAG_TAG;
	}

	/*
	 * AncestorTabFrag - internal fragment class for displaying ancestor tree
	 * 
	 */
	public static class AncestorTabFrag extends TabFragment {

		private View mBack; // back navigation button

		private View mFwd; // forward navigation button

		private View mFwdBack; // layout for FWD/BACK

		/*
		 * instances of boxes arranged according to generations in a tree format;
		 * the box numbering is one less than the usual "canonical" genealogy
		 * numbering.
		 */
		private View[] mBoxView; // visible box layouts

		private BoxViewTag[] mBoxTag; // temporary tags for boxes

		private int mBoxes; // number of boxes to display in TreeContent

		private Person mInd; // individual associated with current person box

		private boolean mThumbnails; // show thumbnails or not

		private int mScreenSize; // Normal, Large or XLarge

		private View mParentView; // parent for dual-pane pointer toggle

		private Activity mAct; // container Activity

		/*
		 * newInstance() - instance creation
		 */
		public static AncestorTabFrag newInstance(ViewTab viewTab,
				int screenSize) {
			AncestorTabFrag indiv = new AncestorTabFrag();
			indiv.setViewTab(viewTab);
			indiv.mScreenSize = screenSize;
			return indiv;
		}

		@Override
		public void onAttach(Context activity) {
			Utility.logMsg("Person onAttach");
			mAct = (Activity) activity; // fragment connection to main activity
			super.onAttach(activity);
		}

		/*
		 * onCreateView() - create view for the ancestor fragment
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View ret = null;

			// With no owning tab (for example after re-creation through the no-argument path) no
			// view is built and null is returned.
			if (mViewTab != null) {
				mParentView = container;
				mFragView = inflater.inflate(R.layout.tree_frag, null);
				if (mViewTab != null) {
					/* set up fwd/back nav buttons */
					mFwdBack = inflater.inflate(R.layout.fwd_back_tree, null);
					mFwd = mFwdBack.findViewById(R.id.btn_fwd);
					mBack = mFwdBack.findViewById(R.id.btn_back);

					mViewTab.setFwdBackListener(mFwd, mBack);

					// Screen size 2 gets 15 boxes, four generations; other sizes get 7, three
					// generations. This must agree with maxGen in getTreeData.
					mBoxes = ((mScreenSize == GedStar.SCREEN_XLARGE) ? 15
							: 7);
					mBoxView = new View[mBoxes];
					mBoxTag = new BoxViewTag[mBoxes];

					// Thumbnails appear only for screen sizes 1 and above, and their box height is
					// fixed to match.
					mThumbnails = (mScreenSize >= GedStar.SCREEN_LARGE);

					final TreeScrollView treeScroll = new TreeScrollView(
							mViewTab.mMain); // scrolling wrapper

					LinearLayout layout = (LinearLayout) mFragView
							.findViewById(R.id.container);
					layout.addView(treeScroll);

					Resources resources = mViewTab.mMain.tabGetResources();
					treeScroll.setBackgroundColor(resources
							.getColor(R.color.theme_primary_background));

					DisplayMetrics metrics = resources.getDisplayMetrics();
					int lineColor = resources.getColor(R.color.tree_lines);
					final TreeLayout tree = new TreeLayout(mViewTab.mMain,
							metrics, mScreenSize, false, lineColor);
					tree.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));

					ViewGroup.LayoutParams params = null;

					if (mScreenSize >= GedStar.SCREEN_LARGE) {
						int boxHeight = getResources().getDimensionPixelSize(
								R.dimen.tree_thumb_size);
						boxHeight *= 1.2; // padding for box border
						params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								boxHeight);
					} else {
						params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
					}

					for (int ii = 0; ii < mBoxes; ++ii) {
						mBoxView[ii] = inflater.inflate(R.layout.box, null);
						mBoxTag[ii] = new BoxViewTag(mBoxView[ii]);
						mBoxView[ii].setTag(mBoxTag[ii]); // for access later on

						tree.addView(mBoxView[ii], ii, params);
					}

					// add FWD / BACK row at the end
					tree.addView(mFwdBack);

					treeScroll.addView(tree);

					ret = mFragView;
				}
			}

			return ret;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void fillData(Person ind) {
			// mInd is stored even when the view doesn't exist yet; the task reads it later on
			// another thread.
			mInd = ind;

			// Without a created view the boxes and buttons don't exist, so no load is started.
			if (mFragView != null) {
				/*
				 * Set the buttons properly before the BusyDialog for the Async
				 * Task
				 */
				ViewHistory viewHistory = mViewTab.mMain.tabGetHistory();

				// The buttons are set from history before the busy dialog appears.
				mBack.setEnabled(viewHistory.isBackEnabled());
				mFwd.setEnabled(viewHistory.isFwdEnabled());

				/*
				 * Reset the tree box appearance before putting up the
				 * busy dialog
				 */
				for (int ii = 0; ii < mBoxes; ++ii) {
					mBoxTag[ii].mNameView.setText("");
					// Clears the direct-line icon left from an earlier person, because
					// onPostExecute sets it only for filled slots.
					mBoxTag[ii].mNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					mBoxTag[ii].mSpanView.setText("");
					// Tag flags must be reset here because the task sets mShowArrow on the tags,
					// not on the list items.
					mBoxTag[ii].mShowArrow = false;
					mBoxTag[ii].mTreeArrow.setVisibility(View.GONE);

					mBoxTag[ii].mPhotoView.setVisibility(View.GONE);
					mBoxView[ii].setBackgroundResource(R.drawable.box_bg);
					mBoxView[ii].setEnabled(false); // empty box not clickable
				}

				GedDb gedDb = mViewTab.mMain.tabGetDb();
				// Only the path is handed over; the task opens a separate connection instead of
				// sharing the main one.
				String dbPath = gedDb.getPath();
				new FillTreeDataTask(dbPath).execute();

				// Saves preferences each time a new person is loaded.
				mViewTab.mMain.tabSavePrefs();
			}
		}
		
		@Override
		public void selectFrag() {
			mViewTab.setDualPane(mParentView, false);
		}

		@Override
		public void clearTab() {
			super.clearTab();
		}

		/*
		 * FillTreeDataTask - the heart of the matter
		 */
		class FillTreeDataTask extends AsyncTask<Void, Void, TreeContent> {

			private String mDbPath;

			private GedDb mGedDb; // database connection handle

			private TreeContent mData; // tree data assembled by background
										// task

			private BusyDialog mProgDlg = null;

			public FillTreeDataTask(String dbPath) {
				mDbPath = dbPath;
			}

			@Override
			protected void onPreExecute() {
				/*
				 * if this is the currently-active tab, show a dialog while the
				 * contents are being loaded from the database
				 */
				if (mViewTab.isCurrentTab()) {
					mProgDlg = new BusyDialog(mAct, getText(R.string.querying));
					mProgDlg.show();
				}
			}

			@Override
			protected TreeContent doInBackground(Void... v) {
				Bitmap bmap = null;
				TreeContent treeCont = null;
				Utility.kludgeDelay();

				mGedDb = new GedDb(mViewTab.mMain, mDbPath); // open separate
																// connection in
																// background

				if (mGedDb.openQuick()) {

					mData = new TreeContent();

					/*
					 * populate our first element with the proband individual,
					 * then "pass the baton" for setting up the boxes
					 */
					int maxWidth = 0;

					// maxWidth stays 0 without thumbnails and still reaches getParents.
					if (mThumbnails) {
						maxWidth = getResources().getDimensionPixelSize(
								R.dimen.tree_thumb_size);
					}
					
					mData.mList[0] = new IdListItem(mInd.mIndId, mInd.mPrimeName.mRefnum,
							mInd.mPrimeName.mDataset, mInd.mPrimeName.mUserRef,
							mInd.mPrimeName.mBirthYr, mInd.mPrimeName.mDeathYr, "",
							mInd.mPrimeName.getFullName(false, false, false), 0,
							(mThumbnails ? mInd.getPhotoBitmap(mGedDb, maxWidth) : bmap),
							mInd.mDirectLine);

					/* first list element is reserved for the proband individual */
					mBoxTag[0].mInd = mInd;
					getTreeData(mInd, 0, maxWidth); // fill box tags

					mGedDb.close(); // done with connection now
					treeCont = mData;
				}
				return treeCont;
			}

			private void getTreeData(Person ind, int nxt, int maxWidth) {
				ArrayList<IdListItem> parents = ind.getParents(mViewTab.mMain, mGedDb, maxWidth);
				// Recursion goes on while nxt is 3 or less on large screens (boxes up to 14) and 1
				// or less otherwise (up to 6), which keeps nxtm inside the array.
				int maxGen = (mScreenSize == GedStar.SCREEN_XLARGE ? 3 : 1);

				for (int idx = 0; idx < parents.size(); ++idx) {
					IdListItem parent = parents.get(idx);

					// Same 2n+1 / 2n+2 numbering as the comment on mBoxView, one less than
					// canonical genealogy numbering; e.g. box 0's mother goes to box 2.
					int nxtm = (nxt * 2) + parent.mExtra + 1;
					mData.mList[nxtm] = parent;
					Person per = mGedDb.getPerson(parent.mId, true);

					/*
					 * the BoxTag section makes sure that every element of this
					 * data member is bound to a sensible object in the event
					 * that the corresponding screen layout box is ultimately
					 * drawn.
					 */
					mBoxTag[nxtm].mInd = per;

					if (nxt < maxGen) {
						getTreeData(per, nxtm, maxWidth);
					} else if (per.mIdfamBirth != 0) {
						// At the last shown generation, an arrow shows that the person has parents
						// of their own.
						mBoxTag[nxtm].mShowArrow = true;
					}
				}
			}

			@Override
			protected void onPostExecute(TreeContent data) {
				// The dialog is dismissed before the detach check, so it closes even when the
				// result is dropped.
				if (mProgDlg != null) {
					mProgDlg.dismiss();
				}
				
				// A null result means the database failed to open; the boxes stay blank from
				// fillData.
				if (data == null || isDetached()) {
					return;
				}

				for (int ii = 0; ii < mBoxes; ++ii) {
					IdListItem box = data.mList[ii];
					if (box != null) {
						mBoxTag[ii].mNameView.setText(box.mName);

						String life = Utility.lifeSpan(box.mYear, box.mDeath);
						// mShowIds is read from the current settings each time a load finishes.
						if (mSettings.mShowIds) {
							if (box.mDataset > 0) {
								life += String.format("  ID: %d:%d",
										box.mDataset, box.mRefnum);
							} else {
								life += String.format("  ID: %d", box.mRefnum);
							}
						}

						int direction = (mBoxTag[ii].mInd.mDirectLine ? R.drawable.direct_dark
								: 0);
						mBoxTag[ii].mNameView
								.setCompoundDrawablesWithIntrinsicBounds(direction,
										0, 0, 0);
						mBoxTag[ii].mSpanView.setText(life);

						if (mBoxTag[ii].mShowArrow) {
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
		 * TreeContent - internal class to hold individual list items for a
		 * pedigree chart
		 */
		class TreeContent {
			public IdListItem[] mList;

			public TreeContent() {
				mList = new IdListItem[mBoxes];
			}
		}

	}

}
