/*
 * Shows a person's descendants as an indented list of boxes inside a scrolling layout, as one tab
 * of the main activity. The tab object creates the fragment. The fragment builds the DescLayout
 * and a detached forward/back bar in onCreateView, and each later fillData call starts a
 * background task. The task walks the family tree depth-first in doInBackground, recording one
 * BoxViewTag per descendant and per spouse. onPostExecute then inflates one box view per tag on
 * the UI thread and appends the navigation bar last. fillData only starts the task once the
 * fragment's view exists.
 */
package com.solreza.gedstar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solreza.gedstar.database.Family;
import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.Person;
import com.solreza.gedstar.utility.Utility;
import com.solreza.gedstar.utility.ViewHistory;
import com.solreza.gedstar.view.DescLayout;

import java.util.ArrayList;

public class DescendantTab extends ViewTab implements ViewTab.ViewTabClass {

   private static final String FRAG_TAG = "descendant";

   public DescendantTab(GedStar mainAct, View fwd, View back, int index) {
      super(mainAct, fwd, back, index);
      mViewTabInstance = this;
   }

   public Fragment instantiateFrag() {
      // Passes this tab and the main activity's screen size class to the fragment, which uses the
      // size later to decide whether thumbnails are loaded at all.
      Fragment frag = DescendantTabFrag.newInstance(this, mMain.tabScreenSize());
      return frag;
   }

   public String tagName() {
      return FRAG_TAG;
   }

   public static class DescendantTabFrag extends TabFragment {

      private View mBack, mFwd;
      private Person mInd;
      private DescLayout mDescLayout;
      private View mFwdBack;
      private Activity mAct;
      private View mParentView;
      private int mScreenSize;
      /**
       * Thumbnail size in pixels, set in onCreateView; 0 means no photos are fetched in
       * processDescent and none are shown in onPostExecute.
       */
      private int mImgSize = 0;

      /**
       * The tab and screen size are stored as plain fields rather than in an arguments bundle. A
       * fragment recreated by the system therefore has no view tab, which onCreateView checks for.
       */
      public static DescendantTabFrag newInstance(ViewTab tab, int scrnSize) {
         DescendantTabFrag frag = new DescendantTabFrag();
         frag.setViewTab(tab);
         frag.mScreenSize = scrnSize;
         return frag;
      }

      @Override
      public void onAttach(Context act) {
         Utility.logMsg("Person onAttach");
         mAct = (Activity) act;
         super.onAttach(act);
      }

      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup parent,
               Bundle icicle) {
         // Without a view tab nothing can be built, so the fragment gets no view.
         if (mViewTab == null) return null;
         mParentView = parent;
         // Inflated with no parent; the scroller and DescLayout are reached through this view, and
         // the container attaches it.
         mFragView = inflater.inflate(R.layout.descend_frag, null);

         // get display metrics and tree line colors
         Resources rsrc = mViewTab.mMain.tabGetResources();
         DisplayMetrics display = rsrc.getDisplayMetrics();
         int lineColor = rsrc.getColor(R.color.tree_lines);
         int spLineColor = rsrc.getColor(R.color.sp_tree_lines);
         mDescLayout = new DescLayout(mViewTab.mMain, display, mScreenSize,
                           false, lineColor, spLineColor);
         mDescLayout.setLayoutParams(new ViewGroup.LayoutParams(
                  ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

         // connect layout to scroller
         ViewGroup scroller = (ViewGroup) mFragView.findViewById(R.id.scroller);
         scroller.addView(mDescLayout);

         // The navigation bar is kept unattached here and is added as the last child of the
         // DescLayout on every fill, after all boxes.
         mFwdBack = inflater.inflate(R.layout.fwd_back_desc, null);
         mFwd = mFwdBack.findViewById(R.id.btn_fwd);
         mBack = mFwdBack.findViewById(R.id.btn_back);
         // Hands the two buttons to the tab so it can attach its navigation listeners.
         mViewTab.setFwdBackListener(mFwd, mBack);

         // set bitmap size based on screen size
         if(mScreenSize >= GedStar.SCREEN_LARGE) {
            mImgSize = getResources().getDimensionPixelSize(
                           R.dimen.tree_thumb_size);
         } else {
            mImgSize = 0;
         }

         return mFragView;
      }

      public void selectFrag() {
         mViewTab.setDualPane(mParentView, false);
      }

      public void onActivityCreated(Bundle savedInstanceState) {
         super.onActivityCreated(savedInstanceState);
      }

      /**
       * The person is stored even before the view exists, but the task only starts once it does.
       * Each call launches a new task, and the button states come from the shared history at call
       * time.
       */
      public void fillData(Person ind) {
         mInd = ind;
         if (mFragView != null) {
            ViewHistory hist = mViewTab.mMain.tabGetHistory();
            mBack.setEnabled(hist.isBackEnabled());
            mFwd.setEnabled(hist.isFwdEnabled());
            new FillDescDataTask(mViewTab.mMain.tabGetDb().getPath()).execute();
            mViewTab.mMain.tabSavePrefs();
         }
      }

      /**
       * The tag list and box count are filled on the worker thread and read only in onPostExecute,
       * which AsyncTask runs after doInBackground finishes.
       */
      private class FillDescDataTask extends AsyncTask<Void, Void, Void> {

         private BusyDialog mProgDlg = null;
         private String mDbPath;
         private GedDb mGedDb;
         private ArrayList<BoxViewTag> mDescTags;
         /**
          * Kept equal to mDescTags.size(), since addDescBox updates both together.
          */
         private int mNumBoxes;

         public FillDescDataTask(String path) {
            mDbPath = path;
         }

         protected void onPreExecute() {
            // The busy dialog appears only when this tab is the one on screen; a background tab
            // refreshes silently.
            if (mViewTab.isCurrentTab()) {
               mProgDlg = new BusyDialog(mAct, getText(R.string.querying));
               mProgDlg.show();
            }
            // Clearing here also detaches mFwdBack from the previous fill, so onPostExecute can
            // add it again without it already having a parent.
            mDescLayout.removeAllViews();
            mDescTags = new ArrayList<BoxViewTag>();
            mNumBoxes = 0;
         }

         protected Void doInBackground(Void...nope) {
            Utility.kludgeDelay();
            // The task opens its own database connection from the path and closes it when done. If
            // openQuick fails no tags are made, and onPostExecute shows only the navigation bar.
            mGedDb = new GedDb(mViewTab.mMain, mDbPath);
            if (mGedDb.openQuick()) {
               // The chosen person is the root: generation 0 with no box to connect to.
               processDescent(mInd, 0, null);
               mGedDb.close();
            }
            return null;
         }

         protected void onPostExecute(Void nope) {
            if (mProgDlg != null) {
               mProgDlg.dismiss();
            }
            // The dialog is dismissed before this check so it never stays on screen after the
            // fragment is gone.
            if (isDetached()) {
               return;
            }

            LayoutInflater inflater = null;
            ViewGroup.LayoutParams boxParams;

            // set up layout parameters for child box views
            if (mImgSize > 0) {
               // Boxes are 1.2 times the thumbnail height, truncated to int; for example, a 100 px
               // thumbnail gives 120 px boxes.
               int boxHeight = (int) ((float) mImgSize * 1.2);
               boxParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, boxHeight);
            } else {
               boxParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            // process descendant list
            for (int cc = 0; cc < mNumBoxes; cc++) {
               BoxViewTag tag = mDescTags.get(cc);

               if (inflater == null) {
                  inflater = mViewTab.mMain.getLayoutInflater();
               }
               View boxView = inflater.inflate(R.layout.desc_box, null);
               tag.mNameView = (TextView) boxView.findViewById(R.id.name);
               tag.mSpanView = (TextView) boxView.findViewById(R.id.lifespan);
               tag.mTreeArrow = (ImageView) boxView.findViewById(R.id.tree_arrow);
               tag.mPhotoView = (ImageView) boxView.findViewById(R.id.box_photo);
               // Photos start hidden and are shown below only when thumbnails are enabled and a
               // bitmap was loaded.
               if (tag.mPhotoView != null) {
                  tag.mPhotoView.setVisibility(View.GONE);
               }

               // cache box tag and set background based on gender
               boxView.setTag(tag);
               int rsrcId;
               // Spouse and descendant boxes use separate background sets, chosen by gender. A box
               // with no person, such as a family with no recorded other spouse, gets the plain
               // background.
               if (tag.mIsSpouse) {
                  if (tag.mInd != null) {
                     rsrcId = tag.mInd.mMale ? R.drawable.sp_box_bg_male :
                              R.drawable.sp_box_bg_female;
                  } else {
                     rsrcId = R.drawable.sp_box_bg;
                  }
               } else {
                  if (tag.mInd != null) {
                     rsrcId = tag.mInd.mMale ? R.drawable.box_bg_male :
                              R.drawable.box_bg_female;
                  } else {
                     rsrcId = R.drawable.box_bg;
                  }
               }
               boxView.setBackgroundResource(rsrcId);

               // disable box view if no person
               boxView.setEnabled(tag.mInd != null);

               if (tag.mInd != null) {

                  // put name into text view
                  String name = tag.mInd.mPrimeName.getFullName(false, false, false);
                  tag.mNameView.setText(name);
                  // Persons on the direct line get an icon left of the name; a resource id of 0
                  // means no drawable.
                  tag.mNameView.setCompoundDrawablesWithIntrinsicBounds(
                           tag.mInd.mDirectLine ? R.drawable.direct_dark : 0, 0, 0, 0);

                  // put lifespan into text view
                  String lspan = Utility.lifeSpan(tag.mInd.mPrimeName.mBirthYr,
                                    tag.mInd.mPrimeName.mDeathYr);
                  // With IDs enabled, a record from dataset 2 with refnum 57 shows "ID: 2:57";
                  // dataset 0 shows just "ID: 57".
                  if (mSettings.mShowIds) {
                     if (tag.mInd.mPrimeName.mDataset > 0) {
                        lspan += String.format("  ID: %d:%d", tag.mInd.mPrimeName.mDataset, tag.mInd.mPrimeName.mRefnum);
                     } else {
                        lspan += String.format("  ID: %d", tag.mInd.mPrimeName.mRefnum);
                     }
                  }
                  tag.mSpanView.setText(lspan);
                  
                  // The arrow is set only for the deepest generation shown, whose own descendants
                  // are not listed.
                  tag.mTreeArrow.setVisibility(tag.mShowArrow? View.VISIBLE : View.GONE);
                  if (mImgSize > 0) {
                     if (tag.mImage != null) {
                        tag.mPhotoView.setImageBitmap(tag.mImage);
                        tag.mPhotoView.setVisibility(View.VISIBLE);
                     } else {
                        tag.mPhotoView.setVisibility(View.GONE);
                     }
                  }
               } else {
                  tag.mNameView.setText("");
                  tag.mSpanView.setText("");
               }

               // Inserting at index cc keeps the views in the same order as the tags.
               mDescLayout.addView(boxView, cc, boxParams);
            }

            // put fwd-back nav view at the end
            mDescLayout.addView(mFwdBack, mNumBoxes);
            mDescLayout.setFwdBack(true);
         }

         /**
          * Recursive depth-first walk. Indent is generation*2 for descendants and generation*2+1
          * for spouses, so root 0, spouse 1, child 2, child's spouse 3, grandchild 4. Generations
          * 0 and 1 expand their families. Generation 2 stops the recursion and only marks the box
          * with an arrow when the person's mDescend flag is set, so at most three generations are
          * listed.
          */
         private void processDescent(Person ind, int level, BoxViewTag connect) {

            BoxViewTag myTag = addDescBox(ind, level * 2, false, connect);
            // get main person's photo for thumbnail display
            if (mImgSize > 0) {
               myTag.mImage = ind.getPhotoBitmap(mGedDb, mImgSize);
            }

            if (level > 1) {
               if (ind.mPrimeName.mDescend) {
                  myTag.mShowArrow = true;
               }
            } else {

               // get families
               ind.getFamilies(mViewTab.mMain, mGedDb);
               for (int ff = 0; ff < ind.mFamilies.length; ff++) {
                  Family fam = ind.mFamilies[ff];

                  // make sure family is valid
                  if (fam == null) {
                     continue;
                  }

                  // get other spouse
                  int other = (fam.mIdInd[0] == ind.mIndId) ? fam.mIdInd[1] : fam.mIdInd[0];
                  Person spouse = mGedDb.getPerson(other);

                  // add spouse
                  BoxViewTag spTag = addDescBox(spouse, (level * 2) + 1, true, myTag);
                  if (spouse != null) {
                     if (mImgSize > 0) {
                        spTag.mImage = spouse.getPhotoBitmap(mGedDb, mImgSize);
                     }
                  }

                  // process children
                  int[] childId = fam.getChildIds();
                  for (int zz = 0; zz < childId.length; zz++) {
                     // Children not found are skipped; the others recurse one generation deeper.
                     Person child = mGedDb.getPerson(childId[zz], true);
                     if (child != null) {
                        processDescent(child, level + 1, spTag);
                     }
                  }
               }
            }
         }

         /**
          * The level argument is already the indent value, not the generation. The order of calls
          * here fixes the display order.
          */
         private BoxViewTag addDescBox(Person ind, int level, boolean isSpouse,
                           BoxViewTag connect) {

            BoxViewTag tag = new BoxViewTag();
            mDescTags.add(tag);

            // add to list of box tags
            tag.mInd = ind;
            tag.mConnect = connect;
            tag.mIndentLvl = level;
            tag.mIsSpouse = isSpouse;
            tag.mShowArrow = false;
            mNumBoxes += 1;

            return tag;
         }

      }      // end FillDescDataTask
   }
}
