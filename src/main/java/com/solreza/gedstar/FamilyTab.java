/*
 * Shows one person's family on a tab: the person's name, ID and photo, lists of parents and
 * spouses, the selected spouse's details with marriage date and place, and a list of that couple's
 * children. FamilyTab creates the fragment; FamilyTabFrag.fillData fills the top fields at once,
 * then starts FillFamDataTask, which opens its own GedDb on the database path to load parents,
 * spouses and events. When that task finishes it wires the list buttons and calls fillSpouseData,
 * which starts FillSpouseDataTask for the spouse family at mSpouseFamIdx; picking another spouse
 * from the list restarts only that second step. The fragment and both tasks share mInd, mSpouse,
 * mChildren, mSpouseFamIdx and mProgDlg, and a busy dialog opened by the first task is dismissed
 * by the second. Layout variants may omit views, so optional views are null-checked and
 * mFullLayout records whether place fields exist.
 */
package com.solreza.gedstar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solreza.gedstar.database.Event;
import com.solreza.gedstar.database.Exhibit;
import com.solreza.gedstar.database.Family;
import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.Person;
import com.solreza.gedstar.database.Photo;
import com.solreza.gedstar.utility.Utility;
import com.solreza.gedstar.utility.ViewHistory;

import java.util.ArrayList;

//------------------------------------------------------------------------------
//  FamilyTab.java View Family details
//------------------------------------------------------------------------------

public class FamilyTab extends ViewTab implements ViewTab.ViewTabClass
    {
    /**
     * Tag returned by tagName for this tab's fragment.
     */
    private static final String FRAG_TAG = "family";

    //-------------------------------------------------------------------------
    //  Constructor
    //-------------------------------------------------------------------------
    public FamilyTab (GedStar parent,View mDyn1, View mDyn2,int index)
        {
        super(parent,mDyn1,mDyn2,index);
        // Stores this object in the inherited mViewTabInstance field, making it the tab's own
        // ViewTabClass implementation.
        mViewTabInstance=this;
        }

    public Fragment instantiateFrag ()
        {
        // The screen size is passed along, but newInstance shown below only binds the fragment to
        // this tab.
        Fragment frag = FamilyTabFrag.newInstance(this,mMain.tabScreenSize());
        return frag;
        }

    public String tagName()
        {
        return FRAG_TAG;
        }

    //=========================================================================
    //  FamilyTabFrag: fragment for Family screen
    //=========================================================================
    public static class FamilyTabFrag extends TabListFragment
        {
        private TextView    mFamSurnameView, mFamGivenView,mFamIndidView;
        private TextView    mFamSpouseView,  mFamSpouseidView,mFamChildrenView;
        private TextView    mFamIdLabel1View,mFamIdLabel2View,mBirth,mDeath;
        private TextView    mSpBirth,mSpDeath,mSpDeathLbl,mMarrDate,mMarrPlace;
        private TextView    mFamSpouseGivenView,mBirthPlace,mDeathPlace,mDeathLbl;
        private TextView    mSpBirthPlace,mSpDeathPlace;
        private Button      mFamParentBtn,mFamSpouseBtn,mFamMarriageBtn;
        private Button      mFamSpouseParentBtn;
        /**
         * mBdLayout and mSpBdLayout stay null when the inflated layout has no birth/death
         * sections; every birth/death step checks them first.
         */
        private View        mFwd,mBack,mParentView,mBdLayout=null,mSpBdLayout=null;
        private ImageView   mFamPhotoView,mFamSpPhotoView,mFamSwitch;
        /**
         * mFullLayout is true when the layout holds separate place fields (birth_place found);
         * mLongDate is worked out in fillData from settings and screen.
         */
        private boolean     mFullLayout,mLongDate;
        /**
         * Person on display; set by fillData and read by both background tasks and the photo click
         * listener.
         */
        private Person      mInd=null;
        private Activity    mAct;
        /**
         * Selected spouse, written by FillSpouseDataTask.doInBackground (null when the family has
         * no spouse) and read in its onPostExecute and the spouse photo listener.
         */
        private Person      mSpouse=null;
        /**
         * Connection taken from the main activity in fillData; used on the UI thread for the
         * person's photo. Each task keeps its own GedDb field, which shadows this one inside the
         * task.
         */
        private GedDb       mGedDb;
        /**
         * Busy dialog shared between tasks: created by FillFamDataTask or by a spouse selection,
         * and dismissed in FillSpouseDataTask.onPostExecute or on failure.
         */
        private BusyDialog  mProgDlg;
        private ViewHistory mHist=null;
        private Exhibit     mPhotoExb=null;
        private Photo       mPhoto=null;
        /**
         * Children of the selected spouse family, filled in the spouse task's background step and
         * shown by ChildAdapter.
         */
        private ArrayList<IdListItem>  mChildren;
        /**
         * Index into the person's spouse families; read from the main activity in fillData and
         * replaced when a spouse is picked from the list.
         */
        private int         mSpouseFamIdx;
        /**
         * Reset to true in FillFamDataTask.onPreExecute and cleared by the first
         * ChildAdapter.getView call.
         */
        private boolean     mFirstView=true;

        //---------------------------------------------------------------------
        // newInstance - constructor for fragment
        //---------------------------------------------------------------------
        public static FamilyTabFrag newInstance (ViewTab parent,int screenSize)
            {
            final FamilyTabFrag frag = new FamilyTabFrag();
            // Binds the fragment to its tab; onCreateView returns no view when this binding is
            // absent.
            frag.setViewTab(parent);
            return frag;
            } // end newInstance

        //---------------------------------------------------------------------
        // onAttach - attach fragment to the current activity
        //---------------------------------------------------------------------
        @Override
        public void onAttach (Context activity)
            {
            Utility.logMsg("Person onAttach");
            // Kept for BusyDialog construction; the cast throws ClassCastException if the context
            // is not an Activity.
            mAct = (Activity)activity;
            super.onAttach(activity);
            } // end onAttach

        //---------------------------------------------------------------------
        //  onCreateView
        //---------------------------------------------------------------------
        @Override
        public View onCreateView (LayoutInflater inflater, ViewGroup parent,
                                  Bundle savedState)
            {
            Utility.logMsg("Family onCreateView");
            View result;
            // A fragment created without newInstance has no tab, so no view is built and the
            // fields stay null.
            if (mViewTab == null)
                result = null;
            else
                {
                // Container kept for selectFrag, which passes it to setDualPane.
                mParentView = parent;
                //-------------------------------------------------------------
                //  Create & set up main view
                //-------------------------------------------------------------
                mFragView = inflater.inflate(R.layout.family_frag,null);
                View v = mFragView;
                // These views and the buttons below are used without null checks later, so every
                // layout variant of family_frag must contain them.
                mFamSurnameView     = (TextView) v.findViewById(R.id.surname);
                mFamGivenView       = (TextView) v.findViewById(R.id.given);
                mFamIndidView       = (TextView) v.findViewById(R.id.indid);
                mFamSpouseView      = (TextView) v.findViewById(R.id.spouse_name);
                mFamChildrenView    = (TextView) v.findViewById(R.id.numchild);
                mFamSpouseidView    = (TextView) v.findViewById(R.id.spouseid);
                mFamIdLabel1View    = (TextView) v.findViewById(R.id.id_label_1);
                mFamIdLabel2View    = (TextView) v.findViewById(R.id.id_label_2);
                mFamMarriageBtn     = (Button)   v.findViewById(R.id.marriage_btn);
                mFamParentBtn       = (Button)   v.findViewById(R.id.parent_btn);
                mFamSpouseBtn       = (Button)   v.findViewById(R.id.spouse_btn);
                mFamSpouseParentBtn = (Button)   v.findViewById(R.id.spouse_parent_btn);
                // The switch image is enabled only after a spouse has been loaded; see
                // FillSpouseDataTask.onPostExecute.
                mFamSwitch          = (ImageView) v.findViewById(R.id.btn_switch);
                mBdLayout           = v.findViewById(R.id.bd_layout);

                //-------------------------------------------------------------
                // set up other view fields - ids may be null for some areas
                //-------------------------------------------------------------
                mBirth = (TextView) v.findViewById(R.id.birth);
                // Birth, death and place views exist only in some layouts; when birth_place is
                // found, mFullLayout becomes true further down.
                mBirthPlace = (TextView) v.findViewById(R.id.birth_place);
                mDeathLbl = (TextView) v.findViewById(R.id.death_lbl);
                mDeath = (TextView) v.findViewById(R.id.death);
                mDeathPlace = (TextView) v.findViewById(R.id.death_place);

                // Spouse birth/death views; the code treats sp_bd_layout as present whenever
                // bd_layout is, since it hides both after checking only mBdLayout.
                mSpBdLayout = v.findViewById(R.id.sp_bd_layout);
                mSpBirth = (TextView) v.findViewById(R.id.sp_birth);
                mSpBirthPlace = (TextView) v.findViewById(R.id.sp_birth_place);
                mSpDeathLbl = (TextView) v.findViewById(R.id.sp_death_lbl);
                mSpDeath = (TextView) v.findViewById(R.id.sp_death);
                mSpDeathPlace = (TextView) v.findViewById(R.id.sp_death_place);

                mMarrDate = (TextView) v.findViewById(R.id.marr_date);
                mMarrPlace = (TextView) v.findViewById(R.id.marr_place);
                // When spouse_given exists, surname and given name are shown separately; otherwise
                // spouse_name receives the full name.
                mFamSpouseGivenView = (TextView) v.findViewById(R.id.spouse_given);
                mFamPhotoView = (ImageView) v.findViewById(R.id.photo);
                // Photo listeners are attached only where the layout has photo views.
                if (mFamPhotoView != null)
                    mFamPhotoView.setOnClickListener(new PhotoClickListener());
                mFamSpPhotoView = (ImageView) v.findViewById(R.id.photo_2);
                if (mFamSpPhotoView != null)
                    mFamSpPhotoView.setOnClickListener(new SpousePhotoClickListener());

                //-------------------------------------------------------------
                //  Set up "back" and "forward" action buttons
                //-------------------------------------------------------------
                mFwd  = v.findViewById(R.id.btn_fwd);
                mBack = v.findViewById(R.id.btn_back);
                // The tab wires the forward and back buttons; fillData enables them from the view
                // history.
                mViewTab.setFwdBackListener(mFwd,mBack);

                // Birth/death sections start hidden and are shown only once a task finds a date or
                // place to display.
                if (mBdLayout != null)
                    {
                    mBdLayout.setVisibility(View.GONE);
                    mSpBdLayout.setVisibility(View.GONE);
                    }

                //-------------------------------------------------------------
                //  Return the View
                //-------------------------------------------------------------
                mFullLayout = mBirthPlace != null;
                result = mFragView;
                }
            // Null when no tab is bound; otherwise the inflated family view.
            return result;
            }

        @Override public void onActivityCreated (Bundle savedState)
            {
            super.onActivityCreated(savedState);
            } // end onActivityCreated


        @Override
        public void onListItemClick (ListView parent,View v,int position, long id)
            {
            IdListItem item;
            // Rows of the children list are IdListItem entries, so a click asks the main activity
            // to show that child by id.
            item = (IdListItem) parent.getItemAtPosition(position);
            if (item != null)
                mViewTab.mMain.tabFillData(item.mId);
            } // end onListItemClick


        //-------------------------------------------------------------------------
        //  selectFrag - we are visible
        //
        //-------------------------------------------------------------------------
        public void selectFrag()
            {
            // The family screen always uses a single pane.
            mViewTab.setDualPane(mParentView,false);
            } // end selectFrag

        //---------------------------------------------------------------------
        // fillData - fill in all field data
        //---------------------------------------------------------------------
        public void fillData (Person indiv)
            {
            Utility.logMsg("Family fillData");
            // The person is stored even when no view exists yet; the fields and tasks run only
            // once mFragView is set.
            mInd = indiv;
            if (mFragView != null)
                {
                // Long dates are dropped on normal-size or smaller screens held in portrait: a
                // normal phone in portrait gets false, the same phone in landscape keeps the
                // setting.
                mLongDate = mViewTab.mSettings.mShowLongDate;
                if (mLongDate)
                    {
                    Configuration config = mViewTab.mMain.
                        getResources().getConfiguration();
                    // screenLayout packs several values; masking keeps only the size class, which
                    // is then compared against SCREENLAYOUT_SIZE_NORMAL.
                    int scrSize = config.screenLayout &
                              Configuration.SCREENLAYOUT_SIZE_MASK;      // & 0x0f
                    if (scrSize <= Configuration.SCREENLAYOUT_SIZE_NORMAL &&
                        config.orientation == Configuration.ORIENTATION_PORTRAIT)
                        mLongDate = false;
                    }
                // History, database and spouse index come from the main activity each time, so
                // they reflect the current navigation state.
                mHist = mViewTab.mMain.tabGetHistory();
                mGedDb = mViewTab.mMain.tabGetDb();
                mSpouseFamIdx = mViewTab.mMain.tabGetSpouseIdx();
                // Back and forward buttons follow the history's state for the newly shown person.
                mBack.setEnabled(mHist.isBackEnabled());
                mFwd.setEnabled(mHist.isFwdEnabled());

                //--------------------------------------------------------------
                //  Top part of screen - does not change, even when spouse list
                //  switched or changed
                //--------------------------------------------------------------
                mFamSurnameView.setText(mInd.mPrimeName.getSurname(true));
                mFamGivenView.setText(mInd.mPrimeName.getGiven(true,true));

                 // A direct-line person gets the light marker icon on the left; 0 removes any icon
                 // left from a previous person.
                 mFamGivenView.setCompoundDrawablesWithIntrinsicBounds(
                          (mInd.mDirectLine) ? R.drawable.direct_light : 0,
                          0,0,0);
                // The reference number is always written, but it and its label are visible only
                // when the settings ask for IDs.
                mFamIndidView.setText(String.format("%d",mInd.mPrimeName.mRefnum));
                mFamIndidView.setVisibility((mSettings.mShowIds)?View.VISIBLE:View.GONE);
                mFamIdLabel1View.setVisibility(mSettings.mShowIds?View.VISIBLE:View.GONE);

                //--------------------------------------------------------------
                //  Look up individual's photo
                //  TODO maybe convert to Async?
                //--------------------------------------------------------------
                if (mFamPhotoView != null)
                    {
                    // A photo exhibit id of 0 means no photo. Otherwise the exhibit is read, then
                    // its photo item; if either lookup returns null, the view is left as it was.
                    if (mInd.mIdexbPhoto != 0)
                        {
                        mPhotoExb = mGedDb.getExhibit(mInd.mIdexbPhoto);
                        if (mPhotoExb != null)
                            {
                            mPhoto = mGedDb.getPhoto(mPhotoExb.mIdItem);
                            if (mPhoto != null)
                                {
                                // Loads the image into mPhoto.mImage before it is handed to the
                                // view.
                                mPhoto.getBitmap();
                                mFamPhotoView.setImageBitmap(mPhoto.mImage);
                                mFamPhotoView.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    else
                        {
                        // Hides the view and drops the previous person's exhibit and photo.
                        mFamPhotoView.setVisibility(View.GONE);
                        mPhoto = null;
                        mPhotoExb = null;
                        }
                    }

                //--------------------------------------------------------------
                // Clear birth, death info fields if this layout holds them
                //--------------------------------------------------------------
                if (mBdLayout != null)
                    {
                    // Clears the previous person's dates, places and marriage text and hides both
                    // sections until the tasks refill them.
                    mBdLayout.setVisibility(View.GONE);
                    mSpBdLayout.setVisibility(View.GONE);
                    mBirth.setText("");
                    mDeath.setText("");
                    mSpBirth.setText("");
                    mSpDeath.setText("");
                    mMarrDate.setText("");
                    mMarrPlace.setText("");
                    // Place fields are present only in the full layout.
                    if (mFullLayout)
                        {
                        mBirthPlace.setText("");
                        mDeathPlace.setText("");
                        mSpBirthPlace.setText("");
                        mSpDeathPlace.setText("");
                        }
                    }

                //--------------------------------------------------------------
                //  Kick off AsyncTasks to fill in other query
                //--------------------------------------------------------------
                mInd.getFamilies(mViewTab.mMain,mGedDb);
                // Empties the children list until FillSpouseDataTask installs a new ChildAdapter.
                setListAdapter(null);

                // The task opens a separate GedDb on the same path, so the background queries do
                // not use the UI thread's mGedDb.
                FillFamDataTask getfamevtask = new
                    FillFamDataTask(mViewTab.mMain.tabGetDb().getPath());
                getfamevtask.execute();
                }
            } // end fillData

        //-------------------------------------------------------------------------
        //  fillSpouseData()
        //-------------------------------------------------------------------------

        private void fillSpouseData()
            {
            // Resets all spouse fields to their empty state first, so the previous spouse's data
            // never remains if the lookup finds no spouse.
            mFamSpouseView.setText("");
            mFamSpouseView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            mFamChildrenView.setText("0");

            mFamSpouseidView.setText("");
            // The marriage and spouse-parent buttons stay disabled unless the task finds a
            // marriage event or builds a parents list.
            mFamMarriageBtn.setEnabled(false);

            if (mFamSpouseParentBtn != null)
                mFamSpouseParentBtn.setEnabled(false);

            mFamSwitch.setEnabled(false);
            // ID visibility is applied again here because a spouse change runs this method without
            // going through fillData.
            mFamSpouseidView.setVisibility((mSettings.mShowIds)?View.VISIBLE:View.GONE);
            mFamIdLabel2View.setVisibility((mSettings.mShowIds)?View.VISIBLE:View.GONE);
            if (mFamSpouseGivenView != null)
                {
                mFamSpouseGivenView.setText("");
                mFamSpouseGivenView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                }
            // The spouse photo stays hidden unless onPostExecute finds and loads one.
            if (mFamSpPhotoView != null)
                mFamSpPhotoView.setVisibility(View.GONE);
            // The task reads mInd and mSpouseFamIdx, so both must be set before it runs.
            FillSpouseDataTask task = new FillSpouseDataTask(
               mViewTab.mMain.tabGetDb().getPath());
            task.execute();
            // Asks the main activity to save its preferences each time a spouse family is shown.
            mViewTab.mMain.tabSavePrefs();
            } // end fillSpouseData

        /**
         * Nothing needs releasing when the tab closes.
         */
        public void tabClosing(FragmentTransaction ft)
            {

            }
        //=================================================================
        // SpousePhotoClickListener - a visible spouse photo was clicked
        //=================================================================
        private class SpousePhotoClickListener implements View.OnClickListener
            {
            @Override
            public void onClick (View v)
                {
                // Only opens a dialog once a spouse has been loaded and has a positive photo
                // exhibit id.
                if (mSpouse != null && mSpouse.mIdexbPhoto > 0)
                    new PhotoDialog(mViewTab.mMain, mGedDb, 0,
                                    mSpouse.mIndId,
                                    mSpouse.mIdexbPhoto);
                } // end onClick
            } // end class SpousePhotoClickListener

        //=================================================================
        // PhotoClickListener - a visible photo was clicked
        //=================================================================
        private class PhotoClickListener implements View.OnClickListener
            {
            @Override
            public void onClick (View v)
                {
                // Uses the person set by fillData; the photo view is shown only after fillData has
                // found a photo for mInd.
                if (mInd.mIdexbPhoto > 0)
                	new PhotoDialog(mViewTab.mMain,mGedDb,0,
                			        mInd.mIndId,
                			        mInd.mIdexbPhoto);
                } // end onClick
            } // end class PhotoClickListener

        //=================================================================
        //  ListItemListener - called when a selection is made from one of
        //  the lists in the view (parents or spouses)
        //=================================================================
        class ListItemListener implements IdListButton.IdListListener
            {
            /**
             * True for the spouses list, where a selection switches the spouse family; false for
             * parent lists, where it navigates to the chosen person.
             */
            private boolean mIsSpouse;

            public ListItemListener (boolean isSpouse)
                {
                mIsSpouse = isSpouse;
                } // end ListItemListener

            @Override
            public void onListItemSelected (int id, int position)
                {
                // For parents the item id is a person id. For spouses the list position is the
                // family index: choosing the second spouse gives 1, which getSpouseId and
                // getSpouseFamily then use.
                if (!mIsSpouse)
                    mViewTab.mMain.tabFillData(id);
                else
                    {
                    mSpouseFamIdx = position;
                    // Stored in the main activity so a later fillData reads the same spouse index
                    // back.
                    mViewTab.mMain.tabSetSpouseIdx(mSpouseFamIdx);
                    // The dialog is shown only while this tab is current;
                    // FillSpouseDataTask.onPostExecute dismisses it when mProgDlg is non-null.
                    if (mViewTab.isCurrentTab())
                        {
                        mProgDlg = new BusyDialog(mAct,getText(R.string.querying));
                        mProgDlg.show();
                        }
                    else
                        mProgDlg = null;

                    fillSpouseData();
                    }
                } // end onListItemSelected
            } // end class ListItemListener

        //=================================================================
        //  FillSpouseDataTask: look up spouse, marriage and children data
        //=================================================================
        class FillSpouseDataTask extends AsyncTask <Void,Void,SpouseLookups>
            {
            private String mDbPath;
            /**
             * Opened in doInBackground and closed in onPostExecute, after the spouse photo and
             * marriage place have been read through it.
             */
            private GedDb  mGedDb;

            public FillSpouseDataTask (String dbPath)
                {
                mDbPath = dbPath;
                } // end FillSpouseDataTask

            @Override
            protected SpouseLookups doInBackground(Void... voids)
                {
                SpouseLookups lookups=null;
                mGedDb = new GedDb(mViewTab.mMain, mDbPath);
                // Uses open() rather than openQuick(); on failure the lookups stay null and
                // onPostExecute skips the screen update.
                if (mGedDb.open())
                    {
                    lookups = new SpouseLookups();
                    Activity main = mViewTab.mMain;
                    int spouseId = mInd.getSpouseId(main,mGedDb,mSpouseFamIdx);
                    // A spouse id of 0 means the family has no spouse. The spouse's parents are
                    // fetched only when the layout has a spouse-parent button; otherwise an empty
                    // list keeps onPostExecute free of null checks.
                    if (spouseId != 0)
                        mSpouse = mGedDb.getPerson(spouseId,true);
                    else
                        mSpouse = null;

                    //  Look up spouse's parents
                    if (mSpouse != null && mFamSpouseParentBtn != null)
                         lookups.parentList = mSpouse.getParents(main,mGedDb);
                    else
                         lookups.parentList = new ArrayList<IdListItem>();

                    //  Read the marriage info row
                    Family fam;
                    // Reads the family row at the same index as the spouse. A marriage event id
                    // above 0 enables the marriage button, but the event itself is read only when
                    // the layout can show it. Children come from this family, or an empty list
                    // when there is none, so the count shows 0.
                    fam = mInd.getSpouseFamily(main,mGedDb,mSpouseFamIdx);
                    if (fam != null)
                        {
                        if (fam.mIdevtMarr > 0)
                            {
                            lookups.hasMarriage = true;
                            if (mBdLayout != null)
                                lookups.evtMarriage = mGedDb.getEvent(main,fam.mIdevtMarr,null,
                                                                      null,false);
                            }
                        }

                    //  Look up the children using the marriage info
                    if (fam != null)
                        mChildren = fam.getChildren(main, mGedDb);
                    else
                        mChildren = new ArrayList<IdListItem>();

                    // Spouse events are loaded only when the spouse birth/death section exists,
                    // which is the only case where onPostExecute reads the spouse's date and place
                    // text.
                    if (mSpBdLayout!= null && mSpouse != null)
                        mSpouse.getEvents(main, mGedDb, true,
                                    mSettings.mShowExcluded,
                                    mSettings.mShowAge,
                                    mSettings.mShowLongDate);
                    }
                // Null only when the database could not be opened.
                return lookups;
                } // end doInBackground


            @Override
            protected void onPostExecute (SpouseLookups lookups)
                {
                // Dismisses a dialog left either by FillFamDataTask or by a spouse selection.
                if (mProgDlg != null)
                    mProgDlg.dismiss();

                // Updates the views only when the fragment is still attached and the lookups
                // succeeded.
                if (!isDetached() && lookups != null)
                    {
                    //  Fill in the spouse's parents list and set a listener
                    if (mFamSpouseParentBtn != null)
                        {
                        IdListButton idList;
                        idList = new IdListButton(mViewTab.mMain,
                                                  mFamSpouseParentBtn,
                                                  lookups.parentList);
                        // Choosing one of the spouse's parents navigates to that person.
                        idList.setIdListListener(new ListItemListener(false));
                        }

                    //  Display the count of children for this parents pair
                    mFamChildrenView.setText(String.format("%d",mChildren.size()));

                    // With no spouse the fields keep the empty values set by fillSpouseData.
                    if (mSpouse != null)
                        {
                        // Split layout: surname in spouse_name, given name with the direct-line
                        // marker in spouse_given.
                        if (mFamSpouseGivenView != null)
                            {
                            mFamSpouseView.setText(
                                mSpouse.mPrimeName.getSurname(true));
                            mFamSpouseGivenView.setText(
                                mSpouse.mPrimeName.getGiven(true,true));
                            mFamSpouseGivenView.setCompoundDrawablesWithIntrinsicBounds(
                               (!mSpouse.mDirectLine) ? 0 :
                                   R.drawable.direct_light, 0,0,0);
                            }
                        else
                            {
                            // Single-field layout: the full name and marker both go into
                            // spouse_name.
                            mFamSpouseView.setText(
                                mSpouse.mPrimeName.getFullName(true,true,false));
                            mFamSpouseView.setCompoundDrawablesWithIntrinsicBounds(
                               (!mSpouse.mDirectLine) ? 0 :
                                   R.drawable.direct_light, 0,0,0);
                            }
                        // The reference number is written even when IDs are hidden; fillSpouseData
                        // has already set its visibility.
                        mFamSpouseidView.setText(String.format("%d",
                            mSpouse.mPrimeName.mRefnum));

                        //  TODO: this code also appears within fillData
                        //  Coalesce into a method?
                        if (mFamSpPhotoView != null && mSpouse.mIdexbPhoto != 0)
                            {
                            // mGedDb here is the task's own connection, still open from
                            // doInBackground.
                            Exhibit spPhotoExb = mGedDb.getExhibit(mSpouse.mIdexbPhoto);
                            if (spPhotoExb != null)
                                {
                                Photo spPhoto = mGedDb.getPhoto(spPhotoExb.mIdItem);
                                if (spPhoto != null)
                                    {
                                    spPhoto.getBitmap();
                                    mFamSpPhotoView.setImageBitmap(spPhoto.mImage);
                                    mFamSpPhotoView.setVisibility(View.VISIBLE);
                                    } // end if spPhoto read successfully
                                } // end if
                            } // end if photo specified

                        // Spouse birth/death follow the same rules as the person's in
                        // FillFamDataTask: the date goes in the date field and, in the full
                        // layout, the place goes in its own field; with no date, the place is
                        // shown in the date field instead.
                        if (mSpBdLayout != null)
                            {
                            boolean bVis=false;
                            // bVis records whether the birth line has anything to show.
                            if (!mSpouse.mBirthDateText.equals(""))
                                bVis=true;
                            mSpBirth.setText(mSpouse.mBirthDateText);
                            if (mFullLayout)
                                mSpBirthPlace.setText("");
                            // Example: an empty birth date with a non-empty place puts the place
                            // into mSpBirth and leaves the place field blank; with both set, each
                            // goes in its own field.
                            if (! mSpouse.mBirthPlace.equals("")
                                && mFullLayout)
                                {
                                if (!bVis)
                                    mSpBirth.setText(mSpouse.mBirthPlace);
                                else
                                    {
                                    mSpBirthPlace.setText(mSpouse.mBirthPlace);
                                    mSpBirthPlace.setVisibility(View.VISIBLE);
                                    }
                                bVis=true;
                                }
                            // Carries the birth result so the section can still be shown when only
                            // birth data exists.
                            boolean bLayoutVis=bVis;

                            bVis=false;
                            // Same steps for death; bVis now drives the death label.
                            if (!mSpouse.mDeathDateText.equals(""))
                                bVis=true;
                            mSpDeath.setText(mSpouse.mDeathDateText);
                            if (mFullLayout)
                                mSpDeathPlace.setText("");
                            if (!mSpouse.mDeathPlace.equals("") && mFullLayout)
                                {
                                if (!bVis)
                                    {
                                    // The place moved into the date field, so the separate place
                                    // field is hidden.
                                    mSpDeath.setText(mSpouse.mDeathPlace);
                                    mSpDeathPlace.setVisibility(View.GONE);
                                    }
                                else
                                    {
                                    mSpDeathPlace.setText(mSpouse.mDeathPlace);
                                    mSpDeathPlace.setVisibility(View.VISIBLE);
                                    }
                                bVis=true;
                                }
                            else
                                {
                                // No death place to show, so the place field is hidden in the full
                                // layout.
                                if (mFullLayout)
                                    mSpDeathPlace.setVisibility(View.GONE);
                                }

                            if (bVis)
                                bLayoutVis=true;
                            // The death label is shown only when a death date or place exists.
                            mSpDeathLbl.setVisibility((bVis)?View.VISIBLE:View.GONE);
                            // Set only when doInBackground read the event, which needs mBdLayout;
                            // the place is stored as a text id and resolved through the open
                            // connection.
                            if (lookups.evtMarriage != null)
                                {
                                mMarrDate.setText(lookups.evtMarriage.mDate);
                                mMarrPlace.setText(mGedDb.getText(lookups.evtMarriage.mIdstrPlace));
                                }
                            // The section appears when either the birth or the death line has
                            // content.
                            if (bLayoutVis)
                                mSpBdLayout.setVisibility(View.VISIBLE);
                            }
                        }

                    // Depends only on the marriage event id, so the button can be enabled even
                    // when the layout shows no marriage details.
                    if (lookups.hasMarriage)
                        mFamMarriageBtn.setEnabled(true);

                    // Closed after the last query above.
                    if (mGedDb.mIsOpen)
                        mGedDb.close();
                    // The switch is usable only when a spouse was found.
                    mFamSwitch.setEnabled(mSpouse != null);

                    // Replaces the null adapter set in fillData; an empty mChildren gives an empty
                    // list.
                    setListAdapter(new ChildAdapter(mChildren));
                    } // end if not detached
                // Closed here when the update above was skipped.
                if (mGedDb.mIsOpen)
                    mGedDb.close();
                } // end onPostExecute

            } // end FillSpouseDataTask

        /**
         * Results of the spouse lookup handed from doInBackground to onPostExecute.
         */
        class SpouseLookups
            {
            /**
             * Always set to a list (possibly empty) once the database opens.
             */
            public ArrayList <IdListItem> parentList=null;
            public boolean hasMarriage=false;
            /**
             * Stays null when the family has no marriage event or the layout has no birth/death
             * section.
             */
            public Event evtMarriage=null;
            } // end class SpouseLookups


         //-----------------------------------------------------------------
         //  Async task to query database for relatives data
         //-----------------------------------------------------------------
         class FillFamDataTask extends AsyncTask <Void,Void,FamilyLookups>
             {
             private String mDbPath;
             /**
              * Opened and closed entirely within doInBackground.
              */
             private GedDb  mGedDb;

             public FillFamDataTask (String dbPath)
                 {
                 mDbPath = dbPath;
                 } // end FillFamDataTask

             @Override
             protected void onPreExecute ()
                 {
                 // Runs on the UI thread before the background query; mProgDlg is cleared first so
                 // an old dialog is never dismissed twice.
                 mFirstView = true;
                 mProgDlg = null;
                 Utility.logMsg("Family fillData onPreExec");
                 // put up progress dialog
                 if (! mViewTab.isCurrentTab())
                     {
                     mProgDlg = null;
                     }
                 else
                     {
                     // Shown only when this tab is current. On success this dialog stays up
                     // through fillSpouseData and is dismissed by FillSpouseDataTask.
                     mProgDlg = new BusyDialog(mAct, getText(R.string.querying));
                     mProgDlg.show();
                     }
                 }

             @Override
             protected FamilyLookups doInBackground(Void... voids)
                 {
                 FamilyLookups lookups;
                 Activity main;

                 Utility.kludgeDelay();

                 mGedDb = new GedDb(mViewTab.mMain, mDbPath);
                 // Uses openQuick(); failure yields null lookups, and onPostExecute then only
                 // dismisses the dialog.
                 if (!mGedDb.openQuick())
                     {
                     lookups = null;
                     }
                 else
                     {
                     lookups = new FamilyLookups();
                     main = mViewTab.mMain;
                     // Families are loaded first, then the parents and spouses are read from the
                     // same person.
                     mInd.getFamilies(main, mGedDb);
                     lookups.parentList = mInd.getParents(main, mGedDb);
                     lookups.spouseList = mInd.getSpouses(main, mGedDb);
                     if (mBdLayout != null)
                         {
                         // Events are loaded only when the layout has a birth/death section,
                         // matching the checks in onPostExecute.
                         mInd.getEvents(main, mGedDb, true, mSettings.mShowExcluded,
                                        mSettings.mShowAge, mSettings.mShowLongDate);
                         }
                     // Closed before returning; onPostExecute uses only the returned lists and
                     // mInd's fields.
                     mGedDb.close();
                     }

                 return lookups;
                 } // end doInBackground

             @Override
             protected void onPostExecute (FamilyLookups lookups)
                 {
                 IdListButton idList;
                 Utility.logMsg("Family fillData PostExec");
                 // The dialog is dismissed here on failure, or when the fragment has been
                 // detached. Otherwise it is not dismissed here; fillSpouseData starts the next
                 // task, which dismisses mProgDlg when it finishes.
                 if (lookups == null || mInd == null || isDetached())
                     {
                     if (mProgDlg != null)
                         mProgDlg.dismiss();
                     }
                 else if (!isDetached())
                     {
                     //--------------------------------------------------------------
                     //  Complete the listviews:
                     //  Parents list
                     //--------------------------------------------------------------
                     Activity main = mViewTab.mMain;

                     // Parent list button; selecting an entry navigates to that parent.
                     idList = new IdListButton(main, mFamParentBtn,
                                               lookups.parentList);
                     idList.setIdListListener(new ListItemListener(false));

                     //  Spouses list
                     idList = new IdListButton(main, mFamSpouseBtn,
                                                lookups.spouseList);
                     // Spouse list button; selecting an entry switches the spouse family. After
                     // this, fillSpouseData starts the spouse task while the person's birth/death
                     // details are filled below.
                     idList.setIdListListener(new ListItemListener(true));

                     //  Current (first) spouse
                     //--------------------------------------------------------------
                     //  Add rest of spouse details
                     //--------------------------------------------------------------
                     fillSpouseData();

                     //  Birth and death details
                     if (mBdLayout != null && mInd != null)
                         {
                         // Birth line: the date goes in mBirth; in the full layout, the place goes
                         // in mBirthPlace, or into mBirth when there is no date.
                         boolean bVis = false;
                         if (!mInd.mBirthDateText.equals(""))
                             {
                             bVis = true;
                             }
                         mBirth.setText(mInd.mBirthDateText);
                         if (mFullLayout)
                             mBirthPlace.setText("");
                         // Example: a birth date and a place give two fields; only a place gives
                         // that place in mBirth with mBirthPlace blank.
                         if (!mInd.mBirthPlace.equals("") && mFullLayout)
                             {
                             if (!bVis)
                                 {
                                 mBirth.setText(mInd.mBirthPlace);
                                 }
                             else
                                 {
                                 mBirthPlace.setText(mInd.mBirthPlace);
                                 mBirthPlace.setVisibility(View.VISIBLE);
                                 }
                             bVis = true;
                             }
                         // Remembers whether the birth line has content before bVis is reused for
                         // death.
                         boolean bLayoutVis = bVis;

                         // Death line uses the same rules, and bVis controls the death label.
                         bVis = false;
                         if (!mInd.mDeathDateText.equals(""))
                             {
                             bVis = true;
                             }
                         mDeath.setText(mInd.mDeathDateText);
                         if (mFullLayout)
                             mDeathPlace.setText("");
                         if (!mInd.mDeathPlace.equals("") && mFullLayout)
                             {
                             if (!bVis)
                                 {
                                 // With no death date the place takes the date field and the place
                                 // field is hidden.
                                 mDeath.setText(mInd.mDeathPlace);
                                 mDeathPlace.setVisibility(View.GONE);
                                 }
                             else
                                 {
                                 mDeathPlace.setText(mInd.mDeathPlace);
                                 mDeathPlace.setVisibility(View.VISIBLE);
                                 }
                             bVis = true;
                             }
                         else
                             {
                             // No death place: the place field is hidden in the full layout.
                             if (mFullLayout)
                                 mDeathPlace.setVisibility(View.GONE);
                             }

                         if (bVis)
                             bLayoutVis = true;
                         // The death label appears only with a death date or place.
                         mDeathLbl.setVisibility((bVis) ? View.VISIBLE : View.GONE);

                         if (bLayoutVis)
                             {
                             // The section, hidden in fillData, is shown when either line has
                             // content.
                             mBdLayout.setVisibility(View.VISIBLE);
                             }
                        }

                     }
                 } // end onPostExecute

            } // end class FillFamDataTask

         /**
          * Parent and spouse lists handed from doInBackground to onPostExecute.
          */
         class FamilyLookups
             {
             public ArrayList <IdListItem> parentList;
             public ArrayList <IdListItem> spouseList;
             } // end FamilyLookups

        //=================================================================
        //  ChildAdapter
        //=================================================================
        class ChildAdapter extends ArrayAdapter<IdListItem>
            {
            ChildAdapter(ArrayList<IdListItem> children)
                {
                // Rows are built by getView below, which inflates child_row itself.
                super(mViewTab.mMain, R.layout.event_row,children);
                } // end ChildAdapter

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
                {
                // Clears the flag set in FillFamDataTask.onPreExecute once the first row is drawn.
                if (mFirstView)
                    {
                    mFirstView=false;
                    }
                Utility.logMsg("Family getView");

                //------------------------------------------------------------------
                //  Initialize the view - use cached pointers for speed
                //------------------------------------------------------------------
                View row = convertView;
                ChildRowWrapper spw;
                // Recycled rows carry their ChildRowWrapper in the tag, so only new rows are
                // inflated and get a wrapper.
                if (row == null)
                    {
                    final LayoutInflater inflater = mViewTab.mMain.getLayoutInflater();
                    row = inflater.inflate(R.layout.child_row,parent,false);
                    spw = new ChildRowWrapper(row);
                    row.setTag(spw);
                    }
                else
                    spw = (ChildRowWrapper) row.getTag();
                IdListItem child = getItem(position);
                // A year of 0 shows as blank: 0 gives "", 1852 gives "1852".
                spw.getYearView().setText((child.mYear == 0)?"":
                                          String.format("%d",child.mYear));
                spw.getNameView().setText(child.mText);
                // Direct-line children get the dark marker; 0 clears any marker left on a recycled
                // row.
                spw.getNameView().setCompoundDrawablesWithIntrinsicBounds(
                    (child.mDirectLine) ? R.drawable.direct_dark : 0,0,0,0);
                return row;
                } // end getView
            } // end class ChildAdapter

         //------------------------------------------------------------------
         //  Implements the Holder pattern, to reduce the need to call
         //  findViewById() as much
         //------------------------------------------------------------------
         class ChildRowWrapper
             {
             /**
              * Holds one row view and caches its two text views after the first lookup.
              */
             View base;
             TextView year=null,name=null;

             ChildRowWrapper (View baseView) { base = baseView; } // end constructor

             TextView getYearView ()
                 {
                 // Looked up once per row view, then reused on later binds.
                 if (year==null)
                     year = (TextView)base.findViewById(R.id.birth_yr);
                 return year;
                 } // end getYearView

             TextView getNameView ()
                 {
                 // Same lazy lookup as getYearView, for the name view.
                 if (name==null)
                     name=(TextView)base.findViewById(R.id.name);
                 return name;
                 } // end getNameView
             } // end class ChildRowWrapper

        } // end class FamilyTabFrag

    } // end class FamilyTab

// end FamilyTab
