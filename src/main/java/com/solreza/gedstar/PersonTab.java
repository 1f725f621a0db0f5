/*
 * Shows one person's record in a tab. The fragment fills the name, gender, year or ID line and
 * photo straight away. A background task then loads the events, parents and siblings and binds
 * them to the list and the parent and sibling buttons. In dual-pane mode a details frame holds
 * event, name, photo or ancestor and descendant navigation fragments on the back stack. The name
 * of the bottom back-stack entry, read in fillData and clearTab, decides which navigation fragment
 * comes back after a refresh. mInd and mGedDb, set in fillData, are shared by the listeners, the
 * task and the adapter.
 */
package com.solreza.gedstar;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solreza.gedstar.database.Event;
import com.solreza.gedstar.database.Exhibit;
import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.Person;
import com.solreza.gedstar.database.Photo;
import com.solreza.gedstar.utility.Utility;
import com.solreza.gedstar.utility.ViewHistory;

import java.util.ArrayList;

/**
 * Tab wrapper that creates a PersonTabFrag and names it with FRAG_TAG. Dual pane is chosen only
 * when the screen is at least SCREEN_XLARGE and in landscape, so an extra-large screen in portrait
 * still gets a single pane.
 */
public class PersonTab extends ViewTab implements ViewTab.ViewTabClass {

	private static final String FRAG_TAG = "person";
	/**
	 * Both tags serve as the fragment tag and as the back-stack entry name. popStack, fillData and
	 * clearTab compare the bottom entry's name against them.
	 */
	private static final String ANCEST_TAG = "ancest_nav";	// tag for ancestor navigation fragment
	private static final String DESC_TAG   = "desc_nav";							

	public PersonTab (GedStar parent, View view1, View view2, int tabId) {
		super (parent, view1, view2, tabId);
		this.mViewTabInstance = this;
	}

	@Override
	public Fragment instantiateFrag() {
		Fragment frag = PersonTabFrag.newInstance(this, mMain.tabScreenSize() >= GedStar.SCREEN_XLARGE && mMain.tabLandscape());
		return frag;
	}

	@Override
	public String tagName() {
		return FRAG_TAG;
	}

	public static class PersonTabFrag extends TabListFragment
	{

		private View mParentView;

		private TextView mIndSurnameView, 
		mIndGivenView, 
		mIndGenderView,
		mIndInfoView,
		mIndNumTagsView;
		private ImageButton mIndPhotoBtn;
		private Button mIndParentBtn,
		mIndSiblingBtn;

		private View mBdLayout = null, mExhibBtn;
		private TextView mBirth, mBirthPlace, mDeath, mDeathLbl, mDeathPlace;

		private GedDb mGedDb;
		private Person mInd = null;
		private ListView mList;
		private ViewHistory mHist = null;
		private View mFwd, mBack;

		private Exhibit mPhotoExb = null;
		private Photo mPhoto = null;

		/**
		 * Set through newInstance or setDualPane. When true, event, name, photo and exhibit views
		 * go to the R.id.details frame; otherwise container id 0 is passed on.
		 */
		private Boolean mDualPane = false;

		/**
		 * One-shot requests for a navigation fragment on the next dual-pane fillData, each cleared
		 * once used. mShowAncest starts true, so the first dual-pane fill opens the ancestor view.
		 */
		private Boolean mShowAncest = true, mShowDesc = false;

		/**
		 * Kept from onAttach for the BusyDialog and ExhibitSelector, which need an Activity.
		 */
		private Activity mAct; // save for asynctask

		public static PersonTabFrag newInstance (ViewTab parent, boolean dual) {
			PersonTabFrag frag = new PersonTabFrag();
			frag.setViewTab(parent);
			frag.mDualPane = dual;
			return frag;
		}

		/**
		 * Reset in onPreExecute so that getView logs only once for each fill.
		 */
		private boolean mFirstView = true;

		@Override
		public void onAttach (Context activity) {
			Utility.logMsg("Person onAttach");
			mAct = (Activity) activity;
			super.onAttach (activity);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			Utility.logMsg("Person onCreateView");
            // Without a view tab no layout is built, since the listeners and fillData all go
            // through mViewTab.
            if (mViewTab == null)
                return null;

			// Kept so that selectFrag can resize this container when dual pane.
			mParentView = container;

			mFragView = inflater.inflate (R.layout.pers_frag, null);
			View v = mFragView;

			mIndSurnameView = (TextView) v.findViewById (R.id.surname);
			mIndGivenView = (TextView) v.findViewById (R.id.given);
			mIndGenderView = (TextView) v.findViewById (R.id.gender);
			mIndInfoView = (TextView) v.findViewById (R.id.info);
			mIndNumTagsView = (TextView) v.findViewById (R.id.numtags);
			mIndPhotoBtn = (ImageButton) v.findViewById (R.id.photo);
			// The photo button and the birth/death block may be absent from the layout, so both
			// are null-checked wherever they are used.
			if (mIndPhotoBtn != null) {
                mIndPhotoBtn.setOnClickListener(new PhotoClickListener());
            }

			mIndParentBtn = (Button) v.findViewById (R.id.parent_btn);
			mIndSiblingBtn = (Button) v.findViewById (R.id.sibling_btn);

			mBdLayout = v.findViewById (R.id.bd_layout);
			mBirth = (TextView) v.findViewById (R.id.birth);
			mBirthPlace = (TextView) v.findViewById (R.id.birth_place);
			mDeathLbl = (TextView) v.findViewById (R.id.death_lbl);
			mDeath = (TextView) v.findViewById (R.id.death);
			mDeathPlace = (TextView) v.findViewById (R.id.death_place);
			mExhibBtn = v.findViewById (R.id.exhibit);

			mFwd = v.findViewById(R.id.btn_fwd);
			mBack = v.findViewById(R.id.btn_back);
			mViewTab.setFwdBackListener(mFwd, mBack);

			mList = (ListView) v.findViewById(android.R.id.list);

			// Only the dual-pane layout has ancestor and descendant buttons; in single pane the
			// nav bar is hidden if the layout has one.
			if (mDualPane) {
				v.findViewById(R.id.btn_tree).setOnClickListener(new AncestListener());
				v.findViewById(R.id.btn_desc).setOnClickListener(new DescendListener());
			}
			else {
				View nav = v.findViewById(R.id.nav_control);
				if (nav != null)
					nav.setVisibility(View.GONE);
			}


			return mFragView;
		}

		@Override
		public void onActivityCreated (Bundle savedInstanceState)
		{
			Utility.logMsg("Person onActivityCreated");
			super.onActivityCreated(savedInstanceState);
			if (mViewTab != null) {
				setContextMenu();
			}
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onStop() {
			super.onStop();
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {

			// Keeps a navigation fragment at the bottom of the stack and drops anything above it,
			// so Back from the details view returns to the tree.
			popStack(false);	// remove any nav frags from view

			// The position indexes mInd.mEvents, the same array given to EventAdapter, so list
			// rows and events line up.
			Event event = mInd.mEvents [position];
			mList.clearChoices();
			mList.requestLayout();

			// Name entries open the name view; other events open the event view with the age. With
			// no age recorded this passes age 0, not approximate.
			if (!event.mIsName) {		
				int theage = 0;
				boolean isapprox = false;

				if (event.mAge != null) {
					theage = event.mAge.mAge;
					isapprox = event.mAge.mApprox;
				}

				// call the event show
				mViewTab.mMain.tabShowEvent (event.mIdEvt, event.mIdstrRole, theage, isapprox, 
						mDualPane ? R.id.details : 0);

			} else		
				mViewTab.mMain.tabShowName (event.mIdEvt, mDualPane ? R.id.details : 0); 
		}

		@Override
		public void selectFrag() {
			// Reapplies the pane sizing to the saved container each time the tab is selected.
			mViewTab.setDualPane (mParentView, mDualPane);	// reset size of frag if dual pane
		}

		@Override
		public void clearTab() {
			// Clears the person and the whole back stack when the tab is cleared, with no effect
			// before the fragment is attached to a manager.
			FragmentManager fm = getFragmentManager();
			if (fm == null)
				return;
			if (fm.getBackStackEntryCount() > 0) {
				// Only the bottom entry is checked; its name tells whether an ancestor or
				// descendant navigation fragment was the base view, and the matching flag brings
				// it back on the next fillData, which coming back to this tab then runs.
				mViewTab.clearCurrentIndiv();
				FragmentManager.BackStackEntry be = getFragmentManager().getBackStackEntryAt(0);
				if (be != null) {
					String name = be.getName();
					if (name != null) {
						if (name.equals(ANCEST_TAG)) 
							mShowAncest = true;
						else if (name.equals(DESC_TAG)) 
							mShowDesc = true;
					}
				}
			}
			popStack(true);
		}

		/**
		 * Does nothing in single pane. With all=true every entry is popped. Otherwise a navigation
		 * fragment at the bottom stays and only the entries above it are popped. For example
		 * [ancest_nav, photo] becomes [ancest_nav], while [event] becomes empty.
		 */
		private void popStack(boolean all) {
			if (mDualPane) {
				FragmentManager fm = getFragmentManager();
				if (fm.getBackStackEntryCount() == 0)		// nothing to pop
					return;
				if (all)
					fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);	// only 1 Frag can occupy frame
				else
					// leave bottom entry in base case this is frag replace rather than add
					if (fm.getBackStackEntryCount() > 0) {
						FragmentManager.BackStackEntry be = fm.getBackStackEntryAt(0);
					if (be == null) {
						fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
						return;
					}
					String name = be.getName();
					if (name != null && (name.equals(ANCEST_TAG) || name.equals(DESC_TAG)))  {
						int id = be.getId();
						fm.popBackStackImmediate(id, 0);
					} else
						fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			}
		}

		@Override
		public void fillData(Person indiv) {

			Utility.logMsg("Person fillData");
			// The bottom entry is read before popStack(true) wipes the stack, so an open ancestor
			// or descendant view can be rebuilt for the new person.
			boolean showAncestNav = false, showDescNav = false;
			if (mDualPane) {

				FragmentManager fm = getFragmentManager();
				if (fm.getBackStackEntryCount() > 0) {
					FragmentManager.BackStackEntry be = fm.getBackStackEntryAt(0);
					if (be != null) {
						String name = be.getName();
						if (name != null) {
							showAncestNav = be.getName().equals(ANCEST_TAG);
							showDescNav = be.getName().equals(DESC_TAG);
						}
					}
				}
			}
			// Nav fragments are popped even when no view exists; mInd is still stored for the
			// listeners and the task.
			popStack(true);				// remove any nav frags from view
			mInd = indiv;				// save for async

			if (mFragView == null)
				return;

			mHist = mViewTab.mMain.tabGetHistory ();
			mGedDb = mViewTab.mMain.tabGetDb ();

			String info = "";
			// Back and forward buttons follow the shared view history.
			mBack.setEnabled(mHist.isBackEnabled());
			mFwd.setEnabled(mHist.isFwdEnabled());

			// Without the birth/death block, years go on the info line. For example birth 1850 and
			// death 0 give "1850 - ", and with IDs shown and dataset 2, refnum 15 the line
			// continues "  ID: 2:15".
			boolean extra = mBdLayout != null;

			mIndSurnameView.isShown();
			mIndSurnameView.setText(mInd.mPrimeName.getSurname(true));
			mIndGivenView.setText(mInd.mPrimeName.getGiven(true, true));
			mIndGivenView.setCompoundDrawablesWithIntrinsicBounds(mInd.mDirectLine ? R.drawable.direct_light : 0, 0, 0, 0);

			mIndGenderView.setText (mInd.mMale ? "M" : mInd.mFemale ? "F" : "?");
			if (!extra) {
				if (mInd.mPrimeName.mBirthYr != 0)
					info += mInd.mPrimeName.mBirthYr;
				info += " - ";
				if (mInd.mPrimeName.mDeathYr != 0)
					info += mInd.mPrimeName.mDeathYr;
			} else {
				// The block is cleared and hidden here; onPostExecute refills it and shows it only
				// if some birth or death data exists.
				mBirth.setText("");
				mBirthPlace.setText("");
				mDeath.setText("");
				mDeathPlace.setText("");
				mBdLayout.setVisibility(View.GONE);
			}
			if (mSettings.mShowIds) {
				info += "  ID: ";
				if (mInd.mPrimeName.mDataset > 0)
					info += String.format("%d:", mInd.mPrimeName.mDataset);
				info += mInd.mPrimeName.mRefnum; 
			}
			if (mSettings.mShowRefnIds && !mInd.mPrimeName.mUserRef.equals("")) {
				info += "  Refn: " + mInd.mPrimeName.mUserRef;
			}
			mIndInfoView.setText(info);
			if (mIndPhotoBtn != null) {
				// The photo is reached in two lookups, from the person's exhibit id to the
				// exhibit, then from its item id to the photo, whose bitmap is then loaded.
				if (mInd.mIdexbPhoto != 0) {
					mPhotoExb = mGedDb.getExhibit(mInd.mIdexbPhoto); 
					if (mPhotoExb != null) {
						mPhoto = mGedDb.getPhoto(mPhotoExb.mIdItem);
						if (mPhoto != null) {
							mPhoto.getBitmap();
							mIndPhotoBtn.setImageBitmap(mPhoto.mImage);
							mIndPhotoBtn.setVisibility(View.VISIBLE);
						}
					}
				}
				else {
					mIndPhotoBtn.setVisibility(View.GONE);
					mPhoto = null;
					mPhotoExb = null;
				}
			}

			// Drops the previous person's events so that they don't stay visible while the task
			// runs.
			setListAdapter(null);
			mViewTab.mMain.tabSavePrefs();

			// do lots of db accesses
			new FillPersDataTask(mGedDb.getPath()).execute(mInd);
			new ExhibitSelector (this, mAct, mGedDb.getPath(),
					0, mInd.mIndId, mDualPane ? R.id.details : 0, mExhibBtn);
			
			// put up a nav frag if still in dual-pane mode and one of these were active, else hide
			if (mDualPane) {
				// The ancestor view wins when both the stack and the flags ask for a view; each
				// flag is cleared after one use.
				if (showAncestNav || mShowAncest) {
					startAncestorNavFrag();
					mShowAncest = false;		// one-time show from some other loc
				} else if (showDescNav || mShowDesc) {
					startDescendantNavFrag();
					mShowDesc = false;
				}
			}
		}

		public void setContextMenu() {
			// Context menus are registered only when the layout has the list view.
			if (mList != null) 			        // single pane - listview present
				mViewTab.mMain.registerForContextMenu(mList);
		}

		private class PhotoClickListener implements View.OnClickListener {

			public void onClick(View v) {

				// Ignored before any fill or when the person has no photo exhibit.
				if (mInd == null || mInd.mIdexbPhoto <= 0)
					return;
				if (!mDualPane) {
					new PhotoDialog(mViewTab.mMain, mGedDb, 0, mInd.mIndId, mInd.mIdexbPhoto);
				} else {
					// put up a frag, using back stack for restore
					popStack(false);				// don't pop base level as we may want to come back to it
					// Added to the back stack with no name, so a later popStack(false) removes it
					// while keeping a navigation fragment beneath it.
					Fragment fr = ItemPhotoFrag.newInstance(mGedDb.getPath(), 0, mInd.mIndId, mInd.mIdexbPhoto); 
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.replace(R.id.details, fr);
					ft.addToBackStack(null);
					ft.commit();
				}
			}
		};

		private class ListItemListener implements IdListButton.IdListListener {
			public void onListItemSelected(int which, int id) {
				// Refills the tab with the chosen parent or sibling, which is passed as which.
				mViewTab.mMain.tabFillData(which);
			}
		}
		private class DescendListener implements View.OnClickListener {
			public void onClick(View v) {
				// The stack is emptied first so that the new navigation fragment becomes the
				// bottom entry, which fillData and clearTab recognise by its name.
				popStack(true);
				startDescendantNavFrag();
			}
		}

		private class AncestListener implements View.OnClickListener {
			public void onClick(View v) {
				popStack(true);
				startAncestorNavFrag();
			}
		}
		private class NavFrameListener implements NavigationFragment.NavFragCallback {

			@Override
			public void newNavFragId(int indId) {
				// A person picked in the tree refills the whole tab, which rebuilds the tree for
				// that person through the bottom back-stack entry.
				PersonTabFrag.this.mViewTab.mMain.tabFillData (indId);
			}
		}

		private void startAncestorNavFrag() {
			// Needs mGedDb and mInd, which fillData sets, so the ancestor and descendant buttons
			// do nothing before the first fill.
			if (mGedDb == null || mInd == null)
				return;

			NavigationFragment fr = AncestorNavFrag.newInstance(mGedDb.getPath(), mInd.mIndId);
			fr.setNavFrameListener(new NavFrameListener());
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.details, fr, ANCEST_TAG);
			ft.addToBackStack(ANCEST_TAG);
			ft.commit();
		}

		private void startDescendantNavFrag() {
			if (mGedDb == null || mInd == null)
				return;

			NavigationFragment fr = DescendantNavFrag.newInstance(mGedDb.getPath(), mInd.mIndId);
			fr.setNavFrameListener(new NavFrameListener());
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(R.id.details, fr, DESC_TAG);
			ft.addToBackStack(DESC_TAG);
			ft.commit();
		}

		public void setDualPane(boolean dual) {
			this.mDualPane = dual;
		}

		// helper Ids
		class PersonLookups {
			/**
			 * Id lists handed from doInBackground to onPostExecute for the parent and sibling
			 * buttons.
			 */
			public ArrayList<IdListItem> parentList, siblingList;
		}
		class FillPersDataTask extends AsyncTask<Person, Void, PersonLookups>
		{
			private GedDb mGedDb;
			private BusyDialog mProgDlg = null;
			private String mDbPath;

			public FillPersDataTask(String dbPath) {
				this.mDbPath = dbPath;
			}
			@Override
			protected void onPreExecute() {
				Utility.logMsg ("Person fillData onPreExec");
				mFirstView = true;
				// The busy dialog appears only when this tab is on screen; onPostExecute dismisses
				// it if it was shown.
				if (mViewTab.isCurrentTab()) {
					mProgDlg = new BusyDialog(mAct, getText(R.string.querying));
					mProgDlg.show();										// no timeout
				}
			}

			@Override
			protected PersonLookups doInBackground (Person... pers){

				PersonLookups lookups = new PersonLookups ();
				Person pp = pers [0];

				Activity act = mViewTab.mMain;

				// A separate connection for the worker thread, closed before the result returns.
				// If it can't open, null is returned and onPostExecute leaves the views alone.
				mGedDb = new GedDb (act, mDbPath);
				if (!mGedDb.openQuick())
                    return null;
				
				// get event list
				pp.getEvents (act, mGedDb, true, 
						mSettings.mShowExcluded, mSettings.mShowAge, mSettings.mShowLongDate);

				// get parent, sibling ids
				lookups.parentList = pp.getParents (act, mGedDb);
				lookups.siblingList = pp.getSiblings (act, mGedDb);

				mGedDb.close();
				return lookups;
			}
			@Override
			protected void onPostExecute (PersonLookups lookups){

				Utility.logMsg ("Person fillData onPostExec");
				// Clears the base fragment's busy flag before the attachment check, so it is
				// cleared even when the views are skipped.
				mAsync = false;
				if (mProgDlg != null)
					mProgDlg.dismiss();
				// The task can finish after the fragment is detached or removed, so views are left
				// untouched then; a null result means the database would not open, and the progress
				// dialog is still dismissed first.
				if (!isAdded() || lookups == null)
					return;

				Activity act = mViewTab.mMain;

				// setup the parent button
				new IdListButton(act, mIndParentBtn, lookups.parentList).setIdListListener(new ListItemListener());		 
				// setup the sibling button
				new IdListButton(act, mIndSiblingBtn, lookups.siblingList).setIdListListener(new ListItemListener());		 

				// bind event list to "self" - notify via EventAdapter () to setText
				if (mInd.mEvents != null)
					setListAdapter(new EventAdapter(mInd.mEvents));
				// The tag count comes from mNumEvents, so it is set even when mEvents is null and
				// no adapter is bound.
				mIndNumTagsView.setText(String.format("%d", mInd.mNumEvents));

				// When a date exists it goes in mBirth and the place in mBirthPlace. A place with
				// no date goes into mBirth itself; for example date "" and place "X" show "X" in
				// mBirth and leave mBirthPlace as fillData cleared it.
				if (mBdLayout != null && mInd != null) {
					boolean bVis = false;
					if  (!mInd.mBirthDateText.equals("")) {
						mBirth.setText(mInd.mBirthDateText);
						bVis = true;
					}
					if (!mInd.mBirthPlace.equals("")) {
						if (!bVis)
							mBirth.setText(mInd.mBirthPlace);
						else {
							mBirthPlace.setText (mInd.mBirthPlace);
							mBirthPlace.setVisibility(View.VISIBLE);
						}
					}
					// The birth result is saved before bVis is reused for death, because the block
					// is shown if either part exists.
					boolean bLayoutVis = bVis || !mInd.mBirthPlace.equals("");
					bVis = false;
					if  (!mInd.mDeathDateText.equals("")) {
						mDeath.setText(mInd.mDeathDateText);
						bVis = true;
					}
					if (!mInd.mDeathPlace.equals("")) {
						if (!bVis)
							mDeath.setText (mInd.mDeathPlace);
						else {
							mDeathPlace.setText (mInd.mDeathPlace);
							mDeathPlace.setVisibility(View.VISIBLE);
						}
						// With no death date the place is already in mDeath, so the separate place
						// view is hidden.
						if (bVis == false)
							mDeathPlace.setVisibility(View.GONE);
						bVis = true;
					} else {
						mDeathPlace.setVisibility(View.GONE);
					}

					// The death label appears only when a death date or place exists. The whole
					// block is shown when any birth or death information exists.
					mDeathLbl.setVisibility(bVis == true ? View.VISIBLE : View.GONE);
					if (bVis || bLayoutVis)
						mBdLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		// create event list
		class EventAdapter extends ArrayAdapter <Event>
		{

			EventAdapter (Event[] data)
			{
				super(mViewTab.mMain, R.layout.event_row, data);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{

				if (mFirstView) {
					mFirstView = false;
					Utility.logMsg ("Person getView");
				}
				View row=convertView;
				EventRowWrapper wrapper;

				// The wrapper is stored as the row's tag on first inflate, so recycled rows reuse
				// it and its cached child views.
				if(row==null)
				{
					row=mViewTab.mMain.getLayoutInflater().inflate(R.layout.event_row, parent, false);
					wrapper=new EventRowWrapper(row);
					row.setTag(wrapper);
				}
				else {
					wrapper=(EventRowWrapper)row.getTag();
				}

				Event event = getItem (position);
				if (event != null) {

					int color_id;

					// reference flags: bit 1 = principal, bit 2 = witness
					if (event.mIsName) {
						if (event.mName [0].mPrimary)
							color_id = R.color.prime_tag;
						else 
							color_id = event.mName [0].mMarried ? R.color.married_tag : R.color.nonprime_tag;
					} else if ((event.mRefFlags & Event.FLG_PRIME) != 0)
						color_id = R.color.prime_tag;
					else if ((event.mRefFlags & Event.FLG_WITNESS) != 0)
						color_id = R.color.witness_tag;
					else
						color_id = R.color.nonprime_tag;

					TextView tagView = wrapper.getTagView();
					tagView.setText(event.mTag);
					tagView.setTextColor(mViewTab.mMain.tabGetResources().getColor(color_id));

					// mListInfo holds HTML markup; a null value shows as an empty line.
					CharSequence listInfo = event.mListInfo == null ? "" : Html.fromHtml(event.mListInfo);
					wrapper.getInfoView().setText(listInfo);
				}

				return (row);
			}
		}
		/**
		 * Looks up each child view once, on first use, and caches it for later binds of the same
		 * row.
		 */
		class EventRowWrapper
		{
			View base;
			TextView tag=null;
			TextView info=null;

			EventRowWrapper(View base) {
				this.base=base;
			}

			TextView getTagView() {
				if (tag==null)
					tag=(TextView)base.findViewById(R.id.event_tag);
				return tag;
			}

			TextView getInfoView() {
				if (info==null)
					info=(TextView)base.findViewById(R.id.event_info);
				return info;
			}
		}
	}
}
