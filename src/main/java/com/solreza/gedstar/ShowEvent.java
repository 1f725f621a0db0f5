package com.solreza.gedstar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solreza.gedstar.database.DbInfo;
import com.solreza.gedstar.database.Event;
import com.solreza.gedstar.database.Exhibit;
import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.Photo;
import com.solreza.gedstar.utility.Utility;

import java.util.ArrayList;

/*** Show the details of an event.
 * 
 */
@SuppressWarnings("deprecation")
public class ShowEvent extends AppCompatActivity
{
/*** Name of database in intent. */
   public static final String DB_NAME  = "dbName";

/*** Id of event in db. */
   public static final String EVENT_ID = "evtId";

/*** Id of role for witnessed event. */
   public static final String ROLE_ID = "roleId";

/** Extra passed in containing indiv id. */
   public static final String IND_ID = "indId";

/*** Age value for witness in event (if any). */
   public static final String AGE_VAL = "ageVal";

/*** Boolean value for whether age is approx. */
   public static final String APPROX_AGE = "approxAge";

/** Fragment container to actually do the main work. */
public static class ShowEventFrag extends Fragment
{
/*** Callback interface for event view. */
   private EventFragCallback mEventCallback = null;

/*** Database name. */
   private String mDbName;

/*** Database being used. */
   private GedDb mGedDb;

/*** Show user ids in list if true. */
   private boolean mShowIds;

/*** Show excluded items in memos if true. */
   private boolean mShowExcluded;

/*** Activity parent. */
   private Activity mAct;

/*** Parent view. */
   private View mParentView;   
   
/*** Btn for sources on event. */
   private Button mSourceBtn;
   
/*** Btn for witnesses on event. */
   private Button mWitnessBtn;
   
   /*** Displayable place name including gps coords. */
   private String mPlace;
   
   /*** Best-guess place name for use with map. */
   private String mMapPlace;
   
/*** The Event being shown. */
   private Event mEvent;
   
/*** The Photo being shown for this Event (if any). */
   private Photo mPhoto;

/*** The Exhibit being shown for this Event (if any). */
   private Exhibit mPhotoExb;

/*** Create a new fragment of this type with arguments built in.
    * @param args Parameters needed to run this fragment:
    *    DbName,EventId,RoleId,IndId,AgeVal (if any)
   */   
      public static ShowEventFrag newInstance(Bundle args)
      {
         ShowEventFrag frag = new ShowEventFrag();
         frag.setArguments(args);
         return frag;
      }


/*** Do initialization necessary when activity is attached (prior to onCreate. */
   public void onAttach(Context activity) 
   { 
      mAct = (Activity)activity;
      super.onAttach(activity);
   }

/*** Create the main window view and init internal field room variable resources.
    * @param savedState ignored  
    * @return The view
    */

public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) 
{
   TextView tView;
   // The parent container id is reused later as the target for fragment replacement, so a null
   // parent means replacements use container 0.
   mParentView = parent;

/// Extract list of information passed by calling activity. 
   Bundle args = getArguments();
   mDbName = args.getString(ShowEvent.DB_NAME);
   int roleId = args.getInt(ShowEvent.ROLE_ID,0);
   int eventId = args.getInt(ShowEvent.EVENT_ID,0);
   int age = args.getInt(ShowEvent.AGE_VAL,0);
   boolean approxAge = args.getBoolean(ShowEvent.APPROX_AGE,false);
   // Inflated without a parent; the fragment framework attaches the returned view itself.
   View vMain = inflater.inflate(R.layout.event,null);
   mGedDb = new GedDb(mAct,mDbName);

/// Make sure required id is specified. If so, init main resources.
   if (eventId == 0 || !mGedDb.openQuick())
      vMain = null;
   else
   {
/// Init main event record. Witness columns are only requested if flag 2 is set.
      int dbFlags = mGedDb.getDbFlags();
      String[] reqdCols;
      // Flag bit 2 in the database flags marks that witness columns exist in tblEvt; asking for
      // them otherwise would make the query fail.
      if ((dbFlags & DbInfo.INFO_FLG_EVTWIT) != 0)
         reqdCols = Event.REQD_COLS_WIT;
      else
         reqdCols = Event.REQD_COLS;
         
       Cursor curs = mGedDb.mDb.query("tblEvt",reqdCols,
          "_id="+eventId,null,null,null,null);
       if (!curs.moveToFirst())
       {
          curs.close();
          Toast.makeText(mAct,getString(R.string.no_event),
                         Toast.LENGTH_SHORT).show();
          // Returning a null view leaves the fragment with no UI rather than showing an empty
          // screen.
          vMain=null;
       }
       else
       {
          // The cursor is only read during Event construction, so it can be closed right after.
          mEvent = new Event(mAct,mGedDb,null,null,curs,true);
          curs.close();

/// Init items relating to display options for this event. 
          SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAct);
          mShowIds = prefs.getBoolean("ShowIds",true);
          mShowExcluded = prefs.getBoolean("ShowExcluded",true);

/// Init page title.
         String title = mEvent.mTag + " " + getString(R.string.details);
         tView = (TextView)vMain.findViewById(R.id.page_title);        
         tView.setText(title);
   
/// Show the names of the people in the event (up to two).
         tView = (TextView)vMain.findViewById(R.id.p1_name);
         // Either of the two name slots may be null when the event has only one participant or
         // none; an empty string keeps the old text from showing.
         tView.setText(mEvent.mName[0]==null ? "" : 
                       mEvent.mName[0].getFullName(true,true,mShowIds));
         tView = (TextView)vMain.findViewById(R.id.p2_name);
         tView.setText(mEvent.mName[1]==null ? "" : 
                       mEvent.mName[1].getFullName(true,true,mShowIds));
   
/// Init the event date. If we have an age, append that to the date.
         tView = (TextView)vMain.findViewById(R.id.date);   
         String date = mEvent.mDate;
         // Zero or negative age means no age was passed, so nothing is appended. For example age
         // 34 with approxAge gives "  (Age ~34)".
         if (age > 0)
         {
            date += String.format("  (Age %s%d)",(approxAge ? "~" : ""),age); 
         }
         tView.setText(date);         

/// Save place name without gps as a value to use with map if the user
/// later selects "by place name". It will be same as gps otherwise. Then
/// build name containing gps (if any).
         mPlace = mGedDb.getText(mEvent.mIdstrPlace);   
         // Saved before gps text is appended, so the map search by name never sees coordinates.
         mMapPlace = mPlace;
         // Coordinates of exactly 0,0 are taken to mean no gps position was recorded.
         if (mEvent.mLatitude != 0.0 || mEvent.mLongitude != 0.0)
         {
            String gtxt = Utility.formatGps(mEvent.mLatitude,mEvent.mLongitude);         
            // The newline separates name from coordinates only when a name exists, so a gps-only
            // place starts with no blank line.
            if (!mPlace.equals(""))
               mPlace += "\n";
            mPlace += gtxt;
         }
         
/// Init the event place. Make click active.      
         View v = vMain.findViewById(R.id.place_icon);
         if (!mPlace.equals(""))
         {
            // The icon is only clickable when there is something to map; with no place both the
            // icon and the tap hint are hidden.
            v.setOnClickListener(new PlaceClickListener());
         }         
         else
         {
            v.setVisibility(View.GONE);
            v = vMain.findViewById(R.id.tap_to_map);
            v.setVisibility(View.GONE);
         }
         tView = (TextView)vMain.findViewById(R.id.place);
         tView.setText(mPlace);         
         tView.setOnClickListener(new PlaceClickListener());
            
         String role = mGedDb.getText(roleId);
         // The literal English role text is swapped for the localized string; other roles are
         // shown as stored.
         if (role.equals("Principal"))
            role = getString(R.string.rel_role_principal);
         tView = (TextView)vMain.findViewById(R.id.role);
         tView.setText(role);
      
/// Show the memo. Process excluded items if necessary.
         tView = (TextView)vMain.findViewById(R.id.memo);
         String memo = Utility.processMemo(mEvent.mMemo,mGedDb,mShowExcluded);
         tView.setText(Utility.fromHtmlWithLinks(memo,tView));
         
/// Init buttons for witnesses and sources. If no witnesses, hide that button.
         mSourceBtn = (Button)vMain.findViewById(R.id.source_btn);
         mWitnessBtn = (Button)vMain.findViewById(R.id.witness_btn);
         // The witness list is loaded off the UI thread only when the event has witness ids.
         if (mEvent.mWitnessId.length==0)
            mWitnessBtn.setVisibility(View.GONE);
         else
            new FindWitnessesTask().execute();
      
/// Init the photo if it exists.
         ImageButton imgBtn = (ImageButton)vMain.findViewById(R.id.photo);
         // Photo lookup fails quietly: a missing exhibit or photo leaves the button in its layout
         // default state.
         if (mEvent.mIdexbPhoto != 0)
         {
            mPhotoExb = mGedDb.getExhibit(mEvent.mIdexbPhoto);
            if (mPhotoExb!=null)
            {
               mPhoto = mGedDb.getPhoto(mPhotoExb.mIdItem);
               if (mPhoto != null)
               {
                  mPhoto.getBitmap();
                  imgBtn.setImageBitmap(mPhoto.mImage);
                  imgBtn.setVisibility(View.VISIBLE);
                  imgBtn.setOnClickListener(new PhotoListener());
               }
            }
         }
         else
         {
            imgBtn.setVisibility(View.GONE);
            mPhoto = null;
            mPhotoExb = null;
         }
   
/// Start async suboperation to fetch citation ids for sources.
         new FindSourceTask().execute();
  
/// Handle display of exhibit list (if any).
   v = vMain.findViewById(R.id.exhibit);
   // Exhibit owner type 2 is the same type number passed to the photo views for events.
   new ExhibitSelector(this,mAct,mDbName,2,eventId,
    		   mParentView!=null ? mParentView.getId() : 0,v);
    
      }
   }
   return vMain;
}


/** Show tip on witnesses once. */

public void onStart() 
{
   super.onStart();
   ShowHelpDlg.showTip(mAct,R.string.help_witnesses,"HelpWitnesses"); 
}


 /** Hook to release database & other references. */
 
 @Override
 public void onDestroyView()
 {
    // The database may already be closed or never opened when the view was discarded early.
    if (mGedDb != null && mGedDb.mIsOpen)
       mGedDb.close();
    super.onDestroyView();
 }

/*** Submit a new event callback to the parent caller. */
 
 public void setEventFragCallback(EventFragCallback eventCallback)
 {
    mEventCallback = eventCallback;
 }

/*** Navigate to another fragment: show a citation.
  * @param citeId Id of the citation.
  */
 private void showCitation(int citeId)
 {
    Bundle args = new Bundle();
    args.putString("dbName",mDbName);
    args.putInt("citeId",citeId);
    Fragment frag = ShowCitation.ShowCitationFrag.newInstance(args);
    FragmentManager fm = getFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    Utility.animateTransition(ft);
    // Replaces whatever fragment occupies the parent container, and the back stack entry lets Back
    // return to this event.
    ft.replace(mParentView.getId(),frag);
    ft.addToBackStack(null);
    ft.commit();         
 }

/** Internal class to handle callback from source button. */

class ItemListener implements IdListButton.IdListListener
{
	
	/** Method to handle user selection of something from the source popup menu. */
	 public void onListItemSelected(int id, int position)
	 {
	    showCitation(id);
	 }
}


/*** Inner class to handle query of citation ids for sources (if any). */

class FindSourceTask extends AsyncTask<Void,Void,ArrayList<IdListItem>>
{
	/**
	 * Each task opens its own database connection instead of sharing mGedDb with the UI thread.
	 */
	GedDb mDb;

   @Override 
   public ArrayList<IdListItem> doInBackground(Void... params) 
   {
      mDb = new GedDb(mAct,mDbName);
      if (!mDb.openQuick())
      	return null;
      return mEvent.getCitations(mAct,mDb);
   }
    
  /// After background task is done, reconnect to UI thread to hook up
  /// all the callbacks.
	  
   @Override 
   public void onPostExecute(ArrayList<IdListItem> citations) 
   {
      // Closed here rather than in the background so the connection lives exactly as long as the
      // task.
      mDb.close();
      IdListButton idList = new IdListButton(mAct,mSourceBtn,citations,true);
      idList.setIdListListener(new ItemListener());
   }      
}


/*** Inner class to handle query of witnesses (if any). */

class FindWitnessesTask extends AsyncTask<Void,Void,ArrayList<IdListItem>>
{
	GedDb mDb;

   @Override 
   public ArrayList<IdListItem> doInBackground(Void... params) 
   {
      mDb = new GedDb(mAct,mDbName);
      if (!mDb.openQuick())
         return null;
      return mEvent.getWitnesses(mAct,mDb,mShowIds);
   }
    
  /// After background task is done, reconnect to UI thread to hook up
  /// all the callbacks.
	  
   @Override 
   public void onPostExecute(ArrayList<IdListItem> witnesses) 
   {
      mDb.close();
      IdListButton idList = new IdListButton(mAct,mWitnessBtn,witnesses,false);
      idList.setIdListListener(new WitnessListener());
   }      
}

/** Internal class to handle callback from witness button. */

class WitnessListener implements IdListButton.IdListListener
{
	/** Forward information about the witness select back to the calling activity. */
	 public void onListItemSelected(int id, int position)
	 {
	    if (mEventCallback != null)
	    	mEventCallback.newId(id);
	 }
}

/// Listener for place clicking. Display on map when clicked.

private class PlaceClickListener implements View.OnClickListener
{
	@Override
   public void onClick(View v) 
   {
	   // Without coordinates the map is searched by place name; otherwise the coordinates are used
	   // with the name as a label.
	   if (mEvent.mLatitude == 0.0 && mEvent.mLongitude == 0.0)
		   Utility.viewOnMap(mAct,mMapPlace);
	   else
		   Utility.viewOnMapDirect(mAct,mEvent.mLatitude,mEvent.mLongitude,mMapPlace);
	}      
}


/*** Implement listener for photo if click event occurs. */

private class PhotoListener implements View.OnClickListener
{
   @Override
   public void onClick(View v) 
   {
     if (mEvent.mIdexbPhoto > 0)
     {
     	// Outside the details pane the photo opens in a dialog; inside it, it replaces the pane's
     	// fragment so Back returns here.
     	if (mParentView.getId() != R.id.details)
     	{
         new PhotoDialog(mAct,mGedDb,2,mEvent.mIdEvt,mEvent.mIdexbPhoto);
    		}
    		else
    		{
    			Fragment frag = ItemPhotoFrag.newInstance(mGedDb.getPath(),2,
    					mEvent.mIdEvt,mEvent.mIdexbPhoto);
    	     FragmentManager fm = getFragmentManager();
    	     FragmentTransaction ft = fm.beginTransaction();
    	     Utility.animateTransition(ft);
    	     ft.replace(mParentView.getId(),frag);
    	     ft.addToBackStack(null);
    	     ft.commit();         
     		}
     }
   }      
}

/** End of inner class ShowEventFrag. */
}

/*** Handle selection of a witness in the caller. */

private class EventListener implements EventFragCallback
{
   @Override
   public void newId(int indId) 
   {
   	Intent intent = new Intent();
   	intent.putExtra(IND_ID,indId);
   	// Returns the chosen witness id to the caller, which decides how to show that person.
   	setResult(Activity.RESULT_OK,intent);
   	finish();
   }
}


/** Overridden method for creating main screen. */

public void onCreate(Bundle savedInstanceState) 
{
   super.onCreate(savedInstanceState);
   // A recreated activity finishes rather than rebuilding, since the callback set below would not
   // be restored on the recreated fragment.
   if (savedInstanceState != null)
   	finish();
   else
   {
   	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      setContentView(R.layout.simple_content);
      Bundle args = getIntent().getExtras();
      ShowEventFrag frag = ShowEventFrag.newInstance(args);
      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      ft.add(R.id.content,frag);
      ft.commit();
      // Set after commit; the commit is asynchronous, so the callback is in place before any
      // witness list can be shown.
      frag.setEventFragCallback(new EventListener());
   }
}


/*** Callback interface for individual activity. */
   
public interface EventFragCallback
{

/*** Handle a change to a new indiv selected from within popup menu. */
   
   public void newId(int indId);
   

}


/** End of class ShowEvent. */   
}
