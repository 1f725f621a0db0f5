package com.solreza.gedstar;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solreza.gedstar.database.Exhibit;
import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.utility.Utility;

/*** Activity to show details of a single Exhibit. */

@SuppressWarnings("deprecation")
public class ShowExhibit extends AppCompatActivity
{
/*** Name of database in intent. */
   public static final String DB_NAME  = "dbName";

/*** Id of exhibit desired. */
   public static final String EXHIB_ID = "exhibId";
   

/*** Fragment container to actually do the main work. */
public static class ShowExhibitFrag extends Fragment
{
/*** Database name. */
   private String mDbName;

/*** Database being used. */
   private GedDb mGedDb;

/*** The Exhibit being shown. */
   private Exhibit mExhibit;

/*** Hosting activity. */
   private Context mAct;   


/*** Create a new fragment of this type with arguments built in.
    * @param args Parameters needed to run this fragment:
    *    DbName,ExhibId
   */   

   public static ShowExhibitFrag newInstance(Bundle args)
   {
      ShowExhibitFrag frag = new ShowExhibitFrag();
      frag.setArguments(args);
      return frag;
   }


/*** Do initialization necessary when activity is attached (prior to onCreate. */
   public void onAttach(Context activity) 
   { 
      mAct = activity;
      super.onAttach(activity);
   }

/*** Create the main window view and init internal field room variable resources.
    * @param savedState ignored  
    * @return The view
    */

   public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) 
   {
  
  /// Extract list of information passed by calling activity. 
      Bundle args = getArguments();
      // The database name key is read through ShowEvent's constant, which has the same value as
      // this class's DB_NAME.
      mDbName = args.getString(ShowEvent.DB_NAME);
      int exhibId = args.getInt(ShowExhibit.EXHIB_ID,0);
      View vMain = inflater.inflate(R.layout.exhibit,null);
      mGedDb = new GedDb(mAct,mDbName);
      
 /// Make sure required id is specified. If so, init main resources.
      if (exhibId == 0 || !mGedDb.open())
         vMain = null;
      else
      {
 /// Init main exhibit record. 
          mExhibit = mGedDb.getExhibit(exhibId);
          // An id with no matching exhibit record shows a short message and an empty fragment.
          if (mExhibit == null)
          {
             Toast.makeText(mAct,getString(R.string.no_exhib),
                            Toast.LENGTH_SHORT).show();
             vMain=null;
          }
          else
          {
/// Init name, description and memo. 
             TextView tView = (TextView)vMain.findViewById(R.id.name);
             tView.setText(mExhibit.mName);
             
             tView = (TextView)vMain.findViewById(R.id.descrip);
             tView.setText(mExhibit.mDesc);
             
             tView = (TextView)vMain.findViewById(R.id.memo);
             // The exhibit's mIdItem is used as a text id here, so the memo comes from the text
             // table.
             String memo = mGedDb.getText(mExhibit.mIdItem);
             // Excluded items are always shown for exhibits, unlike events which follow the
             // ShowExcluded preference.
             memo = Utility.processMemo(memo,mGedDb,true);
             tView.setText(Utility.fromHtmlWithLinks(memo,tView));
             
             // All data is already copied into views, so the database is released now;
             // onDestroyView then skips the close.
             mGedDb.close();
         }
       }
       return vMain;
   }
   
   
/*** Hook to release database & other references. */
   
    public void onDestroyView()
    {
       if (mGedDb!=null && mGedDb.mIsOpen)
          mGedDb.close();
       super.onDestroyView();
    }
    
/// End of nested class ShowExhibitFrag.   
   }    


/** Overridden method for creating main screen. */

public void onCreate(Bundle savedState) 
{
   super.onCreate(savedState);
   // A recreated activity finishes instead of adding a second copy of the fragment.
   if (savedState != null)
    	finish();
   else
   {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      Bundle args = getIntent().getExtras();
      Fragment frag = ShowExhibitFrag.newInstance(args);
      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      ft.add(android.R.id.content,frag);
      ft.commit();
   }
}
    

/* End of class ShowExhibit. */
}
