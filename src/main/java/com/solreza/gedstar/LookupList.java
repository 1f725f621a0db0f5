/*
 * Lets the user look up a person by name or by individual number and returns the chosen individual
 * to the caller. The activity only hosts LookupListFrag, passing its intent extras as fragment
 * arguments. The fragment opens the database, fills a cursor-backed list, and requeries through
 * the adapter's filter, which calls runQuery and then getNames, whenever the typed text or the
 * sort order changes. getNames turns the text into either an id comparison or a full-text MATCH on
 * the name table. Tapping a row sets the activity result with the individual id and the current
 * lookup text, then finishes the activity.
 */
package com.solreza.gedstar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solreza.gedstar.database.GedDb;
import com.solreza.gedstar.database.PersName;

import java.util.StringTokenizer;

public class LookupList extends AppCompatActivity
{
   /* instance data passed in by the caller */
   public static final String DB_PATH = "dbPath";                     // current dbfile
   /**
    * Read as the starting search text and sent back with the result so the caller can reuse it.
    */
   public static final String LOOKUP_STRING = "lookupStr";            // search parameter
   /**
    * Only written, into the result intent, when a row is tapped.
    */
   public static final String IND_ID = "indId";                       // selected individual

   /* sort orders */
   public static final int SORT_BY_NAME = 0;                          // sort by name
   /**
    * These values are what is stored under the LookupSort preference.
    */
   public static final int SORT_BY_ID = 1;                            // sort by individual id

   /**
    * The theme is set before super.onCreate so it applies when the activity builds its views.
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      setTheme(R.style.GedStarThemeMisc);
      super.onCreate(savedInstanceState);

      // ActionBar with up navigation
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      // The extras are passed unchanged as the fragment's arguments.
      Bundle args = getIntent().getExtras();

      Fragment frag = LookupListFrag.newInstance(args);
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

      // The fragment fills the activity's content root; no activity layout is used. A recreated
      // activity already holds its restored fragment.
      if (savedInstanceState == null)
         ft.add(android.R.id.content, frag);
      // Committed even when empty, after a restore that added nothing.
      ft.commit();
   }

   /**
    * Serves as its adapter's query provider, so each filter request comes back to runQuery.
    */
   public static class LookupListFrag extends ListFragment implements FilterQueryProvider
   {
      private Activity mAct = null;                                   // parent activity    
      private boolean mShowIds = true;                                // show IDs 
      private GedDb mGedDb = null;                                    // open database 
      private String mDbPath = "";                                    // full path of current dbfile
      /**
       * Last text applied to the list; EntryWatcher compares new text with it to decide whether to
       * requery.
       */
      private String mLookupStr = "";                                 // search parameter
      private EditText mEdit = null;                                  // search parameter as edit text
      /**
       * Loaded from preferences in onActivityCreated and changed by the sort dialog; getNames
       * reads it on each query.
       */
      private int mSortBy = SORT_BY_NAME;                             // sorting field
      private int mDirectIcon = 0;                                    // direct line of descent icon
      private NameAdapter mNameAdapt = null;                          // cursor adapter
      private View mFragView = null;                                  // fragment view

      public static LookupListFrag newInstance(Bundle args)
      {
         LookupListFrag frag = new LookupListFrag();
         frag.setArguments(args);
         return frag;
      }

      @Override
      public void onAttach(Context act)
      {
         mAct = (Activity) act;
         super.onAttach(act);
      }

      @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedState)
      {
         // Returns no view when the database fails to open, which onActivityCreated checks before
         // doing anything.
         View view = null;
         Bundle args = getArguments();
         mDbPath = args.getString(DB_PATH);
         mLookupStr = args.getString(LOOKUP_STRING);
         mGedDb = new GedDb(mAct, mDbPath);
         if (mGedDb.openQuick())
         {
            mFragView = inflater.inflate(R.layout.lookup, null);
            mEdit = (EditText) mFragView.findViewById(R.id.lookup);
            view = mFragView;
         }
         return (view);
      }

      @Override
      public void onActivityCreated(Bundle savedState)
      {
         super.onActivityCreated(savedState);
         // No view was made when the database did not open.
         if (mFragView == null)
            return;
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mAct);

         // determine if allow viewing of IDs
         mShowIds = prefs.getBoolean("ShowIds", true);
         View v = mFragView.findViewById(R.id.sort);
         if (!prefs.getBoolean("ShowSortOption", false))
         {
            v.setVisibility(View.GONE);
         }
         else
         {
            v.setOnClickListener(new SortClicked());
         }
         // Mode 0 opens the private preferences file that SortListener also writes.
         SharedPreferences gsprefs = mAct.getSharedPreferences("GedStarPrefs", 0);
         mSortBy = gsprefs.getInt("LookupSort", 0);

         // direct line of descent
         mDirectIcon = R.drawable.direct_dark;

         // set caller's lookup string
         mEdit.setText(mLookupStr);
         // Added after setText so filling in the caller's text does not start an extra query.
         mEdit.addTextChangedListener(new EntryWatcher());

         v = mFragView.findViewById(R.id.clear);
         v.setOnClickListener(new ClearClicked());

         // create cursor adapter connected to data
         Cursor curs = getNames(mLookupStr);
         // The first cursor comes straight from getNames; later ones come through the filter.
         mNameAdapt = new NameAdapter(curs);
         // Without this provider, filter calls would not reach getNames.
         mNameAdapt.setFilterQueryProvider(this);
         setListAdapter(mNameAdapt);

         ShowHelpDlg.showTip(mAct, R.string.help_sort, "HelpSort");
      }

      @Override
      public void onDestroyView()
      {
         // changeCursor closes the list's cursor before its database goes.
         if (mNameAdapt != null)
            mNameAdapt.changeCursor(null);
         // The database is closed after the cursor has been detached from the list.
         if (mGedDb != null)
         {
            mGedDb.close();
         }
         super.onDestroyView();
      }

      @Override
      public void onListItemClick(ListView parent, View v, int position, long id)
      {
         // The wrapper was attached in newView and its individual id set in bindView.
         ListViewWrapper wrapper = (ListViewWrapper) v.getTag();

         Intent itRet = new Intent();
         itRet.putExtra(LOOKUP_STRING, mLookupStr);
         // Returns the id of the tapped row's individual together with the current search text.
         itRet.putExtra(IND_ID, wrapper.mIndid);
         mAct.setResult(Activity.RESULT_OK, itRet);
         mAct.finish();
      }

      @Override
      public Cursor runQuery(CharSequence filter)
      {
         Cursor curs = getNames(filter);
         return (curs);
      }

      /**
       * Builds the query from the text: an all-digit string matches one individual number,
       * otherwise text before a comma is surname and after it given names, each word becoming a
       * prefix term. For example "Smith, John Paul" gives "surname:Smith* given:John*
       * given:Paul*", ", Ann" gives "given:Ann*", and blank text yields no MATCH clause.
       */
      private Cursor getNames(CharSequence lookupStr)
      {
         String where = "";
         String[] selArgs = null;
         String lookup = (String) lookupStr;
         String surname = "";
         String given = "";
         String match = "";
         String sortField = "";
         // Sorting by name uses the _id column, by id the idind column.
         if (mSortBy == SORT_BY_ID)
         {
            sortField = "idind";
         }
         else
         {
            sortField = "_id";
         }
         if (!lookup.equals(""))
         {
            lookup = lookup.trim();
            // Only digits reach this concatenation, e.g. "  42 " is trimmed to give idind = 42.
            if (lookup.matches("\\d+")) // all digits
            {
               where = "idind = " + lookup;
            }
            else
            {
               // A comma at position 0 leaves the surname empty, and no comma at all makes the
               // whole text the surname.
               int pcomma = lookup.indexOf(",");
               if (pcomma < 0)
               {
                  surname = lookup;
               }
               else if (pcomma > 0)
               {
                  surname = lookup.substring(0, pcomma);
               }
               if (pcomma >= 0)
               {
                  given = lookup.substring(pcomma + 1);
               }
               surname = surname.trim();
               given = given.trim();

               if (!surname.equals("") || !given.equals(""))
               {
                  // construct match string
                  where = "tblNam MATCH ?";
                  // Words are split on spaces, so "van Dyke" becomes two surname prefix terms that
                  // must both match.
                  if (!surname.equals(""))
                  {
                     StringTokenizer tokens = new StringTokenizer(surname, " ");
                     while (tokens.hasMoreTokens())
                     {
                        // The trailing asterisk makes each word a prefix, so "Smi" also finds
                        // Smith.
                        match += "surname:" + tokens.nextToken() + "* ";
                     }
                  }
                  if (!given.equals(""))
                  {
                     StringTokenizer tokens = new StringTokenizer(given, " ");
                     while (tokens.hasMoreTokens())
                     {
                        match += "given:" + tokens.nextToken() + "* ";
                     }
                  }
                  // Trimming drops the space left after the last term.
                  selArgs = new String[] { match.trim() };
               }
            }
         }
         else
         {
            where = null;
            // Empty text lists every name in the chosen order.
            selArgs = null;
         }
         String[] cols = PersName.REQD_COLS;
         // The returned cursor belongs to the adapter, which closes it when it is replaced or
         // cleared.
         Cursor curs = mGedDb.mDb.query("tblNam", cols, where, selArgs,
               null, null, sortField);
         return (curs);
      }

      /**
       * Preselects the radio button for the current sort before the dialog is shown.
       */
      private void sortDialog()
      {
         // inflate dialog
         View dialog = LayoutInflater.from(mAct).inflate(R.layout.dlg_sort,
               null);
         AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
         builder.setTitle(getString(R.string.sort_title));
         builder.setView(dialog);

         // One listener serves both buttons; only the positive button changes anything.
         SortListener listener = new SortListener(dialog);
         builder.setPositiveButton(getString(R.string.ok), listener);
         builder.setNegativeButton(getString(R.string.cancel), listener);

         RadioButton v = null;
         if (mSortBy == SORT_BY_NAME)
         {
            v = (RadioButton) dialog.findViewById(R.id.sort_by_name);
            v.setChecked(true);
         }
         else
         {
            v = (RadioButton) dialog.findViewById(R.id.sort_by_id);
            v.setChecked(true);
         }

         AlertDialog gotoDlg = builder.create();
         gotoDlg.show();
      }

      private class SortClicked implements View.OnClickListener
      {
         @Override
         public void onClick(View v)
         {
            sortDialog();
         }
      }

      private class ClearClicked implements View.OnClickListener
      {
         @Override
         public void onClick(View v)
         {
            mEdit.setText("");
         }
      }

      private class SortListener implements DialogInterface.OnClickListener
      {
         View sortDialog = null;

         public SortListener(View inDialogView)
         {
            this.sortDialog = inDialogView;
         }

         @Override
         public void onClick(DialogInterface v, int buttonId)
         {
            if (buttonId == DialogInterface.BUTTON_POSITIVE)
            {
               RadioButton rb = (RadioButton) sortDialog.findViewById(R.id.sort_by_name);
               // Any selection other than the name button means sort by id.
               mSortBy = (rb.isChecked() ? SORT_BY_NAME : SORT_BY_ID);

               // save new sorting preference
               SharedPreferences prefs = mAct.getSharedPreferences("GedStarPrefs", 0);
               SharedPreferences.Editor editor = prefs.edit();
               editor.putInt("LookupSort", mSortBy);
               // Saved before requerying so the choice persists even if the list never refreshes.
               editor.commit();
               // Refilters with the unchanged text so the new sort order is applied.
               mNameAdapt.getFilter().filter(mLookupStr);
            }
         }
      }

      /* binds name rows from the cursor */
      class NameAdapter extends CursorAdapter
      {
         /**
          * Rows come from the cursor given here or from the ones the filter supplies later.
          */
         NameAdapter(Cursor curs)
         {
            super(mAct, curs);
         }

         @Override
         public View newView(Context ctx, Cursor curs, ViewGroup parent)
         {
            // A wrapper is attached to each new row so bindView can reuse its looked-up child
            // views.
            View row = mAct.getLayoutInflater().inflate(R.layout.lookup_row, null);
            ListViewWrapper wrapper = new ListViewWrapper(row);
            row.setTag(wrapper);
            return (row);
         }

         @Override
         public void bindView(View row, Context ctx, Cursor curs)
         {
            ListViewWrapper wrapper = (ListViewWrapper) row.getTag();
            TextView vName = wrapper.getNameView();
            TextView vId = wrapper.getRefnumView();
            int color_id = 0;

            // Reads one name row at the cursor's current position, using the database version.
            PersName persName = new PersName(null, curs, mGedDb.mVersion);
            String name = persName.getSearchName(false);
            // Sets the direct-line flag per row; it picks the icon below.
            persName.mDirectLine = mGedDb.isDirectLine(persName.mIdind);
            wrapper.mIndid = persName.mIdind;

            // Primary takes precedence over married, so a primary married name gets the primary
            // color.
            if (persName.mPrimary)
            {
               color_id = R.color.prime_tag;
            }
            else if (persName.mMarried)
            {
               color_id = R.color.married_tag;
            }
            else
            {
               color_id = R.color.nonprime_tag;
            }
            vName.setText(name);
            vName.setTextColor(getResources().getColor(color_id));
            vName.setCompoundDrawablesWithIntrinsicBounds(
                  (persName.mDirectLine ? mDirectIcon : 0), 0, 0, 0);

            // When IDs are hidden the number view is already gone, so no text is set.
            if (mShowIds)
            {
               vId.setText(String.format("%d", persName.mRefnum));
            }
         }
      }

      /**
       * Caches the row's child views on first use and carries the individual id for the click
       * handler.
       */
      class ListViewWrapper
      {
         View base = null;
         private TextView name = null;
         private TextView refnum = null;
         public int mIndid = 0;

         ListViewWrapper(View baseView)
         {
            base = baseView;
         }

         public TextView getNameView()
         {
            if (name == null)
            {
               name = (TextView) base.findViewById(R.id.name);
            }
            return (name);
         }

         public TextView getRefnumView()
         {
            if (refnum == null)
            {
               refnum = (TextView) base.findViewById(R.id.refnum);
               // Hidden on first lookup when the preference turns IDs off.
               if (!mShowIds)
               {
                  refnum.setVisibility(View.GONE);
               }
            }
            return (refnum);
         }
      }

      /**
       * Requeries the list whenever the typed text really changes the search.
       */
      class EntryWatcher implements TextWatcher
      {
         @Override
         public void afterTextChanged(Editable s)
         {
            String lookup = s.toString();
            if (!lookup.equals(mLookupStr))
            {
               boolean populate = true;
               // Adding or removing only a trailing comma builds the same query, e.g. "Smith" and
               // "Smith," both give surname:Smith*, so no requery is run.
               if (lookup.equals(mLookupStr + ","))
               {
                  populate = false;
               }
               else if (mLookupStr.equals(lookup + ","))
               {
                  populate = false;
               }
               // Updated even when skipping the requery so the next comparison starts from the
               // current text.
               mLookupStr = lookup;
               if (populate)
               {
                  mNameAdapt.getFilter().filter(mLookupStr);
               }
            }
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after)
         {
            // not used
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count)
         {
            // not used
         }
      }
   }
}
