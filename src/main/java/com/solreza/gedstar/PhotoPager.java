/*
 * Drives a ViewPager that swipes through exhibit photos matched by a SQL selection and an optional
 * text filter. PhotoPager builds a PhotoPagerAdapter from bundle arguments, passes later query or
 * filter changes to it, and closes it at the end. The adapter holds an open GedDb and a cursor of
 * exhibit ids ordered by name. For each page it creates a ShowPhotoFrag whose bundle carries the
 * database path, exhibit id, position and count. Each fragment opens its own database connection
 * to load title, caption and bitmap, then sizes its photo box once layout reports the available
 * area.
 */
package com.solreza.gedstar;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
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

// Handles swiping through photos

public class PhotoPager
{
   // parameters, for bundle
   public static final String DB_PATH = "dbPath";
   /**
    * Keys shared by the caller's bundle and each page's bundle: DB_PATH, QUERY, FILTER and
    * POSITION configure the adapter, while the adapter writes EXHIB_ID and COUNT for each page.
    */
   public static final String EXHIB_ID = "exhibId";
   public static final String POSITION = "position";
   public static final String QUERY = "query";
   public static final String FILTER = "filter";
   public static final String COUNT = "count";

   /**
    * Stays null if construction fails; newDataset and close check it before use.
    */
   PhotoPagerAdapter mAdapter = null;

   /**
    * Clearing the adapter first detaches any earlier one; the new adapter attaches itself only
    * when its database opens, so on failure the pager stays empty.
    */
   PhotoPager( FragmentActivity act, ViewPager pager, Bundle args )
   {
      pager.setAdapter( null );
      // build adapter for pager data
      mAdapter = new PhotoPagerAdapter( act, pager, args.getString( DB_PATH ), args.getString( QUERY ), args
            .getString( FILTER ), args.getInt( POSITION ) );
   }

   /**
    * The adapter queries again only when the query or filter differs from its current ones, and it
    * always moves to the given position.
    */
   public void newDataset( Bundle args )
   {
      if ( mAdapter != null )
         mAdapter.datasetChanged( args.getString( QUERY ), args.getString( FILTER ), args.getInt( POSITION ) );

   }

   /**
    * Needed once paging ends, because the adapter keeps its database and cursor open for its whole
    * life.
    */
   public void close()
   {
      // close cursor and database when done
      if ( mAdapter != null )
         mAdapter.close();

   }

   // fragment handler for showing one photo
   public static class ShowPhotoFrag extends Fragment
   {
      public static final String tag = "ShowPhoto";

      public static ShowPhotoFrag newInstance( Bundle args )
      {
         // bundle describes dbPath, exhibId, position, count

         ShowPhotoFrag showphoto = new ShowPhotoFrag();
         showphoto.setArguments( args );
         return showphoto;
      }

      @Override
      public void onAttach( Context act )
      {
         mCtx = act;
         super.onAttach( act );
      }

      @Override
      public View onCreateView( LayoutInflater inflater, ViewGroup parent, Bundle savedState )
      {
         mView = inflater.inflate( R.layout.photo, null );
         mImageView = ( ImageView ) mView.findViewById( R.id.photo );
         mImageView.setClickable( true );
         // allows click on photo to start ShowPhotoFull
         mImageView.setOnClickListener( new ImageListener() );
         mImageView.setVisibility( View.INVISIBLE ); // don't show until
                                                    // correct size
         mPhotoBox = mView.findViewById( R.id.photobox );
         mPhotoScreen = mView.findViewById( R.id.photo_screen );
         mTitle = ( TextView ) mView.findViewById( R.id.title );
         mCaption = ( TextView ) mView.findViewById( R.id.caption );
         // hide forward/back buttons in pager
         View fwdBack = mView.findViewById( R.id.fwd_back );
         if ( fwdBack != null )
            fwdBack.setVisibility( View.GONE );

         mCaption.setText( "" );
         mSequence = ( TextView ) mView.findViewById( R.id.sequence );

         DisplayMetrics display = getResources().getDisplayMetrics();
         // True at DENSITY_HIGH (240 dpi) and above; passed as the last argument to
         // Utility.sizePhoto.
         mMaxSize = display.densityDpi >= DisplayMetrics.DENSITY_HIGH; // high
                                                                      // density
                                                                      // and up
         mDensity = display.densityDpi;

         // mPhotoMax is zero on the first view creation; a fragment instance whose view is rebuilt
         // keeps its computed size and params and reuses them instead of waiting for another
         // layout pass.
         if ( mPhotoMax == 0 )
         {
            // re-do photo size when layout is resized
            mVto = mPhotoBox.getViewTreeObserver(); // for resizing
            mVto.addOnGlobalLayoutListener( new layoutListener() );
         }
         else
         {
            // don't need to recompute
            mPhotoBox.setLayoutParams( mParams );
            mImageView.setMaxWidth( mPhotoMax );
            mImageView.setMaxHeight( mPhotoMax );
         }

         // get paramers to show photo
         Bundle args = getArguments();
         String path = args.getString( DB_PATH );
         // Each fragment opens its own GedDb from the path, reads what it needs in this method and
         // closes it; if opening fails, no view is returned.
         mGedDb = new GedDb( mCtx, path );

         if ( mGedDb.openQuick() )
         {
            mDbInfo = mGedDb.getDbInfo();

            int exhibId = args.getInt( EXHIB_ID, 0 );
            int position = args.getInt( POSITION, 0 );
            mCount = args.getInt( COUNT, 0 );
            showPhoto( exhibId, position, mCount );

            mGedDb.close();
         }
         else
            mView = null;

         return mView;
      }

      @Override
      public void onActivityCreated( Bundle savedState )
      {
         super.onActivityCreated( savedState );
         // The swipe tip is shown only when there is more than one page.
         if ( mCount > 1 )
            ShowHelpDlg.showTip( mCtx, R.string.help_photo_swipe, "HelpPhotoSwipe" );
         ShowHelpDlg.showTip( mCtx, R.string.help_full_photo, "HelpPhotoFull2" );
      }

      /**
       * mIsOpen is checked because onCreateView normally has already closed the database.
       */
      @Override
      public void onDestroyView()
      {
         // close db
         if ( mGedDb != null && mGedDb.mIsOpen )
            mGedDb.close();
         super.onDestroyView();
      }

      /**
       * Needs the database open, so it is called from onCreateView before close. With position 0
       * and count 12, the values 1 and 12 are formatted into R.string.item_sequence.
       */
      public void showPhoto( int exhibId, int position, int count )
      {
         // show the photo

         Exhibit exhib = mGedDb.getExhibit( exhibId );
         if ( exhib != null )
         {
            mTitle.setText( exhib.mName );
            mCaption.setText( exhib.mDesc );
            String sequence = mCtx.getString( R.string.item_sequence, position + 1, count );
            mSequence.setText( sequence );

            mPhoto = mGedDb.getPhoto( exhib.mIdItem );
            if ( mPhoto != null )
            {
               // The bitmap is decoded here, but only attached to the view once layout has given
               // the size; a kept fragment has its size already, so it is attached here.
               mPhoto.getBitmap();
               if ( mPhotoMax != 0 )
               {
                  Utility.sizeImageView( mImageView, mPhoto.mImage.getWidth(), mPhoto.mImage.getHeight(), mPhotoMax );
                  mImageView.setImageBitmap( mPhoto.mImage );
               }
               mImageView.setVisibility( View.VISIBLE );
            }
         }
      }

      private class layoutListener implements ViewTreeObserver.OnGlobalLayoutListener
      {
         @SuppressWarnings( "deprecation")
         @Override
         public void onGlobalLayout()
         {
            // when the view tree has been laid out, allow photo display to
            // match the database setting

            // this can be called many times, but we only want the single size
            // change
            if ( !mVtoCalled )
            {

               // Sizing uses the measured photo_screen area, not the full display. If sizePhoto
               // returns 500, the box becomes 530 by 530 pixels. The bitmap is attached here on
               // the first pass because showPhoto skipped it while mPhotoMax was zero.
               if ( mDbInfo != null && mDbInfo.mPhotoSize > 0 )
               {
                  int width = mPhotoScreen.getWidth();
                  int height = mPhotoScreen.getHeight();

                  mPhotoMax = Utility.sizePhoto( mDbInfo.mPhotoSize, width, height, mDensity, mMaxSize );
                  // The params object is kept in mParams so that a rebuilt view can reuse it
                  // without another layout pass.
                  mParams = mPhotoBox.getLayoutParams();
                  mParams.width = mPhotoMax + 30;
                  mParams.height = mPhotoMax + 30;
                  mPhotoBox.setLayoutParams( mParams );
                  if ( mPhoto != null )
                  {
                     Utility.sizeImageView( mImageView, mPhoto.mImage.getWidth(), mPhoto.mImage.getHeight(), mPhotoMax );
                     mImageView.setMaxWidth( mPhotoMax );
                     mImageView.setMaxHeight( mPhotoMax );
                     mImageView.setImageBitmap( mPhoto.mImage );
                  }
                  mPhotoBox.requestLayout();
                  mVtoCalled = true;
               }
               // Removed after the first pass even when no size was applied, so further layouts do
               // not run this listener.
               if ( mVto.isAlive() )
                  mVto.removeGlobalOnLayoutListener( this );
            }
         }
      }

      private class ImageListener implements android.view.View.OnClickListener
      {
         // start ShowPhotoFull on click of photo

         @Override
         public void onClick( View v )
         {
            if ( mPhoto != null )
            {
               // Only the database path and the photo id are passed on, not the decoded bitmap.
               Intent intent = new Intent( mCtx, ShowPhotoFull.class );
               intent.putExtra( "dbPath", mGedDb.getPath() );
               intent.putExtra( "photoId", mPhoto.mIdPhoto );
               mCtx.startActivity( intent );
            }
         }
      }

      private Context mCtx;
      private View mView;
      private ImageView mImageView;
      private TextView mTitle;
      private TextView mCaption;
      private TextView mSequence;
      private View mPhotoBox;
      private View mPhotoScreen;
      private ViewGroup.LayoutParams mParams;
      private Photo mPhoto;
      private GedDb mGedDb = null;
      private DbInfo mDbInfo = null;
      private ViewTreeObserver mVto;
      private boolean mVtoCalled = false;
      private int mDensity;
      /**
       * Zero until the first layout pass computes the bound; showPhoto reads it to decide whether
       * to attach the bitmap at once.
       */
      private int mPhotoMax = 0;
      private int mCount = 0;
      private boolean mMaxSize;
   }

   // adapter gives fragment access to photo details, like pages
   private class PhotoPagerAdapter extends FragmentStatePagerAdapter
   {
      // when paging through photos, this handles data access

      PhotoPagerAdapter( FragmentActivity act, ViewPager pager, String dbPath, String query, String filter, int position )
      {
         // Opens its own GedDb, which stays open for the cursor's life until close(); the pager is
         // attached and positioned only after mCursorCount is known, because getCount returns that
         // value.
         super( act.getSupportFragmentManager() );
         mCtx = act;
         mPager = pager;
         mDbPath = dbPath;

         mGedDb = new GedDb( mCtx, mDbPath );
         if ( mGedDb != null && mGedDb.openQuick() )
            mDbInfo = mGedDb.getDbInfo();
         if ( mGedDb != null && mGedDb.mIsOpen )
         {
            mQuery = query;
            mFilter = filter;

            String[] selargs;
            // An empty filter means no selection arguments; otherwise it becomes "%filter%" for a
            // LIKE match, bound to the single ? expected in query.
            if ( filter.equals( "" ) )
               selargs = null;
            else
               selargs = new String[]
               { "%" + filter + "%" };
            String[] cols =
               {
               "_id"
               };

            // Only _id is selected from tblExhib, ordered by strName; getItem reads column 0 as
            // the exhibit id.
            mCursor = mGedDb.mDb.query( "tblExhib", cols, query, selargs, null, null, "strName" );

            mCursorCount = mCursor.getCount();

            pager.setAdapter( this );
            pager.setCurrentItem( position );
         }
      }

      public void datasetChanged( String query, String filter, int position )
      {
         // called when restarting or filter changed
         if ( mGedDb != null && mGedDb.mIsOpen )
         {
            // Querying again only on a change keeps the existing pages when the caller just moves
            // the position.
            if ( !query.equals( mQuery ) || !filter.equals( mFilter ) )
            {
               // need to re-query

               mQuery = query;
               mFilter = filter;

               String[] selargs;
               if ( filter.equals( "" ) )
                  selargs = null;
               else
                  selargs = new String[]
                  { "%" + filter + "%" };
               String[] cols =
                  {
                  "_id"
                  };

               // release the previous cursor before replacing it
               if ( mCursor != null && !mCursor.isClosed() )
                  mCursor.close();
               mCursor = mGedDb.mDb.query( "tblExhib", cols, query, selargs, null, null, "strName" );

               mCursorCount = mCursor.getCount();

               // Together with getItemPosition returning POSITION_NONE, this makes the pager drop
               // every page and rebuild from the new cursor.
               notifyDataSetChanged();
            }
            mPager.setCurrentItem( position );

         }
      }

      public void close()
      {
         // close cursor and database

         if ( mCursor != null && !mCursor.isClosed() )
            mCursor.close();
         if ( mGedDb != null && mGedDb.mIsOpen )
            mGedDb.close();
      }

      @Override
      public int getCount()
      {
         // Zero when the database failed to open, since mCursorCount is never set in that case.
         return mCursorCount;
      }

      @Override
      public Fragment getItem( int position )
      {
         // build the fragment for this page from the cursor row

         Fragment fragment = null;

         // A row that cannot be reached gives no fragment; otherwise the bundle names the exhibit
         // by id, and position and count feed the sequence text.
         if ( mCursor != null && mCursor.moveToPosition( position ) )
         {
            // build parameters for a new fragment
            Bundle args = new Bundle();
            args.putString( DB_PATH, mDbPath );
            args.putInt( EXHIB_ID, mCursor.getInt( 0 ) );
            args.putInt( POSITION, position );
            args.putInt( COUNT, mCursorCount );
            fragment = ShowPhotoFrag.newInstance( args );
         }

         return ( ShowPhotoFrag ) fragment;
      }

      /**
       * Every page is reported as gone, so no old fragment survives a new query, even one whose
       * exhibit is still in the results; the cost is rebuilding all pages on screen.
       */
      @Override
      public int getItemPosition( Object obj )
      {
         // because I am doing notifyDataSetChanged, POSITION_NONE is valid here
         return POSITION_NONE;
      }

      Context mCtx;
      GedDb mGedDb = null;
      ViewPager mPager;
      /**
       * Holds only exhibit ids; it is replaced on each new query and closed in close().
       */
      Cursor mCursor = null;
      String mDbPath;
      DbInfo mDbInfo;
      /**
       * Row count of mCursor, cached so that getCount and each page's COUNT need no cursor call.
       */
      int mCursorCount;
      String mQuery;
      String mFilter;

   } // PhotoPagerAdapter
}
