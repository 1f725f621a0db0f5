/*
 * Adds an exhibit picker to a button for one data object. The constructor hides the button and
 * starts a background query. If the object has exhibits, the button is shown and wired to a list
 * of them. Choosing an item opens that exhibit, either as a new activity when mParentId is 0 or as
 * a fragment replacing the container with that id.
 */
package com.solreza.gedstar;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.solreza.gedstar.database.Exhibit;
import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.utility.Utility;

import java.util.ArrayList;

public class ExhibitSelector {

   Fragment mFrag;
   Activity mAct;
   String mDbPath;
   int mObjType;
   int mObjId;
   int mParentId;
   View mButton;

   public ExhibitSelector(Fragment frag, Activity act, String dbPath, int objType,
             int objId, int parentId, View buttonView) {

      // cache parameters for later use
      mFrag = frag;
      mAct = act;
      mDbPath = dbPath;
      mObjType = objType;
      mObjId = objId;
      mParentId = parentId;
      mButton = buttonView;
      // INVISIBLE keeps the button's space in the layout. The button stays hidden when no exhibits
      // are found or the database fails to open.
      mButton.setVisibility(View.INVISIBLE);

      // launch background task to find list of exhibits
      // callback function (onPostExecute) will take care of details
      new FindExhibitTask().execute();
   }

   class FindExhibitTask extends AsyncTask<Void,Void,ArrayList<IdListItem>> {

      GedDb mDb;

      /**
       * Returns null when the database cannot be opened and an empty list when there are no
       * exhibits; onPostExecute treats both the same way.
       */
      public ArrayList<IdListItem> doInBackground(Void... nope){
         mDb = new GedDb(mAct, mDbPath);
         if (!mDb.openQuick()) {
            return null;
         }

         // find exhibit list for given data object
         ArrayList<Exhibit> exbList = mDb.getExhibitArray(mObjType, mObjId, false, true);
         ArrayList<IdListItem> idList = new ArrayList<IdListItem>();
         for (int ii = 0; ii < exbList.size(); ii++) {
            Exhibit exhib = exbList.get(ii);
            // Each list entry carries the exhibit id, which is the value passed back on selection.
            IdListItem idItem = new IdListItem(exhib.mIdExb, exhib.mName, false);
            idList.add(idItem);
         }
         mDb.close();
         return idList;
      }

      public void onPostExecute(ArrayList<IdListItem> idList) {
         if (idList == null || idList.size() <= 0) {
            return;
         }
         mButton.setVisibility(View.VISIBLE);
         IdListButton exhibSelector = new IdListButton(mAct, mButton, idList, true);
         exhibSelector.setIdListListener(new ItemListener());
      }
      
   }

   class ItemListener implements IdListButton.IdListListener {

      @Override
      public void onListItemSelected(int id, int position) {
         // Only the exhibit id is used; the list position is ignored.
         showExhibit(id);
      }
   }

   private void showExhibit(int exhibId) {

      // The same argument bundle serves both the activity extras and the fragment arguments.
      Bundle args = new Bundle();
      args.putString("dbName", mDbPath);
      args.putInt("exhibId", exhibId);

      // launch as activity if no parent container, else as fragment
      if (mParentId == 0) {
         Intent intent = new Intent(mAct, ShowExhibit.class);
         intent.putExtras(args);
         mAct.startActivity(intent);
      } else {
         Fragment frag = ShowExhibit.ShowExhibitFrag.newInstance(args);
         FragmentTransaction ft = mFrag.getFragmentManager().beginTransaction();
         Utility.animateTransition(ft);
         ft.replace(mParentId, frag);
         // Adding to the back stack lets Back return to the fragment that was replaced.
         ft.addToBackStack(null);
         ft.commit();
      }
   }

}
