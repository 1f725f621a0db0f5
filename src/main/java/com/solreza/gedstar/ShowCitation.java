/*
 * Shows one citation record from the database named in the intent extras: its source abbreviation,
 * a decoded surety line, the citation text, an optional photo button and its exhibits. The
 * activity only hosts ShowCitationFrag and passes its extras as the fragment's arguments. The
 * fragment opens a GedDb in onCreateView, loads the citation by CITE_ID and fills the layout, then
 * closes the database in onDestroyView. The open database is shared with the photo dialog. The
 * source button swaps in a ShowSource fragment in the same container and adds it to the back
 * stack.
 */
package com.solreza.gedstar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solreza.gedstar.database.Citation;
import com.solreza.gedstar.database.Exhibit;
import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.Photo;
import com.solreza.gedstar.database.Source;
import com.solreza.gedstar.utility.Utility;

public class ShowCitation extends AppCompatActivity {
    /**
     * Extra keys read by the fragment. DB_NAME is given to GedDb and is also forwarded as the
     * "dbPath" argument to ShowSource.
     */
    public static final String DB_NAME = "dbName";
    /**
     * A missing or zero CITE_ID produces no view.
     */
    public static final String CITE_ID = "citeId";

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        if(savedState != null) {
            finish();       // Restored from saved state: close instead of rebuilding
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Bundle args = getIntent().getExtras();
            Fragment frag = ShowCitationFrag.newInstance(args);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, frag);
            ft.commit();
        }
    }

    public static class ShowCitationFrag extends Fragment {

        /**
         * Opened in onCreateView and kept open for the listeners until onDestroyView closes it.
         */
        private GedDb mGedDb;
        private Activity mAct;
        private String mDbName;
        /**
         * Its id is the container where the source fragment replaces this one, and it is handed to
         * ExhibitSelector, which gets 0 when the parent is null.
         */
        private View mParent;

        /**
         * Loaded once in onCreateView and read by both click listeners.
         */
        private Citation mCite;
        private Exhibit mPhotoExb;
        private Photo mPhoto;

        /**
         * Read from the "ShowRefs" preference, which defaults to true; when set, the source's
         * reference number is appended to its abbreviation.
         */
        private boolean mShowRefs;

        public ShowCitationFrag() {}

        public static ShowCitationFrag newInstance(Bundle args) {
            ShowCitationFrag frag = new ShowCitationFrag();
            frag.setArguments(args);
            return frag;
        }

        @Override
        public void onAttach(Context activity) {
            mAct = (Activity)activity;
            super.onAttach(activity);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
            mParent = parent;       // null if entire window replacement
            Bundle args = getArguments();
            mDbName = args.getString(DB_NAME);
            int citeId = args.getInt(CITE_ID, 0);

            // Inflated before the database checks; each failure path below discards it by
            // returning null.
            View vMain = inflater.inflate(R.layout.citation, null);

            mGedDb = new GedDb(mAct, mDbName);
            // The short-circuit skips opening the database when the id is 0. A failed open still
            // leaves mGedDb set, which is why onDestroyView checks mIsOpen.
            if(citeId == 0 || !mGedDb.open())
                vMain = null;
            else {
                mCite = mGedDb.getCitation(citeId);
                if(mCite == null) {
                    Toast.makeText(mAct, getString(R.string.no_event), Toast.LENGTH_SHORT).show();
                    vMain = null;
                } else {

                    // Get the reference flag
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAct);
                    mShowRefs = prefs.getBoolean("ShowRefs", true);

                    TextView tView = (TextView) vMain.findViewById(R.id.page_title);
                    tView.setText(getString(R.string.citation_title));

                    // A missing source leaves the label empty and adds no number. For example,
                    // abbreviation "Census" with mRefNum 12 shows "Census [12]" when mShowRefs is
                    // on.
                    Source src = mGedDb.getSource(mCite.m_idSrc);
                    String srcName = "";
                    if (src != null)
                        srcName = src.mAbbrev;
                    if (mShowRefs && src != null) {
                        srcName += String.format(" [%d]", src.mRefNum);
                    }
                    tView = (TextView) vMain.findViewById(R.id.source_abbrev);
                    tView.setText(srcName);

                    tView = (TextView) vMain.findViewById(R.id.surety);
                    tView.setText(suretyString(mCite.m_surety));

                    tView = (TextView) vMain.findViewById(R.id.citation);
                    tView.setText(Utility.fromHtmlWithLinks(mCite.m_Cite, tView));

                    // Photo show button
                    ImageButton imgBtn = (ImageButton) vMain.findViewById(R.id.photo);
                    // A zero exhibit id hides the button and clears the photo fields. Otherwise
                    // the exhibit and photo lookups must both succeed before the button shows the
                    // image and gets its click listener.
                    if (mCite.m_idexbPhoto != 0) {
                        mPhotoExb = mGedDb.getExhibit(mCite.m_idexbPhoto);
                        if (mPhotoExb != null) {
                            mPhoto = mGedDb.getPhoto(mPhotoExb.mIdItem);
                            if (mPhoto != null) {
                                // The return value is ignored; mImage is read right after this
                                // call.
                                mPhoto.getBitmap();
                                imgBtn.setImageBitmap(mPhoto.mImage);
                                imgBtn.setVisibility(View.VISIBLE);
                                imgBtn.setOnClickListener(new PhotoListener());
                            }
                        }
                    } else {
                        imgBtn.setVisibility(View.GONE);
                        mPhoto = null;
                        mPhotoExb = null;
                    }

                    View v = vMain.findViewById(R.id.source_details);
                    v.setOnClickListener(new SourceBtnListener());

                    v = vMain.findViewById(R.id.exhibit);
                    // Builds the exhibit selector on the exhibit view. It is given this fragment,
                    // the database name, the citation id and the container id, which is 0 when
                    // there is no container.
                    new ExhibitSelector(this, mAct, mDbName,
                            3, citeId, mParent != null ? mParent.getId() : 0, v);
                }
            }
            return vMain;
        }

        @Override
        public void onActivityCreated(Bundle savedState) {
            super.onActivityCreated(savedState);
            // Runs even when no view was built; showTip gets the up-navigation help text and the
            // "HelpHomeAsUp" key.
            ShowHelpDlg.showTip(mAct, R.string.help_home_as_up, "HelpHomeAsUp");
        }

        @Override
        public void onDestroyView() {
            // mGedDb is null only if the view was never created. The mIsOpen check keeps a
            // database whose open failed from being closed.
            if (mGedDb != null) {
                if (mGedDb.mIsOpen)
                    mGedDb.close();
            }
            super.onDestroyView();
        }

        /**
         * Reads five values from three-bit slots at offsets 0, 3, 6, 9 and 12, keeping only the
         * low two bits of each, so each value is 0 to 3. Example: 73 (binary 1001001) gives "P1:1,
         * P2:1, D:1, P:0, M:0".
         */
        private String suretyString(int surety) {
            String str = "P1:" + String.format("%d", surety & 0x3);
            str += ", P2:" + String.format("%d", (surety >> 3) & 0x3);
            str += ", D:" + String.format("%d", (surety >> 6) & 0x3);
            str += ", P:" + String.format("%d", (surety >> 9) & 0x3);
            str += ", M:" + String.format("%d", (surety >> 12) & 0x3);
            return str;
        }

        /**
         * Opens the citation's source in ShowSourceFrag, with mDbName under "dbPath". It replaces
         * this fragment in the same container and is added to the back stack, so Back returns
         * here.
         */
        private class SourceBtnListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putString("dbPath", mDbName);
                args.putInt("sourceId", mCite.m_idSrc);
                Fragment frag = ShowSource.ShowSourceFrag.newInstance(args);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Utility.animateTransition(ft);
                ft.replace(mParent.getId(), frag);
                ft.addToBackStack(null);
                ft.commit();
            }
        }

        /**
         * Opens the dialog only for a positive photo exhibit id, and the dialog shares this
         * fragment's open database.
         */
        private class PhotoListener implements View.OnClickListener {
            public void onClick(View v) {
                if(mCite.m_idexbPhoto > 0) {
                    new PhotoDialog(mAct, mGedDb, 3, mCite.m_idCite,
                            mCite.m_idexbPhoto);
                }
            }
        }
    }
}
