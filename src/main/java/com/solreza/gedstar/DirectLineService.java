/*
 * Rebuilds the direct-line table for one reference person by walking up through birth families,
 * giving each ancestor an Ahnentafel number, and writing the list sorted by person id. The intent
 * carries the database path and the person id; an id of 0 does nothing. onStartCommand runs on the
 * main thread and sets up the handler and broadcast manager before onHandleIntent runs on the
 * worker thread. On completion the service shows a toast through that handler and sends a local
 * LOOKUP_COMPLETE broadcast.
 */
package com.solreza.gedstar;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.solreza.gedstar.database.DirectLine;
import com.solreza.gedstar.database.Family;
import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.Person;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DirectLineService extends IntentService {

   public static final String DB_PATH = "dbPath";
   public static final String IND_ID = "indId";
   public static final String LOOKUP_COMPLETE = "lookupComplete";

   private String mDbName;
   private int mRefId;
   private GedDb mGedDb;
   private Handler handler;
   private LocalBroadcastManager bcastMgr;

   public DirectLineService() {
      super("DirectLineService");
   }

   public int onStartCommand(Intent intent, int flags, int startId) {
      // Created on the main thread so posted runnables, such as the toast, run there rather than
      // on the worker thread.
      handler = new Handler();
      bcastMgr = LocalBroadcastManager.getInstance(getApplicationContext());
      return super.onStartCommand(intent, flags, startId);
   }

   public void onHandleIntent(Intent intent) {

      // The list doubles as a work queue: parents are appended while the loop index walks it,
      // giving a breadth-first search upward.
      ArrayList<DrctNode> descList = new ArrayList<DrctNode>(100);

      // get params from intent
      mDbName = intent.getStringExtra(DB_PATH);
      mRefId = intent.getIntExtra(IND_ID, 0);

      if (mRefId != 0) {

         // open database
         mGedDb = new GedDb(this, mDbName);
         if (mGedDb.openForWrite()) {

            // clear direct table
            DirectLine directDb = new DirectLine(mGedDb);
            directDb.clearTable();

            // add root of tree
            addToList(descList, mRefId, 1);

            // loop through list of direct line nodes
            int ii, jj;
            // The size is re-read each pass because parents are appended during the loop. It ends
            // once no new ancestors are added.
            for (ii = 0; ii < descList.size(); ii++) {
               DrctNode curnt = descList.get(ii);

               // get current person
               Person indRec = mGedDb.getPerson(curnt.mIndId);
               if (indRec != null) {

                  // make sure person has a birth family
                  if (indRec.mIdfamBirth != 0) {

                     // get birth family record
                     Family famRec = mGedDb.getFamily(indRec.mIdfamBirth);
                     if (famRec != null) {

                        // add parents to list
                        for (jj = 0; jj < 2; jj++) {
                           if (famRec.mIdInd[jj] > 0) {
                              addToList(descList, famRec.mIdInd[jj],
                                       (curnt.mAhnentafel * 2) + jj);
                           }
                        }

                     }
                  }
               }
            }

            // sort direct line list by id number
            Collections.sort(descList, new Comparator<DrctNode>() {
               @Override
               public int compare(DrctNode n1, DrctNode n2) {
                  return n1.mIndId - n2.mIndId;
               }
            });

            // copy into database
            int[] data = new int[descList.size()];
            int[] ahnentafel = new int[descList.size()];
            for (ii = 0; ii < descList.size(); ii++) {
               DrctNode curnt = descList.get(ii);
               data[ii] = curnt.mIndId;
               ahnentafel[ii] = curnt.mAhnentafel;
            }
            directDb.putData(data, ahnentafel);
            mGedDb.close();

            // show success toast
            handler.post(new Runnable() {
               @Override
               public void run() {
                  Toast.makeText(getApplicationContext(),
                           R.string.dline_success, Toast.LENGTH_SHORT).show();
               }
            });

            // broadcast job completion
            Intent bcast = new Intent(LOOKUP_COMPLETE);
            bcastMgr.sendBroadcast(bcast);
         }
      }
   }

   /**
    * Linear scan for a duplicate id. A person reached again keeps the number from the first path
    * found, which in breadth-first order is the one with fewest generations. This also stops
    * cycles from looping forever.
    */
   private void addToList(ArrayList<DrctNode> list, int id, int num) {

      // search list to see if id is already present
      for (int ii = 0; ii < list.size(); ii++) {
         if (list.get(ii).mIndId == id) {
            return;
         }
      }

      // add new node to list
      list.add(new DrctNode(id, num));
   }

   private class DrctNode {

      public int mIndId = 0;
      public int mAhnentafel = 0;

      public DrctNode(int id, int num) {
         mIndId = id;
         mAhnentafel = num;
      }
   }

}
