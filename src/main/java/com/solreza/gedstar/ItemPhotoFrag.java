/*
 * Shows one exhibit's photo with its title and caption, then loads the rest of the same object's
 * exhibits in the background so the next and previous buttons can cycle through them. onCreateView
 * builds the views, registers a one-shot layout listener and tries to open the database.
 * onActivityCreated opens it if still needed, shows the initial exhibit and starts
 * FindAllExhibits. The layout listener records the photo screen size in mWidth and mHeight, and
 * showPhoto passes those into photo sizing. The list, index and count set by the background task
 * are then read by the navigation listeners, and tapping the photo opens it in a full-screen
 * activity.
 */
package com.solreza.gedstar;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.solreza.gedstar.database.DbInfo;
import com.solreza.gedstar.database.Exhibit;
import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.Photo;
import com.solreza.gedstar.utility.Utility;

import java.util.ArrayList;

/**
 * Photo of an exhibit, with navigation among the object's exhibits.
 */
public class ItemPhotoFrag extends Fragment
{
   /* arguments */
   public static final String DBPATH = "dbPath";                      // full path to dbfile
   /**
    * Exhibit id shown first; FindAllExhibits also searches the list for it to set the starting
    * index.
    */
   public static final String INITEXHIB = "initExhib";                // first exhibit
   public static final String OBJTYPE = "objType";                    // object type
   public static final String OBJID = "objId";                        // object identifier

   private Context mCtx = null;                                       // parent activity    
   private GedDb mGedDb = null;                                       // opened db
   private DbInfo mDbInfo = null;                                     // database info
   private View mView = null;                                         // the fragment view
   private View mPhotoBox = null;                                     // enclosing frame for photo
   private View mPhotoScreen = null;                                  // size to display photos
   private ImageView mImageView = null;                               // screen displayed photo
   private View mFwdBack = null;                                      // forward-back navigation
   private ImageView mNext = null;                                    // next button
   private ImageView mPrev = null;                                    // previous button
   private TextView mTitle = null;                                    // title
   private TextView mCaption = null;                                  // caption
   private TextView mSequence = null;                                 // item sequence indicator
   private boolean mNavEnable = false;                                // navigation enabled

   /**
    * Null until FindAllExhibits finishes; the navigation buttons start disabled, so their
    * listeners cannot read it before it is set.
    */
   private ArrayList<Exhibit> mExbList = null;                        // exhibits (all or one object)
   private int mFirstExhib = 0;                                       // first exhibit identifier
   /**
    * Count shown by setSequence; stays 0 until the exhibit list arrives.
    */
   private int mCount = 0;                                            // size of list
   /**
    * Index into mExbList; the navigation listeners wrap it at both ends.
    */
   private int mCurIdx = 0;                                           // current position in list
   private Photo mPhoto = null;                                       // photo being displayed
   private int mObjId = 0;                                            // object identifier
   private int mObjType = 0;                                          // object type

   /**
    * Zero until the layout listener runs with a positive database photo size, so a photo shown
    * earlier is sized with 0 width and height.
    */
   private int mWidth = 0;                                            // photo screen width
   private int mHeight = 0;                                           // photo screen height
   /**
    * Set only after sizing succeeds, so the layout work is done at most once.
    */
   private boolean mVtoCalled = false;                                // layout called already
   private ViewTreeObserver mVto = null;                              // view tree observer
   private int mDensity = 0;                                          // device display density
   /**
    * True at high density or above, e.g. densityDpi 240 or 320, false at 160.
    */
   private boolean mMaxSize = false;                                  // want max size photo 

   /**
    * Packs the four arguments into the bundle that onCreateView and onActivityCreated read back by
    * these keys.
    */
   public static ItemPhotoFrag newInstance(String dbPath, int objType, int objId, int initExhibId)
   {
      ItemPhotoFrag frag = new ItemPhotoFrag();
      Bundle args = new Bundle();
      args.putString(DBPATH, dbPath);
      args.putInt(OBJTYPE, objType);
      args.putInt(OBJID, objId);
      args.putInt(INITEXHIB, initExhibId);
      frag.setArguments(args);
      return frag;
   }

   /**
    * The bundle must carry the same keys that the other factory writes.
    */
   public static ItemPhotoFrag newInstance(Bundle args)
   {
      ItemPhotoFrag frag = new ItemPhotoFrag();
      frag.setArguments(args);
      return frag;
   }

   @Override
   public void onAttach(Context act)
   {
      mCtx = act;
      super.onAttach(act);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup parent,
         Bundle savedState)
   {
      mView = inflater.inflate(R.layout.item_photo, null);
      mImageView = (ImageView) mView.findViewById(R.id.photo);
      // Kept hidden until showPhoto gets a photo row, so nothing stale shows while loading.
      mImageView.setVisibility(View.INVISIBLE);
      mImageView.setClickable(true);
      mImageView.setOnClickListener(new ImageListener());
      mPhotoBox = mView.findViewById(R.id.photobox);
      mVto = mPhotoBox.getViewTreeObserver();
      // The listener runs after the first layout, when the photo screen has a real size to
      // measure.
      mVto.addOnGlobalLayoutListener(new layoutListener());
      mPhotoScreen = mView.findViewById(R.id.photo_screen);
      mTitle = (TextView) mView.findViewById(R.id.title);
      mCaption = (TextView) mView.findViewById(R.id.caption);
      mSequence = (TextView) mView.findViewById(R.id.sequence);
      mCaption.setText("");
      mFwdBack = mView.findViewById(R.id.fwd_back);
      mNext = (ImageView) mView.findViewById(R.id.next);
      mPrev = (ImageView) mView.findViewById(R.id.prev);
      mNext.setOnClickListener(new NextListener());
      // mNavEnable is false, so both buttons stay off until more than one exhibit is known.
      mNext.setEnabled(mNavEnable);
      mPrev.setOnClickListener(new PrevListener());
      mPrev.setEnabled(mNavEnable);

      // get display density and size
      DisplayMetrics display = this.getResources().getDisplayMetrics();
      mMaxSize = (display.densityDpi >= DisplayMetrics.DENSITY_HIGH);
      mDensity = display.densityDpi;

      // open database
      String path = getArguments().getString(DBPATH);
      // The database info is read only if this quick open succeeds; onActivityCreated tries again
      // otherwise.
      mGedDb = new GedDb(mCtx, path);
      // Database info is read only when the quick open succeeds, here or in onActivityCreated;
      // showPhoto and the layout listener depend on mDbInfo.
      if (mGedDb != null)
      {
         if (mGedDb.openQuick())
         {
            mDbInfo = mGedDb.getDbInfo();
         }
      }
      return (mView);
   }

   @Override
   public void onActivityCreated(Bundle savedState)
   {
      super.onActivityCreated(savedState);
      Bundle args = getArguments();

      if (mGedDb == null)
      {
         mGedDb = new GedDb(mCtx, args.getString(DBPATH));
      }
      // Reuses the connection opened in onCreateView or retries it; if both fail, nothing is shown
      // and the image stays hidden.
      if (mGedDb.mIsOpen || mGedDb.openQuick())
      {
         mDbInfo = mGedDb.getDbInfo();
         // show first exhibit immediately
         mFirstExhib = args.getInt(INITEXHIB);
         // If the exhibit is missing, no photo, navigation list or tip is produced.
         Exhibit exhib = mGedDb.getExhibit(mFirstExhib);
         if (exhib != null)
         {
            // show first exhibit
            showPhoto(exhib);

            // get rest of exhibits for this obj to allow navigation
            mObjType = args.getInt(OBJTYPE);
            mObjId = args.getInt(OBJID);
            // Started only while the database is open, because the task reads mGedDb.mDb when it
            // is constructed.
            new FindAllExhibits().execute();

            // some help
            ShowHelpDlg.showTip(mCtx, R.string.help_full_photo, "HelpPhotoFull3");
         }
      }
   }

   @Override
   public void onDestroyView()
   {
      // Closes only an open connection; a running FindAllExhibits still holds its own reference.
      if ((mGedDb != null) && mGedDb.mIsOpen)
      {
         mGedDb.close();
      }
      super.onDestroyView();
   }

   /**
    * Always replaces title and caption, but the image only when the exhibit has a photo row;
    * otherwise the previous bitmap stays visible and mPhoto becomes null, which disables the
    * full-screen tap.
    */
   private void showPhoto(Exhibit exhib)
   {
      mTitle.setText(exhib.mName);
      mCaption.setText(exhib.mDesc);
      mPhoto = mGedDb.getPhoto(exhib.mIdItem);
      if (mPhoto != null)
      {
         // Uses whatever size the layout listener stored, so the requested bitmap size depends on
         // whether layout has already run.
         mPhoto.getBitmap(Utility.sizePhoto(
               mDbInfo.mPhotoSize, mWidth, mHeight, mDensity, mMaxSize));
         mImageView.setImageBitmap(mPhoto.mImage);
         mImageView.setVisibility(View.VISIBLE);
      }
   }

   private void setSequence()
   {
      // One-based display, e.g. mCurIdx 2 with mCount 5 formats the string with 3 and 5.
      String sequence = mCtx.getString(R.string.item_sequence, mCurIdx + 1, mCount);
      mSequence.setText(sequence);
   }

   /**
    * Fetches every exhibit of the object off the UI thread, then enables navigation on the UI
    * thread.
    */
   private class FindAllExhibits extends AsyncTask <Void, Void, ArrayList<Exhibit>>
   {
      // Holds the database open until the query is done, even when onDestroyView closes it first.
      private final SQLiteDatabase mHeldDb = mGedDb.mDb;
      {
         // Runs on the UI thread when the task is built, before any background work, so the
         // reference is taken while the database is still open.
         mHeldDb.acquireReference();
      }

      @Override
      public ArrayList<Exhibit> doInBackground(Void... voids)
      {
         ArrayList<Exhibit> exbArray = mGedDb.getExhibitArray(mObjType, mObjId, true, false);
         // Balances the reference taken in the initializer once the query has returned.
         mHeldDb.releaseReference();
         return (exbArray);
      }

      @Override
      public void onPostExecute(ArrayList<Exhibit> exbArray)
      {
         mExbList = exbArray;
         mCurIdx = 0;
         // Navigation is offered only for two or more exhibits; the index of the first exhibit is
         // found by id and stays 0 if it is not in the list.
         if (mExbList.size() > 1)
         {
            for (int i = 0; i < mExbList.size(); i++)
            {
               if (mExbList.get(i).mIdExb == mFirstExhib)
               {
                  mCurIdx = i;
                  break;
               }
            }
            mNext.setEnabled(true);
            mPrev.setEnabled(true);
         }
         else
         {
            // With one or no exhibit the whole forward-back bar is removed.
            mFwdBack.setVisibility(View.GONE);
         }
         // Counted after the branch, so a single exhibit shows as 1 of 1.
         mCount = mExbList.size();
         setSequence();
      }
   }

   private class PrevListener implements View.OnClickListener
   {
      @Override
      public void onClick(View v)
      {
         // Wraps from the start to the end, e.g. with 3 exhibits index 0 becomes 2.
         if (--mCurIdx < 0)
         {
            mCurIdx = mExbList.size() - 1;
         }
         showPhoto(mExbList.get(mCurIdx));
         setSequence();
      }
   }

   private class NextListener implements View.OnClickListener
   {
      @Override
      public void onClick(View v)
      {
         // Wraps from the end to the start, e.g. with 3 exhibits index 2 becomes 0.
         if (++mCurIdx >= mExbList.size())
         {
            mCurIdx = 0;
         }
         showPhoto(mExbList.get(mCurIdx));
         setSequence();
      }
   }

   private class ImageListener implements View.OnClickListener
   {
      @Override
      public void onClick(View v)
      {
         // Null when the current exhibit had no photo row, so the tap does nothing.
         if (mPhoto != null)
         {
            Intent itImage = new Intent(mCtx, ShowPhotoFull.class);
            // The full-screen activity receives the database path and photo id under these extra
            // keys.
            itImage.putExtra("dbPath", mGedDb.getPath());
            itImage.putExtra("photoId", mPhoto.mIdPhoto);

            mCtx.startActivity(itImage);
         }
      }
   }

   /* Add margin as frame border and layout photo */
   private class layoutListener implements ViewTreeObserver.OnGlobalLayoutListener
   {
      @Override
      public void onGlobalLayout()
      {
         // The flag stops the sizing from running again if the callback fires before removal takes
         // effect.
         if (!mVtoCalled)
         {
            // With no database info or no positive photo size, no sizing is done, the listener is
            // still removed, and the stored width and height stay 0.
            if (mDbInfo != null)
            {
               if (mDbInfo.mPhotoSize > 0)
               {
                  mWidth = mPhotoScreen.getWidth();
                  mHeight = mPhotoScreen.getHeight();

                  int photoMax = Utility.sizePhoto(
                        mDbInfo.mPhotoSize, mWidth, mHeight, mDensity, mMaxSize);
                  ViewGroup.LayoutParams params = mPhotoBox.getLayoutParams();
                  // Adds a 30-pixel border, 15 on each side, e.g. a 600-pixel photo gives a 630 by
                  // 630 frame.
                  params.width = photoMax + 30;
                  params.height = photoMax + 30;
                  mPhotoBox.setLayoutParams(params);
                  mImageView.setMaxWidth(photoMax);
                  mImageView.setMaxHeight(photoMax);
                  mPhotoBox.requestLayout();
                  mVtoCalled = true;
               }
            }
            // A dead observer throws if used, so removal is attempted only while this observer is
            // still alive.
            if (mVto.isAlive())
            {
               mVto.removeGlobalOnLayoutListener(this);
            }
         }
      }
   }
}
