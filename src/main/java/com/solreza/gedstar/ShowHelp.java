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

/*** Simple activity to display contents of the help file. */

public class ShowHelp extends AppCompatActivity
{
/*** Name of resource layout. */
	public static final String LAYOUT_ID  = "layoutId";
	
/*** Fragment container to actually do the main work. */
public static class ShowHelpFrag extends Fragment
{

/** Context for application. */
   private Context mAct;
	
/*** Create a new fragment of this type with arguments built in.
    * @param args Parameters needed to run this fragment:
    *    LayoutId (optional)
   */   

   public static ShowHelpFrag newInstance(Bundle args)
   {
      ShowHelpFrag frag = new ShowHelpFrag();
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
      Bundle args = getArguments();
      // Without a layout id in the extras, or without extras, the general help layout is used.
      int layoutId = (args == null) ? R.layout.help : args.getInt(LAYOUT_ID,R.layout.help);
      View v = inflater.inflate(layoutId,null);
      
      TextView versView = (TextView)v.findViewById(R.id.version_name);
      // Only some help layouts have a version field, so a missing view is skipped rather than
      // treated as an error.
      if (versView != null)
      {
	    	String verName = VersionInfo.getVersionName(mAct);
	    	String dispVer = String.format("Version %s",verName);
	    	versView.setText(dispVer);
      }
      return v;
   }
} // end inner class ShowHelpFrag


/*** Show activity. Do default init and set content view.
 */

public void onCreate(Bundle savedInstanceState) 
{
   super.onCreate(savedInstanceState);
   // On recreation the activity just closes, so duplicate help fragments are never stacked.
   if (savedInstanceState != null)
      finish();
   else
   {
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      // The extras may be null when no layout is given; newInstance then stores a null argument
      // bundle.
      Bundle args = getIntent().getExtras();
      Fragment frag = ShowHelpFrag.newInstance(args);
      FragmentManager fm = getSupportFragmentManager();
      FragmentTransaction ft = fm.beginTransaction();
      ft.add(android.R.id.content,frag);
      ft.commit();
   }
 }
}
