/*
 * Shows exhibit photos in a popup Dialog with wrapping next and previous arrows, a close button,
 * and a tap on the photo that opens ShowPhotoFull. Two constructors choose the paging source. The
 * first pages through an exhibit list for one object, which a background AsyncTask loads; its
 * result then enables the arrows. The second steps a Cursor passed in by the caller and builds one
 * Exhibit per row. Both call commonConstruction before showPhoto, because showPhoto writes to the
 * Dialog, caption and image view that it creates.
 */
package com.solreza.gedstar;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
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

// A dialog to show photos, with forward/back buttons

public class PhotoDialog
{
   /**
    * Object-based constructor: objType and objId choose whose exhibits to page through, and
    * initPhoto is the exhibit id shown first; with 0 or less nothing is shown until the user
    * pages.
    */
   public PhotoDialog( Context ctx, GedDb db, int objType, int objId, int initPhoto )
   {
      // init constructor

      mUseCursor = false;
      mCtx = ctx;
      mGedDb = db;
      mObjType = objType;
      mObjId = objId;
      mInitExbId = initPhoto;
      // Arrows start disabled because mExbList is still null; FindAllExhibits enables them once
      // the list holds more than one exhibit.
      commonConstruction( false );

      if ( initPhoto > 0 )
      {
         // the initial photo
         Exhibit exhib = mGedDb.getExhibit( initPhoto );
         if ( exhib != null )
            showPhoto( exhib );
      }
      // request an array to page through
      new FindAllExhibits().execute();

      mPhotoDlg.show();
      ShowHelpDlg.showTip( ctx, R.string.help_full_photo, "HelpPhotoFull1" );
   }

   /**
    * Cursor-based constructor: the dialog moves this cursor one row at a time from its current
    * row, so the cursor's position must stay equal to mCurIdx between clicks.
    */
   public PhotoDialog( Context ctx, GedDb db, Cursor curs, int position )
   {
      // cursor constructor

      mUseCursor = true;
      mCtx = ctx;
      mGedDb = db;
      mCursor = curs;
      mCurIdx = position;
      mCursCount = curs.getCount();
      // Arrows are enabled at once only when the cursor has at least two rows; with one row there
      // is nothing to page to.
      commonConstruction( mCursCount > 1 );

      // The cursor is positioned before the Exhibit is built so that the Exhibit reads the
      // requested row.
      curs.moveToPosition( position );
      Exhibit exhib = new Exhibit( db, curs );
      showPhoto( exhib );

      mPhotoDlg.show();
      ShowHelpDlg.showTip( ctx, R.string.help_full_photo, "HelpPhotoFull1" );
   }

   /**
    * Inflates the layout, wires every click listener, caches the display metrics and creates the
    * Dialog; initEnable sets the starting state of the arrows.
    */
   private void commonConstruction( boolean initEnable )
   {
      // common constructor stuff

      mDialog = LayoutInflater.from( mCtx ).inflate( R.layout.dlg_photo_full, null );

      mImageView = ( ImageView ) mDialog.findViewById( R.id.photo );
      mImageView.setOnClickListener( new ImageListener() );

      mCaption = ( TextView ) mDialog.findViewById( R.id.caption );
      mCaption.setText( "" );

      mNext = ( ImageView ) mDialog.findViewById( R.id.next );
      mPrev = ( ImageView ) mDialog.findViewById( R.id.prev );
      mNext.setOnClickListener( new NextListener() );
      mNext.setEnabled( initEnable );
      mPrev.setOnClickListener( new PrevListener() );
      mPrev.setEnabled( initEnable );

      ImageView done = ( ImageView ) mDialog.findViewById( R.id.close );
      done.setOnClickListener( new DoneListener() );

      mPhotoBox = mDialog.findViewById( R.id.photobox );
      // The observer is kept so that the layout listener can later unregister itself from the same
      // instance.
      mVto = mPhotoBox.getViewTreeObserver(); // for resizing
      mVto.addOnGlobalLayoutListener( new LayoutListener() );
      mDbInfo = mGedDb.getDbInfo();
      DisplayMetrics disp = mCtx.getResources().getDisplayMetrics();
      mScreenWidth = disp.widthPixels;
      mScreenHeight = disp.heightPixels;
      mScreenDensity = disp.densityDpi;

      mPhotoDlg = new Dialog( mCtx );
      mPhotoDlg.setContentView( mDialog );

   } // commonConstruction

   /**
    * Fills title and caption, then loads the Photo for the exhibit's item and decodes it within
    * the bound from Utility.sizePhoto; when no Photo is found, the previous image stays in the
    * view while the text changes.
    */
   private void showPhoto( Exhibit exhib )
   {
      // show the photo

      mPhotoDlg.setTitle( exhib.mName );
      mCaption.setText( exhib.mDesc );
      mPhoto = mGedDb.getPhoto( exhib.mIdItem );
      if ( mPhoto != null )
      {
         mPhoto.getBitmap( Utility.sizePhoto( mDbInfo.mPhotoSize, mScreenWidth, mScreenHeight, mScreenDensity, true ) );
         mImageView.setImageBitmap( mPhoto.mImage );
      }
   }

   private class DoneListener implements android.view.View.OnClickListener
   {
      @Override
      public void onClick( View v )
      {
         mPhotoDlg.dismiss();
      }
   }

   private class PrevListener implements android.view.View.OnClickListener
   {
      @Override
      public void onClick( View v )
      {
         // find prev photo in the list and display it

         if ( mUseCursor )
         {
            // Cursor mode wraps: with 5 rows at index 0, mCurIdx becomes -1, so it is reset to 4
            // and the cursor jumps to the last row.
            --mCurIdx;
            if ( mCurIdx >= 0 )
               mCursor.moveToPrevious();
            else
            {
               // wraparound
               mCurIdx = mCursCount - 1;
               mCursor.moveToLast();
            }
            showPhoto( new Exhibit( mGedDb, mCursor ) );
         }
         else
         {
            // List mode wraps the same way by list size; in a 3-item list, index 0 goes to 2.
            --mCurIdx;
            if ( mCurIdx < 0 )
               mCurIdx = mExbList.size() - 1;
            showPhoto( mExbList.get( mCurIdx ) );
         }
      }
   }

   private class NextListener implements android.view.View.OnClickListener
   {
      @Override
      public void onClick( View v )
      {
         // find next photo in the list and display it

         if ( mUseCursor )
         {
            // With 5 rows at index 4, mCurIdx becomes 5, which is not below the count, so the
            // cursor returns to the first row and index 0.
            ++mCurIdx;
            if ( mCurIdx < mCursCount )
               mCursor.moveToNext();
            else
            {
               // wraparound
               mCursor.moveToFirst();
               mCurIdx = 0;
            }
            showPhoto( new Exhibit( mGedDb, mCursor ) );
         }
         else
         {
            // Past the last list entry the index returns to 0.
            ++mCurIdx;
            if ( mCurIdx >= mExbList.size() )
               mCurIdx = 0;
            showPhoto( mExbList.get( mCurIdx ) );
         }
      }
   }

   private class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
   {
      @SuppressWarnings( "deprecation")
      @Override
      public void onGlobalLayout()
      {
         // when the view tree has been laid out, allow photo display to match
         // the database setting

         // this can be called many times, but we only want the single size
         // change
         if ( !mVtoCalled )
         {

            // With a positive photo-size setting, the box becomes the computed bound plus 20
            // pixels each way, so a bound of 400 gives a 420 by 420 box, and the image view is
            // capped at the bound.
            if ( mDbInfo != null && mDbInfo.mPhotoSize > 0 )
            {
               int photoMax = Utility.sizePhoto( mDbInfo.mPhotoSize, mScreenWidth, mScreenHeight, mScreenDensity, true );
               ViewGroup.LayoutParams params = mPhotoBox.getLayoutParams();
               params.width = photoMax + 20;
               params.height = photoMax + 20;
               mPhotoBox.setLayoutParams( params );
               mImageView.setMaxWidth( photoMax );
               mImageView.setMaxHeight( photoMax );
               mPhotoBox.requestLayout();
               mVtoCalled = true;
            }
            // The listener is removed after its first pass even when no size was applied, so
            // without a photo-size setting the layout keeps its own size.
            if ( mVto.isAlive() )
               mVto.removeGlobalOnLayoutListener( this );
         }
      }
   }

   private class ImageListener implements android.view.View.OnClickListener
   {
      @Override
      public void onClick( View v )
      {
         // if photo available, show full size view

         if ( mPhoto != null )
         {
            // Only the database path and the photo id are passed to ShowPhotoFull, not the decoded
            // bitmap.
            Intent intent = new Intent( mCtx, ShowPhotoFull.class );
            intent.putExtra( "dbPath", mGedDb.getPath() );
            intent.putExtra( "photoId", mPhoto.mIdPhoto );
            mCtx.startActivity( intent );
         }
      }
   }

   private class FindAllExhibits extends AsyncTask<Void, Void, ArrayList<Exhibit>>
   {
      /**
       * Runs off the UI thread and only queries the database; the views are changed in
       * onPostExecute, which runs on the UI thread.
       */
      @Override
      public ArrayList<Exhibit> doInBackground( Void... params )
      {
         // go find the photo list on background thread

         // get an array of all items which are marked for exhibit
         ArrayList<Exhibit> exbArray = mGedDb.getExhibitArray( mObjType, mObjId, true, false );
         return exbArray;
      }

      @Override
      public void onPostExecute( ArrayList<Exhibit> exbArray )
      {
         // now I have the photo array, enable the scrolling buttons

         mExbList = exbArray;
         // The index defaults to 0 and moves to the entry whose mIdExb equals the initial id, so
         // the first Next or Prev steps from the photo on screen.
         mCurIdx = 0;
         // With one exhibit or none the arrows stay disabled, which also keeps the listeners from
         // indexing an empty list.
         if ( mExbList.size() > 1 )
         {
            for ( int i = 0; i < mExbList.size(); ++i )
            {
               if ( mExbList.get( i ).mIdExb == mInitExbId )
               {
                  mCurIdx = i;
                  break;
               }
            }
            mNext.setEnabled( true );
            mPrev.setEnabled( true );
         }
         else
         {
            mNext.setEnabled( false );
            mPrev.setEnabled( false );
         }
      }
   }

   private Context mCtx;
   private GedDb mGedDb;
   private Dialog mPhotoDlg;
   private View mDialog;
   private View mPhotoBox;
   private ImageView mPrev;
   private ImageView mNext;
   private TextView mCaption;
   private ImageView mImageView;
   private DbInfo mDbInfo = null;
   private int mObjType;
   private int mObjId;
   private int mScreenWidth;
   private int mScreenHeight;
   private int mScreenDensity;
   private int mInitExbId;
   /**
    * Stays null until FindAllExhibits finishes; it is read only in list mode.
    */
   private ArrayList<Exhibit> mExbList = null;
   private ViewTreeObserver mVto;
   /**
    * Set once the size change is applied, so later layout passes do not resize again.
    */
   private boolean mVtoCalled = false;
   /**
    * The Photo on screen, or null; the image click listener takes its photo id from here.
    */
   private Photo mPhoto = null;
   private Cursor mCursor;
   /**
    * Index of the shown entry in mExbList, or of the row in mCursor when mUseCursor is set.
    */
   private int mCurIdx;
   private int mCursCount;
   private boolean mUseCursor;
}
