/*
 * Lets the user pick a reference person and start a direct-line calculation in a background
 * service. On creation it opens the database, reads the saved reference person id from the
 * favorites store, and shows that person's name or a no-selection text. Choosing a reference opens
 * a lookup list for a result. The returned id replaces the current one, updates the label and is
 * saved back to favorites. Calculating hands the database path and id to the service and closes
 * the screen.
 */
package com.solreza.gedstar.utility;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solreza.gedstar.DirectLineService;
import com.solreza.gedstar.LookupList;
import com.solreza.gedstar.R;
import com.solreza.gedstar.database.Favorites;
import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.Person;

/*
 *  This class implements the activity that is used to select a reference
 *  person and start a direct line calculation.
 */

public class DirectLineCalc extends AppCompatActivity {

    public static final String DB_PATH = "dbPath";
    /**
     * Request code for the lookup list; onActivityResult ignores it and checks only the result
     * code.
     */
    public static final int ACT_SELECT_REF = 1;
    String mDbPath;
    private GedDb mGedDb = null;
    private Favorites mFave = null;
    private int mIndId;
    private Person mInd;
    private TextView mIndView;
    private String mLookupStr;
    private boolean mShowIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        setTheme(R.style.GedStarThemeMisc);
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        mDbPath = i.getStringExtra(DB_PATH);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.direct_line);

        // open the database
        mGedDb = new GedDb(this, mDbPath);
        // If the quick open fails, the activity finishes before preferences, favorites and views
        // are set up.
        if (!mGedDb.openQuick()) {
            finish();
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        mShowIds = prefs.getBoolean("ShowIds", true);

        // get the fave id for direct-line ref.
        mFave = mGedDb.getFavoritesDb();
        // onCalc treats an id of 0 as no reference chosen.
        mIndId = mFave.getDirectRef();
        // Starts empty; after a lookup it holds the search text returned by the list, so reopening
        // the list restores the last search.
        mLookupStr = "";

        TextView tv = (TextView) this.findViewById(R.id.info);
        CharSequence cs = getText(R.string.dline_info);
        tv.setText(cs);

        mIndView = (TextView) this.findViewById(R.id.dline_ref_pers);

        mInd = mGedDb.getPerson(mIndId);

        String name;
        // When no person is found for the id, the label shows the no-selection text instead of a
        // name.
        if (mInd != null) {
            name = mInd.mPrimeName.getFullName(false, true, mShowIds);
        } else {
            name = this.getString(R.string.rel_no_selection);
        }

        mIndView.setText(name);
    }

    @Override
    public void onDestroy() {
        mGedDb.close();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int rqstCode, int rsltCode, Intent intent) {
        // Any result other than a cancel counts as a selection; a missing "indId" extra reads as
        // 0.
        if (rsltCode != Activity.RESULT_CANCELED) {
            mLookupStr = intent.getStringExtra("lookupStr");
            mIndId = intent.getIntExtra("indId", 0);
            mInd = mGedDb.getPerson(mIndId);
            String name;
            if (mInd != null) {
                name = mInd.mPrimeName.getFullName(false, true, mShowIds);
            } else {
                name = this.getString(R.string.rel_no_selection);
            }
            mIndView.setText(name);

            // store this person in the fave db for future reuse
            mFave.putDirectRef(mInd);
        }
    }


    public void onSelectRef(View v) {

        Intent intent = new Intent(this, LookupList.class);
        intent.putExtra(DB_PATH, mDbPath);
        intent.putExtra("lookupStr", mLookupStr);

        startActivityForResult(intent, ACT_SELECT_REF);
    }


    public void onCancel(View v) {
        finish();
    }


    public void onCalc(View v) {
        // start the direct line calc service

        if (mIndId == 0) {
            Toast toast = Toast.makeText(DirectLineCalc.this, R.string.dline_no_ref, Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        Intent intent = new Intent(DirectLineCalc.this, DirectLineService.class);
        intent.putExtra("dbPath", mDbPath);
        intent.putExtra("indId", mIndId);
        // Only the path and id are passed, so the activity can finish at once while the service
        // works.
        startService(intent);

        finish();
    }
}
