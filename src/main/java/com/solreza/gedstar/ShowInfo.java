package com.solreza.gedstar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solreza.gedstar.database.DbInfo;
import com.solreza.gedstar.database.GedDb;

import java.io.File;

/*** Activity to show the current database and application's versions and other
 * interesting information. */

@SuppressWarnings("deprecation")
public class ShowInfo extends AppCompatActivity
{
	
/** Fragment containing UI for activity. */
public static class ShowInfoFrag extends Fragment
{
/*** Hosting activity. */
	private Context mAct;

/*** Main view for this fragment. */
	private View mView;
	
/*** Public factory for entry from other activities. */
	
   public static ShowInfoFrag newInstance(Bundle args)
   {
   	ShowInfoFrag frag = new ShowInfoFrag();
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
      View v = inflater.inflate(R.layout.dbinfo, null);
      mView = v;
      
/// Show current version of program and this database.
      String app_vers = VersionInfo.getVersionName(mAct) + "  (" +
                        VersionInfo.getVersionCode(mAct) + ")"; 
      showText(R.id.app_vers,app_vers);
  
/// Display basic information about the database. Look this info up
/// from the database itself.
      SharedPreferences prefs = mAct.getSharedPreferences("GedStarPrefs",
                                                             Context.MODE_PRIVATE);
      // An empty path means no database has been selected yet.
      String dbPath = prefs.getString("CurDb","");
      // A stored path whose file was removed is shown as unavailable rather than opened.
      if (dbPath.equals("") || !new File(dbPath).exists())
         showText(R.id.db_vers,"n/a");
      else   
      {
         GedDb db = new GedDb(mAct,dbPath);
         if (!db.open())
            showText(R.id.db_vers,"n/a");
         else
         {
            DbInfo dbInf = db.getDbInfo();
            // Closed right after reading since every field needed is copied into dbInf.
            db.close();
            // With no info record the fields keep their layout defaults.
            if (dbInf != null)
            {
	            showText(R.id.db_name,dbInf.mName);
	            showText(R.id.db_path,dbPath);
	            // Bits 16 to 23 of the info flags hold the revision. For example flags 0x00030000
	            // with version 5 gives "5.3".
	            int dbRev = (dbInf.mInfFlags >> 16)&0xff;
	            String dbVer = dbInf.mVersion + "." + dbRev;
	            showText(R.id.db_vers,dbVer);
	            showText(R.id.win_vers,dbInf.mWinVer);
	            showText(R.id.db_src,dbInf.mDbType);
	            showText(R.id.file_time,dbInf.mFileTime);
	            showText(R.id.conv_time,dbInf.mConverted);
	            showVal (R.id.indiv,dbInf.mNumIndiv);
	            showVal (R.id.names,dbInf.mNumNames);
	            showVal (R.id.events,dbInf.mNumEvents);
	            showVal (R.id.sources,dbInf.mNumSources);
	            showVal (R.id.repos,dbInf.mNumRepos);
	            showVal (R.id.tasks,dbInf.mNumTasks);
	            showVal (R.id.tags,dbInf.mNumTags);
	            showVal (R.id.photos,dbInf.mNumPhotos);
            }
         }
      }
      return v;
   }

/*** Show a single text field. */

   private void showText(int id, String text)
   {
      TextView tView = (TextView)mView.findViewById(id);  
      // Every id passed here must exist in the dbinfo layout, since a missing view is not checked.
      tView.setText(text);
   }


/*** Show a single numeric field. */

   private void showVal(int id, int val)
   {
      showText(id,String.format("%d",val));
   }
   
} // end of inner class ShowInfoFrag
	

/** Do initialization and display main screen. */

public void onCreate(Bundle savedInstanceState) 
{
   // The theme must be set before super.onCreate for it to apply to this activity's windows.
   setTheme(R.style.GedStarThemeMisc);

	super.onCreate(savedInstanceState);
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);

   View mainView = getLayoutInflater().inflate(R.layout.simple_content, null);
   setContentView(mainView);
   Bundle args = getIntent().getExtras();
   ShowInfoFrag frag = ShowInfoFrag.newInstance(args);
   FragmentManager fm = getSupportFragmentManager();
   FragmentTransaction ft = fm.beginTransaction();
   // A recreated activity already holds its restored fragment.
   if (savedInstanceState == null)
      ft.add(R.id.content,frag);
   ft.commit();
}


/** End of class ShowInfo. */
}
